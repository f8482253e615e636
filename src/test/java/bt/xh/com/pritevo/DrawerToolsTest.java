/*
 * Robolectric tests of the screens reached from the main screen's drawer, each starting from reset
 * app folders. Each test opens its screen through TestSupport (fromDrawer, tapDrawer or
 * mainFromSplash) and acts on it. It then checks the outcome in started intents, toasts, dialogs,
 * shared preferences, the favourites database or the test server's stored posts. The
 * download-folder test runs the file picker activity itself and passes its result back by hand,
 * then adds a task to show that downloads follow the new folder; pickItem and findList let it
 * click picker rows by their text.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.db.CollectDao;
import bt.xh.com.pritevo.db.DbHelper;
import bt.xh.com.pritevo.model.BtCollect;
import bt.xh.com.pritevo.service.BackgroundService;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.sideslip.ChangeDownloadPathAct;
import bt.xh.com.pritevo.ui.act.sideslip.CollectAct;
import bt.xh.com.pritevo.ui.act.sideslip.HelpFeedBackAct;
import bt.xh.com.pritevo.ui.act.sideslip.ScanAct;
import bt.xh.com.pritevo.ui.act.sideslip.SettingAct;
import bt.xh.com.pritevo.ui.act.sideslip.ShareAct;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

/** Scan, favourites, check update, share, feedback, settings: from MainAct's drawer. */
@RunWith(AppTestRunner.class)
public class DrawerToolsTest {

    /**
     * The Robolectric application, used for the favourites database, the package manager and the
     * record of started and stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppFolders();
    }

    @Test
    public void scanFindsATorrentAndItsRowOpensTheAddScreen() throws Exception {
        // The torrent lies two folders below the app root, so the scan has to descend into
        // subfolders to list it.
        File dir = new File(FileCommon.ROOT, "scan-dir/sub");
        dir.mkdirs();
        Files.write(new File(dir, "scan-found.torrent").toPath(), "d4:infod4:name4:scanee".getBytes("UTF-8"));
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        ScanAct scan = TestSupport.fromDrawer(main, "扫描种子", ScanAct.class);

        // The scan runs in the background; its status label starting with 扫描完成 marks the end.
        TestSupport.waitUntil("the scan to end", () -> TestSupport.text(scan, R.id.ac_scan_tv).startsWith("扫描完成"));
        TestSupport.clickText(TestSupport.root(scan), "scan-found.torrent");
        Intent add = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddTaskAct.class.getName(), add.getComponent().getClassName());
        // A found row opens AddTaskAct with the torrent's folder and its file name as separate
        // extras.
        assertEquals(dir.getPath(), add.getStringExtra("filePath"));
        assertEquals("scan-found.torrent", add.getStringExtra("fileName"));
    }

    /** Saved as DlDetailAct's star saves it. */
    private void star(String torrent, String remark) {
        // Builds a favourite row the way the detail screen's star does: a path under the torrent
        // folder, a remark and a time string. The assert expects save to return 0.
        BtCollect saved = new BtCollect();
        saved.setPath(FileCommon.TORRENT_FOLDER + torrent);
        saved.setRemark(remark);
        saved.setTime("2024-01-02 03:04:05 ");
        assertEquals(0, new CollectDao().save(saved, new DbHelper(app, "database", null, 1)));
    }

    @Test
    public void favouritesListOpenAsTaskAndDeleteTheSelected() throws Exception {
        star("fav-a.torrent", "fav 甲");
        star("fav-b.torrent", "fav 乙");
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        CollectAct collect = TestSupport.fromDrawer(main, "我喜欢的", CollectAct.class);
        View root = TestSupport.root(collect);
        // Outside edit mode, tapping a favourite opens AddTaskAct with the torrent folder and file
        // name split out of the stored path.
        TestSupport.clickText(root, "fav 甲");
        Intent add = shadowOf(collect).getNextStartedActivity();
        assertEquals(AddTaskAct.class.getName(), add.getComponent().getClassName());
        assertEquals(new File(FileCommon.TORRENT_FOLDER).getPath(), add.getStringExtra("filePath"));
        assertEquals("fav-a.torrent", add.getStringExtra("fileName"));

        // In edit mode, delete with nothing selected only shows a toast.
        TestSupport.clickText(root, "编辑");
        TestSupport.clickText(root, "删除");
        assertEquals("请选择您需要删除的选项", ShadowToast.getTextOfLatestToast());
        // Select all followed by invert leaves nothing selected, so the next tap selects just fav
        // 甲 instead of opening it.
        TestSupport.clickText(root, "全选");
        TestSupport.clickText(root, "反选");
        TestSupport.clickText(root, "fav 甲");
        assertNull("in edit mode a tap selects", shadowOf(collect).getNextStartedActivity());
        TestSupport.clickText(root, "删除");
        // After confirming, both the table and the on-screen list keep only fav 乙.
        TestSupport.clickText(TestSupport.dialogView(), "确定");
        List<BtCollect> left = new CollectDao().queryAll(new DbHelper(app, "database", null, 1));
        assertEquals(1, left.size());
        assertEquals("fav 乙", left.get(0).getRemark());
        assertNull(TestSupport.findViewWithText(root, "fav 甲"));
        assertNotNull(TestSupport.findViewWithText(root, "fav 乙"));
    }

    @Test
    public void checkUpdateSaysUpToDateElseOffersTheNewVersion() throws Exception {
        MainAct main = TestSupport.mainFromSplash();
        // The dialog count taken here lets the test show later that the empty-data case opens no
        // dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // With the data the splash fetched, the check finds no newer version, starts nothing and
        // says so in a toast.
        TestSupport.tapDrawer(main, "检测更新");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // what the splash stores when the server has no release: the code's own (empty) toast
        PrefsUtil.saveString("data", "");
        TestSupport.tapDrawer(main, "检测更新");
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // An empty JSON array is read as no newer release.
        PrefsUtil.saveString("data", "[]");
        TestSupport.tapDrawer(main, "检测更新");
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(MainAct.class).setup();

        // what the splash stores when the server has a newer release; 1.10 comes after 1.9
        MainScreenTest.installedVersion("1.9");
        PrefsUtil.saveString("data", "[{\"id\":9,\"message\":\"1.10 新版本/n更快\",\"version_code\":\"1\","
                + "\"update_version\":\"1.10\",\"update_version_url\":\"" + AppTestRunner.SERVER.baseUrl()
                + "app-0.0.1-SNAPSHOT/apk/1.10.apk\",\"is_update\":0,\"state\":1}]");
        // Version 1.10 is offered over the installed 1.9, so the comparison cannot be a plain
        // string order. The message's literal /n shows as a line break in the dialog.
        TestSupport.tapDrawer(main, "检测更新");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(TestSupport.findViewWithText(TestSupport.dialogView(), "1.10 新版本\n更快"));
        assertNotNull(TestSupport.findViewWithText(TestSupport.dialogView(), "更新"));
        // Ignore dismisses the offer.
        TestSupport.clickText(TestSupport.dialogView(), "忽略");
        assertFalse("ignored", offer.isShowing());
    }

    @Test
    public void shareSendsTheDownloadLinkOrSaysTheAppIsMissing() throws Exception {
        MainAct main = TestSupport.mainFromSplash();
        ShareAct share = TestSupport.fromDrawer(main, "分享", ShareAct.class);
        // With activity checking on, Robolectric fails startActivity for intents that nothing
        // resolves. Only the messaging app's send intent is registered here, so that share target
        // alone resolves.
        shadowOf(app).checkActivities(true);
        Intent qq = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").setType("text/plain");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.tencent.mobileqq";
        info.activityInfo.name = "com.tencent.mobileqq.JumpActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(qq, info);

        // The unregistered target fails to start; the screen reports this in a toast and no intent
        // is recorded as started.
        share.findViewById(R.id.activity_wechat_iv).performClick();
        assertEquals("打开微信分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.activity_qq_iv).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The shared text ends with the update URL the splash stored in preferences, which points
        // at the test server.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(PrefsUtil.getLatestVersion().getUpdate_version_url()));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(AppTestRunner.SERVER.baseUrl()));
    }

    @Test
    public void feedbackIsPostedOnceAndEmptyInputIsRefused() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        HelpFeedBackAct act = TestSupport.fromDrawer(main, "意见反馈", HelpFeedBackAct.class);
        // Counting the server's stored posts first lets the test check that exactly one is added.
        int before = AppTestRunner.SERVER.feedbacks().size();
        ((EditText) act.findViewById(R.id.problem_et)).setText("  ");
        ((EditText) act.findViewById(R.id.relation_et)).setText("feedback@example.com");
        // A problem text of only spaces counts as empty and is refused before anything is posted.
        act.findViewById(R.id.commit_tv).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.problem_et)).setText("feedback 下载很慢");
        act.findViewById(R.id.commit_tv).performClick();
        // The post completes asynchronously; the success toast marks the server's reply.
        TestSupport.waitUntil("the reply", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, AppTestRunner.SERVER.feedbacks().size());
        assertEquals("feedback 下载很慢", AppTestRunner.SERVER.feedbacks().get(before).get("problem"));
        assertEquals("feedback@example.com", AppTestRunner.SERVER.feedbacks().get(before).get("relation"));

        // A second submit after success is refused, and idling the looper afterwards shows that no
        // late post reached the server.
        act.findViewById(R.id.commit_tv).performClick();
        assertEquals("不能重复提交", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        assertEquals(before + 1, AppTestRunner.SERVER.feedbacks().size());
    }

    @Test
    public void settingsSwitchTheNotificationService() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        SettingAct act = TestSupport.fromDrawer(main, "设置", SettingAct.class);
        // The label offers the opposite of the current state, which starts as on.
        assertEquals("关闭通知（当前状态：打开）", TestSupport.text(act, R.id.ac_setting_notification_tv));

        // Confirming stores close in preferences, flips the label and stops BackgroundService.
        act.findViewById(R.id.ac_setting_notification_lin).performClick();
        TestSupport.clickText(TestSupport.dialogView(), "确定");
        assertEquals("close", PrefsUtil.getStringOrDefault("notification_on_off", ""));
        assertEquals("打开通知（当前状态：关闭）", TestSupport.text(act, R.id.ac_setting_notification_tv));
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Switching back stores an empty string and starts the service again, and creating that
        // service puts up its foreground notification.
        act.findViewById(R.id.ac_setting_notification_lin).performClick();
        View dialog = TestSupport.dialogView();
        assertNotNull(TestSupport.findViewWithText(dialog, "\u3000\u3000是否打开通知？"));
        TestSupport.clickText(dialog, "确定");
        assertEquals("", PrefsUtil.getStringOrDefault("notification_on_off", "x"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        BackgroundService service = Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1).get();
        assertNotNull("the service shows its notification", shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void settingsChangeTheDownloadFolder() throws Exception {
        // The target folder has to exist before the picker can list it.
        new File(FileCommon.ROOT, "settings-downloads").mkdirs();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        SettingAct setting = TestSupport.fromDrawer(main, "设置", SettingAct.class);
        TestSupport.clickText(TestSupport.root(setting), "更改文件保存地址");
        ChangeDownloadPathAct change = TestSupport.follow(setting, ChangeDownloadPathAct.class);
        // Before any change, the screen shows the default data folder.
        assertEquals(FileCommon.DATA_FOLDER, TestSupport.text(change, R.id.ac_setting_save_path_tv));

        TestSupport.clickText(TestSupport.root(change), "点击更改");
        Intent pick = shadowOf(change).getNextStartedActivity();
        assertEquals(LFilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // A cancelled pick with no data leaves the shown folder as it was.
        shadowOf(change).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("backing out keeps the folder", FileCommon.DATA_FOLDER, TestSupport.text(change, R.id.ac_setting_save_path_tv));
        // The picker is built from the same intent the screen started, so its result can be handed
        // back to that screen afterwards.
        ActivityController<LFilePickerActivity> picker = Robolectric.buildActivity(LFilePickerActivity.class, pick).setup();
        View pr = TestSupport.root(picker.get());
        // Up to 10 presses of 上一级 climb until some view reads /, and pickItem then walks down from
        // there.
        for (int i = 0; i < 10 && TestSupport.findViewWithText(pr, "/") == null; i++) {
            TestSupport.clickText(pr, "上一级");
        }
        pickItem(pr, "sdcard/");
        pickItem(pr, "BTDownloadCloud/");
        pickItem(pr, "settings-downloads/");
        TestSupport.clickText(pr, "选择此文件夹");
        assertTrue(picker.get().isFinishing());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are delivered to the screen by hand.
        shadowOf(change).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        TestSupport.idle();

        // The chosen folder, with a trailing slash, is saved in preferences, shown on the screen
        // and returned by FileCommon.getSavePath.
        assertEquals("/sdcard/BTDownloadCloud/settings-downloads/", PrefsUtil.getStringOrDefault("data_save_path", ""));
        assertEquals("/sdcard/BTDownloadCloud/settings-downloads/", TestSupport.text(change, R.id.ac_setting_save_path_tv));
        assertEquals("/sdcard/BTDownloadCloud/settings-downloads/", FileCommon.getSavePath());

        // the next task saves there
        TestSupport.addToSwarm("settings.txt", Collections.singletonMap("settings.txt", "settings content".getBytes("UTF-8")));
        // Server-side VIP status for this device id is set before AddTaskAct starts.
        AppTestRunner.SERVER.setVip(PrefsUtil.getDeviceId(), "年卡VIP", "2099-12-31");
        // The add screen is opened directly on the swarm's torrent file, with the same extras that
        // the scan and favourites rows pass.
        Robolectric.buildActivity(AddTaskAct.class, new Intent(main, AddTaskAct.class)
                .putExtra("filePath", AppTestRunner.SWARM.getPath()).putExtra("fileName", "settings.txt.torrent")).setup();
        TestSupport.waitForPopup().findViewById(R.id.pop_torrent_download_btn).performClick();
        // Files land in a subfolder named after the torrent file inside the chosen folder, for
        // example settings-downloads/settings.txt.torrent/settings.txt.
        File saved = new File("/sdcard/BTDownloadCloud/settings-downloads/settings.txt.torrent/settings.txt");
        TestSupport.waitUntil("the download in the new folder", () -> saved.isFile()
                && "settings content".equals(new String(Files.readAllBytes(saved.toPath()), "UTF-8")));
    }

    /** Taps a row of the picker's list by its text, scrolled into view or not. */
    private static void pickItem(View root, String name) {
        // Rows are matched against the adapter's items rather than against child views, so rows
        // scrolled out of view are found too; a name that is not there fails the test.
        ListView list = findList(root);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // performItemClick with a null view still calls the list's item listener, passing
                // the row's index as both position and id.
                list.performItemClick(null, i, i);
                // Idling lets the picker reload the list for the folder just entered before the
                // next lookup.
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search that returns the first ListView under v, or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
