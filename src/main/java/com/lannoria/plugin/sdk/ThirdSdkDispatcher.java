/*
 * Looks the plugin up through ZGPlatform on every call and then calls the method by reflection.
 * The plugin is therefore found even if it registers after the dispatcher is built.
 */
package com.lannoria.plugin.sdk;

import com.lannoria.platform.ZGPlatform;

/**
 * Calls a public method of the plugin of that name by reflection, so a plugin this build lacks
 * costs nothing.
 */
public class ThirdSdkDispatcher {

    private final String mSdkName;

    public ThirdSdkDispatcher(String sdkName) {
        mSdkName = sdkName;
    }

    /**
     * @return the method's result, or null where there is no such plugin or method
     */
    public Object invoke(String methodName, Class<?>[] paramTypes, Object[] params) {
        Object plugin = ZGPlatform.getInstance().getPlugin(mSdkName);
        if (plugin == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, including inherited ones, whose parameter types
            // match exactly. A void method also yields null here.
            return plugin.getClass().getMethod(methodName, paramTypes).invoke(plugin, params);
        } catch (Exception e) {
            // A missing method, bad arguments or an exception thrown inside the plugin all end
            // here and give null.
            e.printStackTrace();
            return null;
        }
    }
}
