/*
 * Checks what MainAct does around start-up and exit: the update offer and daily notice driven by
 * entries registered on AppTestRunner.SERVER, the loading dialog's dots, the
 * notification-permission prompt, the back key and the crash handler. Tests start MainAct through
 * TestSupport.mainFromSplash or Robolectric.buildActivity, then compare dialog counts, dialog
 * texts, toasts and the intents the activity starts. The installed version set by installedVersion
 * is what server entries are matched against, so each test uses its own version family (90., 91.,
 * 92.), and the update tests withdraw their versions in finally so the shared server offers
 * nothing to later tests.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.ui.dialog.CircleProgressDialog;
import bt.xh.com.pritevo.ui.dialog.CommonDialog;

/** Main screen prompts (update, daily notice, notification permission) and back key and crash handler. */
@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /** The installed app's version name, which the server filters versions and notices by. */
    static void installedVersion(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info is what the package manager hands back afterwards, so
        // the app reads this name as its own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    @Test
    public void newerVersionOffersUpdateThatDownloadsOrFallsBackToBrowser() throws Exception {
        TestSupport.resetAppFolders();
        installedVersion("91.5");
        // The expected page URL: the {server} placeholder in a version's link is filled with the
        // server's base URL, so "{server}app-0.0.1-SNAPSHOT/apk/91.6.apk" becomes server +
        // "apk/91.6.apk".
        String server = AppTestRunner.SERVER.baseUrl() + "app-0.0.1-SNAPSHOT/";
        try {
            // optional update; the stand-in has no apk to give, so the code sends the user to the page
            AppTestRunner.SERVER.addVersion("91", "91.6", 0, "91.6 版/n更快", "{server}app-0.0.1-SNAPSHOT/apk/91.6.apk");
            AppTestRunner.SERVER.addNotice("91.5", "string", "91.5 公告");
            // Counted before start: exactly one more dialog must show, the update offer, even
            // though a 91.5 notice is registered too.
            int shown = ShadowDialog.getShownDialogs().size();
            MainAct main = TestSupport.mainFromSplash();
            assertEquals("the update goes before the notice", shown + 1, ShadowDialog.getShownDialogs().size());
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer instanceof CommonDialog && offer.isShowing());
            assertEquals("91.6 版\n更快", TestSupport.text(TestSupport.dialogView(), R.id.dialog_common_tv));
            // No apk is served at this link, so accepting opens the link as a page instead and
            // writes no apk file.
            offer.findViewById(R.id.dialog_common_yes_tv).performClick();
            Intent page = TestSupport.waitForStart(main);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(server + "apk/91.6.apk", page.getDataString());
            assertFalse(new File("/sdcard/BTDownloadCloud/apk/southwind.apk").exists());

            // forced update: not cancelable; a served file is downloaded with progress, then installed
            AppTestRunner.SERVER.addVersion("91", "91.7", 1, "91.7 版/n必须", "{server}app-0.0.1-SNAPSHOT/need/statement");
            MainAct forced = TestSupport.mainFromSplash();
            Dialog must = ShadowDialog.getLatestDialog();
            assertEquals("91.7 版\n必须", TestSupport.text(TestSupport.dialogView(), R.id.dialog_common_tv));
            // A forced offer can't be cancelled by back or by touching outside.
            assertFalse(shadowOf(must).isCancelable());
            must.findViewById(R.id.dialog_common_yes_tv).performClick();
            // The install intent comes only after the download completes, hence waiting for it.
            Intent install = TestSupport.waitForStart(forced);
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File("/sdcard/BTDownloadCloud/apk/southwind.apk");
            assertEquals(android.net.Uri.fromFile(apk), install.getData());
            // The saved apk holds the served bytes, recognised by text the served file contains.
            assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("本软件"));
            // The progress dialog shown for the download carries the version notes.
            assertTrue(ShadowDialog.getLatestDialog() instanceof CircleProgressDialog);
            assertEquals("91.7 版\n必须", TestSupport.text(TestSupport.dialogView(), R.id.circlePress_tv));
        } finally {
            // Withdraws every "91." entry so later tests starting MainAct get no update offer.
            AppTestRunner.SERVER.withdrawVersions("91.");
        }
    }

    @Test
    public void updateServedWithoutALengthSendsTheUserToTheDownloadPage() throws Exception {
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // 0: chunked, no Content-Length
            // A 5000-byte body is sent, but its size is never announced.
            exchange.getResponseBody().write(new byte[5000]);
            exchange.close();
        });
        chunked.start();
        installedVersion("92.5");
        String url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/92.8.apk";
        try {
            AppTestRunner.SERVER.addVersion("92", "92.8", 1, "92.8 版", url);
            MainAct forced = TestSupport.mainFromSplash();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_yes_tv).performClick();
            // Even for a forced update with a body served, the missing length makes the app send
            // the user to the same URL as a page.
            Intent page = TestSupport.waitForStart(forced);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(url, page.getDataString());
        } finally {
            AppTestRunner.SERVER.withdrawVersions("92.");
            // stop(0) closes at once without waiting for open exchanges.
            chunked.stop(0);
        }
    }

    /** The dots of a progress dialog with no text of its own: its own text, until it is dismissed. */
    @Test
    public void loadingDotsAnimateTheirOwnDialogUntilDismissed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Empty text makes the dialog animate its own loading dots.
        CircleProgressDialog progress = DialogFactory.createProgressDialog(activity, "");
        progress.show();
        TextView dots = progress.findViewById(R.id.circlePress_tv);
        // Waits until the full text with three dots is showing.
        TestSupport.waitUntil("the dots", () -> "正在加载中...".equals(dots.getText().toString()));
        progress.dismiss();
        // A real sleep and then idle give any timer still running the chance to post updates; the
        // text must stay where it was at dismissal.
        Thread.sleep(1500);
        TestSupport.idle();
        assertEquals("stopped with the dialog", "正在加载中...", dots.getText().toString());
    }

    @Test
    public void dailyNoticeShowsOncePerDay() throws Exception {
        installedVersion("90.5");
        AppTestRunner.SERVER.addNotice("90.5", "string", "90.5 版公告");
        TestSupport.mainFromSplash();
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice text is shown after two ideographic spaces (U+3000).
        assertEquals("\u3000\u300090.5 版公告", TestSupport.text(TestSupport.dialogView(), R.id.dialog_common_tv));
        notice.findViewById(R.id.dialog_common_yes_tv).performClick();
        assertFalse(notice.isShowing());

        int shown = ShadowDialog.getShownDialogs().size();
        // A second start on the same day adds no dialog.
        Robolectric.buildActivity(MainAct.class).setup();
        assertEquals("not twice a day", shown, ShadowDialog.getShownDialogs().size());
        // nowDate is stored as yyyy-MM-dd; setting it to 86400000 ms (24 h) ago makes the stored
        // day yesterday, so the next start shows the notice again.
        PrefsUtil.saveString("nowDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
        Robolectric.buildActivity(MainAct.class).setup();
        assertEquals("again the next day", shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationPromptWhenNotificationsAreOffAndOnceOnVivo() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // With notifications off, MainAct prompts on start.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("是否开启通知权限？用于后台下载时防止系统删除后台应用", TestSupport.text(TestSupport.dialogView(), R.id.dialog_common_tv));
        // Searches only the prompt's own window for the button text.
        TestSupport.clickText(prompt.getWindow().getDecorView(), "开启");
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(nm).setNotificationsEnabled(true);
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainAct.class).setup();
        assertEquals("no prompt while notifications are on", shown, ShadowDialog.getShownDialogs().size());
        // ShadowBuild changes Build.MANUFACTURER; two more starts as "vivo" must give exactly one
        // more dialog, although notifications are on.
        ShadowBuild.setManufacturer("vivo");
        Robolectric.buildActivity(MainAct.class).setup();
        Robolectric.buildActivity(MainAct.class).setup();
        assertEquals("a vivo phone is asked once", shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Sends a down then an up event as a real key press does; idle() then runs what the back
     * handling posts to the main looper.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
    }

    @Test
    public void backLeavesEditModeThenAsksBeforeExit() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        View root = main.getWindow().getDecorView();
        // The records tab label toggles between edit and cancel.
        TextView edit = main.findViewById(R.id.fg_download_record_tv);
        TestSupport.clickText(root, "下载记录");
        TestSupport.clickText(root, "编辑");
        assertEquals("取消", edit.getText().toString());

        // The first back only leaves edit mode; the activity stays open.
        pressBack(main);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ac_main_select_rg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.delete_btn).getVisibility());
        assertFalse(main.isFinishing());

        // The next back shows the press-again toast and still doesn't finish.
        pressBack(main);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Moves the main looper 2100 ms on, past the 2 s window, so the next press counts as a
        // first press again.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        pressBack(main);
        assertFalse("asks again after 2 s", main.isFinishing());
        // A second press inside the window finishes the activity.
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void uncaughtExceptionToastsThenClosesMainAndEndsTheProcess() throws Exception {
        // Kept to restore in finally, so later tests run with the app's handler.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertSame("ApplicationData installs it", CrashHandler.getInstance(), installed);
        // On a device the platform's handler is in place before the app's init; it is here too.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        // Running init again with the do-nothing handler as default mirrors the order on a device.
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        SecurityManager before = System.getSecurityManager();
        // An array so the anonymous class can record the exit status.
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission lets the test's own calls, including putting back
            // the old manager, go through; only exits are caught.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the status and throws, so System.exit can't end the JVM running the
                // tests.
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("crash test");
            });
            crash.start();
            // The join is bounded at 15 s so a handler that hangs can't stall the suite.
            crash.join(15000);
        } finally {
            System.setSecurityManager(before);
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        // Runs the toast and finish that the handler posted to the main looper.
        TestSupport.idle();
        assertEquals("抱歉!程序出现了一个BUG,即将退出,BUG将会尽快被修复", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // ShadowProcess records the kill of this process; the exit status caught above must be 1.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(1, exit[0]);
    }
}
