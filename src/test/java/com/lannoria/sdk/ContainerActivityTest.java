/*
 * Drives ContainerActivity under Robolectric with a logged-in user and checks three things: what
 * its logout and cancel buttons report through a registered plugin callback, how its fragment
 * stack behaves across back presses and recreation, and that it still opens and closes when the
 * callback id is missing or unknown. Each test opens a fresh activity through open(), which can
 * register a callback with ActivityCallbackManager and pass the returned id as the "callback_id"
 * extra.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannoria.platform.ZGApp;
import com.lannoria.platform.ZGPlatform;
import com.lannoria.platform.define.ZenErrorCode;
import com.lannoria.platform.model.ZenUserInfo;
import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.sdk.activity.ContainerActivity;
import com.lannoria.sdk.common.ActivityCallbackManager;
import com.lannoria.sdk.fragment.LogoutFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The SDK's container screen, started by an Intent as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    /**
     * Error codes in the order the callback received them; index 0 is the first answer the
     * activity gave.
     */
    private final List<ZenErrorCode> answers = new ArrayList<ZenErrorCode>();
    private ZGApp app;

    @Before
    public void logIn() {
        // The same app object is both the Intent's context and the holder of the user. The logout
        // test expects the user cleared, and the cancel test expects it kept.
        app = ZGPlatform.getInstance().getApp();
        app.setUserInfo(new Gson().fromJson("{\"userId\":\"7\",\"accountName\":\"uc_tester\"}", ZenUserInfo.class));
    }

    private ActivityController<ContainerActivity> open(boolean withCallback) {
        Intent intent = new Intent(app, ContainerActivity.class);
        if (withCallback) {
            // The id returned by addCallback is what the activity resolves back to a callback. An
            // id the manager never issued resolves to none (see the last test).
            intent.putExtra("callback_id", ActivityCallbackManager.addCallback(new IPluginCallback() {
                @Override
                public void onFinished(ZenErrorCode errCode, String content) {
                    answers.add(errCode);
                }
            }));
        }
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup();
    }

    @Test
    public void logoutClearsUserAndAnswersSucceed() {
        ContainerActivity activity = open(true).get();
        assertEquals("uc_tester", ((TextView) activity.findViewById(R.id.tv_account)).getText().toString());
        // Logout must answer SUCCEED, clear the user and finish the screen, all within the click.
        activity.findViewById(R.id.btn_logout).performClick();
        assertEquals(ZenErrorCode.SUCCEED, answers.get(0));
        assertNull(app.getUserInfo());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAnswersLoginCancle() {
        ContainerActivity activity = open(true).get();
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals(ZenErrorCode.LOGIN_CANCLE, answers.get(0));
        assertEquals("uc_tester", app.getUserInfo().getAccountName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPopsStackAndStackSurvivesRecreate() {
        ActivityController<ContainerActivity> controller = open(false);
        ContainerActivity activity = controller.get();
        // Replacing with a second fragment detaches "Logout" instead of removing it. That keeps it
        // findable by tag and restorable by a back press.
        activity.getStack().replace(LogoutFragment.class, "Second");
        activity.getStack().commit();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Logout").isDetached());

        // recreate() rebuilds the activity from saved state. The fresh instance must be fetched
        // again, and the stack of two must survive.
        controller.recreate();
        activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Second").isVisible());
        // The first back pops "Second" and shows "Logout". With one fragment left, the next back
        // finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Logout").isVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noOrUnknownCallbackIdOpensWithoutCallback() {
        assertNull(open(false).get().getSdkCallback());
        // 99999 was never issued by addCallback, so it behaves like having no extra.
        Intent intent = new Intent(app, ContainerActivity.class).putExtra("callback_id", 99999L);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        assertNull(activity.getSdkCallback());
        // With no callback to answer, logout must still finish the screen.
        activity.findViewById(R.id.btn_logout).performClick();
        assertTrue(activity.isFinishing());
    }
}
