package com.ralsalia.nfl2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSDK;

import com.lannoria.platform.JNIDefine;
import com.lannoria.platform.ZGApp;
import com.lannoria.platform.ZGPlatform;
import com.ralsalia.nfl2.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the server stand-in and MainActivity as Android and Unity would, and waits for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {

    protected PlatformServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // The UnityPlayer messages and the UC SDK singleton outlive a test, so both are reset
        // before the next one.
        UnityPlayer.messages.clear();
        UCGameSDK.defaultSDK().initialized = false;
        server = new PlatformServer(app().getBaseInfo().getHost());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static ZGApp app() {
        return ZGPlatform.getInstance().getApp();
    }

    /** Starts MainActivity and waits until the platform and the UC SDK are initialised. */
    protected MainActivity startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> app().getPlatConfig() != null && UCGameSDK.defaultSDK().initialized);
        return activity;
    }

    /** Runs the main looper, its clock moving on, until done holds (10 s at most). */
    protected static void waitFor(BooleanSupplier done) {
        // The deadline uses wall time. Each pass also moves the looper clock 100 ms so delayed
        // posts run, and the short sleep gives background threads time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the count-th message to Unity and gives it. */
    protected static JSONObject message(int count) throws Exception {
        waitFor(() -> UnityPlayer.messages.size() >= count);
        // count is 1-based: message(1) is the first message sent to Unity.
        return new JSONObject(UnityPlayer.messages.get(count - 1));
    }

    protected static int actionId(String methodName) {
        // Ids are searched from 1 to 199; a name not found there fails the test.
        for (int id = 1; id < 200; id++) {
            if (methodName.equals(JNIDefine.getMethodName(id))) {
                return id;
            }
        }
        throw new AssertionError(methodName);
    }

    /** Unity's action call, by the method's name. */
    protected String action(String methodName, String json) {
        // Every action goes to object "Platform" with callback "OnAction" and a last argument of
        // 0.
        return activity.action("Platform", "OnAction", actionId(methodName), json, 0);
    }
}
