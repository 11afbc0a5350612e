package com.ralsalia.nfl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.uc.gamesdk.UCGameSDK;

import com.lannoria.common.BasePrefsUtils;
import com.lannoria.platform.IPlatformCallback;
import com.lannoria.platform.PlatUnity;
import com.lannoria.platform.ZGPlatform;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.plugin.sdk.ThirdSdkDispatcher;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Unity's calls on MainActivity reaching the platform, its UC plugin and the server. */
public class PlatformTest extends PlatformTestBase {

    /**
     * Shared with CommonTest. Its price of 6 reaches the order request as "price=6.0".
     */
    static final String PRODUCT = "{\"goodsid\":42,\"goodsdesc\":\"金币\",\"goodscount\":12,\"goodtype\":0,"
            + "\"coin\":100,\"price\":6}";

    /**
     * The network saved by setOnline(false), which setOnline(true) restores.
     */
    private NetworkInfo online;

    private void setOnline(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved only when going offline. Calling setOnline(true) first would set no
        // network.
        if (!on) {
            online = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    private JSONObject login() throws Exception {
        startMain();
        // The IMEI is set before login so the user JSON carries it.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900001");
        activity.login("Platform", "OnLogin", 1);
        return message(1);
    }

    @Test
    public void loginAndSwitchAccountGiveUserJson() throws Exception {
        JSONObject login = login();
        assertEquals("login", login.getString("methodName"));
        assertEquals("1", login.getString("errorCode"));
        JSONObject user = new JSONObject(login.getString("data"));
        assertEquals("867530900001", user.getString("imei"));
        assertEquals("uc", user.getString("channelid"));
        assertEquals(user.getString("accountName"), app().getUserInfo().getAccountName());
        // A successful login also shows the UC float button.
        assertTrue(UCGameSDK.defaultSDK().floatButtonShown);
        // The first launch's newbie roadmap goes to the server with the login.
        waitFor(() -> server.count("report/behavior") == 1);

        activity.switchAccount("Platform", "OnSwitch", 2);
        JSONObject switched = message(2);
        assertEquals("switchAccount", switched.getString("methodName"));
        assertEquals("1", switched.getString("errorCode"));
        assertEquals(user.getString("imei"), new JSONObject(switched.getString("data")).getString("imei"));
    }

    @Test
    public void loginWithoutNetworkOrUcInitFails() throws Exception {
        startMain();
        setOnline(false);
        activity.login("Platform", "OnLogin", 1);
        // Offline, login answers "0" without sending a pay/uc/login request.
        assertEquals("0", message(1).getString("errorCode"));
        assertEquals(0, server.count("pay/uc/login"));
        setOnline(true);
        // With the network back but the SDK marked uninitialised, login still answers "0".
        UCGameSDK.defaultSDK().initialized = false;
        activity.login("Platform", "OnLogin", 2);
        assertEquals("0", message(2).getString("errorCode"));
    }

    @Test
    public void payMakesOrderAndAnswersUnpaidFailedOrPaid() throws Exception {
        login();
        activity.pay("Platform", "OnPay", PRODUCT, 3);
        // A loading dialog is shown while the order is made.
        assertNotNull(ShadowDialog.getLatestDialog());
        JSONObject unpaid = message(2);
        assertEquals("pay", unpaid.getString("methodName"));
        // With no pay result set, the UC stub leaves the order unpaid, which answers "2".
        assertEquals("2", unpaid.getString("errorCode"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("platform/order") && r.contains("price=6.0")
                && r.contains("goodscount=12")));

        // A stub result of -1 answers "0". A result of 0 answers "1" and carries the product, with
        // goodsid as the string "42".
        UCGameSDK.defaultSDK().setNextPayResult(-1);
        activity.pay("Platform", "OnPay", PRODUCT, 3);
        assertEquals("0", message(3).getString("errorCode"));

        UCGameSDK.defaultSDK().setNextPayResult(0);
        activity.pay("Platform", "OnPay", PRODUCT, 3);
        JSONObject paid = message(4);
        assertEquals("1", paid.getString("errorCode"));
        assertEquals("42", new JSONObject(paid.getString("data")).get("goodsid"));
    }

    @Test
    public void payWithoutUiShowsNoLoadingDialog() throws Exception {
        login();
        // The answer goes to the latest pay call's Unity object.
        activity.pay("Platform", "OnPay", PRODUCT, 3);
        message(2);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // payWithoutUi answers through the object set by the pay call above, as message 3, and
        // opens no dialog.
        action("payWithoutUi", PRODUCT);
        assertEquals("2", message(3).getString("errorCode"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void personalizedPayWaitsForPayCustomOrCancel() throws Exception {
        login();
        action("getChannel", "");
        // The personalized flag makes pay answer "105" with an order id and description instead of
        // paying.
        String personal = PRODUCT.replace("}", ",\"personalized\":true}");
        activity.pay("Platform", "OnPay", personal, 3);
        JSONObject shown = message(2);
        assertEquals("105", shown.getString("errorCode"));
        JSONObject order = new JSONObject(shown.getString("data"));
        assertEquals("1,200魔币", order.getString("desc"));
        UCGameSDK.defaultSDK().setNextPayResult(0);
        // payCustom with that id completes the payment as "1". payCustomCancel answers "2" even
        // though the stub would pay.
        action("payCustom", order.getString("order"));
        assertEquals("1", message(3).getString("errorCode"));

        activity.pay("Platform", "OnPay", personal, 3);
        String second = new JSONObject(message(4).getString("data")).getString("order");
        UCGameSDK.defaultSDK().setNextPayResult(0);
        action("payCustomCancel", second);
        assertEquals("2", message(5).getString("errorCode"));
    }

    @Test
    public void payJsonThatDoesNotParseAnswersNothing() throws Exception {
        login();
        activity.pay("Platform", "OnPay", "{goods", 3);
        // Idling first means any answer posted to the looper would have arrived. Only login's
        // message may exist, and no order request.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals(0, server.count("platform/order"));
    }

    @Test
    public void actionCallsNamedMethodAndUnknownIdGivesEmpty() {
        startMain();
        assertEquals("uc", action("getChannel", ""));
        assertEquals("12", action("getApkVersion", ""));
        // An id with no method behind it answers "".
        assertEquals("", activity.action("Platform", "OnAction", 999, "", 0));
        String params = action("getCommonUrlParams", "");
        assertTrue(params, params.startsWith("paySdk=UC&channel=uc&gameId=1001"));
        assertTrue(params, params.endsWith("ucSdkVersion=3.5.3.1"));
    }

    @Test
    public void productAdapterAnswersAsEvent106() throws Exception {
        startMain();
        // The answer comes as event 106 with one product per price given, here two.
        action("getProductAdapter", "[6,30]");
        JSONObject event = message(1);
        assertEquals("106", event.getString("errorCode"));
        assertEquals(2, new JSONObject(event.getString("data")).getJSONArray("products").length());
    }

    @Test
    public void reportsReachServer() {
        startMain();
        String host = app().getBaseInfo().getReportHost();
        // Three calls report behavior and one reports a pay result; the "|" reaches the server
        // encoded as %7C.
        action("reportGameData", "http://" + host + "/report/behavior?bills=g1");
        action("reportNewbieRoadmap", "300|1");
        action("onGameCheckUpdateCallback", "update|ok");
        action("reportClientPay", "{\"payRet\":1,\"paySceneId\":\"s1\",\"paySceneDetail\":\"shop\"}");
        waitFor(() -> server.count("report/behavior") == 3 && server.count("report/pay_result") == 1);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("bills=update%7Cok")));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("paySceneId=s1")));
    }

    @Test
    public void gameDataKeptOfflineIsSentOnNextStart() {
        startMain();
        setOnline(false);
        action("reportGameDataNew", "a");
        action("reportGameDataNew", "b");
        // Offline reports are joined with '#' under "report_game_data". The next online start
        // sends them as one bills value (%23) and removes the key.
        assertEquals("a#b", BasePrefsUtils.getInstance().getString("report_game_data", null));
        setOnline(true);
        startMain();
        waitFor(() -> BasePrefsUtils.getInstance().getString("report_game_data", null) == null);
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("bills=a%23b")));
    }

    @Test
    public void gameLoginShowsFloatButton() throws Exception {
        login();
        // The button is removed first, so the wait proves onGameLogin shows it again.
        UCGameSDK.defaultSDK().destoryFloatButton(activity);
        action("onGameLogin", "");
        waitFor(() -> UCGameSDK.defaultSDK().floatButtonShown);
    }

    @Test
    public void drawerLockModeIsReadBack() {
        startMain();
        // Mode 1 reads back as "0" and mode 0 as "1". The waits cover the setting being applied
        // after the call returns.
        action("setDrawerLockMode", "1");
        waitFor(() -> "0".equals(action("isDrawerLocked", "")));
        action("setDrawerLockMode", "0");
        waitFor(() -> "1".equals(action("isDrawerLocked", "")));
    }

    @Test
    public void fitXYWebOpensFullScreenAndCloses() {
        startMain();
        action("showFitXYWeb", "{\"url\":\"http://" + app().getBaseInfo().getHost() + "/page\"}");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // -1 is MATCH_PARENT, so the dialog spans the full width.
        assertEquals(-1, dialog.getWindow().getAttributes().width);
        // The argument "closed" dismisses the open dialog.
        action("showFitXYWeb", "closed");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitGoesThroughUcExit() {
        startMain();
        // handleExit answers "1" at once; the activity finishes only after the looper runs.
        assertEquals("1", action("handleExit", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dispatchersReachPluginByNameOrGiveNull() {
        startMain();
        assertEquals("", action("getQFBalance", ""));
        // A dispatcher for a name with no plugin gives null. The UC one invokes exit and returns
        // its Boolean result.
        assertNull(new ThirdSdkDispatcher("MSDK").invoke("sendToQQ", new Class[] {String.class}, new Object[] {"x"}));
        Object exited = new ThirdSdkDispatcher("UC").invoke("exit", new Class[] {Context.class, boolean.class},
                new Object[] {activity, true});
        assertEquals(Boolean.TRUE, exited);
    }

    @Test
    public void emptyUcGameIdOrCpIdAnswersIllegalArgument() {
        // Either field empty on its own must fail init.
        server.ucGameId = "";
        assertInitFails();
        server.ucGameId = "692423";
        server.cpId = "";
        assertInitFails();
    }

    private void assertInitFails() {
        // initAll is called directly on a fresh activity, so its error reaches this callback.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<ZenErrorCode> errors = new ArrayList<ZenErrorCode>();
        ZGPlatform.getInstance().initAll(activity, new IPlatformCallback() {
            @Override
            public void onFinished(String retJson) {
            }

            @Override
            public void onError(ZenErrorCode errCode, String errMsg) {
                errors.add(errCode);
            }
        });
        waitFor(() -> !errors.isEmpty());
        assertEquals(ZenErrorCode.SDK_INIT_ILLEGAL_ARGUMENT, errors.get(0));
        // The UC SDK stays uninitialised after the failure.
        assertFalse(UCGameSDK.defaultSDK().initialized);
    }

    @Test
    public void analyticsJsonThatDoesNotParseIsIgnored() {
        startMain();
        // Passing means no exception escapes for the two unparsable inputs or the valid one.
        PlatUnity.onAnalyticsEventWithValues(activity, "{type");
        PlatUnity.onAnalyticsBuy(activity, "not json");
        PlatUnity.onAnalyticsEventWithValues(activity, "{\"type\":1,\"key\":\"k\",\"value\":[{\"key\":\"a\",\"value\":\"1\"}]}");
    }
}
