/*
 * Defines the default behavior of a channel SDK plugin, which subclasses override. Init, login,
 * switchAccount, pay and onDestroy do nothing here, and exit returns false. appendInitParameter
 * and appendQueryParameter let the plugin add to the platform's URLs; RequestApi.append calls the
 * latter on every request. onGameLogin forwards to the subclass's Handler. loginAuth sends a
 * verification URL through RequestApi and NetworkManager and turns the answer into an
 * IPluginCallback result.
 */
package com.lannoria.plugin.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.lannoria.common.NetworkManager;
import com.lannoria.platform.ZGApp;
import com.lannoria.platform.ZGPlatform;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenPayInfo;
import com.lannoria.platform.service.RequestApi;

import org.json.JSONObject;

/**
 * The base of a channel SDK plugin. ZGPlatform creates the plugin named in the config and calls it.
 */
public class ThirdSdkAdapter {

    /**
     * Set by the constructor and sent as sdkName in appendInitParameter.
     */
    protected String mSdkName;
    /**
     * Sent as sdkType; it stays 0 unless a subclass sets it.
     */
    protected int mType;
    protected boolean mInitOnline;
    /**
     * Null unless a subclass creates it; while null, onGameLogin does nothing.
     */
    protected Handler mHandler;
    /**
     * Read from ZGPlatform when the plugin is constructed, so the platform must already hold its
     * app by then.
     */
    protected ZGApp mApp = ZGPlatform.getInstance().getApp();

    public ThirdSdkAdapter(String sdkName) {
        mSdkName = sdkName;
    }

    public void init(Context context, IPluginCallback callback, JSONObject sdkInitInfo) {
    }

    public void login(Context context, IPluginCallback callback) {
    }

    public void switchAccount(Context context, IPluginCallback callback) {
    }

    public void pay(Context context, IPluginCallback callback, JSONObject sdkPayInfo, String paymentId,
            ZenPayInfo payInfo) {
    }

    /**
     * Returning false here means the plugin did not handle exit itself.
     */
    public boolean exit(Context context, boolean shouldKillGameProcess) {
        return false;
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * @description 游戏已登录：通知插件（消息2）
     */
    public void onGameLogin(Activity activity) {
        if (mHandler != null) {
            // The subclass's handler receives message 2 with the activity as its obj.
            mHandler.sendMessage(mHandler.obtainMessage(2, activity));
        }
    }

    public void appendInitParameter(Uri.Builder builder) {
        builder.appendQueryParameter("sdkName", mSdkName);
        builder.appendQueryParameter("sdkType", String.valueOf(mType));
    }

    /**
     * Left empty so that plugins add nothing by default; RequestApi.append calls it on every
     * request.
     */
    public void appendQueryParameter(Uri.Builder builder) {
    }

    /**
     * @description 向平台服务器验证SDK的登录
     */
    protected void loginAuth(Context context, final IPluginCallback callback, String url) {
        // The common parameters and this plugin's own parameters are appended to the verification
        // URL before it is sent.
        NetworkManager.getInstance().addJsonObjectRequest(new RequestApi().append(url),
                new NetworkManager.JsonRequestListener() {
                    @Override
                    public void onFinished(JSONObject response) {
                        // On success the callback gets the whole answer as JSON text.
                        callback.onFinished(ZenErrorCode.SUCCEED, response.toString());
                    }

                    @Override
                    public void onError(String error) {
                        // Any network error becomes LOGIN_SDK_FAILURE, with NetworkManager's error
                        // text as content.
                        callback.onFinished(ZenErrorCode.LOGIN_SDK_FAILURE, error);
                    }
                });
    }
}
