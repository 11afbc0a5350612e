/*
 * Singleton that ties the app, one third-party SDK adapter and the game server together. initAll
 * must come first: it installs the main-thread handlers stored on PlatEX, loads the adapter named
 * in the base info, fetches the server config and then initializes the adapter. login,
 * switchAccount and pay go through that adapter, and buildPluginCallback turns its answers into
 * IPlatformCallback calls. A pay first creates an order on the server; with a custom UI the order
 * waits in mCustomOrders until payCustom or payCustomCancel names it.
 */
package com.lannoria.platform;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lannoria.common.BasePrefsUtils;
import com.lannoria.common.NetworkManager;
import com.lannoria.common.view.ZenWebDialog;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenBaseInfo;
import com.lannoria.platform.model.ZenPayInfo;
import com.lannoria.platform.model.ZenUserInfo;
import com.lannoria.platform.model.init.PlatConfig;
import com.lannoria.platform.service.RequestApi;
import com.lannoria.platform.service.RequestId;
import com.lannoria.plugin.pay.ICustomPayUI;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkAdapter;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZGPlatform {

    /**
     * Indexed by message code minus 6 in handleFuncMessage, so code 6 runs videoLogin and code 10
     * runs videoLogout; the order here follows those codes.
     */
    private static final String[] VIDEO_METHODS = {
            "videoLogin", "videoSetCameraState", "videoSetState", "videoQueryUserList", "videoLogout"
    };

    private static ZGPlatform sInstance = new ZGPlatform();

    private ZGApp mApp;

    /**
     * Adapters keyed by SDK name; initAll only ever puts the one named in the base info.
     */
    private final Map<String, ThirdSdkAdapter> mPlugins = new HashMap<String, ThirdSdkAdapter>();

    /** Orders of a personalized pay, waiting for payCustom or payCustomCancel. */
    private final Map<String, Order> mCustomOrders = new HashMap<String, Order>();

    /**
     * The full-screen web dialog opened by func message 4 and closed by message 5.
     */
    private ZenWebDialog mFitXYDialog;

    public static ZGPlatform getInstance() {
        return sInstance;
    }

    public ZGApp getApp() {
        return mApp;
    }

    void setApp(ZGApp app) {
        mApp = app;
    }

    public ThirdSdkAdapter getPlugin(String sdkName) {
        return mPlugins.get(sdkName);
    }

    /**
     * Null before initAll registers the adapter, or when loading it failed.
     */
    private ThirdSdkAdapter getSdk() {
        return mPlugins.get(mApp.getBaseInfo().getSdkName());
    }

    /**
     * @description 初始化平台：创建SDK插件，请求平台配置，再初始化SDK
     */
    public void initAll(final Activity activity, final IPlatformCallback callback) {
        // Both handlers run on the main looper, so messages sent to them from any thread are
        // handled on the main thread.
        PlatEX.mFuncHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return handleFuncMessage(msg);
            }
        });
        PlatEX.mSequHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return handleSequMessage(msg);
            }
        });

        BasePrefsUtils prefs = BasePrefsUtils.getInstance();
        // Reads launched before setting it, so first_launch is true on the first run and false on
        // every later run.
        prefs.saveBoolean("first_launch", !prefs.getBoolean("launched", false));
        prefs.saveBoolean("launched", true);

        ZenBaseInfo base = mApp.getBaseInfo();
        try {
            // The class named by sdkClass must have a static getInstance(String); any failure is
            // printed and leaves no adapter registered.
            Object sdk = Class.forName(base.getSdkClass()).getMethod("getInstance", String.class)
                    .invoke(null, base.getSdkName());
            mPlugins.put(base.getSdkName(), (ThirdSdkAdapter) sdk);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ThirdSdkAdapter sdk = getSdk();
        Uri.Builder builder = Uri.parse(RequestId.INIT.getUrl(base.getHost())).buildUpon();
        // The adapter adds its own query parameters before RequestApi.append builds the final URL.
        sdk.appendInitParameter(builder);
        NetworkManager.getInstance().addJsonObjectRequest(new RequestApi().append(builder),
                new NetworkManager.JsonRequestListener() {
                    @Override
                    public void onFinished(JSONObject response) {
                        // The config is stored before the adapter starts, so it is there when init
                        // reports back; the "sdk" object is passed on, or null when the response
                        // lacks it.
                        mApp.setPlatConfig(new Gson().fromJson(response.toString(), PlatConfig.class));
                        sdk.init(activity, buildPluginCallback(callback, false), response.optJSONObject("sdk"));
                    }

                    @Override
                    public void onError(String error) {
                        // After a failed request the adapter is never initialized.
                        callback.onError(ZenErrorCode.REQUEST_FAILURE, error);
                    }
                });
        // Not tied to the request: this runs right away, while the init request is still in
        // flight.
        PlatEX.reportGameDataOffline(activity);
    }

    public void login(Context context, IPlatformCallback callback) {
        // isLogin true stores the returned user in ZGApp before the caller hears of success.
        getSdk().login(context, buildPluginCallback(callback, true));
    }

    public void switchAccount(Context context, IPlatformCallback callback) {
        getSdk().switchAccount(context, buildPluginCallback(callback, true));
    }

    public void pay(Context context, IPlatformCallback callback, ZenPayInfo payInfo) {
        pay(context, callback, payInfo, null);
    }

    /**
     * @description 下单后由SDK支付；有自定义界面时先显示它，等待payCustom或payCustomCancel
     */
    public void pay(final Context context, final IPlatformCallback callback, final ZenPayInfo payInfo,
            final ICustomPayUI customUI) {
        // No loading dialog is shown for without_ui pays, so both listener branches check for null
        // before dismissing.
        final Dialog loading = payInfo.isWithoutUi() ? null
                : ProgressDialog.show(context, null, context.getString(R.string.loading));
        Uri.Builder builder = Uri.parse(RequestId.CREATE_ORDER.getUrl(mApp.getBaseInfo().getHost())).buildUpon();
        builder.appendQueryParameter("goodsid", payInfo.getGoodsid());
        builder.appendQueryParameter("goodsdesc", payInfo.getGoodsdesc());
        // Numbers are sent as their Java text, e.g. goodscount 2 and price 6.0 give "2" and "6.0".
        builder.appendQueryParameter("goodscount", String.valueOf(payInfo.getGoodscount()));
        builder.appendQueryParameter("price", String.valueOf(payInfo.getPrice()));
        NetworkManager.getInstance().addJsonObjectRequest(new RequestApi().append(builder),
                new NetworkManager.JsonRequestListener() {
                    @Override
                    public void onFinished(JSONObject response) {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        // The order number comes from the response's "order" field, or "" when
                        // that field is absent.
                        Order order = new Order(context, callback, response, payInfo);
                        if (customUI == null) {
                            order.pay();
                        } else {
                            // An order whose number is already waiting replaces the earlier entry
                            // in the map.
                            mCustomOrders.put(order.number, order);
                            customUI.onShow(order.number, response.optJSONObject("personal"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        callback.onError(ZenErrorCode.REQUEST_FAILURE, error);
                    }
                });
    }

    public void payCustom(String orderNumber) {
        // Removing first means each waiting order pays at most once; an unknown or already handled
        // number is ignored.
        Order order = mCustomOrders.remove(orderNumber);
        if (order != null) {
            order.pay();
        }
    }

    /**
     * Ends a waiting order with SDK_PAY_CANCEL sent to that order's own callback; unknown numbers
     * are ignored.
     */
    public void payCustomCancel(String orderNumber) {
        Order order = mCustomOrders.remove(orderNumber);
        if (order != null) {
            order.callback.onError(ZenErrorCode.SDK_PAY_CANCEL, "支付取消");
        }
    }

    public boolean exit(Context context, boolean shouldKillGameProcess) {
        ThirdSdkAdapter sdk = getSdk();
        // False when no adapter is loaded; otherwise the adapter decides.
        return sdk != null && sdk.exit(context, shouldKillGameProcess);
    }

    public void onDestroy(Activity activity) {
        ThirdSdkAdapter sdk = getSdk();
        if (sdk != null) {
            sdk.onDestroy(activity);
        }
    }

    /**
     * Hands a plugin's answer on: SUCCEED to onFinished, other codes to onError. With isLogin the
     * answer's user JSON becomes the app's user first.
     */
    private IPluginCallback buildPluginCallback(final IPlatformCallback callback, final boolean isLogin) {
        return new IPluginCallback() {
            @Override
            public void onFinished(ZenErrorCode errCode, String content) {
                if (errCode != ZenErrorCode.SUCCEED) {
                    callback.onError(errCode, content);
                } else {
                    if (isLogin) {
                        // Parsed before onFinished, so the callback can already read getUserInfo.
                        mApp.setUserInfo(new Gson().fromJson(content, ZenUserInfo.class));
                    }
                    callback.onFinished(content);
                }
            }
        };
    }

    private boolean handleSequMessage(Message msg) {
        switch (msg.what) {
            // Code 4 logs in with PlatUnity's context and reports the result to Unity;
            // LOGIN_CANCLE maps to CANCELED and every other error to FAILED.
            case 4:
                login(PlatUnity.mContext, new IPlatformCallback() {
                    @Override
                    public void onFinished(String content) {
                        PlatUnity.onLoginBack(PlatUnity.SUCCEED, PlatUnity.buildUserJson(PlatUnity.mContext, content));
                    }

                    @Override
                    public void onError(ZenErrorCode errCode, String errMsg) {
                        if (ZenErrorCode.LOGIN_CANCLE == errCode) {
                            PlatUnity.onLoginBack(PlatUnity.CANCELED, "登录取消");
                        } else {
                            PlatUnity.onLoginBack(PlatUnity.FAILED, "登录失败");
                        }
                    }
                });
                break;
            case 5:
                // PlatUnity.mContext must be an Activity here, or the cast throws
                // ClassCastException.
                getSdk().onGameLogin((Activity) PlatUnity.mContext);
                break;
            case 9:
                // msg.obj must be a String here.
                new RequestApi().reportBehavior(true, (String) msg.obj);
                break;
        }
        // Returning true for every code, unknown ones included, stops the Handler from passing any
        // message on.
        return true;
    }

    private boolean handleFuncMessage(Message msg) {
        switch (msg.what) {
            case 2:
            case 3:
                // Code 2 unlocks the drawer and code 3 locks it; PlatConfig must already have been
                // loaded by initAll.
                mApp.getPlatConfig().setDrawerUnlocked(msg.what == 2);
                break;
            case 4:
                // msg.obj is a JSONObject whose "url" opens in a dialog, which the next statement
                // stretches to fill the screen.
                mFitXYDialog = PlatEX.showWebDialog(PlatUnity.mContext, ((JSONObject) msg.obj).optString("url"),
                        PlatUnity.WEB_CALLBACK);
                mFitXYDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            case 5:
                if (mFitXYDialog != null) {
                    mFitXYDialog.dismiss();
                    mFitXYDialog = null;
                }
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // For example, code 8 gives index 2, "videoSetState", which the VIDEO dispatcher
                // calls with msg.obj as its single String argument.
                new ThirdSdkDispatcher("VIDEO").invoke(VIDEO_METHODS[msg.what - 6], new Class[] {String.class},
                        new Object[] {msg.obj});
                break;
        }
        return true;
    }

    /** An order made on the server, paid through the SDK plugin. */
    private class Order {
        final Context context;
        final IPlatformCallback callback;
        final JSONObject sdkPayInfo;
        final String number;
        final ZenPayInfo payInfo;

        Order(Context context, IPlatformCallback callback, JSONObject response, ZenPayInfo payInfo) {
            this.context = context;
            this.callback = callback;
            // optJSONObject gives null when the response has no sdkPayInfo, and that null goes to
            // the adapter as is.
            this.sdkPayInfo = response.optJSONObject("sdkPayInfo");
            this.number = response.optString("order");
            this.payInfo = payInfo;
        }

        void pay() {
            // Looks the adapter up at pay time rather than when the order was made, and passes
            // isLogin false so the stored user stays untouched.
            getSdk().pay(context, buildPluginCallback(callback, false), sdkPayInfo, number, payInfo);
        }
    }
}
