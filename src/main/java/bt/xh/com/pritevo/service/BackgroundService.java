/*
 * Keeps a foreground service alive with a custom notification whose tap opens the main activity.
 * startBackgroundService starts it at most once per process, and only while the
 * "notification_on_off" preference is empty. Each start command puts the service in the foreground
 * with a notification built from a RemoteViews layout. Tapping that view sends a "com.app.onclick"
 * broadcast to a receiver registered by this service, which opens MainAct in a new task and
 * collapses the status bar by reflection. onDestroy unregisters the receiver.
 */
package bt.xh.com.pritevo.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.ui.act.MainAct;

import java.lang.reflect.Method;

public class BackgroundService extends Service {

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Id 142 names this notification, so each later start command posts a freshly built one
        // under the same id.
        startForeground(142, buildNotification());
        return super.onStartCommand(intent, flags, startId);
    }

    private Notification buildNotification() {
        Notification notification = new Notification(R.mipmap.ic_launcher, "JcMan",
                System.currentTimeMillis());
        // The notification's whole look comes from this custom layout; the icon and "JcMan" ticker
        // are set in the constructor above.
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_backgroup);
        // 通知的点击事件
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.app.onclick");
        // Registered once, with the first notification, and unregistered when the service ends.
        if (!receiverRegistered) {
            this.registerReceiver(clickReceiver, filter);
            receiverRegistered = true;
        }
        Intent clickIntent = new Intent("com.app.onclick");
        // Request code 0 and flags 0 mean each rebuild gets back the same matching broadcast
        // PendingIntent instead of adding another.
        PendingIntent pendingIntentOpen = PendingIntent.getBroadcast(this, 0,
                clickIntent, 0);
        notification.contentView.setOnClickPendingIntent(R.id.n_re, pendingIntentOpen);
        return notification;
    }

    /**
     * True while clickReceiver is registered. It stops onStartCommand from registering the
     * receiver twice, and stops onDestroy from unregistering one that was never registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onDestroy() {
        if (receiverRegistered) {
            unregisterReceiver(clickReceiver);
        }
        super.onDestroy();
    }

    /**
     * Anonymous inner receiver, so it can call the service's own startActivity and
     * collapseStatusBar.
     */
    private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception here, including a null action, is only printed, so a failed tap
                // does nothing.
                if (intent.getAction().equals("com.app.onclick")) {
                    // Started from the service context, so the activity needs a new task.
                    Intent mainIntent = new Intent(getBaseContext(), MainAct.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    collapseStatusBar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Calls the hidden StatusBarManager by reflection: "collapse" on API 16 and below,
     * "collapsePanels" above it. It returns quietly if the "statusbar" service is absent. Any
     * reflection failure is printed and leaves the panel open.
     */
    public void collapseStatusBar() {
        Object statusBarService = getSystemService("statusbar");
        if (statusBarService == null) {
            return;
        }
        Class<?> statusBarManager = null;
        try {
            statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getMethod("collapse");
            } else {
                collapse = statusBarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set only when the service is actually started. So a call made while the
     * preference holds a value does not block a later call after the preference is cleared. Once
     * started, later calls in the same process do nothing.
     */
    public static void startBackgroundService(Context context) {
        if (!serviceStarted) {
            // The default "" means a preference that was never saved counts as enabled.
            String notification_on_off = PrefsUtil.getStringOrDefault("notification_on_off","");
            if (notification_on_off.equals("")) {
                serviceStarted = true;
                Intent i = new Intent(context, BackgroundService.class);
                context.startService(i);
            }
        }
    }

    //服务启动标志
    private static boolean serviceStarted = false;
}
