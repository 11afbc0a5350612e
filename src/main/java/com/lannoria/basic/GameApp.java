/*
 * Application class that extends ZGApp, passes attachBaseContext straight through, and has a
 * private check that looks up the current process name by pid and compares it with the package
 * name.
 */
package com.lannoria.basic;

import android.content.Context;

import com.lannoria.common.AndroidUtils;
import com.lannoria.platform.ZGApp;

public class GameApp extends ZGApp {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    // True for the app's main process or its ":Cocos2dxActivity" process.
    private boolean inMainProcess() {
        String packageName = getPackageName();
        String processName = AndroidUtils.getProcessName(this, android.os.Process.myPid());
        return processName != null &&
                (processName.equals(packageName) || processName.contains(":Cocos2dxActivity"));
    }
}
