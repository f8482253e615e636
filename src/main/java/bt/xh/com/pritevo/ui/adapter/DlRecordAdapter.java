/*
 * Lists finished download records, showing each RecordInfo's name, end time and size. A row tap
 * opens the detail screen with the task record looked up by the record's add-task id. Selection is
 * stored on the RecordInfo objects themselves, so selectAll, toggleSelection, clearSelection and
 * getSelectedIds all walk the records list. Edit mode shows checkboxes that write into those flags
 * and disables the row's container. A second click path passes the row position, kept as the item
 * view's tag, to an external itemClickListener.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.adapter.BtCollectAdapter;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import com.pritevo.database.DownloadInfoDao;
import bt.xh.com.pritevo.model.RecordInfo;
import bt.xh.com.pritevo.ui.act.download.DlDetailAct;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * DlRecord下载记录
 */
public class DlRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RecordInfo> records;
    private Context context;
    private LayoutInflater inflater;
    private boolean editMode;
    /**
     * May stay null, in which case onRecordClick does nothing.
     */
    public BtCollectAdapter.OnItemClickListener itemClickListener;

    /**
     * 设置数据
     */
    public void setRecords(List<RecordInfo> newItems) {
        // Refills the same list object passed to the constructor.
        records.clear();
        records.addAll(newItems);
        notifyDataSetChanged();
    }

    public DlRecordAdapter(List<RecordInfo> records, Context context) {
        this.records = records;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_record, parent, false);
        DlRecordAdapter.RecordViewHolder holder = new DlRecordAdapter.RecordViewHolder(itemView);
        holder.checkBox.setVisibility(View.GONE);
        // onRecordClick reads the Integer tag that onBindViewHolder sets on each item view.
        itemView.setOnClickListener(this::onRecordClick);
        return new RecordViewHolder(itemView);
    }

    /**
     * 条目点击回调，将条目位置交给外部设置的监听器
     */
    public void onRecordClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (RecordInfo record :
                records) {
            record.setSelect(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Stops at the first selected record; an empty list gives false.
     */
    public boolean hasSelection() {
        boolean has = false;
        for (RecordInfo record :
                records) {
            if (record.isSelect()) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Flips each record's flag, e.g. [selected, not, not] becomes [not, selected, selected].
     */
    public void toggleSelection() {
        for (RecordInfo record :
                records) {
            if (record.isSelect()) {
                record.setSelect(false);
                continue;
            }
            record.setSelect(true);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (RecordInfo record :
                records) {
            if (record.isSelect()) {
                record.setSelect(false);
                continue;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the add-task ids of the selected records in list order, or an empty list when none
     * is selected.
     */
    public List<Integer> getSelectedIds() {
        List<Integer> data = new ArrayList<>();
        for (RecordInfo record :
                records) {
            if (record.isSelect()) {
                data.add(record.getAddTaskId());
            }
        }
        return data;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderParam, int position) {

        DlRecordAdapter.RecordViewHolder holder = (DlRecordAdapter.RecordViewHolder) holderParam;
        // Runs before bind so the container's enabled state matches the current mode.
        holder.applyEditMode();
        holder.bind(position);
        holder.itemView.setTag(position);

        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // The listener is replaced before setChecked. Otherwise the recycled holder's old
        // listener, tied to an earlier position, would receive the change and overwrite that
        // record's flag.
        if (editMode) {
            //勾选点击监听
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.onCheckChanged(position, buttonView, isChecked));

            holder.checkBox.setChecked(records.get(position).isSelect());
        }
    }

    private void onCheckChanged(int position, CompoundButton v, boolean isChecked) {
        records.get(position).setSelect(isChecked);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, timeView, sizeView;
        RelativeLayout container;
        CheckBox checkBox;

        public RecordViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_download_record_re);
            nameView = itemView.findViewById(R.id.item_download_record_name_tv);
            timeView = itemView.findViewById(R.id.item_download_record_time_tv);
            sizeView = itemView.findViewById(R.id.item_download_record_size_tv);
            checkBox = itemView.findViewById(R.id.download_record_box);
        }

        public void bind(int position) {
            RecordInfo record = records.get(position);

            nameView.setText(record.getFileName());
            timeView.setText(record.getEndTime());
            // Any stored prefix is stripped before it is added, so "大小：1.2GB" still shows the
            // prefix once.
            sizeView.setText("大小：" + record.getFileSize().replace("大小：",""));

            //绑定点击事件
            bindClick(record);
        }

        /**
         * 注册点击事件
         */
        public void bindClick(RecordInfo recordInfo) {
            container.setOnClickListener(v -> this.onItemClick(recordInfo, v));
        }

        /**
         * 条目 点击事件
         */
        private void onItemClick(RecordInfo recordInfo, View view) {
            //百度统计
            StatService.onEvent(context, "click_record", "无", 1);
            // The record passed to the detail screen is fetched by add-task id at click time, not
            // from the row.
            Intent intent = new Intent(context, DlDetailAct.class);
            PrefsUtil.saveString("open_detail_type_125", "Record");
            Bundle b_data = new Bundle();
            b_data.putSerializable("mAddTaskInfo", DownloadInfoDao.getInstance().getTaskInfoById(recordInfo.getAddTaskId()));
            intent.putExtra("b_data", b_data);
            intent.putExtra("isShowDeleteBtn", "noShow");
            context.startActivity(intent);
        }

        /**
         * In edit mode the container is disabled, so taps on it do not open the detail screen.
         */
        public void applyEditMode() {
            if (!editMode) {
                container.setEnabled(true);
                return;
            }
            container.setEnabled(false);
        }


    }
}
