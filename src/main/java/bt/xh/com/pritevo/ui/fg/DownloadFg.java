/*
 * Shows the active downloads, meaning tasks with state 1, and refreshes their speed and progress
 * once a second while the fragment is both resumed and visible. A single runnable reposts itself
 * on the UI handler, and startRefresh and stopRefresh keep only one copy of it queued. New tasks
 * arrive through an EventBus message that saves them and refreshes at once. Deleting selected rows
 * goes through TaskUtil.removeTask for each selected id.
 */
package bt.xh.com.pritevo.ui.fg;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.TaskUtil;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.MessageEvent;
import bt.xh.com.pritevo.ui.adapter.DlInfoAdapter;

import com.pritevo.database.DownloadInfoDao;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中页面：状态为 1 的任务，显示时每秒刷新一次速度和进度
 */
public class DownloadFg extends Fragment {

    private RecyclerView mDownloadRv;
    private DlInfoAdapter adapter;
    private List<DlInfoAdapter.DownloadItem> items = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * Runs refresh right away, then queues itself again 1000 ms later. It stops only when
     * stopRefresh removes it from the handler.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so new-task events are received
        // even while the view is hidden or paused.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_download, container, false);
        mDownloadRv = view.findViewById(R.id.fg_download_rv);
        // The adapter casts its context to Activity, so it is given the hosting activity.
        adapter = new DlInfoAdapter(items, getActivity());
        mDownloadRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mDownloadRv.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is resumed along with its host, but it waits for onHiddenChanged
        // before refreshing.
        if (!isHidden()) {
            startRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopRefresh();
        } else {
            startRefresh();
        }
    }

    @Override
    public void onDestroy() {
        stopRefresh();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void startRefresh() {
        // Removing first keeps two copies of the loop from running, which would double the refresh
        // rate, for example when resume and show both call this.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    private void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Rebuilds the rows from the active tasks; a task the engine cannot describe is left out.
     */
    private void refresh() {
        // An event or refresh can come before onCreateView has built the adapter.
        if (adapter == null) {
            return;
        }
        List<DlInfoAdapter.DownloadItem> newItems = new ArrayList<>();
        List<AddTaskInfo> tasks = DownloadInfoDao.getInstance().getTasksByState(1);
        if (tasks != null) {
            for (AddTaskInfo task : tasks) {
                DlInfoAdapter.DownloadItem item = TaskUtil.buildItemInfo(task);
                if (item != null) {
                    // Each row's progress is saved on every refresh, which is once a second while
                    // the fragment is shown.
                    DlInfoAdapter.saveProgress(item);
                    newItems.add(item);
                }
            }
        }
        adapter.setItems(newItems);
    }

    /**
     * 新添加的任务：保存到数据库并显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other EventBus messages are ignored; only this exact string carries a new AddTaskInfo in
        // its obj.
        if (!"showDownloadInfo%%%".equals(event.getMessage())) return;
        AddTaskInfo addTaskInfo = (AddTaskInfo) event.getObj();
        DownloadInfoDao.getInstance().saveTaskInfo(addTaskInfo);
        refresh();
    }

    public DlInfoAdapter getAdapter() {
        return adapter;
    }

    public boolean hasSelection() {
        return adapter != null && adapter.getSelectedIds().size() > 0;
    }

    /**
     * Same steps as TaskUtil.showDeleteDialog for each selected task.
     */
    public void stopAndRemoveSelected(boolean deleteFiles) {
        // Loops over a copy of the selected ids, so changes to the selection during removal do not
        // disturb the loop.
        for (Integer id : new ArrayList<>(adapter.getSelectedIds())) {
            TaskUtil.removeTask(DownloadInfoDao.getInstance().getTaskInfoById(id), findItem(id), deleteFiles);
        }
        // Clears the selection after all removals so the rebuilt rows start with nothing selected.
        adapter.getSelectedIds().clear();
        refresh();
    }

    private DlInfoAdapter.DownloadItem findItem(int id) {
        for (DlInfoAdapter.DownloadItem item : items) {
            if (item.getTaskId() == id) {
                return item;
            }
        }
        // No row with that id gives null, which is what removeTask then receives for the item.
        return null;
    }
}
