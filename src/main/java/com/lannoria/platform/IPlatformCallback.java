/*
 * Result of a platform call: JSON text on success, or a ZenErrorCode with a message on failure.
 */
package com.lannoria.platform;

import com.lannoria.platform.define.ZenErrorCode;

public interface IPlatformCallback {
    void onFinished(String retJson);

    void onError(ZenErrorCode errCode, String errMsg);
}
