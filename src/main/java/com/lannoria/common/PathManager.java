/*
 * Resolves names against the app's external files folders, the root one or its Downloads
 * subfolder, using the app registered with ZGPlatform. It only builds File objects and creates or
 * checks no file of that name.
 */
package com.lannoria.common;

import android.os.Environment;

import com.lannoria.platform.ZGPlatform;

import java.io.File;

/**
 * Files in the app's external files folder.
 */
public class PathManager {

    private static final PathManager sInstance = new PathManager();

    public static PathManager getInstance() {
        return sInstance;
    }

    public File getExternalFile(String name) {
        return new File(ZGPlatform.getInstance().getApp().getExternalFilesDir(null), name);
    }

    public File getDownloadFile(String name) {
        return new File(ZGPlatform.getInstance().getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }
}
