/*
 * Static helpers over Android system services and intents: process lookup, opening SMS, dialer,
 * browser, camera and gallery screens, network state, vibration, clipboard, device and package
 * info, and moving work to the main thread. Each method takes the Context it needs and keeps no
 * state, so calls are independent of one another. NetworkManager, ZenToast and ZenWebDialog use
 * runOnMainThread to hand results from background threads to UI code.
 */
package com.lannoria.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.List;

public class AndroidUtils {

    /**
     * Scans the running app processes for the given pid and returns that entry's name; returns
     * null when the list is null or no entry has the pid.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The URI is built by plain concatenation, so address "123" gives "smsto:123"; nothing here
     * encodes the address.
     */
    public static void gotoMMS(Context context, String address) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address)));
    }

    public static void gotoDial(Context context, String tel) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void gotoBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The camera app writes the photo to output through a file URI; the outcome comes back to the
     * activity's onActivityResult tagged with requestCode.
     */
    public static void gotoImageCapture(Activity activity, File output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens a picker limited to image types; the chosen item arrives in onActivityResult under
     * requestCode.
     */
    public static void gotoImagePick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shared by the three network checks below; a null result means there is no active network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True only when the active network is connected and is of Wi-Fi type; a connected mobile
     * network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Returns "" rather than null when there is no active network.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? "" : info.getTypeName();
    }

    public static void vibrate(Context context, long milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    public static void setPrimaryClip(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * @return the device id, or "" where the phone gives none
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Newer systems give the device id to privileged apps only.
        }
        return imei == null ? "" : imei;
    }

    /**
     * Reads this package's own versionName; the NameNotFoundException branch returns "" instead of
     * throwing.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCarrier(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    /**
     * Presence test: getPackageInfo throws NameNotFoundException for an unknown package, and that
     * exception becomes false.
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * On the main looper the runnable runs at once, before this method returns; from any other
     * thread it is queued and this returns before it runs, so callers can't count on it having
     * finished.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
