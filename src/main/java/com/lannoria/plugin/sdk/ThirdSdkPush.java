/*
 * Binds the dispatcher to the plugin named "PUSH"; it adds no calls of its own beyond invoke.
 */
package com.lannoria.plugin.sdk;

/**
 * The "PUSH" plugin's calls.
 */
public class ThirdSdkPush extends ThirdSdkDispatcher {

    public ThirdSdkPush() {
        super("PUSH");
    }
}
