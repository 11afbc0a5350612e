/*
 * Forwards analytics events by reflection to the public method of the same name on the plugin
 * registered as "ANALYTICS". Each call passes exact parameter types, so the plugin's methods must
 * declare the very same ones, such as int and double rather than Integer and Double. The return
 * values are dropped, and without the plugin every call does nothing.
 */
package com.lannoria.plugin.sdk;

import android.content.Context;

import java.util.HashMap;

/**
 * The "ANALYTICS" plugin's calls.
 */
public class ThirdSdkAnalytics extends ThirdSdkDispatcher {

    public ThirdSdkAnalytics() {
        super("ANALYTICS");
    }

    public void onEvent(Context context, String eventId) {
        invoke("onEvent", new Class[] {Context.class, String.class}, new Object[] {context, eventId});
    }

    /**
     * The plugin's method must declare HashMap exactly, since getMethod would not match a Map
     * parameter.
     */
    public void onEvent(Context context, String eventId, HashMap<String, String> map) {
        invoke("onEvent", new Class[] {Context.class, String.class, HashMap.class},
                new Object[] {context, eventId, map});
    }

    public void startLevel(String level) {
        invoke("startLevel", new Class[] {String.class}, new Object[] {level});
    }

    public void failLevel(String level) {
        invoke("failLevel", new Class[] {String.class}, new Object[] {level});
    }

    public void finishLevel(String level) {
        invoke("finishLevel", new Class[] {String.class}, new Object[] {level});
    }

    public void buy(String item, int number, double price) {
        // The int.class and double.class types require primitive parameters; reflection unboxes
        // the boxed arguments.
        invoke("buy", new Class[] {String.class, int.class, double.class}, new Object[] {item, number, price});
    }

    public void use(String item, int number, double price) {
        invoke("use", new Class[] {String.class, int.class, double.class}, new Object[] {item, number, price});
    }

    public void bonus(String item, int number, double price, int trigger) {
        // The trigger is passed as a primitive int after the price.
        invoke("bonus", new Class[] {String.class, int.class, double.class, int.class},
                new Object[] {item, number, price, trigger});
    }
}
