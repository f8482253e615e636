/*
 * Posts one notification that says a download has finished. Tapping it opens MainAct, and it
 * removes itself once tapped.
 */
package bt.xh.com.pritevo.common.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.ui.act.MainAct;

public class NotificationHelper {

    private static final String CHANNEL_ID = "download_complete";
    /**
     * With a fixed ID, each new notification replaces the one still shown instead of stacking
     * beside it.
     */
    private static final int NOTIFICATION_ID = 143;

    /**
     * 下载完成通知，点击打开主界面
     */
    public static void showDownloadNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on. Re-creating a channel with an existing ID does
        // not add a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载完成",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it each
        // time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("有任务下载完成，点击查看")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
