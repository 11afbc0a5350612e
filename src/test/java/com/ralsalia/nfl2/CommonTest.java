/*
 * Exercises MainActivity's action calls, the path Unity uses, against Robolectric shadows of
 * telephony, connectivity, vibrator, clipboard, toasts, dialogs and the content resolver.
 * startMain() runs before each test and brings up the platform and the UC SDK. action() then
 * resolves a method name to its id and returns the string answer, while message(n) waits for the
 * n-th message sent to Unity. Device facts come from shadows set before the call, and started
 * activities are read back with getNextStartedActivity. The avatar flow is followed on disk
 * through capture, pick, move and delete.
 */
package com.ralsalia.nfl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannoria.common.BasePrefsUtils;
import com.lannoria.common.PathManager;
import com.lannoria.common.view.ZenWebDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The device facts, intents, web dialog and avatar flow behind Unity's action calls. */
public class CommonTest extends PlatformTestBase {

    @Before
    public void start() {
        startMain();
    }

    @Test
    public void deviceFacts() throws Exception {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before login so the user JSON and the getImei and getCarrier answers see these
        // values.
        shadowOf(tm).setDeviceId("867530900001");
        shadowOf(tm).setNetworkOperatorName("中国移动");
        activity.login("Platform", "OnLogin", 1);
        // Login's answer is message 1. getUserInfo must return exactly the data field of that
        // answer.
        assertEquals(message(1).getString("data"), action("getUserInfo", ""));
        assertTrue(action("getDisplayMetrics", "").matches("\\d+x\\d+"));
        assertTrue(action("getTime", "").matches("\\d+"));
        assertFalse(action("getFormatTime", "").isEmpty());
        assertFalse(action("getDisplayLanguage", "").isEmpty());
        // Robolectric's default active network is connected but not wifi, which gives "connected"
        // and "0".
        assertEquals("connected", action("isConnected", ""));
        assertEquals("0", action("isWifiConnected", ""));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switching to a wifi-type network flips isWifiConnected to "1".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", action("isWifiConnected", ""));
        // With no active network, both answers are the empty string rather than "0".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", action("isConnected", ""));
        assertEquals("", action("getNetworkTypeName", ""));
        assertEquals("uc", action("getChannel", ""));
        assertEquals("12", action("getApkVersion", ""));
        assertEquals("7", action("getGameVersion", ""));
        assertEquals("android35", action("getOSVersion", ""));
        assertEquals(android.os.Build.MODEL, action("getDeviceName", ""));
        assertEquals("867530900001", action("getImei", ""));
        assertEquals("1.0", action("getApkVersionName", ""));
        assertEquals("中国移动", action("getCarrier", ""));
        assertEquals("3", action("getSdkVersion", ""));
        assertEquals("UC_PAY", action("getPaySupport", ""));
        assertEquals("", action("getPayRecom", ""));
        assertEquals("0", action("isMusicDisabled", ""));
    }

    @Test
    public void intentsStartTheirActivities() {
        // The number is sent as an smsto: URI.
        action("gotoMMS", "10086");
        assertEquals("smsto:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        action("gotoDial", "10010");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        action("gotoBrowser", "http://127.0.0.1/");
        assertEquals("http://127.0.0.1/", shadowOf(activity).getNextStartedActivity().getDataString());
        // An empty path starts nothing; only a non-empty path opens the picker.
        action("gotoImagePick", "{\"photoType\":1,\"path\":\"\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        action("gotoImagePick", "{\"photoType\":1,\"path\":\"/tmp\"}");
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void vibrateClipAndToasts() {
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        action("vibrate", "300");
        // A numeric argument is taken as milliseconds, while "long" gives 500 ms.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        action("vibrate", "long");
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        action("setPrimaryClip", "CODE-1");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Called directly, showToast only shows after the main looper runs. The action call below
        // needs no idle.
        activity.showToast("你好");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        action("showToast", "再见");
        assertEquals("再见", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webDialogLoadsUrlAndHandsPageCallsOn() throws Exception {
        action("showWebDialog", "");
        // An empty URL shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        action("showWebDialog", "http://127.0.0.1/activity");
        ZenWebDialog dialog = (ZenWebDialog) ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The dialog appends query parameters to the given URL, beginning with channel=uc and
        // ending with backFlag=1.
        assertTrue(url, url.startsWith("http://127.0.0.1/activity?channel=uc&") && url.endsWith("&backFlag=1"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // A page event is forwarded to Unity with the event number as its errorCode string.
        dialog.onEvent(7, "{\"k\":1}");
        assertEquals("7", message(1).getString("errorCode"));
        // The dialog's action uses the same ids as Unity's action calls.
        dialog.action(actionId("showToast"), "来自网页");
        assertEquals("来自网页", ShadowToast.getTextOfLatestToast());
        // Login (message 2) and a Unity pay call (message 3) come first. That gives the dialog's
        // pay a logged-in user and a Unity object to answer, and its answer arrives as message 4.
        activity.login("Platform", "OnLogin", 1);
        message(2);
        activity.pay("Platform", "OnPay", PlatformTest.PRODUCT, 3);
        message(3);
        dialog.pay(PlatformTest.PRODUCT);
        assertEquals("pay", message(4).getString("methodName"));
    }

    @Test
    public void avatarSavedMovedAndDeleted() throws Exception {
        File dir = new File(app().getFilesDir(), "avatar");
        action("gotoImageCapture", dir.getPath());
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result is read from this external file, so it must hold bytes before the
        // result is delivered. One copy then appears in dir.
        try (FileOutputStream out = new FileOutputStream(PathManager.getInstance().getExternalFile("avatar_capture.jpg"))) {
            out.write(new byte[] {1, 2, 3});
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, dir.listFiles().length);

        action("gotoImagePick", "{\"photoType\":1,\"path\":\"" + dir.getPath() + "\"}");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The resolver answers the picked URI with 2 bytes, which tells the picked copy apart from
        // the 3-byte capture.
        shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {4, 5}));
        Thread.sleep(5);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        assertEquals(2, dir.listFiles().length);

        String moved = action("avatarSearchFile",
                "{\"path\":\"" + dir.getPath() + "\",\"new_folder\":\"done\",\"file_name\":\"me.jpg\"}");
        // avatarSearchFile moves a file into new_folder under file_name and returns the new path.
        // The length of 2 shows the picked image is the one moved.
        assertEquals(new File(dir, "done/me.jpg").getPath(), moved);
        assertEquals(2, new File(moved).length());
        // JSON that does not parse comes back unchanged.
        assertEquals("{bad", action("avatarSearchFile", "{bad"));

        // time_stamp is in seconds, 10 s ahead, so every saved file is older and deleted. Only the
        // "done" directory remains.
        action("avatarDeleteDir", "{\"path\":\"" + dir.getPath() + "\",\"time_stamp\":"
                + (System.currentTimeMillis() / 1000 + 10) + "}");
        assertEquals(1, dir.listFiles().length);
        assertTrue(dir.listFiles()[0].isDirectory());
    }

    @Test
    public void gameRoundsCountedPerDay() throws Exception {
        action("onGameRound", "");
        action("onGameRound", "");
        // The count is a JSON object under "1001_game_round". Its only key is read without knowing
        // its value, and two calls the same day give 2.
        JSONObject rounds = new JSONObject(BasePrefsUtils.getInstance().getString("1001_game_round", null));
        assertEquals(2, rounds.getInt(rounds.keys().next()));
    }
}
