/*
 * Outcome codes for plugin and platform calls; buildPluginCallback treats only SUCCEED as success
 * and sends every other code to onError.
 */
package com.lannoria.platform.define;

public enum ZenErrorCode {
    SUCCEED,
    LOGIN_CANCLE,
    LOGIN_SDK_FAILURE,
    SDK_INIT_ILLEGAL_ARGUMENT,
    SDK_PAY_FAILURE,
    SDK_PAY_CANCEL,
    REQUEST_FAILURE
}
