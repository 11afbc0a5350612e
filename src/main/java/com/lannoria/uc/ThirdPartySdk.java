/*
 * Adapts UCGameSDK to the ThirdSdkAdapter plugin interface: init reads the game and cp ids from
 * the init JSON and starts the SDK two seconds later; login and switchAccount both run the SDK
 * login; pay forwards an order and maps SDK status codes onto ZenErrorCode. Results go to the
 * stored initCallback and loginCallback fields, so a later call replaces the callback that
 * re-triggered SDK flows report to. A successful login hands the SDK session id to loginAuth along
 * with a URL on the platform host. The floating button is driven through mHandler messages: 1
 * after init succeeds, 3 after login succeeds.
 */
package com.lannoria.uc;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.lannoria.common.AndroidUtils;
import com.lannoria.common.view.ZenToast;
import com.lannoria.platform.ZGPlatform;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenPayInfo;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.plugin.sdk.ThirdSdkAdapter;

import org.json.JSONObject;

public class ThirdPartySdk extends ThirdSdkAdapter {

    public static final String MOBILE_AUTH_SERVER = "pay/uc/login";
    /**
     * getInstance keeps the first instance, so sdkName is ignored on every later call.
     */
    private static ThirdPartySdk sInstance = null;
    /**
     * Both ids are overwritten by init with whatever the JSON holds, including an empty string.
     */
    private String ucGameId = "692423";
    private String cpId = "69072";
    private boolean debugMode = false;
    private ZGPlatform mPlatform = ZGPlatform.getInstance();
    /**
     * Shared by init and every later re-init, including those triggered from pay, login and the
     * logout listener.
     */
    private IPluginCallback initCallback;
    /**
     * Set by both login and switchAccount; the latest caller receives all later login results.
     */
    private IPluginCallback loginCallback;

    public static synchronized ThirdPartySdk getInstance(String sdkName) {
        if (sInstance == null) {
            sInstance = new ThirdPartySdk(sdkName);
        }
        return sInstance;
    }

    public ThirdPartySdk(String sdkName) {
        super(sdkName);
        mType = 21;
        mInitOnline = true;
        mHandler = new Handler(new Handler.Callback() {
            // Records every message code seen by this handler and is never cleared.
            SparseArray<Boolean> flags = new SparseArray<>();

            @Override
            public boolean handleMessage(Message msg) {
                // Recorded before the switch, so a message 3 enables its own handling.
                flags.put(msg.what, true);
                switch (msg.what) {
                    case 1:
                    case 2:
                    case 3:
                        // The float button is shown only once login (message 3) has happened
                        if (flags.get(3, false)) {
                            // msg.obj is the Context given to ucSdkInit or ucSdkLogin, which must
                            // therefore be an Activity. Trace: init success sends 1 with flags
                            // {1}, so no button; login success sends 3, flags become {1,3}, and
                            // the button is shown; a later re-init sends 1 and shows it again
                            // because 3 stays set.
                            Activity activity = (Activity) msg.obj;
                            ucSdkCreateFloatButton(activity);
                            ucSdkShowFloatButton(activity);
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    @Override
    public void init(final Context context, final IPluginCallback callback, JSONObject sdkInitInfo) {
        super.init(context, callback, sdkInitInfo);
        this.initCallback = callback;
        // optString returns an empty string for a missing key, which the check below rejects
        // without touching the SDK.
        ucGameId = sdkInitInfo.optString("ucGameId");
        cpId = sdkInitInfo.optString("cpId");
        if (TextUtils.isEmpty(ucGameId) || TextUtils.isEmpty(cpId)) {
            callback.onFinished(ZenErrorCode.SDK_INIT_ILLEGAL_ARGUMENT, null);
        } else {
            // The Handler binds to the calling thread's Looper, so init must be called on a thread
            // that has one; the result arrives later through initCallback, not from init itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ucSdkInit(context);
                }
            }, 2000);
        }
    }

    @Override
    public void login(final Context context, final IPluginCallback callback) {
        super.login(context, callback);
        this.loginCallback=callback;
        // When offline the call fails at once with a toast and never reaches the SDK.
        if (!AndroidUtils.isConnected(context)) {
            Toast.makeText(context, "亲，网络不给力啊", Toast.LENGTH_SHORT).show();
            callback.onFinished(ZenErrorCode.LOGIN_SDK_FAILURE, "internet disconnect");
        } else {
            ucSdkLogin(context);
        }
    }

    @Override
    public void switchAccount(final Context context, final IPluginCallback callback) {
        super.switchAccount(context, callback);
        // Shares the whole login path, so its result is delivered exactly as a login's would be.
        this.loginCallback=callback;
        if (!AndroidUtils.isConnected(context)) {
            Toast.makeText(context, "亲，网络不给力啊", Toast.LENGTH_SHORT).show();
            callback.onFinished(ZenErrorCode.LOGIN_SDK_FAILURE, "internet disconnect");
        } else {
            ucSdkLogin(context);
        }
    }

    @Override
    public void pay(final Context context, final IPluginCallback callback, final JSONObject sdkPayInfo, String paymentId, final ZenPayInfo payInfo) {
        super.pay(context, callback, sdkPayInfo, paymentId, payInfo);
        // An empty paymentId is rejected before any PaymentInfo is built; otherwise it travels as
        // the order's custom info.
        if (TextUtils.isEmpty(paymentId)) {
            callback.onFinished(ZenErrorCode.SDK_INIT_ILLEGAL_ARGUMENT, "订单号为空");
            return;
        }
        PaymentInfo pInfo = new PaymentInfo();
        pInfo.setCustomInfo(paymentId);
        // Role id and role name come from the platform app's current user info.
        pInfo.setRoleId(mPlatform.getApp().getUserInfo().getUserId());
        pInfo.setRoleName(mPlatform.getApp().getUserInfo().getAccountName());
        pInfo.setNotifyUrl(sdkPayInfo.optString("notifyUrl"));
        pInfo.setServerId(0);
        // optDouble returns NaN when "money" is missing; a value of 6.0 is narrowed to 6.0f.
        pInfo.setAmount(((float)sdkPayInfo.optDouble("money")));
        try {
            UCGameSDK.defaultSDK().pay(context, pInfo, new UCCallbackListener<OrderInfo>() {

            @Override
            public void callback(int statuscode, OrderInfo orderInfo) {
                ZenErrorCode errorCode;
                // 0 maps to success, -500 to cancel and every other code to failure; the message
                // carries the raw code, e.g. "code:-500".
                switch (statuscode) {
                    case 0:
                        errorCode = ZenErrorCode.SUCCEED;
                        break;
                    case -10:
                        errorCode = ZenErrorCode.SDK_PAY_FAILURE;
                        // The re-init result goes to initCallback, while this payment still
                        // reports failure.
                        ucSdkInit(context);
                        break;
                    case -500:
                        errorCode = ZenErrorCode.SDK_PAY_CANCEL;
                        break;

                    default:
                        errorCode = ZenErrorCode.SDK_PAY_FAILURE;
                        break;
                }
                callback.onFinished(errorCode, String.format("code:%s", statuscode));
            }
        });

        } catch (UCCallbackListenerNullException e){
            // The SDK's null-listener exception is reported as a payment failure.
            callback.onFinished(ZenErrorCode.SDK_PAY_FAILURE, "UCCallbackListenerNullException");
        }


    }

    @Override
    public boolean exit(Context context, boolean shouldKillGameProcess) {
        // Always returns true whatever shouldKillGameProcess is; the activity is finished only
        // from the SDK exit callback.
        ucSdkExit(context);
        return true;
    }

    @Override
    public void onDestroy(final Activity activity) {
        super.onDestroy(activity);
        // The floating button is torn down along with the host activity.
        ucSdkDestoryFloatButton(activity);
    }

    @Override
    public void appendInitParameter(Uri.Builder builder) {
        super.appendInitParameter(builder);
        builder.appendQueryParameter("ucSdkVersion", "3.5.3.1");
    }

    @Override
    public void appendQueryParameter(Uri.Builder builder) {
        // Unlike appendInitParameter, this does not call the superclass first.
        builder.appendQueryParameter("ucSdkVersion", "3.5.3.1");
    }

    private void ucSdkInit(final Context context) {
        try {
            GameParamInfo gpi=new GameParamInfo();
            // A non-numeric id makes parseInt throw, which the catch below only prints, so
            // initCallback hears nothing in that case.
            gpi.setCpId(Integer.parseInt(cpId));
            gpi.setGameId(Integer.parseInt(ucGameId));
            gpi.setServerId(0);
            gpi.setFeatureSwitch(new FeatureSwitch(true, false));
            UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
            // Re-registered on every init; -10 re-inits, -11 logs in again, 0 removes the button
            // and logs in again, and any other code is ignored.
            UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>() {
                @Override
                public void callback(int statuscode, String msg) {
                    if (statuscode == -10) {
                        ucSdkInit(context);
                    } else if (statuscode == -11) {
                        ucSdkLogin(context);
                    } else if (statuscode == 0) {
                        ucSdkDestoryFloatButton((Activity)context);
                        ucSdkLogin(context);
                    }
                }
            });
            UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);

            // The context must be an Activity; the log level and debugMode are passed straight
            // through.
            UCGameSDK.defaultSDK().initSDK(((Activity) context), UCLogLevel.DEBUG, debugMode,gpi , new UCCallbackListener<String>() {

                @Override
                public void callback(int code, String msg) {
                    ZenErrorCode errCode;
                    switch (code) {
                        case 0:
                            errCode = ZenErrorCode.SUCCEED;
                            // Message 1 shows the button only if a login has already succeeded at
                            // some earlier point.
                            mHandler.sendMessage(mHandler.obtainMessage(1, context));
                            break;
                        default:
                            // Every non-zero code is reported as an illegal argument, with the SDK
                            // message passed through.
                            errCode = ZenErrorCode.SDK_INIT_ILLEGAL_ARGUMENT;
                            break;
                    }
                    if (initCallback != null) {
                        initCallback.onFinished(errCode, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ucSdkLogin(final Context context) {
        try {
            UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {

                @Override
                public void callback(int code, String msg) {
                    // Only -10 and codes other than -600 and 0 report failure; a -600 whose
                    // message equals the cancel text shows a toast and logs out without calling
                    // back, and any other -600 does nothing.
                    switch (code) {
                        case -10:
                            ucSdkInit(context);
                            // falls through: the login itself failed
                        default:
                            if (loginCallback != null) {
                                loginCallback.onFinished(ZenErrorCode.LOGIN_SDK_FAILURE, msg);
                            }
                            break;

                        case -600:
                            if ("取消登录".equals(msg)) {
                                ZenToast.showToast("请先登录帐号");
                               ucSdkLogout();
                            }
                            break;
                        case 0:
                            // Sets the login flag in mHandler, which creates and shows the
                            // floating button.
                            mHandler.sendMessage(mHandler.obtainMessage(3, context));
                            String sessionId = UCGameSDK.defaultSDK().getSid();

                            Uri.Builder builder = Uri.parse(String.format("http://%s/%s",
                                    mApp.getBaseInfo().getHost(), MOBILE_AUTH_SERVER)).buildUpon();
                            builder.appendQueryParameter("sid", sessionId);
                            builder.appendQueryParameter("ucVersion", "3.5.3.1");

                            if (loginCallback != null) {

                                // loginAuth receives the stored callback and the URL; reporting
                                // the login result is left to it.
                                loginAuth(context, loginCallback, builder.toString());
                            }
                            break;
                    }
                }
            };
            UCGameSDK.defaultSDK().login((Activity) context, loginCallbackListener);
        } catch (UCCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    private void ucSdkLogout() {
        try {
            // A null-listener exception from logout is ignored.
            UCGameSDK.defaultSDK().logout();
        } catch (UCCallbackListenerNullException e) {

        }
    }

    private void ucSdkCreateFloatButton(final Activity activity) {
        // Posted through runOnMainThread, so the SDK's view work happens on the main thread
        // whichever thread the message arrived on.
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSDK.defaultSDK().createFloatButton(activity, new UCCallbackListener<String>() {
                        @Override
                        public void callback(int statuscode, String data) {
                            Log.d("SelectServerActivity`floatButton Callback", "statusCode == " + statuscode + "  data == " + data);
                        }
                    });
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                } catch (UCFloatButtonCreateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void ucSdkShowFloatButton(final Activity activity) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UCGameSDK.defaultSDK().showFloatButton(activity, 100, 50, true);
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void ucSdkDestoryFloatButton(final Activity activity) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Also runs on the main thread, matching how the button was created.
                UCGameSDK.defaultSDK().destoryFloatButton(activity);
            }
        });
    }

    /**
     * 游戏退出
     */
    private void ucSdkExit(final Context context) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UCGameSDK.defaultSDK().exitSDK((Activity) context, new UCCallbackListener<String>() {

                    @Override
                    public void callback(int code, String msg) {
                        // -703 is ignored, -702 removes the button before finishing the activity,
                        // and any other code does nothing.
                        if (-703 == code) {
                        } else if (-702 == code) {
                            ucSdkDestoryFloatButton((Activity) context);
                            ((Activity) context).finish();
                        }
                    }
                });
            }
        });
    }
}
