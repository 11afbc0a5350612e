/*
 * Bridges string-based calls from the game layer to Android device services, analytics, payment,
 * networking and UI; nearly every method takes a Context plus one string parameter, often JSON,
 * and returns a string or nothing. Boolean answers are encoded as "1" or "0" by convertStr, and
 * values from base info fall back to an empty ZenBaseInfo when the app is not ready. Some actions
 * run directly through AndroidUtils, NetworkManager or the ThirdSdk wrappers, while others are
 * posted as numbered messages to mFuncHandler or mSequHandler, which must be assigned elsewhere
 * before those calls. Game-data reports that fail or happen offline are queued in preferences
 * under "report_game_data", joined by "#", and reportGameDataOffline later sends that queue.
 */
package com.lannoria.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lannoria.common.AndroidUtils;
import com.lannoria.common.BaseHelper;
import com.lannoria.common.BasePrefsUtils;
import com.lannoria.common.NetworkManager;
import com.lannoria.common.PathManager;
import com.lannoria.common.view.ZenToast;
import com.lannoria.common.view.ZenWebDialog;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenBaseInfo;
import com.lannoria.platform.model.init.PlatConfig;
import com.lannoria.platform.service.RequestApi;
import com.lannoria.platform.service.RequestId;
import com.lannoria.plugin.AvatarHelper;
import com.lannoria.plugin.sdk.ThirdSdkAnalytics;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.lannoria.plugin.sdk.ThirdSdkPush;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatEX {

    /**
     * Receives message codes 1, 2 and 3 from the exit and drawer methods, and 6 to 10 from the
     * video methods with the string parameter as obj. It is never assigned in this class, so calls
     * that post to it throw NullPointerException until it is set.
     */
    public static Handler mFuncHandler;
    /**
     * Receives code 5 on login and code 9 with the parameter on the update-check callback. It has
     * the same precondition as mFuncHandler, and because the two handlers are separate, code 9
     * here does not collide with the video code 9.
     */
    public static Handler mSequHandler;
    /**
     * Resolved once, when the class loads, from the ZGPlatform singleton. Every later call reads
     * this same instance.
     */
    public static ZGPlatform mPlatform = ZGPlatform.getInstance();
    /**
     * Holds the last avatar directory chosen by gotoImageCapture or gotoImagePick; the same value
     * is also handed to AvatarHelper.
     */
    public static String mDirPath;
    /**
     * Read here only by isMusicDisabled; with the default of true, that method reports "0".
     */
    public static boolean mMusicEnabled = true;
    /**
     * Set by handleExit whenever the platform declines the exit; this class never reads it.
     */
    public static long exitTime = 0L;

    public static void gotoMMS(Context context, String address) {
        AndroidUtils.gotoMMS(context, address);
    }

    public static void gotoDial(Context context, String tel) {
        AndroidUtils.gotoDial(context, tel);
    }

    public static void gotoBrowser(Context context, String url) {
        AndroidUtils.gotoBrowser(context, url);
    }

    /**
     * Records dir in both mDirPath and AvatarHelper before launching the camera. The capture
     * itself always goes to the fixed external file avatar_capture.jpg, and context must be an
     * Activity or the cast throws.
     */
    public static void gotoImageCapture(Context context, String dir) {
        mDirPath = dir;
        AvatarHelper.setAvatarDirPath(dir);
        AndroidUtils.gotoImageCapture((Activity) context,
                PathManager.getInstance().getExternalFile("avatar_capture.jpg"), 102);
    }

    /**
     * Expects JSON such as {"photoType":1,"path":"/x"}, which sets mDirPath to "/x" and opens the
     * picker. photoType 0 opens the camera instead, other values only record the path, an empty
     * path does nothing, and malformed JSON is logged.
     */
    public static void gotoImagePick(Context context, String param) {
        try {
            JSONObject obj = new JSONObject(param);
            int photoType = obj.optInt("photoType");
            String path = obj.optString("path");
            if (TextUtils.isEmpty(path)) {
            } else {
                mDirPath = path;
                AvatarHelper.setAvatarDirPath(path);
                if (photoType == 0) {
                    AndroidUtils.gotoImageCapture((Activity) context,
                            PathManager.getInstance().getExternalFile("avatar_capture.jpg"), 102);
                } else if (photoType == 1) {
                    AndroidUtils.gotoImagePick((Activity) context, 104);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getDisplayMetrics(Context context, String param) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Reports the width and height in pixels, for example "1080x1920"; the orientation of the
        // display decides which is larger.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getTime(Context context, String param) {
        // Gives epoch milliseconds as a decimal string; param is ignored, as in most getters here.
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getFormatTime(Context context, String param) {
        // Formats only the time of day, in the default locale's style.
        return DateFormat.getTimeInstance().format(new Date());
    }

    public static String getDisplayLanguage(Context context, String param) {
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String isConnected(Context context, String param) {
        // Returns null rather than "0" when offline, so callers must check for null instead of
        // comparing with "0".
        return !AndroidUtils.isConnected(context) ? null : "connected";
    }

    public static String isWifiConnected(Context context, String param) {
        return convertStr(AndroidUtils.isWifiConnected(context));
    }

    public static String getNetworkTypeName(Context context, String param) {
        return AndroidUtils.getNetworkTypeName(context);
    }

    /**
     * duration is in milliseconds; an empty or non-numeric value falls back to 500, so "abc" gives
     * 500 and "200" gives 200.
     */
    public static void vibrate(Context context, String duration) {
        long millis = 500;
        if (!TextUtils.isEmpty(duration)) {
            try {
                millis = Long.parseLong(duration);
            } catch (Exception e) {
            }
        }
        AndroidUtils.vibrate(context, millis);
    }

    public static void showToast(Context context, String text) {
        ZenToast.showToast(text);
    }

    public static void setPrimaryClip(Context context, String text) {
        AndroidUtils.setPrimaryClip(context, text);
    }

    public static ZenWebDialog showWebDialog(Context context, String url, WebViewCallback callback) {
        // The dialog is shown at once and returned so the caller can keep and dismiss it.
        ZenWebDialog dialog = new ZenWebDialog(context, url, callback);
        dialog.show();
        return dialog;
    }

    public static String getChannel(Context context, String param) {
        // Comes from getBaseInfo, so this yields the defaults of a fresh ZenBaseInfo when the app
        // or its base info is missing.
        return getBaseInfo().getChannel();
    }

    public static String getApkVersion(Context context, String param) {
        return String.valueOf(getBaseInfo().getApkVersion());
    }

    public static String getGameVersion(Context context, String param) {
        return String.valueOf(getBaseInfo().getGameVersion());
    }

    public static String getOSVersion(Context context, String param) {
        // Combines the API level with a fixed prefix, for example "android30".
        return "android" + android.os.Build.VERSION.SDK_INT;
    }

    public static String getDeviceName(Context context, String param) {
        return Build.MODEL;
    }

    public static String getImei(Context context, String param) {
        return AndroidUtils.getImei(context);
    }

    public static String getApkVersionName(Context context, String param) {
        return AndroidUtils.getVersionName(context);
    }

    public static String getCarrier(Context context, String param) {
        return AndroidUtils.getCarrier(context);
    }

    public static String getSdkVersion(Context context, String param) {
        return String.valueOf(getBaseInfo().getSdkVersion());
    }

    public static String getCommonUrlParams(Context context, String param) {
        Uri.Builder builder = new Uri.Builder();
        RequestApi reqApi = new RequestApi();
        // Both helpers add their query parameters to the shared builder before append turns it
        // into a string.
        reqApi.append3rdPaySDK(builder);
        reqApi.appendGSMCellLocationInfo(builder);
        String params = reqApi.append(builder);
        // Strips a leading "?", so "?a=1&b=2" becomes "a=1&b=2"; an empty string or one without
        // "?" is returned unchanged.
        if (TextUtils.isEmpty(params) || !params.startsWith("?")) {
        } else {
            params = params.substring(1, params.length());
        }
        return params;
    }

    /**
     * Returns "ALI_PAY" only when the support list contains it, the named package is installed and
     * the reflected call returns true; in every other case it returns "".
     */
    public static String getPayRecom(Context context, String param) {
        String name = "";
        String orig = getBaseInfo().getPaySupport();
        if (TextUtils.isEmpty(orig)) {
        } else {
            if (orig.contains("ALI_PAY")) {
                if (AndroidUtils.isApkInstalled(context, "com.eg.android.AlipayGphone")) {
                    boolean needRecom = false;
                    try {
                        // The Alipay plugin may be absent, so it is looked up by reflection
                        Class<?> clazz = Class.forName("com.lannoria.alipay.AliTimeUtils");
                        Method method = clazz.getMethod("recomAliPay", Context.class);
                        Object result = method.invoke(null, context);
                        if (result != null) {
                            needRecom = (Boolean) result;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (needRecom) {
                        name = "ALI_PAY";
                    }
                }
            }
        }
        return name;
    }

    public static String getPaySupport(Context context, String param) {
        return getBaseInfo().getPaySupport();
    }

    public static void payCustom(Context context, String order) {
        payCustom(context, order, true);
    }

    public static void payCustomCancel(Context context, String order) {
        payCustom(context, order, false);
    }

    /**
     * An empty order is ignored. Otherwise the platform call is posted to the main thread, and
     * okay chooses between paying and cancelling.
     */
    private static void payCustom(Context context, String order, boolean okay) {
        if (TextUtils.isEmpty(order)) {
        } else {
            AndroidUtils.runOnMainThread(new Runnable() {
                public void run() {
                    if (okay) {
                        mPlatform.payCustom(order);
                    } else {
                        mPlatform.payCustomCancel(order);
                    }
                }
            });
        }
    }

    public static void onAnalyticsEvent(Context context, String eventId) {
        // Each analytics call builds a new ThirdSdkAnalytics; no instance is kept between calls.
        new ThirdSdkAnalytics().onEvent(context, eventId);
    }

    public static void onAnalyticsEventWithValues(Context context, String eventId, HashMap<String, String> map) {
        new ThirdSdkAnalytics().onEvent(context, eventId, map);
    }

    public static void onAnalyticsStartLevel(Context context, String param) {
        new ThirdSdkAnalytics().startLevel(param);
    }

    public static void onAnalyticsFailLevel(Context context, String param) {
        new ThirdSdkAnalytics().failLevel(param);
    }

    public static void onAnalyticsFinishLevel(Context context, String param) {
        new ThirdSdkAnalytics().finishLevel(param);
    }

    /**
     * Reads {"item","number","price"}; missing keys become "", 0 and NaN through the opt defaults,
     * and input that does not parse sends nothing.
     */
    public static void onAnalyticsBuy(Context context, String json) {
        JSONObject obj = BaseHelper.string2JSON(json);
        if (obj == null) {
        } else {
            new ThirdSdkAnalytics().buy(obj.optString("item"), obj.optInt("number"), obj.optDouble("price"));
        }
    }

    public static void onAnalyticsUse(Context context, String json) {
        JSONObject obj = BaseHelper.string2JSON(json);
        if (obj == null) {
        } else {
            new ThirdSdkAnalytics().use(obj.optString("item"), obj.optInt("number"), obj.optDouble("price"));
        }
    }

    public static void onAnalyticsBonus(Context context, String json) {
        JSONObject obj = BaseHelper.string2JSON(json);
        if (obj == null) {
        } else {
            // Same fields as buy and use, plus an int "trigger" that defaults to 0.
            new ThirdSdkAnalytics().bonus(obj.optString("item"), obj.optInt("number"), obj.optDouble("price"),
                    obj.optInt("trigger"));
        }
    }

    public static void reportGameData(Context context, String url) {
        // RequestApi.append adds the common parameters to url; the listener is null, so the
        // response is ignored.
        NetworkManager.getInstance().addJsonObjectRequest(new RequestApi().append(url), null);
    }

    /**
     * When online, the data is posted and kept in the queue only if the request fails; when
     * offline, it is queued at once. On success nothing is stored.
     */
    public static void reportGameDataNew(Context context, String param) {
        if (AndroidUtils.isConnected(context)) {
            reportGameData(context, param, new NetworkManager.StringRequestListener() {
                public void onFinished(String response) {
                }

                public void onError(String error) {
                    saveGameData(param);
                }
            });
        } else {
            saveGameData(param);
        }
    }

    /**
     * Does nothing while offline. If the queue is empty or absent, reportGameData sends no request
     * and neither callback ever runs.
     */
    public static void reportGameDataOffline(Context context) {
        if (!AndroidUtils.isConnected(context)) {
        } else {
            BasePrefsUtils prefs = BasePrefsUtils.getInstance();
            String bills = prefs.getString("report_game_data", null);
            reportGameData(context, bills, new NetworkManager.StringRequestListener() {
                public void onFinished(String response) {
                    // Bills saved while the upload ran were appended after a "#" and stay.
                    String vals = prefs.getString("report_game_data", "");
                    // For example, with "a#b" sent and "c" saved meanwhile, the stored "a#b#c"
                    // starts with "a#b#", so only "c" remains.
                    if (vals.startsWith(bills + "#")) {
                        prefs.saveString("report_game_data", vals.substring(bills.length() + 1));
                    } else {
                        prefs.remove("report_game_data");
                    }
                }

                // On failure the queue is left as it was, so the next call to this method sends it
                // again.
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * Posts data as the form field "bills" to the REPORT_BEHAVIOR URL on the report host. Empty
     * data sends nothing and never calls listener.
     */
    public static void reportGameData(Context context, String data, NetworkManager.StringRequestListener listener) {
        if (TextUtils.isEmpty(data)) {
        } else {
            String url = new RequestApi()
                    .append(RequestId.REPORT_BEHAVIOR.getUrl(ZGPlatform.getInstance().getApp().getBaseInfo()
                            .getReportHost()));
            Map<String, String> params = new HashMap<String, String>();
            params.put("bills", data);
            NetworkManager.getInstance().addStringPostRequest(url, params, listener);
        }
    }

    /**
     * Appends data to the queued string with a "#" separator, so a stored "a" followed by "b"
     * becomes "a#b"; empty data is ignored.
     */
    private static void saveGameData(String data) {
        if (TextUtils.isEmpty(data)) {
        } else {
            BasePrefsUtils prefs = BasePrefsUtils.getInstance();
            String vals = prefs.getString("report_game_data", null);
            if (TextUtils.isEmpty(vals)) {
                vals = data;
            } else {
                vals = vals + "#" + data;
            }
            prefs.saveString("report_game_data", vals);
        }
    }

    public static void reportNewbieRoadmap(Context context, String bills) {
        // Debug builds skip this report entirely.
        if (getBaseInfo().isDebug()) {
        } else {
            reportNewbieRoadmap(context, bills, false);
        }
    }

    /**
     * Runs only while the preference first_launch is true. With isPlat, bills "step1" and game id
     * 7 become "platstep1|7", and the analytics event becomes "platstep1_7".
     */
    public static void reportNewbieRoadmap(Context context, String bills, boolean isPlat) {
        if (!BasePrefsUtils.getInstance().getBoolean("first_launch", false)) {
        } else {
            if (isPlat) {
                bills = "plat" + bills + "|" + getBaseInfo().getGameId();
            }
            new RequestApi().reportBehavior(isPlat, bills);
            onAnalyticsEvent(context, bills.replace("|", "_"));
        }
    }

    /**
     * Copies payRet, paySceneId and paySceneDetail into query parameters on the pay-result URL.
     * Missing fields are sent as empty values, and the response is ignored.
     */
    public static void reportClientPay(Context context, String param) {
        JSONObject obj = BaseHelper.string2JSON(param);
        if (obj == null) {
        } else {
            String payRet = obj.optString("payRet");
            String paySceneId = obj.optString("paySceneId");
            String paySceneDetail = obj.optString("paySceneDetail");
            Uri.Builder builder = Uri.parse(RequestId.NOTIFY_PAY_RESULT.getUrl(ZGPlatform.getInstance().getApp()
                    .getBaseInfo().getReportHost()))
                    .buildUpon();
            builder.appendQueryParameter("payRet", payRet);
            builder.appendQueryParameter("paySceneId", paySceneId);
            builder.appendQueryParameter("paySceneDetail", paySceneDetail);
            NetworkManager.getInstance().addJsonObjectRequest(new RequestApi().append(builder.toString()), null);
        }
    }

    public static void onGameStart(Context context, String param) {
        // The event id comes from the push wrapper; when it is null or empty, no analytics event
        // is sent.
        String eventId = (String) new ThirdSdkPush().invoke("getEventId", null, null);
        if (TextUtils.isEmpty(eventId)) {
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("eventId", eventId);
            // The event is named by param and carries the push event id in its value map.
            new ThirdSdkAnalytics().onEvent(context, param, map);
        }
    }

    public static void onGameLogin(Context context, String param) {
        // param is ignored; only code 5 is posted to mSequHandler.
        mSequHandler.sendEmptyMessage(5);
    }

    /**
     * Keeps a per-game JSON object under "<gameId>_game_round" that maps today's formatted date to
     * a play count. A stored 2 becomes 3, and a new date starts at 1 because optInt defaults to 0.
     */
    public static void onGameRound(Context context, String param) {
        BasePrefsUtils prefs = BasePrefsUtils.getInstance();
        String key = mPlatform.getApp().getBaseInfo().getGameId() + "_game_round";
        JSONObject obj = BaseHelper
                .string2JSON(prefs.getString(key, null));
        // The key uses the default locale's date format, so changing the locale starts counting
        // under a new key.
        String date = DateFormat.getDateInstance().format(new Date());
        int round = 0;
        if (obj != null) {
            round = obj.optInt(date) + 1;
            try {
                obj.put(date, round);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            obj = new JSONObject();
            round = 1;
            try {
                obj.put(date, round);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        prefs.saveString(key, obj.toString());
        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals.
        final int lastRound = round;
        AndroidUtils.runOnMainThread(new Runnable() {
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("round", lastRound);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void exitGame(Context context, String type) {
        // Tries the platform's own exit first. Otherwise type "1" finishes the Activity directly,
        // and any other type falls to handleExit, whose false result shows the exit_key toast.
        if (mPlatform.exit(context, true)) {
        } else if (BaseHelper.parseInt(type) == 1) {
            ((Activity) context).finish();
        } else if (handleExit(context)) {
        } else {
            ZenToast.showToast(R.string.exit_key, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns true when the platform handles the exit, or when the drawer is unlocked and code 1
     * is posted. It returns false only when the platform declines and the drawer is locked.
     * Reached from exitGame, mPlatform.exit is therefore called a second time.
     */
    public static boolean handleExit(Context context) {
        boolean result = true;
        if (mPlatform.exit(context, true)) {
        } else {
            exitTime = System.currentTimeMillis();
            if (isDrawerUnlocked()) {
                mFuncHandler.sendEmptyMessage(1);
            } else {
                result = false;
            }
        }
        return result;
    }

    public static String handleExit(Context context, String param) {
        // Wraps handleExit for the string bridge, giving "1" or "0".
        return convertStr(handleExit(context));
    }

    public static String isDrawerLocked(Context context, String param) {
        return convertStr(!isDrawerUnlocked());
    }

    public static String isMusicDisabled(Context context, String param) {
        return convertStr(!mMusicEnabled);
    }

    /**
     * On success, the callback receives the raw response JSON as text; on failure, the error
     * message is paired with REQUEST_FAILURE. callback must not be null.
     */
    public static void getProductAdapter(Context context, String productMoneys, final IPlatformCallback callback) {
        new RequestApi().getProductAdapter(productMoneys, new RequestApi.Callback() {
            public <T> void onFinished(T data, JSONObject response) {
                callback.onFinished(response.toString());
            }

            public void onError(String error) {
                callback.onError(ZenErrorCode.REQUEST_FAILURE, error);
            }
        });
    }

    public static void setDrawerLockMode(Context context, String param) {
        // Through convertBool, "0" posts code 3 and any other value posts code 2; a null param
        // throws.
        int lockMode = convertBool(param) ? 2 : 3;
        mFuncHandler.sendEmptyMessage(lockMode);
    }

    public static void onGameCheckUpdateCallback(Context context, String param) {
        // The parameter travels unchanged as the message obj.
        mSequHandler.sendMessage(mSequHandler.obtainMessage(9, param));
    }

    /**
     * Expects {"path","new_folder","file_name"} and creates path/new_folder if it is absent before
     * moving. It returns the helper's result, or the raw param when the JSON does not parse.
     */
    public static String avatarSearchFile(Context context, String param) {
        String result;

        try {
            JSONObject obj = new JSONObject(param);
            String path = obj.optString("path");
            String newPath = obj.optString("new_folder");
            String fileName = obj.optString("file_name");
            File dir = new File(path + File.separator + newPath);
            if (dir.exists()) {
            } else {
                dir.mkdirs();
            }
            result = AvatarHelper.moveAvatar(new File(path), dir, fileName);
        } catch (JSONException e) {
            result = param;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads "path" and an int "time_stamp" for the delete; malformed JSON is logged and nothing is
     * deleted.
     */
    public static void avatarDeleteDir(Context context, String param) {

        try {
            JSONObject obj = new JSONObject(param);
            String path = obj.optString("path");
            int timeStamp = obj.optInt("time_stamp");
            AvatarHelper.deleteDir(new File(path), timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the dispatcher only when user info exists and its plat type is 60 or 61; param is
     * ignored and null is passed.
     */
    public static void queryGameFriendsInfo(Context context, String param) {
        ZGApp app = mPlatform.getApp();
        if ((app.getUserInfo() == null) || ((app.getUserInfo().getPlatType() != 60) && (app
                .getUserInfo().getPlatType() != 61))) {
        } else {
            invokeMSDKMethod("queryGameFriendsInfo", null);
        }
    }

    public static void sendToQQGameFriend(Context context, String param) {
        invokeMSDKMethod("sendToQQGameFriend", param);
    }

    public static void sendToWXGameFriend(Context context, String param) {
        invokeMSDKMethod("sendToWXGameFriend", param);
    }

    public static void sendToQQ(Context context, String param) {
        invokeMSDKMethod("sendToQQ", param);
    }

    public static void sendToWX(Context context, String param) {
        invokeMSDKMethod("sendToWX", param);
    }

    public static void sendToQQWithPhoto(Context context, String param) {
        invokeMSDKMethod("sendToQQWithPhoto", param);
    }

    public static void sendToWXWithPhoto(Context context, String param) {
        invokeMSDKMethod("sendToWXWithPhoto", param);
    }

    /**
     * Always invokes through a single String-parameter signature on the dispatcher keyed "MSDK";
     * param may be null.
     */
    private static void invokeMSDKMethod(String methodName, String param) {
        Class[] paramTypes = {String.class};
        Object[] params = {param};
        new ThirdSdkDispatcher("MSDK").invoke(methodName, paramTypes, params);
    }

    public static void videoLogin(Context context, String param) {
        // Each video method posts a fixed code to mFuncHandler with param as obj: login 6, logout
        // 10, state 8, camera 7, user list 9.
        sendMessage(6, param);
    }

    public static void videoLogout(Context context, String param) {
        sendMessage(10, param);
    }

    public static void videoSetState(Context context, String param) {
        sendMessage(8, param);
    }

    public static void videoSetCameraState(Context context, String param) {
        sendMessage(7, param);
    }

    public static void videoQueryUserList(Context context, String param) {
        sendMessage(9, param);
    }

    /**
     * Never returns null. When the app or its base info is missing, it builds a new ZenBaseInfo on
     * every call and stores none.
     */
    public static ZenBaseInfo getBaseInfo() {
        ZenBaseInfo base;
        if (mPlatform.getApp() != null) {
            base = mPlatform.getApp().getBaseInfo();
            if (base != null) {
                return base;
            }
        }
        return new ZenBaseInfo();
    }

    /**
     * Returns false when the app or its config is missing, so handleExit treats that case as
     * locked.
     */
    public static boolean isDrawerUnlocked() {
        if (mPlatform.getApp() != null) {
            PlatConfig config = mPlatform.getApp().getPlatConfig();
            if (config != null) {
                return config.isDrawerUnlocked();
            }
        }
        return false;
    }

    private static void sendMessage(int what, String obj) {
        mFuncHandler.sendMessage(mFuncHandler.obtainMessage(what, obj));
    }

    private static String convertStr(boolean b) {
        // Maps true to "1" and false to "0".
        return !b ? "0" : "1";
    }

    /**
     * Only the exact string "0" gives false, so "false" and "" both give true; a null s throws
     * NullPointerException.
     */
    private static boolean convertBool(String s) {
        return !s.equals("0");
    }
}
