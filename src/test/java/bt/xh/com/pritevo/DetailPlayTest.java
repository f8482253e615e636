/*
 * Robolectric tests that carry a one-file magnet task from the add screen into the download tab
 * and its detail screen, then exercise that screen. Each test must call addTaskAndOpenDetail
 * first. It seeds the swarm, pays, downloads the task and opens its detail, leaving the main
 * screen and the task in fields that the assertions then read. One test checks the detail's labels
 * and each action button against started intents, the favourites table, the test server's reports
 * and the task tables. The other checks the paid-only play-while-downloading path through
 * PlayActivity's player controls.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.db.CollectDao;
import bt.xh.com.pritevo.db.DbHelper;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.BtCollect;
import bt.xh.com.pritevo.model.RecordInfo;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.download.DlDetailAct;
import bt.xh.com.pritevo.ui.act.download.PlayActivity;
import bt.xh.com.pritevo.ui.dialog.HelpDialog;
import com.pritevo.database.DownloadInfoDao;
import com.pritevo.database.RecordDao;
import player.widget.media.IjkVideoView;

/** A task's detail screen from the download tab, and playing its video while it downloads. */
@RunWith(AppTestRunner.class)
public class DetailPlayTest {

    /**
     * Set by addTaskAndOpenDetail and null until it runs.
     */
    MainAct main;
    /**
     * Task returned by AddTaskAct's download step; the tests compare the screens against its
     * torrent path, save path and id.
     */
    AddTaskInfo task;

    @Before
    public void setUp() throws Exception {
        // Called before every test, so each one starts from TestSupport's reset of the app
        // folders.
        TestSupport.resetAppFolders();
    }

    /** Adds a one-file magnet task through the add screen (as a paid user) and opens its detail from the download tab. */
    DlDetailAct addTaskAndOpenDetail(String fileName) throws Exception {
        // The swarm returns the info hash of a torrent holding the one file. It is uppercased, and
        // that same uppercase text is typed into the magnet link and later clicked in the download
        // tab.
        String hash = TestSupport.addToSwarm(fileName, Collections.singletonMap(fileName, AddTaskTest.content())).toUpperCase();
        AddTaskTest.pay();
        main = AddTaskTest.startMain();
        AddTaskAct add = AddTaskTest.openAdd(main);
        ((EditText) add.findViewById(R.id.ac_add_editText)).setText("magnet:?xt=urn:btih:" + hash);
        add.findViewById(R.id.ac_add_magnet_btn).performClick();
        // Picks download in the popup that the magnet lookup opens, and keeps the task it returns.
        task = AddTaskTest.download(main, TestSupport.waitForPopup(), hash);
        // The task's row in the download tab shows the hash, so clicking that text opens its
        // detail.
        TestSupport.clickText(AddTaskTest.downloadTab(main).getView(), hash);
        DlDetailAct detail = TestSupport.follow(main, DlDetailAct.class);
        // The help dialog appears on the first detail open and is dismissed here, before the tests
        // tap the screen's own buttons.
        assertTrue("help shows on the first open", ShadowDialog.getLatestDialog() instanceof HelpDialog);
        TestSupport.clickText(TestSupport.dialogView(), "知道了");
        // The file list fills in after the screen opens, so the method waits for the file name
        // before handing the screen to callers.
        TestSupport.waitUntil("the task's file listed", () -> TestSupport.findViewWithText(TestSupport.root(detail), fileName) != null);
        return detail;
    }

    @Test
    public void detailShowsTheFilesAndProgressAndItsActionsWork() throws Exception {
        DlDetailAct detail = addTaskAndOpenDetail("taddDoc.txt");
        View root = TestSupport.root(detail);
        // The hash is recovered from the torrent path by dropping every directory and the .torrent
        // suffix; for example, /a/b/ABC123.torrent gives ABC123, still in the uppercase form the
        // task was added with.
        String hash = task.getTorrentPath().replaceAll(".*/|\\.torrent", "");
        assertEquals(hash, TestSupport.text(detail, R.id.ac_download_detail_name_tv));
        // Size and speed are checked only once progress reads 100%, when the download has finished
        // and the speed shows 0 B/s.
        TestSupport.waitUntil("the progress at 100%", () -> "100%".equals(TestSupport.text(detail, R.id.ac_detail_pb_tv)));
        assertEquals("585.9KB", TestSupport.text(detail, R.id.ac_download_detail_size_tv));
        assertEquals("0 B/s", TestSupport.text(detail, R.id.ac_download_detail_speed_tv));
        assertEquals(task.getFileSavePath(), TestSupport.text(detail, R.id.ac_detail_save_path));

        // Open starts an ACTION_VIEW intent whose data is the downloaded file inside the task's
        // save folder.
        TestSupport.clickText(root, "打开");
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(new File(task.getFileSavePath(), "taddDoc.txt")), opened.getData());

        TestSupport.clickText(root, "分享");
        // Share wraps its send intent in a chooser, so the real intent is read from EXTRA_INTENT;
        // its text carries the hash in lowercase after the wind?: prefix.
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("wind?:" + hash.toLowerCase()));

        // Starring asks for a remark in a dialog, and the saved favourite row keeps that remark
        // together with the task's torrent path.
        TestSupport.clickText(root, "收藏");
        ((EditText) TestSupport.dialogView().findViewById(R.id.choosepage_edittext)).setText("好资源");
        TestSupport.clickText(TestSupport.dialogView(), "确定");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        List<BtCollect> stars = new CollectDao().queryAll(new DbHelper(detail, "database", null, 1));
        assertEquals("好资源", stars.get(0).getRemark());
        assertEquals(task.getTorrentPath(), stars.get(0).getPath());

        TestSupport.clickText(root, "举报");
        Dialog report = ShadowDialog.getLatestDialog();
        // The confirmation quotes only the first 10 characters of the lowercase hash, followed by
        // an ellipsis.
        assertTrue(TestSupport.findViewWithText(TestSupport.dialogView(), "是否举报hash值为：" + hash.toLowerCase().substring(0, 10) + "...\n的种子资源？") != null);
        // Confirming with an empty reason is refused with a toast and the dialog stays open, so
        // the reason is then typed into that same dialog.
        TestSupport.clickText(TestSupport.dialogView(), "确定");
        assertEquals("请输入举报信息", ShadowToast.getTextOfLatestToast());
        ((EditText) report.getWindow().getDecorView().findViewById(R.id.choosepage_edittext)).setText("taddReason");
        TestSupport.clickText(report.getWindow().getDecorView(), "确定");
        // The dialog closes only after the report is sent, so its closing marks the point at which
        // the test server's last report can be read.
        TestSupport.waitUntil("the report stored", () -> !report.isShowing());
        Map<String, String> stored = AppTestRunner.SERVER.reports().get(AppTestRunner.SERVER.reports().size() - 1);
        assertEquals(hash.toLowerCase(), stored.get("hash_data"));
        assertEquals("taddReason", stored.get("edittext"));

        TestSupport.clickText(root, "帮助");
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        TestSupport.clickText(TestSupport.dialogView(), "知道了");

        // Delete asks again in a dialog whose confirm button is also labelled 删除.
        TestSupport.clickText(root, "删除");
        TestSupport.clickText(TestSupport.dialogView(), "删除");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // After deletion no task is left in state 1, for which the DAO returns null rather than an
        // empty list; a record holding the task id remains and the downloaded file stays on disk.
        assertNull(DownloadInfoDao.getInstance().getTasksByState(1));
        RecordInfo record = RecordDao.getInstance().queryAll().get(0);
        assertEquals(task.getId(), record.getAddTaskId());
        assertTrue("files kept", new File(task.getFileSavePath(), "taddDoc.txt").isFile());
    }

    @Test
    public void playWhileDownloadingIsForPaidUsersAndOpensTheFile() throws Exception {
        DlDetailAct detail = addTaskAndOpenDetail("taddClip.mp4");
        PrefsUtil.prefs.edit().putString("singleValue", "tplay-unpaid-" + System.nanoTime()).commit(); // another, unpaid device
        TestSupport.clickText(TestSupport.root(detail), "边下边播");
        // With the stored device id changed, the trial-over dialog appears and no player starts.
        TestSupport.waitForDialogSaying("非专业版的边下边播功能试用已经结束了");
        assertNull(shadowOf(detail).getNextStartedActivity());

        // After paying again, the same button gets through to a storage warning whose confirm
        // opens PlayActivity.
        AddTaskTest.pay();
        TestSupport.clickText(TestSupport.root(detail), "边下边播");
        TestSupport.clickText(TestSupport.waitForDialogSaying("在线播放后文件大小会占到最大").getWindow().getDecorView(), "确定");
        PlayActivity play = TestSupport.follow(detail, PlayActivity.class);
        IjkVideoView videoView = play.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(videoView);
        String file = new File(task.getFileSavePath(), "taddClip.mp4").getPath();
        // The player is handed the file's path inside the save folder, polled until it is set.
        TestSupport.waitUntil("the player given the file", () -> file.equals(player.getVideoPath()));

        // Robolectric's video view decodes nothing, so the test gives it a 10000 ms duration and
        // fires onPrepared by hand, after which playback has started.
        player.setDuration(10000);
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());
        // The play button toggles: the first click pauses and the second resumes.
        play.findViewById(R.id.app_video_play).performClick();
        assertFalse("paused", videoView.isPlaying());
        play.findViewById(R.id.app_video_play).performClick();
        assertTrue("playing again", videoView.isPlaying());

        SeekBar seekBar = play.findViewById(R.id.app_video_seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Progress 50, set between the start and stop callbacks, puts the player at 5000 ms, half
        // of the 10000 ms duration, once tracking stops.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(5000, videoView.getCurrentPosition());
        // The speed label fills in later from the ongoing download, so it is polled until it ends
        // in /s.
        TestSupport.waitUntil("the speed shown", () -> TestSupport.text(play, R.id.app_video_speed).endsWith("/s"));

        // a finger swiping right over half the picture: 30% of the rest, shown while it moves, sought on lifting
        View area = play.findViewById(R.id.touch_area);
        // The swipe runs at mid-height from a quarter to three quarters of the width, so it covers
        // half the picture.
        float w = area.getWidth(), y = area.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 4, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 3 / 4, y, 0));
        // From 5000 ms the rest of the clip is 5000 ms, and 30% of it is 1500 ms. While the finger
        // is still down this shows as +1s, with a target of 00:06.
        assertEquals("+1s", TestSupport.text(play, R.id.app_video_fastForward));
        assertEquals("00:06/", TestSupport.text(play, R.id.app_video_fastForward_target));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 3 / 4, y, 0));
        TestSupport.idle();
        // Only on lifting does the player seek, to 5000 + 1500 = 6500 ms.
        assertEquals(6500, videoView.getCurrentPosition());

        // The full-screen button switches the requested orientation to landscape, and a second
        // click switches it back to portrait.
        play.findViewById(R.id.app_video_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        play.findViewById(R.id.app_video_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());

        // a player left within 4 s says nothing over the next screen
        Robolectric.buildActivity(PlayActivity.class, play.getIntent()).setup().destroy();
        // Idling the main looper for 5 seconds runs any message the destroyed player had delayed;
        // none of them may show the no-source toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ShadowToast.showedToast("没有播放资源地址，退出播放任务。"));
    }
}
