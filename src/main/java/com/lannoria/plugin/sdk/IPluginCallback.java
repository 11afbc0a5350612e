/*
 * Reports the end of a plugin call as a ZenErrorCode plus text, such as a JSON answer or an error
 * message.
 */
package com.lannoria.plugin.sdk;

import com.lannoria.platform.define.ZenErrorCode;

public interface IPluginCallback {
    void onFinished(ZenErrorCode errCode, String content);
}
