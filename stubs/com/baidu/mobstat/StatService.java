// Stand-in for Baidu Mobile Stat's com.baidu.mobstat.StatService (analytics). Nothing is sent or
// recorded; events are only written to the log.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";

    public static void autoTrace(Context context) {
        Log.d(TAG, "autoTrace");
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.d(TAG, "onEvent " + eventId + " " + label + " " + acc);
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        Log.d(TAG, "onEvent " + eventId + " " + label + " " + acc + " " + attributes);
    }
}
