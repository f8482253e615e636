/*
 * Robolectric tests of the app's background work. The first test digs InitService's pending job
 * out of JobIntentService's static enqueuer by reflection, then runs its onHandleWork on a worker
 * thread after the main screen is gone. It then finds the poll thread that work leaves running and
 * waits for a finished task to be recorded. It stops that thread before checking preferences, the
 * task tables and the single notification. The second test checks that touching the main screen
 * starts BackgroundService once, unless notifications are switched off in preferences, and that
 * the notification's click broadcast opens the main screen.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.pritevo.database.CompleteDao;
import com.pritevo.database.DownloadInfoDao;

import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.CompleteInfo;
import bt.xh.com.pritevo.service.BackgroundService;
import bt.xh.com.pritevo.service.InitService;
import bt.xh.com.pritevo.ui.act.MainAct;

/** The init job (server data, then the poll that completes finished tasks) and the foreground service. */
@RunWith(AppTestRunner.class)
public class MainScreenBackgroundTest {

    @Test
    @SuppressWarnings("deprecation")
    public void initJobLoadsDataAndItsPollCompletesAFinishedTaskWithANotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // JobIntentService keeps its enqueuer, with the job scheduler of the first app context in
        // this JVM, in a static map: ask that scheduler.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        // The map is keyed by the service's component name; the enqueuer found for InitService
        // holds its scheduler in mJobScheduler.
        Object enqueuer = ((Map<?, ?>) enqueuers.get(null)).get(new ComponentName(app, InitService.class));
        Field scheduler = enqueuer.getClass().getDeclaredField("mJobScheduler");
        scheduler.setAccessible(true);
        // getPendingJob finds the job only if it was scheduled under this id.
        JobInfo job = ((JobScheduler) scheduler.get(enqueuer)).getPendingJob(10111);
        assertNotNull("the app enqueued its init work", job);
        assertEquals(InitService.class.getName(), job.getService().getClassName());

        TestSupport.resetAppFolders();
        ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
        // A task of 3 × 1024 × 1024 bytes is added, which is later recorded as 3.0MB.
        AddTaskInfo info = MainScreenTabsTest.addTask("bg-done.txt", 3 * 1024 * 1024);
        // the user leaves the app; the download goes on
        main.pause().stop().destroy();
        // No completion is recorded yet when the main screen is destroyed, so the later record has
        // to come from the background poll.
        assertTrue("still downloading", CompleteDao.getInstance().queryAll().isEmpty());

        // Robolectric's job scheduler only records the job; run its work as the system would.
        InitService service = Robolectric.buildService(InitService.class).create().get();
        Method work = InitService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // onHandleWork is reached by reflection and run off the test thread, so a call that
        // blocked would hold up the test only for the 5 s join.
        Thread worker = new Thread(() -> {
            try {
                work.invoke(service, new Intent());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        worker.join(5000);
        assertFalse("the work returns, its poll goes on", worker.isAlive());
        Thread[] found = new Thread[1];
        // The poll's thread is found by scanning every live thread's stack for a pollDownloadTasks
        // frame, keeping the last match.
        TestSupport.waitUntil("the poll's thread", () -> {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (java.util.Arrays.toString(t.getValue()).contains("pollDownloadTasks")) {
                    found[0] = t.getKey();
                }
            }
            return found[0] != null;
        });
        Thread poll = found[0];
        try {
            // Both the complete record and the search list from the server data have to be present
            // before the test reads them.
            TestSupport.waitUntil("the complete record", () -> !CompleteDao.getInstance().queryAll().isEmpty()
                    && PrefsUtil.getString("search_data_new_list") != null);
            TestSupport.idle();
        } finally {
            // The poll thread is stopped in finally even when the wait fails, so it does not keep
            // running into later tests.
            poll.stop();
            poll.join(2000);
        }
        assertTrue(PrefsUtil.getString("search_data_new_list").contains("百度搜索"));
        assertEquals("", PrefsUtil.getString("sys_cof_data_no_video"));
        List<CompleteInfo> done = CompleteDao.getInstance().queryAll();
        assertEquals(1, done.size());
        assertEquals("bg-done.txt", done.get(0).getFileName());
        assertEquals("3.0MB", done.get(0).getFileSize());
        // The task moves from state 1 to state 2 with its save path unchanged, and the empty state
        // 1 is reported as null.
        assertEquals(info.getFileSavePath(), DownloadInfoDao.getInstance().getTasksByState(2).get(0).getFileSavePath());
        assertNull(DownloadInfoDao.getInstance().getTasksByState(1));

        // Exactly one notification announces the completion, and its content intent opens MainAct.
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notes.size());
        assertEquals("有任务下载完成，点击查看", notes.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainAct.class.getName(), shadowOf(notes.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void touch(MainAct main) {
        // A single ACTION_DOWN is dispatched as the touch the main screen reacts to.
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void touchStartsForegroundServiceUnlessSwitchedOffAndItsNotificationOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // The value close in notification_on_off blocks the start, while an empty value allows it.
        PrefsUtil.saveString("notification_on_off", "close");
        touch(main);
        assertNull("switched off in the settings", shadowOf(app).getNextStartedService());
        PrefsUtil.saveString("notification_on_off", "");
        touch(main);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), start.getComponent().getClassName());
        touch(main);
        assertNull("once per process", shadowOf(app).getNextStartedService());

        // Creating and starting the service puts it in the foreground with a notification built on
        // a custom layout.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1).get();
        assertEquals(142, shadowOf(service).getLastForegroundNotificationId());
        Notification note = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.notification_backgroup, note.contentView.getLayoutId());

        // FLAG_NO_CREATE only returns the pending com.app.onclick broadcast that the service
        // already made. Sending it, then idling, leads to MainAct being started.
        PendingIntent.getBroadcast(service, 0, new Intent("com.app.onclick"), PendingIntent.FLAG_NO_CREATE).send();
        TestSupport.idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens the main screen", open);
        assertEquals(MainAct.class.getName(), open.getComponent().getClassName());
    }
}
