/*
 * User that ZGPlatform parses with Gson from a successful login's JSON and stores on ZGApp, so the
 * JSON keys must match these field names.
 */
package com.lannoria.platform.model;

public class ZenUserInfo {
    private String userId;
    private String accountName;
    private int platType;

    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getPlatType() {
        return platType;
    }
}
