/*
 * Hosts a transparent, untitled screen whose content is run by a FragmentStack bound to the rl_sdk
 * container. A fresh launch starts on LogoutFragment, while a recreated instance restores the
 * stack from the saved Bundle instead. The launching Intent may carry a callback_id under which an
 * IPluginCallback was registered with ActivityCallbackManager; onCreate takes it out so fragments
 * can reach it through getSdkCallback. Fragments also reach the stack through getStack and share
 * the logoutTextChanged flag through its getter and setter.
 */
package com.lannoria.sdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.lannoria.plugin.sdk.IPluginCallback;
import com.lannoria.sdk.R;
import com.lannoria.sdk.common.ActivityCallbackManager;
import com.lannoria.sdk.common.FragmentStack;
import com.lannoria.sdk.fragment.LogoutFragment;

public class ContainerActivity extends FragmentActivity {

    private FragmentStack stack;
	
    /**
     * Static, so the value is shared by every instance and outlives any single activity.
     */
    public static boolean isLogin = false;

    private IPluginCallback sdkCallback;

    private boolean logoutTextChanged;

	@Override
	public void onBackPressed() {
	    // The default back handling, which finishes the activity, runs only when the stack reports
	    // that it did not pop.
	    if (!stack.pop(true)) {
	        super.onBackPressed();
	    }
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this has to precede
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Below Honeycomb setFinishOnTouchOutside is unavailable; onTouchEvent handles outside
		// touches there instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        } 
		
		setContentView(R.layout.cysdk_activity_container);
		// Runs after setContentView, so the rl_sdk container is already in the layout when
		// fragments are placed.
		initFragmentStack(savedInstanceState);

		Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0; sdkCallback is set only when the manager reports an entry
            // for the id, so it may stay null and getSdkCallback callers must allow for that.
            long callbackId = intent.getLongExtra("callback_id", 0);
            if (ActivityCallbackManager.isCallbackExist(callbackId)) {
                sdkCallback = ActivityCallbackManager.removeCallback(callbackId);
            }
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destruction getStack returns null.
		stack = null;
	}

    private void initFragmentStack(Bundle savedInstanceState) {
        
        stack = FragmentStack.forContainer(this, R.id.rl_sdk,
                new FragmentStack.Callback() {

                    @Override
                    public void onStackChanged(int stackSize, Fragment topFragment) {
                    }
                });

        // Only a fresh launch pushes LogoutFragment; a recreated activity rebuilds the saved stack
        // rather than adding a duplicate.
        if (savedInstanceState == null) {
            stack.replace(LogoutFragment.class, "Logout");
            stack.commit();
        } else {
            stack.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes into the same Bundle that onCreate later passes to restoreState.
        stack.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    public FragmentStack getStack() {
        return stack;
    }

    public IPluginCallback getSdkCallback() {
        return sdkCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On old platforms an ACTION_DOWN outside the window is consumed here rather than passed
        // to the default handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                && event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        // With slop 16 and a decor width of 400, x = -16 or 416 still count as inside, while x =
        // -17 or 417 count as outside.
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    public boolean isLogoutTextChanged() {
        return logoutTextChanged;
    }

    public void setLogoutTextChanged(boolean logoutTextChanged) {
        this.logoutTextChanged = logoutTextChanged;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key-down keeps the default key-down handling from seeing it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
