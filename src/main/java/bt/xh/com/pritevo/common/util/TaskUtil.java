/*
 * Links a download record (AddTaskInfo) to the Xunlei engine, the database DAOs and the list
 * adapter's display item. buildItemInfo turns a record into a row with name, size and speed;
 * completeTask and removeTask stop the engine task and then save a completed or history record and
 * update the download table. showDeleteDialog asks the user and passes the choice to removeTask.
 * Two ids are in play: getId() keys database rows, getTaskId() addresses the engine task.
 */
package bt.xh.com.pritevo.common.util;

import android.content.Context;

import com.pritevo.database.CompleteDao;
import com.pritevo.database.DownloadInfoDao;
import com.pritevo.database.RecordDao;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.CompleteInfo;
import bt.xh.com.pritevo.model.RecordInfo;
import bt.xh.com.pritevo.ui.adapter.DlInfoAdapter;

import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.Date;

public class TaskUtil {

    public static DlInfoAdapter.DownloadItem buildItemInfo(AddTaskInfo addTaskInfo) {
        try {
            TorrentManager torrentManager = TorrentManager.getInstance();
            DlInfoAdapter.DownloadItem downloadItem = new DlInfoAdapter.DownloadItem();
            downloadItem.setTaskId(addTaskInfo.getId());
            // The name is the torrent file's name without its folder and ".torrent" text.
            downloadItem.setName(torrentManager.getTorrentName(addTaskInfo.getTorrentPath()));
            XLTaskInfo taskInfo = XLTaskHelper.getInstance().getTaskInfo(addTaskInfo.getTaskId());
            // Size uses the compact form such as "1.5GB", speed the spaced form such as "512 K"
            // plus "/s".
            downloadItem.setSize(torrentManager.formatSizeShort(taskInfo.mFileSize));
            downloadItem.setTime(torrentManager.formatSize(taskInfo.mDownloadSpeed) + "/s");
            return downloadItem;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Static synchronized, so concurrent completion calls run one at a time on the class lock.
     */
    public static synchronized void completeTask(AddTaskInfo addTaskInfo,
                                                 DlInfoAdapter.DownloadItem downloadItem) {
        // The engine task is stopped before the database marks the record finished.
        XLTaskHelper.getInstance().stopTask(addTaskInfo.getTaskId());
        DownloadInfoDao.getInstance().setTaskFinished(addTaskInfo.getId());
        CompleteInfo completeInfo = new CompleteInfo();
        completeInfo.setFileName(downloadItem.getName());
        completeInfo.setFileSize(downloadItem.getSize());
        completeInfo.setEndTime(new Date().toLocaleString());
        completeInfo.setAddTaskId(addTaskInfo.getId());
        CompleteDao.getInstance().save(completeInfo);
        // For example a row with id 7 and size "1.5GB" stores "1.5GB//100" under
        // "size_and_progress7".
        PrefsUtil.saveString("size_and_progress" + downloadItem.getTaskId(),
                downloadItem.getSize() + "//100");
    }

    public static void showDeleteDialog(Context context, AddTaskInfo addTaskInfo,
                                        DlInfoAdapter.DownloadItem downloadItem) {
        DialogFactory.showActionDialog(context,
                new DialogFactory.DialogCallback() {
                    // Only the flag variant acts; a plain accept does nothing.
                    @Override
                    public void onAccept() {
                    }

                    @Override
                    public void onAcceptFlag(boolean deleteFiles) {
                        removeTask(addTaskInfo, downloadItem, deleteFiles);
                        // Shown only after removeTask returns; an exception there skips the toast.
                        ToastUtils.showShortToast(context, "删除成功");
                    }
                });
    }

    /**
     * Stops the task, then deletes it with its files or keeps it as a history record.
     */
    public static void removeTask(AddTaskInfo addTaskInfo, DlInfoAdapter.DownloadItem downloadItem,
                                  boolean deleteFiles) {
        XLTaskHelper.getInstance().stopTask(addTaskInfo.getTaskId());
        if (deleteFiles) {
            XLTaskHelper.getInstance().deleteTask(addTaskInfo.getTaskId(),
                    addTaskInfo.getFileSavePath());
        } else {
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.setFileName(downloadItem.getName());
            recordInfo.setFileSize(downloadItem.getSize());
            recordInfo.setEndTime(new Date().toLocaleString());
            recordInfo.setAddTaskId(addTaskInfo.getId());
            RecordDao.getInstance().save(recordInfo);
        }
        // Runs in both branches, after the engine delete or the history save.
        DownloadInfoDao.getInstance().resetTaskState(addTaskInfo);
    }
}
