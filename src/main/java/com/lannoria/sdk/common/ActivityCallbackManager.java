/*
 * Keeps callbacks in a static map under ids that start at 1 and only increase. The class lock
 * makes id assignment and lookup consistent across threads. A caller stores the returned id, and
 * removeCallback later takes the callback out, giving null if it is already gone or was never
 * added.
 */
package com.lannoria.sdk.common;

import com.lannoria.plugin.sdk.IPluginCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the SDK callbacks handed to an activity by id, since an Intent can carry only the id.
 */
public class ActivityCallbackManager {

    private static final Map<Long, IPluginCallback> sCallbacks = new HashMap<Long, IPluginCallback>();

    private static long sNextId = 1;

    public static synchronized long addCallback(IPluginCallback callback) {
        // Ids are never reused, even after removal.
        long id = sNextId++;
        sCallbacks.put(id, callback);
        return id;
    }

    public static synchronized boolean isCallbackExist(long id) {
        return sCallbacks.containsKey(id);
    }

    public static synchronized IPluginCallback removeCallback(long id) {
        return sCallbacks.remove(id);
    }
}
