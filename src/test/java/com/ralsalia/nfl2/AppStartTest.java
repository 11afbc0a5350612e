/*
 * Checks that startMain, with the server reporting the drawer unlocked, carries that flag into the
 * app's config, initialises the UC SDK and requests platform/init exactly once.
 */
package com.ralsalia.nfl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSDK;

import org.junit.Test;

public class AppStartTest extends PlatformTestBase {

    @Test
    public void startInitialisesPlatformAndUcSdk() {
        server.drawerUnlocked = true;
        startMain();
        assertTrue(app().getPlatConfig().isDrawerUnlocked());
        assertTrue(UCGameSDK.defaultSDK().initialized);
        assertEquals(1, server.count("platform/init"));
    }
}
