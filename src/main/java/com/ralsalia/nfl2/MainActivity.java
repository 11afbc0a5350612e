/*
 * Unity player activity that sets up the platform layer on creation and offers login, account
 * switch, pay and action methods; each logs its arguments under the "cowboy" tag and forwards the
 * class name, function name and long callback value to PlatUnity unchanged. A toast helper
 * completes it.
 */
package com.ralsalia.nfl2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;
import com.lannoria.platform.IPlatformCallback;
import com.lannoria.platform.PlatUnity;
import com.lannoria.platform.ZGPlatform;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.plugin.AvatarHelper;

public class MainActivity extends UnityPlayerActivity {

    private Context mContext;

    private ZGPlatform mPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Set before initAll so the static PlatUnity methods called later have a context;
        // onDestroy does not clear it.
        PlatUnity.mContext = this;

        mPlatform = ZGPlatform.getInstance();

        // Both callbacks are empty, so the outcome of initialization is neither reported nor acted
        // on here.
        mPlatform.initAll(this, new IPlatformCallback() {
            @Override
            public void onFinished(String retJson) {

            }

            @Override
            public void onError(ZenErrorCode errCode, String errMsg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera (102) and gallery (104) results of PlatEX's avatar requests.
        AvatarHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The platform is told of destruction before the Unity activity tears down.
        mPlatform.onDestroy(this);
        super.onDestroy();
    }

    public void login(final String clsName, final String funName, long callback) {
        Log.e("cowboy", "login:" + clsName + "|" + funName + "|" + callback);

        PlatUnity.login(clsName, funName, callback);
    }

    public void switchAccount(final String clsName, final String funName, long callback) {
        Log.e("cowboy", "switchAccount:" + clsName + "|" + funName + "|" + callback);

        PlatUnity.switchAccount(clsName, funName, callback);
    }

    public void pay(final String clsName, final String funName, final String json_pay, long callback) {
        Log.e("cowboy", "pay:" + clsName + "|" + funName + "|" + json_pay + "|" + callback);

        PlatUnity.pay(clsName, funName, json_pay, callback);
    }

    public String action(final String clsName, final String funName, final int actionId, final String json, long callback) {
        Log.e("cowboy", "action:" + clsName + "|" + funName + "|" + actionId + "|" + json + "|" + callback);

        // The string from PlatUnity is logged and then returned to the caller unchanged.
        String ret = PlatUnity.action(clsName, funName, actionId, json, callback);
        Log.e("cowboy", "action imei:"+ ret);

        return ret;
    }

    public void showToast(final String text) {
        // Toasts need the UI thread's Looper, so the text is posted there and showToast can be
        // called from any thread.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }
}
