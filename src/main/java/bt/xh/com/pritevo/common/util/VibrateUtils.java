/*
 * Vibrates the device for the given milliseconds through the activity's Vibrator service,
 * swallowing any exception, such as a missing service.
 */
package bt.xh.com.pritevo.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {
    public static void vibrate(Activity activity, long milliseconds) {
        try {
            Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(milliseconds);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
