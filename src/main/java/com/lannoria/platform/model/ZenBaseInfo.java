/*
 * Gson fills the private fields by matching JSON keys to field names, so renaming a field stops it
 * loading its key, and a missing key leaves null, 0 or false. There are no setters, so values stay
 * as loaded. ZGPlatform uses host for its request URLs, and sdkName and sdkClass to find and load
 * the SDK adapter.
 */
package com.lannoria.platform.model;

/**
 * The app's settings, read from assets/platform_config.json.
 */
public class ZenBaseInfo {
    private String host;
    private String reportHost;
    private String channel;
    private int gameId;
    private int appId;
    private int apkVersion;
    private int gameVersion;
    private int sdkVersion;
    private String paySupport;
    private boolean debug;
    private String sdkName;
    private String sdkClass;

    public String getHost() {
        return host;
    }

    public String getReportHost() {
        return reportHost;
    }

    public String getChannel() {
        return channel;
    }

    public int getGameId() {
        return gameId;
    }

    public int getAppId() {
        return appId;
    }

    public int getApkVersion() {
        return apkVersion;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getPaySupport() {
        return paySupport;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSdkClass() {
        return sdkClass;
    }
}
