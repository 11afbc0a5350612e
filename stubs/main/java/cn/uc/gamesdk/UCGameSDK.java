// Stand-in for the UC game SDK (sign-in and billing). No UC service is reached: initSDK accepts
// positive game and cp ids; login then answers 0 with a fresh session id (-10 before initSDK);
// pay answers unpaid (-500, the user closed the pay screen) unless a test sets the next result.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

public class UCGameSDK {

    private static final int PAY_UNPAID = -500;

    private static final UCGameSDK sDefault = new UCGameSDK();

    public boolean initialized;
    public boolean floatButtonCreated;
    public boolean floatButtonShown;
    private String sid;
    private int nextPayResult = PAY_UNPAID;
    private UCCallbackListener<String> logoutListener;

    public static UCGameSDK defaultSDK() {
        return sDefault;
    }

    /** For a test's own call only: the code the next pay answers with. */
    public void setNextPayResult(int code) {
        nextPayResult = code;
    }

    public void setOrientation(UCOrientation orientation) {
    }

    public void setLoginUISwitch(UCLoginFaceType faceType) {
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        logoutListener = listener;
    }

    public void initSDK(Activity activity, UCLogLevel logLevel, boolean debugMode, GameParamInfo info,
            UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        initialized = info.getGameId() > 0 && info.getCpId() > 0;
        listener.callback(initialized ? 0 : -2, initialized ? "初始化成功" : "初始化失败");
    }

    public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        if (!initialized) {
            listener.callback(-10, "未初始化");
        } else {
            sid = UUID.randomUUID().toString();
            listener.callback(0, "登录成功");
        }
    }

    public String getSid() {
        return sid;
    }

    public void logout() throws UCCallbackListenerNullException {
        sid = null;
        if (logoutListener != null) {
            logoutListener.callback(0, "退出登录");
        }
    }

    public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
            throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        int code = nextPayResult;
        nextPayResult = PAY_UNPAID;
        listener.callback(code, code == 0 ? new OrderInfo(info.getCustomInfo(), info.getAmount()) : null);
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
        if (!initialized) {
            throw new UCFloatButtonCreateException();
        }
        floatButtonCreated = true;
    }

    public void showFloatButton(Activity activity, double x, double y, boolean visible)
            throws UCCallbackListenerNullException {
        floatButtonShown = floatButtonCreated && visible;
    }

    public void destoryFloatButton(Activity activity) {
        floatButtonCreated = false;
        floatButtonShown = false;
    }

    public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
        listener.callback(-702, "退出游戏");
    }
}
