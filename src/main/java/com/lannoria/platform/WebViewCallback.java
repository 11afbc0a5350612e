/*
 * Receiver for ZenWebDialog's page calls, each reached on the main thread with the page's
 * arguments unchanged.
 */
package com.lannoria.platform;

public interface WebViewCallback {
    void pay(String productJson);

    void onEvent(int action, String json);

    void action(int action, String params);
}
