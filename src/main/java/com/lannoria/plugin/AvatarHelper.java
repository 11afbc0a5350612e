/*
 * Copies an image into the avatar folder: either the camera's file or the gallery's picked
 * content. Each copy gets a new timestamped name. setAvatarDirPath must be called first; until
 * then results are ignored. moveAvatar renames the newest file of a folder into another folder,
 * and deleteDir removes files older than a time in seconds.
 */
package com.lannoria.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lannoria.common.PathManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the avatar images that the camera (102) and the gallery (104) give in the folder Unity named.
 */
public class AvatarHelper {

    /**
     * Null until set, and onActivityResult does nothing while it is null.
     */
    private static String sAvatarDirPath;

    public static void setAvatarDirPath(String path) {
        sAvatarDirPath = path;
    }

    /**
     * @description 保存拍照或相册选择的图片到头像目录
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || sAvatarDirPath == null) {
            return;
        }
        try {
            InputStream in;
            // The camera's image is read from the fixed capture file in PathManager's external
            // folder, not from the result intent.
            if (requestCode == 102) {
                in = new FileInputStream(PathManager.getInstance().getExternalFile("avatar_capture.jpg"));
            } else if (requestCode == 104 && data != null && data.getData() != null) {
                in = context.getContentResolver().openInputStream(data.getData());
            } else {
                // Any other request code, or a gallery result without data, copies nothing.
                return;
            }
            File dir = new File(sAvatarDirPath);
            // The result is not checked; an existing folder leaves mkdirs false and the copy still
            // goes ahead.
            dir.mkdirs();
            // Binding in here lets try-with-resources close both the source and the target.
            try (InputStream input = in;
                 OutputStream out = new FileOutputStream(new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg"))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = input.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 把目录中最新的图片移到新目录，返回其路径；没有图片时返回""
     */
    public static String moveAvatar(File dir, File newDir, String fileName) {
        File newest = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // The comparison is strict, so of two files with equal times the first one listed
                // is kept.
                if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        File target = new File(newDir, fileName);
        // A failed rename, or a folder with no files, yields "".
        return newest != null && newest.renameTo(target) ? target.getPath() : "";
    }

    /**
     * @description 删除目录中早于timeStamp（秒）的文件
     */
    public static void deleteDir(File dir, int timeStamp) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // lastModified is in milliseconds and is divided down to seconds. For example,
                // 1,500,900 ms becomes 1500 s, which is deleted for timeStamp 1501 but kept for
                // 1500.
                if (file.isFile() && file.lastModified() / 1000 < timeStamp) {
                    file.delete();
                }
            }
        }
    }
}
