/*
 * Logs, under a tag, the milliseconds since the first appendTime call in this process.
 */
package com.lannoria.common;

import android.os.SystemClock;
import android.util.Log;

public class TimeStatistics {

    private static long sStartTime;

    /**
     * @description 记录自第一次调用以来的时间
     */
    public static void appendTime(String tag) {
        long now = SystemClock.elapsedRealtime();
        // The first call fixes the start, e.g. calls at 5000 and then 5230 log 0ms and then 230ms.
        if (sStartTime == 0) {
            sStartTime = now;
        }
        Log.d("TimeStatistics", tag + ":" + (now - sStartTime) + "ms");
    }
}
