/*
 * Hosts a WebView in a Dialog and exposes the dialog itself to the page's JavaScript. Calls from
 * the page arrive on the WebView's bridge thread, so each exposed method reposts to the main
 * thread before calling mCallback. The callback is used without a null check, so it must be
 * non-null.
 */
package com.lannoria.common.view;

import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannoria.common.AndroidUtils;
import com.lannoria.platform.WebViewCallback;

/**
 * A dialog showing a web page; the page's pay, onEvent and action calls (window.zen) reach the
 * callback on the main thread.
 */
public class ZenWebDialog extends Dialog {

    private final WebViewCallback mCallback;

    public ZenWebDialog(Context context, String url, WebViewCallback callback) {
        super(context);
        mCallback = callback;
        WebView webView = new WebView(context);
        // JavaScript has to be on for the page to reach the zen object at all.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Only methods marked @JavascriptInterface are visible to the page through this object.
        webView.addJavascriptInterface(this, "zen");
        webView.loadUrl(url);
        setContentView(webView);
    }

    @JavascriptInterface
    public void pay(final String productJson) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mCallback.pay(productJson);
            }
        });
    }

    @JavascriptInterface
    public void onEvent(final int action, final String json) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onEvent(action, json);
            }
        });
    }

    @JavascriptInterface
    public void action(final int action, final String params) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mCallback.action(action, params);
            }
        });
    }
}
