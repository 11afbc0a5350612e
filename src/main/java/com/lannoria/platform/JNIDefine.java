/*
 * Maps Unity's numeric action ids to method names by their position in one array.
 */
package com.lannoria.platform;

/**
 * Action ids that Unity passes to PlatUnity.action, each naming a public static (Context, String)
 * method of PlatEX or PlatUnity. Ids start at 1 in the order the methods stand, PlatEX first.
 */
public class JNIDefine {

    /**
     * Each position is the id minus one, so the 63 PlatEX names take ids 1 to 63 and PlatUnity's
     * 11 take 64 to 74; inserting or removing a name shifts every later id.
     */
    private static final String[] METHOD_NAMES = {
            "gotoMMS", "gotoDial", "gotoBrowser", "gotoImageCapture", "gotoImagePick", "getDisplayMetrics",
            "getTime", "getFormatTime", "getDisplayLanguage", "isConnected", "isWifiConnected",
            "getNetworkTypeName", "vibrate", "showToast", "setPrimaryClip", "getChannel", "getApkVersion",
            "getGameVersion", "getOSVersion", "getDeviceName", "getImei", "getApkVersionName", "getCarrier",
            "getSdkVersion", "getCommonUrlParams", "getPayRecom", "getPaySupport", "payCustom",
            "payCustomCancel", "onAnalyticsEvent", "onAnalyticsStartLevel", "onAnalyticsFailLevel",
            "onAnalyticsFinishLevel", "onAnalyticsBuy", "onAnalyticsUse", "onAnalyticsBonus", "reportGameData",
            "reportGameDataNew", "reportNewbieRoadmap", "reportClientPay", "onGameStart", "onGameLogin",
            "onGameRound", "exitGame", "handleExit", "isDrawerLocked", "isMusicDisabled", "setDrawerLockMode",
            "onGameCheckUpdateCallback", "avatarSearchFile", "avatarDeleteDir", "queryGameFriendsInfo",
            "sendToQQGameFriend", "sendToWXGameFriend", "sendToQQ", "sendToWX", "sendToQQWithPhoto",
            "sendToWXWithPhoto", "videoLogin", "videoLogout", "videoSetState", "videoSetCameraState",
            "videoQueryUserList",
            // PlatUnity's own
            "buildUserJson", "payWithoutUi", "showFitXYWeb", "showWebDialog", "getUserInfo", "getQFBalance",
            "onAnalyticsEventWithValues", "getProductAdapter", "onFinallyBroken", "exitGameMore", "loginBySDK"
    };

    /**
     * Ids outside 1..length return null instead of throwing, e.g. 1 gives "gotoMMS", 64 gives
     * "buildUserJson", 74 gives "loginBySDK", and 0 or 75 give null.
     */
    public static String getMethodName(int action) {
        return action >= 1 && action <= METHOD_NAMES.length ? METHOD_NAMES[action - 1] : null;
    }
}
