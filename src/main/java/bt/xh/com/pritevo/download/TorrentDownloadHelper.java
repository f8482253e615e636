/*
 * Turns a magnet, "wind?:" or shared link, or a torrent file, into a file list and an added
 * download task for the activity that owns this helper. A link passes through parseDownloadLink or
 * submitLink to startDownload. startDownload fetches the TorrentInfo under
 * BaseActivity.runWithLoading and hands it to the caller's Handler as message 1. The caller builds
 * the picker with createPopupView and must register its PopupWindow through setPopupWindow,
 * because downloadSelected dismisses it. A download click passes the PayManager checks, adds the
 * task, posts a MessageEvent with it and finishes the activity.
 */
package bt.xh.com.pritevo.download;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.FileNameFilter;
import bt.xh.com.pritevo.common.util.PayManager;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ShareUtils;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.TorrentManager;
import bt.xh.com.pritevo.common.util.WindowUtil;
import com.pritevo.database.DownloadInfoDao;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.MessageEvent;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.model.TorrentData;
import bt.xh.com.pritevo.ui.adapter.PopTorrentInfoAdapter;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import com.baidu.mobstat.StatService;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class TorrentDownloadHelper {
    private PopupWindow popupWindow;

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    /**
     * Cast to BaseActivity for runWithLoading and finished once a task is added; release sets it
     * to null, so no method may be called after release.
     */
    private Activity activity;

    public TorrentDownloadHelper(Activity activity) {
        this.activity = activity;
    }

    public void release() {
        try {
            activity = null;
            popupWindow = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public String parseDownloadLink(String link) {
        try {
            // Share text is reduced to its embedded link; if extraction fails, the null link
            // throws below and the catch returns null.
            if (link.startsWith("分享一个很棒的资源给你")) {
                link = ShareUtils.extractShareLink(link);
            }
            if (!link.startsWith("magnet") && !link.startsWith("wind?:")) {
                return null;
            }
            // The previously accepted link is read before this one is saved, so the same text
            // offered twice in a row is returned only the first time.
            String clipboardLink = PrefsUtil.getStringOrDefault("", "");
            PrefsUtil.saveString("", link);
            if (clipboardLink.equals(link)) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return link;
    }

    public void startDownload(String link, Handler handler) {
        if (link.startsWith("wind?:")) {
            // Removes the prefix and the one random trailing character that buildLink adds, e.g.
            // "wind?:" followed by the hash and "x" becomes the bare hash.
            link = link.replace("wind?:", "");
            link = link.substring(0, link.length() - 1);
            StatService.onEvent(activity, "wind_download", "", 1);
        }
        // The lambda needs an effectively final copy of the rewritten link.
        String finalLink = link;
        ((BaseActivity) activity).runWithLoading(() -> fetchTorrentInfo(finalLink, handler));
    }

    private void fetchTorrentInfo(String link, Handler handler) {
        TorrentInfo torrentInfo;
        try {
            // A failed fetch is reported with a toast posted through runOnUiThread, which works
            // whichever thread runs this; a null result sends no message at all.
            torrentInfo = TorrentManager.getInstance().fetchTorrentInfo(link);
        } catch (Exception e) {
            activity.runOnUiThread(() -> ToastUtils.showLongToast(activity, "该链接无法下载"));
            return;
        }

        if (torrentInfo == null) {
            return;
        }
        Message msg = new Message();
        msg.what = 1;
        msg.obj = torrentInfo;
        handler.sendMessage(msg);
    }

    public void submitLink(String link, Handler handler, EditText etLink) {
        // An empty or null link only shows a toast.
        if (StringUtils.isEmpty(link)) {
            ToastUtils.showShortToast(activity, "");
            return;
        }
        if (link.startsWith("")) {
            link = "" + link;
        }

        if (!link.startsWith("") &&
                !link.startsWith("thunder")
                && !link.startsWith("wind")) {
            link = "" + link;
        }
        // The normalized link is written back because downloadSelected reads the link from this
        // EditText, not from a parameter.
        etLink.setText(link);
        startDownload(link, handler);
    }

    /**
     * unselectedIndexes lists the entries to skip and totalCount is the number of entries shown;
     * when every entry is unselected, nothing is added.
     */
    public void downloadSelected(int[] unselectedIndexes, EditText etLink, int totalCount, boolean isTorrent, String filePath) {

        StatService.onEvent(activity, "download_all", "", 1);
        if (unselectedIndexes.length == totalCount) {
            ToastUtils.showShortToast(activity, "您还没有选择需要下载的资源");
            return;
        }
        String link = etLink.getText().toString().trim();
        // Re-read from etLink and stripped of the "wind?:" prefix and trailing character, as in
        // startDownload.
        if (link.startsWith("wind?:")) {
            link = link.replace("wind?:", "");
            link = link.substring(0, link.length() - 1);
        }

        long taskId = 0;

        StringBuilder unselectedIndexesString = new StringBuilder();

        for (int unselectedIndex : unselectedIndexes) {
            unselectedIndexesString.append(unselectedIndex).append(",");
        }
        // e.g. unselected [0, 2] gives "0,2,"; the torrent branch appends this text to the save
        // folder, so each selection from the same torrent gets its own folder.
        String deselectIndexes = unselectedIndexesString.toString();
        //torrent文件下载
        String torrentFileName;
        String savePath;
        if (isTorrent) {
            StatService.onEvent(activity, "torrent_download", "", 1);
            savePath = null;
            torrentFileName = null;
            try {
                torrentFileName = "/sdcard/BTDownloadCloud/download/torrent/" + TorrentManager.getInstance().getLastSegment(filePath);
                // the file was copied into the torrent folder under a name ending in ".torrent"
                torrentFileName = torrentFileName.endsWith(".torrent") ? torrentFileName : torrentFileName + ".torrent";
                // An active task for the same torrent file name stops here, so a running torrent
                // is not added a second time.
                if (DownloadInfoDao.getInstance().hasActiveTorrent(torrentFileName)) {
                    ToastUtils.showShortToast(activity, "该种子正在下载中~");
                    return;
                }
                savePath = FileCommon.getSavePath() + TorrentManager.getInstance().getLastSegment(filePath);
                // e.g. root + name + "0,2," + "/", which ensureDir creates before the task is
                // added.
                savePath = savePath + deselectIndexes + "/";
                TorrentManager.getInstance().ensureDir(savePath);
                taskId = XLTaskHelper.getInstance().addTorrentTask(filePath, savePath, unselectedIndexes);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShortToast(activity, "添加任务失败");
                return;
            }

        } else {//磁力下载
            StatService.onEvent(activity, "magnet_download", "", 1);
            // Magnet tasks use the same duplicate check, on a file name derived from the link.
            torrentFileName = "/sdcard/BTDownloadCloud/download/torrent/" + TorrentManager.getInstance().resolveFileName(link);
            if (DownloadInfoDao.getInstance().hasActiveTorrent(torrentFileName)) {
                ToastUtils.showShortToast(activity, "该种子正在下载中~");
                return;
            }
            savePath = TorrentManager.getInstance().createSaveDir(link, deselectIndexes);
            taskId = TorrentManager.getInstance().addTorrentTask(link, unselectedIndexes, deselectIndexes);
        }

        // Reached only after a task was added; the popup closes and the window alpha returns to
        // fully opaque.
        popupWindow.dismiss();
        WindowUtil.setBackgroundAlpha(activity, 1.0f);

        AddTaskInfo addTaskInfo = new AddTaskInfo();
        addTaskInfo.setDeselectIndexs(deselectIndexes);
        addTaskInfo.setTaskId(taskId);
        addTaskInfo.setFileSavePath(savePath);
        addTaskInfo.setTorrentPath(torrentFileName);
        /*通知显示下载详情并关闭当前页面*/
        ((BaseActivity) activity).runWithLoading(() ->

                finishWithTask(addTaskInfo));

    }

    private void finishWithTask(AddTaskInfo addtask) {
        XLTaskHelper.getInstance().getTaskInfo(addtask.getTaskId());

        // The event is posted before finish, so a subscriber can show the task's details as this
        // screen closes.
        EventBus.getDefault().post(new MessageEvent("showDownloadInfo%%%", addtask));

        activity.finish();


    }


    public View createPopupView(TorrentInfo torrentInfo, String torrentPath, String link, EditText etLink, boolean isTorrent, String filePath) {
        List<TorrentData> torrentDataList = new ArrayList<>();
        // A TorrentInfo without a file list gives null, so the caller must not show a popup for
        // it.
        if (torrentInfo.mSubFileInfo == null) {
            return null;
        }
        for (TorrentFileInfo fileInfo : torrentInfo.mSubFileInfo) {
            if (fileInfo.mFileName == null) {
                continue;
            }
            // When the current version is whitelisted, names matched by FileNameFilter are left
            // out, so the totalCount passed later counts only the shown files.
            if (PrefsUtil.isVersionWhitelisted() && FileNameFilter.matchesFilter(fileInfo.mFileName)) {
                continue;
            }
            TorrentData torrentData = new TorrentData();
            torrentData.setName(fileInfo.mFileName);
            torrentData.setSize(fileInfo.mFileSize);
            // Position keeps the torrent's own file index, not the list position; the two differ
            // once files have been filtered out.
            torrentData.setPosition(fileInfo.mFileIndex);
            torrentDataList.add(torrentData);

        }

        View view = LayoutInflater.from(activity).inflate(R.layout.pop_torrent_info, null);
        RecyclerView recyclerView = view.findViewById(R.id.pop_torrent_rv);
        PopTorrentInfoAdapter popTorrentInfoAdapter = new PopTorrentInfoAdapter(torrentDataList, activity);
        recyclerView.setAdapter(popTorrentInfoAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        Button btDownload = view.findViewById(R.id.pop_torrent_download_btn);

        TextView tvSelectAll = view.findViewById(R.id.pop_torrent_select_tv);
        tvSelectAll.setOnClickListener(itemView ->
                TorrentDownloadHelper.toggleSelectAll(popTorrentInfoAdapter, tvSelectAll, itemView));

        btDownload.setOnClickListener(itemView -> onDownloadClick(torrentPath, link, popTorrentInfoAdapter, etLink, torrentDataList, isTorrent, filePath, itemView));
        return view;
    }

    private static void toggleSelectAll(PopTorrentInfoAdapter popTorrentInfoAdapter, TextView tvSelectAll, View itemView) {
        // The label text is read before it is changed and passed to checkAll.
        popTorrentInfoAdapter.checkAll(tvSelectAll.getText().toString());
        tvSelectAll.setText(tvSelectAll.getText().toString().equals("") ? "" : "");
    }

    private void onDownloadClick(String torrentPath, String link, PopTorrentInfoAdapter popTorrentInfoAdapter, EditText etLink, List<TorrentData> torrentDataList, boolean isTorrent, String filePath, View itemView) {
        StatService.onEvent(activity, "opentestact", "", 1);
        try {
            if (StringUtils.isNotEmpty(torrentPath)) {
                StatService.onEvent(activity, "outside_torrent", "", 1);
            } else if (StringUtils.isNotEmpty(link)) {
                StatService.onEvent(activity, "outside_magnet_and_thunder", "", 1);
            }

            // The first check uses code "1". Inside it, two or more tasks in state 1 trigger a
            // second check with code "3" about the two-task limit; otherwise the selection
            // downloads at once.
            PayManager.getInstance().checkVipThrough(activity, o -> {
                        List<AddTaskInfo> taskList = DownloadInfoDao.getInstance().getTasksByState(1);
                        if (taskList != null && taskList.size() >= 2) {
                            PayManager.getInstance().checkVipThrough(activity, o1 -> startSelectedDownload(popTorrentInfoAdapter, etLink, torrentDataList, isTorrent, filePath, o1), "非专业版一次最多下载两个任务，快来开通专业版吧", "3");

                        } else {
                            downloadSelected(popTorrentInfoAdapter.getUncheckedPositions(), etLink, torrentDataList.size(), isTorrent, filePath);
                        }
                    }
                    , "您的试用次数已到，快来开通专业版吧", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startSelectedDownload(PopTorrentInfoAdapter popTorrentInfoAdapter, EditText etLink, List<TorrentData> torrentDataList, boolean isTorrent, String filePath, Result o1) {
        // Called from the second check; the Result is not used, and the download is the same as on
        // the direct path.
        this.downloadSelected(popTorrentInfoAdapter.getUncheckedPositions(), etLink, torrentDataList.size(), isTorrent, filePath);
    }
}
