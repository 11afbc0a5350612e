/*
 * Application that loads assets/platform_config.json into a ZenBaseInfo at startup and then
 * registers itself with ZGPlatform. It also carries the logged-in user and the server's
 * PlatConfig, both of which ZGPlatform sets later.
 */
package com.lannoria.platform;

import android.app.Application;

import com.google.gson.Gson;
import com.lannoria.platform.model.ZenBaseInfo;
import com.lannoria.platform.model.ZenUserInfo;
import com.lannoria.platform.model.init.PlatConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ZGApp extends Application {

    private ZenBaseInfo mBaseInfo;
    private ZenUserInfo mUserInfo;
    private PlatConfig mPlatConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        try (Reader reader = new InputStreamReader(getAssets().open("platform_config.json"), "UTF-8")) {
            mBaseInfo = new Gson().fromJson(reader, ZenBaseInfo.class);
        } catch (IOException e) {
            // On a missing or unreadable asset the trace is printed and mBaseInfo stays null.
            e.printStackTrace();
        }
        // Runs after parsing, so code that reaches the app through ZGPlatform, such as
        // BasePrefsUtils, PathManager and ZenToast, sees the base info already loaded.
        ZGPlatform.getInstance().setApp(this);
    }

    public ZenBaseInfo getBaseInfo() {
        return mBaseInfo;
    }

    /**
     * Null until a login succeeds through ZGPlatform.
     */
    public ZenUserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(ZenUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * Null until the init request in ZGPlatform.initAll succeeds.
     */
    public PlatConfig getPlatConfig() {
        return mPlatConfig;
    }

    public void setPlatConfig(PlatConfig platConfig) {
        mPlatConfig = platConfig;
    }
}
