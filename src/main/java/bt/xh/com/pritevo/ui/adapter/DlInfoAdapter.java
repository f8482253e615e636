/*
 * Shows in-progress download tasks in a RecyclerView, one row per DownloadItem, with progress and
 * state taken from XLTaskHelper for the stored AddTaskInfo found by task id. Each bind looks up
 * the record with state 1 in DownloadInfoDao and queries the engine for that record's task id.
 * When the task is not running, the row instead shows a "size//percent" snapshot that saveProgress
 * writes under a per-task preference key. Edit mode shows checkboxes whose picks are kept as
 * record ids in selectedIds. A row tap opens the detail screen, the play button stops or re-adds
 * the torrent task, and a long press opens a delete dialog.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.VibrateUtils;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.TaskUtil;
import com.pritevo.database.DownloadInfoDao;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.ui.act.download.DlDetailAct;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下载中任务列表
 */
public class DlInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DownloadItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Controls only checkbox visibility in each bound row; setEditMode changes it and rebinds.
     */
    private boolean checkMode = false;
    private boolean selectionEnabled = false;
    // 不允许重复添加的已选任务 id 列表
    private List<Integer> selectedIds = new ArrayList() {
        @Override
        public boolean add(Object o) {
            // Every add goes through addIfAbsent, including the checkbox handler and
            // setAllSelected, so an id already present returns false and stays a single entry.
            return addIfAbsent((Integer) o);
        }

        public boolean addIfAbsent(Integer element) {
            // The outer selectedIds field is this same anonymous list, so contains checks the
            // list's own elements.
            if (DlInfoAdapter.this.selectedIds.contains(element)) {
                return false;
            }
            return super.add(element);
        }
    };

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in the checkboxes on
     * the next bind.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Always clears first, so setAllSelected(false) deselects everything. With true, each item's id
     * comes from the record found by task id with state 1, so a missing record fails on getId().
     */
    public void setAllSelected(boolean select) {
        this.selectedIds.clear();
        if (select) {
            for (DownloadItem task :
                    items) {
                AddTaskInfo addTaskInfo = DownloadInfoDao.getInstance().findByIdAndState(task.getTaskId(), 1);
                selectedIds.add(addTaskInfo.getId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * selectedIds is left untouched, so picks survive leaving and re-entering edit mode.
     */
    public void setEditMode(boolean checkMode) {
        this.checkMode = checkMode;
        notifyDataSetChanged();
    }

    /**
     * 设置数据
     */
    public void setItems(List<DownloadItem> newItems) {
        // Clears and refills the same list object passed to the constructor, so the caller's list
        // changes too.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public DlInfoAdapter(List<DownloadItem> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_detail, parent, false);
        return new TaskViewHolder(itemView);
    }

    /**
     * The long-press listener is set again on every bind. When fired, it reads the holder's
     * current layout position rather than the position passed here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TaskViewHolder) holder).bind(position);

        //注册长按点击
        holder.itemView.setOnLongClickListener(v -> this.onItemLongClick(holder, v));
    }

    /**
     * 长按 点击事件
     */
    private boolean onItemLongClick(RecyclerView.ViewHolder holder, View view) {
        // A short vibration of 50 comes before the dialog; the context must be an Activity for
        // this cast.
        VibrateUtils.vibrate((Activity) context, 50);

        // The position is taken at press time, so the row pressed is resolved even if items moved
        // since the bind.
        int pos = holder.getLayoutPosition();
        DownloadItem downloadItem = items.get(pos);
        //通过taskId 查询任务信息
        AddTaskInfo addTaskInfo = DownloadInfoDao.getInstance().getTaskInfoById(downloadItem.getTaskId());

        // The dialog receives the record found by task id alone, whatever its state, whereas bind
        // requires state 1.
        TaskUtil.showDeleteDialog(context, addTaskInfo, downloadItem);
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds one download row's views; bind fills them and rewires the listeners to that row's
     * record.
     */
    class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, timeView, sizeView, stateView;
        ImageView playButton;
        CheckBox checkBox;
        RelativeLayout container;
        NumberProgressBar progressBar;

        public TaskViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.item_download_cb);
            progressBar = itemView.findViewById(R.id.item_download_detail_pb);
            container = itemView.findViewById(R.id.item_download_detail_re);
            nameView = itemView.findViewById(R.id.item_download_detail_name_tv);
            timeView = itemView.findViewById(R.id.item_download_detail_speed_tv);
            sizeView = itemView.findViewById(R.id.item_download_detail_size_tv);
            playButton = itemView.findViewById(R.id.item_download_detail_play_iv);
            stateView = itemView.findViewById(R.id.item_download_detail_state_tv);
        }

        public void bind(int position) {
            // Resets the bar because a recycled holder keeps the previous row's progress, and the
            // non-running branch only sets it when a snapshot exists.
            progressBar.setProgress(0);
            int progress;

            DownloadItem item = items.get(position);
            AddTaskInfo addTaskInfo = DownloadInfoDao.getInstance().findByIdAndState(item.getTaskId(), 1);

            XLTaskInfo taskStatus = XLTaskHelper.getInstance().getTaskInfo(addTaskInfo.getTaskId());
            // Guards against division by zero. The multiply happens before the int cast, e.g. 300
            // of 1200 gives 30000 / 1200 = 25.
            if (taskStatus.mFileSize != 0) {
                progress = (int) (taskStatus.mDownloadSize * 100 / taskStatus.mFileSize);
            } else {
                progress = 0;
            }

            if (checkMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // Matching uses the record id, not the task id, which is the same kind of id that
            // setAllSelected and the checkbox handler add.
            if (selectedIds.contains(addTaskInfo.getId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            //0 等待下载 1 下载中 2下载完成 3 下载失败
            String state = "";
            // Any status outside 0 to 3 leaves the state text blank.
            switch (taskStatus.mTaskStatus) {
                case 0:
                    state = "等待下载";
                    break;
                case 1:
                    state = "下载中";
                    break;
                case 2:
                    state = "下载完成";
                    // These completion effects run during binding whenever the engine reports 2
                    // for this row.
                    VibrateUtils.vibrate((Activity) context, 500);
                    ToastUtils.showShortToast(context, "下载完成");
                    TaskUtil.completeTask(addTaskInfo, item);
                    break;
                case 3:
                    state = "下载失败";
                    break;
            }
            stateView.setText(state);

            sizeView.setText("大小：" + item.getSize());

            // Only a running task shows the live percent and the pause icon; any other status
            // shows the play icon and the saved snapshot, if there is one.
            if (taskStatus.mTaskStatus == 1) {
                playButton.setImageResource(R.drawable.ic_action_playback_pause);
                progressBar.setProgress(progress);
            } else {
                playButton.setImageResource(R.drawable.ic_action_playback_play);
                String size_and_progress = PrefsUtil.getString("size_and_progress" + item.getTaskId());
                if (!StringUtils.isEmpty(size_and_progress)) {
                    // For example "700MB//45" splits into "700MB" and "45", giving 45 percent; a
                    // value of 100 overrides the state text.
                    String[] split = size_and_progress.split("//");
                    Integer percent = Integer.valueOf(split[1]);
                    if (percent == 100) {
                        stateView.setText("下载完成");
                    }
                    progressBar.setProgress(percent);
                    sizeView.setText("大小：" + split[0]);
                    // Writes the saved size back into the item, so the next saveProgress stores
                    // that size again.
                    item.setSize(split[0]);
                }
            }

            nameView.setText(item.getName());
            timeView.setText(item.getTime());

            //注册点击事件
            bindListeners(addTaskInfo);
        }

        /**
         * 注册点击事件
         */
        public void bindListeners(AddTaskInfo addTaskInfo) {

            // Each bind replaces this handler, so a recycled checkbox updates the current row's
            // record id.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        selectedIds.add(addTaskInfo.getId());
                    } else {
                        // The Integer cast selects remove(Object), so the id is removed by value
                        // rather than treated as an index.
                        selectedIds.remove((Integer) addTaskInfo.getId());
                    }
                }
            });

            container.setOnClickListener(v -> this.onDetailClick(addTaskInfo, v));

            playButton.setOnClickListener(v -> this.onPlayClick(addTaskInfo, v));
        }

        /**
         * 下载详情 点击事件
         */
        private void onDetailClick(AddTaskInfo addTaskInfo, View view) {
            Intent intent = new Intent(context, DlDetailAct.class);
            // 标记以哪种方式打开
            PrefsUtil.saveString("open_detail_type_125", "download");
            Bundle b_data = new Bundle();
            b_data.putSerializable("mAddTaskInfo", addTaskInfo);
            intent.putExtra("b_data", b_data);
            // The record list passes "noShow" here instead.
            intent.putExtra("isShowDeleteBtn", "show");
            context.startActivity(intent);
        }

        /**
         * 播放 点击事件
         */
        private void onPlayClick(AddTaskInfo addTaskInfo, View view) {
            // The status is queried fresh at click time, not reused from the last bind.
            XLTaskInfo taskStatus = XLTaskHelper.getInstance().getTaskInfo(addTaskInfo.getTaskId());
            // A running task (status 1) is stopped; any other status restarts it.
            if (taskStatus.mTaskStatus == 1) {
                Log.e("downloadIv", "下载--->暂停" + addTaskInfo.getTaskId());
                playButton.setImageResource(R.drawable.ic_action_playback_play);
                XLTaskHelper.getInstance().stopTask(addTaskInfo.getTaskId());
            } else {
                playButton.setImageResource(R.drawable.ic_action_playback_pause);
                Log.e("downloadIv", "暂停--->下载" + addTaskInfo.getTaskId());

                try {
                    // Re-adding the torrent returns a new task id, which is stored on the record
                    // and saved so that later lookups use it.
                    long taskId = XLTaskHelper.getInstance().addTorrentTask(addTaskInfo.getTorrentPath(), addTaskInfo.getFileSavePath(), addTaskInfo.getDeselectIndexs());
                    addTaskInfo.setTaskId(taskId);
                    //重新保存任务信息
                    DownloadInfoDao.getInstance().saveTaskInfo(addTaskInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Not running: the button goes back to play.
                    playButton.setImageResource(R.drawable.ic_action_playback_play);
                }

            }
        }
    }


    /**
     * Writes the "size//percent" snapshot that bind reads for non-running tasks, using the same
     * formula. Only a nonzero percent is written, so a zero never replaces an earlier snapshot.
     * For example, size "700MB" at 40 is stored as "700MB//40" under "size_and_progress" plus the
     * task id.
     */
    public static void saveProgress(DownloadItem item) {
        AddTaskInfo addTaskInfo = DownloadInfoDao.getInstance().findByIdAndState(item.getTaskId(), 1);
        XLTaskInfo taskStatus = XLTaskHelper.getInstance().getTaskInfo(addTaskInfo.getTaskId());

        int progress;
        if (taskStatus.mFileSize != 0) {
            progress = (int) (taskStatus.mDownloadSize * 100 / taskStatus.mFileSize);
        } else {
            progress = 0;
        }
        if (progress != 0) {
            Log.e(item.getTaskId() + "----->", item.getSize() + "//" + progress);
            PrefsUtil.saveString("size_and_progress" + item.getTaskId(), item.getSize() + "//" + progress);
            Log.e("size_and_progress", new Date().toLocaleString());
        }

    }

    /**
     * A plain holder for one row: task id, name, size text and time text. bind may replace the
     * size with the one from the saved snapshot.
     */
    public static class DownloadItem {

        public int getTaskId() {
            return taskId;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        private int taskId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        private String name;
        private String size;
        private String time;
    }
}
