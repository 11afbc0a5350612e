/*
 * Shows toasts from any thread by posting to the main thread, using the application context so no
 * Activity is needed. The String form always uses the short duration; the resource form passes its
 * duration through unchanged.
 */
package com.lannoria.common.view;

import android.widget.Toast;

import com.lannoria.common.AndroidUtils;
import com.lannoria.platform.ZGPlatform;

public class ZenToast {

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId, int duration) {
        show(ZGPlatform.getInstance().getApp().getString(resId), duration);
    }

    private static void show(final String text, final int duration) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ZGPlatform.getInstance().getApp(), text, duration).show();
            }
        });
    }
}
