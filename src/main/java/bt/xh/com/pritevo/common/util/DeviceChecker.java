package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

public class DeviceChecker {

    /**
     * Reflects the user's app-wide notification switch; NotificationManagerCompat also answers on
     * older API levels.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings (the app's details page before Android 8).
     */
    public static void requestNotification(Context context) {
        // Android 8+ has a page for the app's notification settings, keyed by the package extra;
        // older versions only take a package: URI. The intent has no FLAG_ACTIVITY_NEW_TASK, so
        // the context is expected to be an Activity.
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }

    /**
     * vivo ROMs stop background apps unless the user allows them, so they get the prompt once.
     */
    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
