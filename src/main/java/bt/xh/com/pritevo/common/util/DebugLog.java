/*
 * Lazily created singleton that writes exceptions and messages to the Android error log under the
 * "SW_RUN" tag, each after a separator line; null input is ignored.
 */
package bt.xh.com.pritevo.common.util;

import android.util.Log;

public class DebugLog {

    private static DebugLog instance = null;

    public static DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }
        return instance;
    }

    public void logError(Exception e) {
        if (e == null) {
            return;
        }
        Log.e("SW_RUN", "---");
        // Passing the exception as the third argument makes Log print its stack trace as well.
        Log.e("SW_RUN", "err:", e);
    }

    public void logMessage(String errMsg) {
        if (errMsg == null) {
            return;
        }
        Log.e("SW_RUN", "-------------------  ");
        Log.e("SW_RUN", errMsg);
    }
}
