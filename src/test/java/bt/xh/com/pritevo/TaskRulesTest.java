/*
 * Tests task rows through DownloadInfoDao and DownloadStateDao, and TaskUtil's move of a finished
 * task into CompleteDao. The first test takes rows through state 1 while active, 2 after
 * setTaskFinished and 0 after resetTaskState. The second test downloads a real torrent from the
 * runner's swarm with XLTaskHelper. It waits for engine status 2, completes the task twice, then
 * tries an engine id the engine does not know. The helpers build unsaved rows and count state rows
 * directly.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.pritevo.database.CompleteDao;
import com.pritevo.database.DownloadInfoDao;
import com.pritevo.database.DownloadStateDao;
import com.xunlei.downloadlib.XLTaskHelper;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.TaskUtil;
import bt.xh.com.pritevo.db.base.DBConnect;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.CompleteInfo;
import bt.xh.com.pritevo.ui.adapter.DlInfoAdapter;

/** The task table's states, and TaskUtil moving a finished task to the complete table. */
@RunWith(AppTestRunner.class)
public class TaskRulesTest {

    /**
     * Fills only the fields the tests compare. The row id stays unset until the test reads it back
     * with findActiveId after saving.
     */
    static AddTaskInfo task(long taskId, String save, String torrent, String deselect) {
        AddTaskInfo t = new AddTaskInfo();
        t.setTaskId(taskId);
        t.setFileSavePath(save);
        t.setTorrentPath(torrent);
        t.setDeselectIndexs(deselect);
        return t;
    }

    /**
     * Counts bt_download_state rows for one task with raw SQL, so the check does not go through
     * DownloadStateDao. try-with-resources closes the cursor.
     */
    static int stateRows(int addTaskId) {
        try (Cursor c = DBConnect.getInstance().getReadableDatabase()
                .rawQuery("select id from bt_download_state where addtask_id = ?", new String[]{"" + addTaskId})) {
            return c.getCount();
        }
    }

    @Test
    public void taskRowsMoveBetweenStates() {
        DownloadInfoDao dao = DownloadInfoDao.getInstance();
        // Tables are emptied before each test, so this checks that an empty result comes back as
        // null, not as an empty list.
        assertNull("no rows gives null", dao.getTasksByState(1));
        AddTaskInfo a = task(11, "/sdcard/rules/a/", "/t/a.torrent", "1,2,");
        dao.saveTaskInfo(a);
        a.setId(dao.findActiveId(a));
        assertTrue(a.getId() > 0);
        // This uses the same save and torrent paths while a is still active. The dao updates a's
        // row instead of inserting one: it takes taskId 12 but keeps a's deselect string "1,2,",
        // which reads back as {1, 2}.
        dao.saveTaskInfo(task(12, "/sdcard/rules/a/", "/t/a.torrent", "7,"));
        List<AddTaskInfo> active = dao.getTasksByState(1);
        assertEquals("same paths while active: one row", 1, active.size());
        assertEquals(12, active.get(0).getTaskId());
        assertArrayEquals("the first deselect list is kept", new int[]{1, 2}, active.get(0).getDeselectIndexs());
        assertTrue(dao.hasActiveTorrent("/t/a.torrent"));

        // When the state does not match, a blank object with id 0 comes back, not null.
        assertEquals("wrong state: empty object", 0, dao.findByIdAndState(a.getId(), 2).getId());
        assertEquals(a.getId(), dao.findByIdAndState(a.getId(), 1).getId());
        dao.setTaskFinished(a.getId());
        assertEquals(a.getId(), dao.findByIdAndState(a.getId(), 2).getId());
        assertNull(dao.getTasksByState(1));
        assertFalse(dao.hasActiveTorrent("/t/a.torrent"));
        // A state row for a task that is already finished; the reset below has no active task to
        // keep it for, so it drops the row.
        DownloadStateDao.getInstance().saveDownloadState(a.getId(), 1);
        DownloadStateDao.getInstance().resetDownloadStates();
        assertEquals("a rebuild with no active task drops the old rows", 0, stateRows(a.getId()));

        AddTaskInfo b = task(13, "/sdcard/rules/b/", "/t/b.torrent", "");
        dao.saveTaskInfo(b);
        b.setId(dao.findActiveId(b));
        DownloadStateDao.getInstance().saveDownloadState(b.getId(), 1);
        // Moves b to state 0, so findActiveId no longer matches it (it returns 0), and deletes b's
        // state row.
        dao.resetTaskState(b);
        assertEquals(0, dao.findActiveId(b));
        assertEquals(1, dao.getTasksByState(0).size());
        assertEquals("its state row is dropped", 0, stateRows(b.getId()));
        dao.saveTaskInfo(b);
        // A reset row is not matched again, so saving the same paths inserts a fresh row with a
        // larger id.
        assertTrue("after a reset the same paths make a new row", dao.findActiveId(b) > b.getId());
    }

    @Test
    public void completeTaskRecordsAFinishedTaskOnceAndNotAnEmptyOne() throws Exception {
        // nanoTime keeps the name unique in the swarm folder, which other tests also write to.
        String name = "rules-done-" + System.nanoTime() + ".bin";
        TestSupport.addToSwarm(name, Collections.singletonMap(name, new byte[2048]));
        String torrent = new File(AppTestRunner.SWARM, name + ".torrent").getPath();
        String save = FileCommon.getSavePath() + name + "/";
        long taskId = XLTaskHelper.getInstance().addTorrentTask(torrent, save, new int[0]);
        AddTaskInfo t = task(taskId, save, torrent, "");
        DownloadInfoDao.getInstance().saveTaskInfo(t);
        t.setId(DownloadInfoDao.getInstance().findActiveId(t));
        // Polls the engine with the main looper running until the task reports status 2, failing
        // after about 15 seconds.
        TestSupport.waitUntil("the engine to finish", () -> XLTaskHelper.getInstance().getTaskInfo(taskId).mTaskStatus == 2);

        DlInfoAdapter.DownloadItem item = TaskUtil.buildItemInfo(t);
        // The second call on the same task and item must not add a second complete row.
        TaskUtil.completeTask(t, item);
        TaskUtil.completeTask(t, item);
        List<CompleteInfo> done = CompleteDao.getInstance().queryAll();
        assertEquals("kept once", 1, done.size());
        assertEquals(name, done.get(0).getFileName());
        assertEquals(t.getId(), done.get(0).getAddTaskId());
        // completeTask also leaves the task row in state 2.
        assertEquals(t.getId(), DownloadInfoDao.getInstance().findByIdAndState(t.getId(), 2).getId());

        // Engine task id -5 was never added, so the engine has nothing for it. buildItemInfo then
        // gives the size "< 1KB", and completeTask records nothing for such an item, so the count
        // stays at 1.
        AddTaskInfo unknown = task(-5, "/sdcard/rules/u/", "/t/u.torrent", "");
        DlInfoAdapter.DownloadItem empty = TaskUtil.buildItemInfo(unknown);
        assertEquals("an unknown engine task reads empty", "< 1KB", empty.getSize());
        TaskUtil.completeTask(unknown, empty);
        assertEquals("a \"< 1KB\" task makes no complete row", 1, CompleteDao.getInstance().queryAll().size());
    }
}
