/*
 * Drives the main screen's download, record and complete tabs end to end, against tasks that
 * XLTaskHelper downloads from files placed in AppTestRunner's swarm folder. Each test first resets
 * the app folders and builds a fresh MainAct. addTask then seeds one zero-filled file, copies its
 * torrent where the app looks, starts the task and posts the event the download tab listens for.
 * The lists are measured and laid out again on every read, and waits poll until engine progress or
 * state changes show up in the rows. The checks compare what the rows show with the DAOs, the
 * intents started, the toasts and the files on disk.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pritevo.database.CompleteDao;
import com.pritevo.database.DownloadInfoDao;
import com.pritevo.database.RecordDao;
import com.xunlei.downloadlib.XLTaskHelper;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.MessageEvent;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.download.DlDetailAct;

/** The main screen's three tabs over tasks the engine stand-in really downloads. */
@RunWith(AppTestRunner.class)
public class MainScreenTabsTest {

    /**
     * Kept so tests can recreate, pause and resume the same activity; main is the instance from
     * setUp and is stale after recreate(), which is why the recreate test reads controller.get()
     * instead.
     */
    private ActivityController<MainAct> controller;
    private MainAct main;
    /**
     * Decor view of the window, used as the search root when TestSupport.clickText finds toolbar
     * and tab labels by their text.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so MainAct loads against the reset folders rather
        // than anything a previous test left.
        TestSupport.resetAppFolders();
        // setup() drives create, start, resume and visible, so the tabs and their lists exist
        // before any test step.
        controller = Robolectric.buildActivity(MainAct.class).setup();
        main = controller.get();
        root = main.getWindow().getDecorView();
    }

    /** As TorrentDownloadHelper does once the torrent sits in the torrent folder: start it, post it. */
    static AddTaskInfo addTask(String name, int size) throws Exception {
        // The swarm gets a single file with the task's name, filled with size zero bytes; the
        // torrent for it is read from the swarm folder on the next lines.
        TestSupport.addToSwarm(name, Collections.singletonMap(name, new byte[size]));
        File torrent = new File(FileCommon.TORRENT_FOLDER, name + ".torrent");
        // Files.copy without a replace option throws if the target exists, so task names must
        // differ within one test.
        Files.copy(new File(AppTestRunner.SWARM, name + ".torrent").toPath(), torrent.toPath());
        // The save folder is named after the torrent file, e.g. "tabs-movie.mkv.torrent/", which
        // is why tests look for the payload at getFileSavePath() plus the file name.
        String savePath = FileCommon.getSavePath() + torrent.getName() + "/";
        new File(savePath).mkdirs();
        AddTaskInfo info = new AddTaskInfo();
        info.setDeselectIndexs("");
        // The id returned here is the one tests later pass to XLTaskHelper.getTaskInfo; a resume
        // gives the task a new id.
        info.setTaskId(XLTaskHelper.getInstance().addTorrentTask(torrent.getPath(), savePath, new int[0]));
        info.setFileSavePath(savePath);
        info.setTorrentPath(torrent.getPath());
        // The tag must match what the download tab's subscriber checks for; idle() then runs the
        // queued main-looper work so the new row exists before the caller reads the list.
        EventBus.getDefault().post(new MessageEvent("showDownloadInfo%%%", info));
        TestSupport.idle();
        return info;
    }

    /**
     * Measuring and laying out at a fixed 720 by 1200 px on every call makes the RecyclerView's
     * children match the adapter's current data at that moment.
     */
    private RecyclerView list(int id) {
        RecyclerView rv = main.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1200);
        return rv;
    }

    private int progress() {
        // Reads row 0 only; on an empty list getChildAt(0) is null and this throws, so callers use
        // it only while a task is listed.
        return ((NumberProgressBar) list(R.id.fg_download_rv).getChildAt(0).findViewById(R.id.item_download_detail_pb)).getProgress();
    }

    @Test
    public void recreatedScreenKeepsOneSetOfTabs() {
        // recreate() destroys and rebuilds the activity from saved state; restored tab fragments
        // plus freshly added ones would push the count above three.
        controller.recreate();
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void downloadTabShowsTaskPausesResumesAndDeletesSelected() throws Exception {
        // 6 * 1024 * 1024 = 6291456 bytes, which the row formats as 6.0MB.
        AddTaskInfo info = addTask("tabs-movie.mkv", 6 * 1024 * 1024);
        RecyclerView rv = list(R.id.fg_download_rv);
        assertEquals(1, rv.getChildCount());
        View row = rv.getChildAt(0);
        assertEquals("tabs-movie.mkv", TestSupport.text(row, R.id.item_download_detail_name_tv));
        assertEquals("大小：6.0MB", TestSupport.text(row, R.id.item_download_detail_size_tv));
        assertEquals("下载中", TestSupport.text(row, R.id.item_download_detail_state_tv));
        // Polls until the speed text no longer starts with "0" and the bar is above zero; the list
        // is read again on each poll because rows may be rebound to other views.
        TestSupport.waitUntil("speed and progress", () -> !TestSupport.text(list(R.id.fg_download_rv).getChildAt(0),
                R.id.item_download_detail_speed_tv).startsWith("0") && progress() > 0);

        // pause, then resume: the engine picks the task up again under a new id
        list(R.id.fg_download_rv).getChildAt(0).findViewById(R.id.item_download_detail_play_iv).performClick();
        // The play icon toggles: this first click pauses, and the row's state text switches to the
        // waiting label.
        TestSupport.waitUntil("the pause", () -> "等待下载".equals(TestSupport.text(list(R.id.fg_download_rv).getChildAt(0),
                R.id.item_download_detail_state_tv)));
        // Queried under the original id; more than zero and fewer than 6291456 bytes shows the
        // pause came mid-download, not before it started or after it finished.
        long stoppedAt = XLTaskHelper.getInstance().getTaskInfo(info.getTaskId()).mDownloadSize;
        assertTrue(stoppedAt > 0 && stoppedAt < 6 * 1024 * 1024);
        assertTrue("the saved progress is shown", progress() > 0);
        list(R.id.fg_download_rv).getChildAt(0).findViewById(R.id.item_download_detail_play_iv).performClick();
        TestSupport.waitUntil("the resume", () -> "下载中".equals(TestSupport.text(list(R.id.fg_download_rv).getChildAt(0),
                R.id.item_download_detail_state_tv)));
        // State 1 in DownloadInfoDao lists the resumed task; its id differs from the first one.
        long newId = DownloadInfoDao.getInstance().getTasksByState(1).get(0).getTaskId();
        assertTrue(newId != info.getTaskId());
        // At least stoppedAt bytes under the new id shows the resume went on from the saved data
        // rather than from zero.
        assertTrue(XLTaskHelper.getInstance().getTaskInfo(newId).mDownloadSize >= stoppedAt);

        // the row opens the task's detail
        list(R.id.fg_download_rv).getChildAt(0).findViewById(R.id.item_download_detail_re).performClick();
        // getNextStartedActivity removes the intent it returns, so this reads exactly the start
        // the row click caused.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DlDetailAct.class.getName(), detail.getComponent().getClassName());
        // The download tab passes "show" for isShowDeleteBtn; the record tab below passes
        // "noShow".
        assertEquals("show", detail.getStringExtra("isShowDeleteBtn"));
        assertEquals(info.getFileSavePath(), ((AddTaskInfo) detail.getBundleExtra("b_data")
                .getSerializable("mAddTaskInfo")).getFileSavePath());

        // back from the add screen the toolbar offers editing: select all, delete with the files
        controller.pause().resume();
        // pause().resume() runs onResume again, after which the toolbar's edit button must be
        // visible.
        View edit = main.findViewById(R.id.ac_main_edit_btn);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        TestSupport.idle();
        // Edit mode shows a check box on each row.
        assertEquals(View.VISIBLE, list(R.id.fg_download_rv).getChildAt(0).findViewById(R.id.item_download_cb).getVisibility());
        TestSupport.clickText(root, "全选");
        assertTrue(((CheckBox) list(R.id.fg_download_rv).getChildAt(0).findViewById(R.id.item_download_cb)).isChecked());
        TestSupport.clickText(root, "删除");
        // The latest dialog is the delete confirmation; ticking its check box asks for the saved
        // files to go too.
        Dialog check = ShadowDialog.getLatestDialog();
        ((CheckBox) check.findViewById(R.id.dialog_check_ck)).setChecked(true);
        check.findViewById(R.id.dialog_check_yes_tv).performClick();
        TestSupport.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(R.id.fg_download_rv).getChildCount());
        // getTasksByState returns null, not an empty list, once no task has that state.
        assertNull(DownloadInfoDao.getInstance().getTasksByState(1));
        assertFalse(new File(info.getFileSavePath()).exists());
        // A deletion with files ticked leaves no record behind, unlike the unticked removals in
        // the next test.
        assertTrue(RecordDao.getInstance().queryAll().isEmpty());
        // After deleting, the screen leaves edit mode: the tab group shows again and the delete
        // button hides.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ac_main_select_rg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.delete_btn).getVisibility());
    }

    @Test
    public void removedTasksBecomeRecordsThatCanBeSelectedAndDeleted() throws Exception {
        // Rows appear in the order added, so row 0 is the oldest task still listed: a, then b,
        // then c.
        AddTaskInfo first = addTask("tabs-record-a.avi", 6 * 1024 * 1024);
        addTask("tabs-record-b.avi", 6 * 1024 * 1024);
        AddTaskInfo dropped = addTask("tabs-record-c.avi", 6 * 1024 * 1024);
        // a long press deletes a row; left unticked, the task is kept as a record, ticked its files go
        for (int left = 2; left >= 0; left--) {
            // Each pass long-presses row 0; the dialog's box is ticked only when left == 0, so c
            // goes with its files while a and b are kept as records.
            list(R.id.fg_download_rv).getChildAt(0).performLongClick();
            Dialog check = ShadowDialog.getLatestDialog();
            ((CheckBox) check.findViewById(R.id.dialog_check_ck)).setChecked(left == 0);
            check.findViewById(R.id.dialog_check_yes_tv).performClick();
            // Copied into an effectively final local so the lambda can read it.
            int rows = left;
            TestSupport.waitUntil("the row to go", () -> list(R.id.fg_download_rv).getChildCount() == rows);
        }
        assertNull(DownloadInfoDao.getInstance().getTasksByState(1));
        // a was removed unticked, so its downloaded file stays on disk.
        assertTrue(new File(first.getFileSavePath(), "tabs-record-a.avi").exists());
        assertFalse(new File(dropped.getFileSavePath()).exists());

        TestSupport.clickText(root, "下载记录");
        RecyclerView rv = list(R.id.fg_record_rv);
        // Two records, a then b; c left no record since it was removed with its files.
        assertEquals(2, rv.getChildCount());
        assertEquals("tabs-record-a.avi", TestSupport.text(rv.getChildAt(0), R.id.item_download_record_name_tv));
        assertEquals("大小：6.0MB", TestSupport.text(rv.getChildAt(0), R.id.item_download_record_size_tv));
        rv.getChildAt(0).findViewById(R.id.item_download_record_re).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DlDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("noShow", detail.getStringExtra("isShowDeleteBtn"));
        assertEquals(first.getTorrentPath(), ((AddTaskInfo) detail.getBundleExtra("b_data")
                .getSerializable("mAddTaskInfo")).getTorrentPath());

        // edit: nothing ticked is refused; one ticked of two is deleted, the other kept
        TestSupport.clickText(root, "编辑");
        // With nothing ticked, delete only shows a toast and no dialog.
        TestSupport.clickText(root, "删除");
        assertEquals("请选择您需要删除的选项", ShadowToast.getTextOfLatestToast());
        // Ticks row 0, record a.
        list(R.id.fg_record_rv).getChildAt(0).findViewById(R.id.download_record_box).performClick();
        TestSupport.clickText(root, "删除");
        // The confirmation's check box is left unticked, so only the record goes and a's file
        // stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_check_yes_tv).performClick();
        TestSupport.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RecordDao.getInstance().queryAll().size());
        assertEquals("tabs-record-b.avi", TestSupport.text(list(R.id.fg_record_rv).getChildAt(0), R.id.item_download_record_name_tv));

        // invert clears a full selection; select all then delete the rest
        TestSupport.clickText(root, "编辑");
        // Select all followed by invert leaves nothing ticked.
        TestSupport.clickText(root, "全选");
        TestSupport.clickText(root, "反选");
        assertFalse(((CheckBox) list(R.id.fg_record_rv).getChildAt(0).findViewById(R.id.download_record_box)).isChecked());
        TestSupport.clickText(root, "全选");
        TestSupport.clickText(root, "删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_check_yes_tv).performClick();
        TestSupport.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(R.id.fg_record_rv).getChildCount());
        assertTrue(RecordDao.getInstance().queryAll().isEmpty());
        // The files stay because the dialog's box was never ticked in this test.
        assertTrue("files kept", new File(first.getFileSavePath(), "tabs-record-a.avi").exists());
        // After a deletion the label is back to edit, so the tab has left edit mode.
        assertEquals("编辑", ((TextView) main.findViewById(R.id.fg_download_record_tv)).getText().toString());
    }

    @Test
    public void finishedTaskMovesToCompleteTabAndIsDeletedWithItsFiles() throws Exception {
        // 300 * 1024 = 307200 bytes; the second task is 3 * 1024 * 1024 / 2 = 1572864 bytes, shown
        // as 1.5MB.
        AddTaskInfo info = addTask("tabs-done.txt", 300 * 1024);
        AddTaskInfo kept = addTask("tabs-done-kept.txt", 3 * 1024 * 1024 / 2);
        // Waits for both sides of the move, gone from the download list and present in
        // CompleteDao, so a half-done move can't pass.
        TestSupport.waitUntil("the tasks to finish", () -> list(R.id.fg_download_rv).getChildCount() == 0
                && CompleteDao.getInstance().queryAll().size() == 2);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        File file = new File(info.getFileSavePath(), "tabs-done.txt");
        // The full 307200 bytes on disk shows the file was completed.
        assertEquals(300 * 1024, file.length());

        TestSupport.clickText(root, "已完成");
        RecyclerView rv = list(R.id.fg_complete_rv);
        // Complete rows in the order the tasks were added: tabs-done.txt, then the kept one.
        assertEquals(2, rv.getChildCount());
        assertEquals("tabs-done.txt", TestSupport.text(rv.getChildAt(0), R.id.item_download_complete_name_tv));
        assertEquals("大小：1.5MB", TestSupport.text(rv.getChildAt(1), R.id.item_download_complete_size_tv));
        rv.getChildAt(0).findViewById(R.id.item_download_complete_re).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DlDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals(info.getFileSavePath(), ((AddTaskInfo) detail.getBundleExtra("b_data")
                .getSerializable("mAddTaskInfo")).getFileSavePath());

        // one ticked of two: it goes with its files, the other stays
        TestSupport.clickText(root, "编辑");
        // Ticks only row 0, tabs-done.txt.
        list(R.id.fg_complete_rv).getChildAt(0).findViewById(R.id.download_complete_box).performClick();
        TestSupport.clickText(root, "删除");
        Dialog check = ShadowDialog.getLatestDialog();
        ((CheckBox) check.findViewById(R.id.dialog_check_ck)).setChecked(true);
        check.findViewById(R.id.dialog_check_yes_tv).performClick();
        TestSupport.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(R.id.fg_complete_rv).getChildCount());
        assertEquals("tabs-done-kept.txt", CompleteDao.getInstance().queryAll().get(0).getFileName());
        assertFalse(file.exists());
        assertTrue(new File(kept.getFileSavePath(), "tabs-done-kept.txt").exists());
    }
}
