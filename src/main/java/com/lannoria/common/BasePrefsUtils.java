/*
 * Thin wrapper over the private preferences file "zen_prefs" of the app registered with
 * ZGPlatform. getInstance builds a new wrapper on each call, so ZGApp must have registered itself
 * before the first call.
 */
package com.lannoria.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannoria.platform.ZGPlatform;

/**
 * The app's preferences.
 */
public class BasePrefsUtils {

    private final SharedPreferences mPrefs;

    private BasePrefsUtils(Context context) {
        mPrefs = context.getSharedPreferences("zen_prefs", Context.MODE_PRIVATE);
    }

    public static BasePrefsUtils getInstance() {
        return new BasePrefsUtils(ZGPlatform.getInstance().getApp());
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so a read
     * right after a save already sees the new value.
     */
    public void saveString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
