/*
 * Lists completed downloads in a RecyclerView, keeping each row's selection on that row's
 * CompleteInfo select flag rather than in the adapter. Edit mode shows checkboxes and disables the
 * row's detail click, and the bulk methods change every flag and then refresh. getSelectedTaskIds
 * turns the flags into add-task ids for the caller. Outside edit mode a row tap stores "complete"
 * under open_detail_type_125, which DlDetailAdapter reads to label and gate its play button, and
 * then opens DlDetailAct.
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
import bt.xh.com.pritevo.model.CompleteInfo;
import bt.xh.com.pritevo.ui.act.download.DlDetailAct;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class DlCompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list instance is kept, and setItems changes it in place, so the caller sees the
     * same contents.
     */
    private List<CompleteInfo> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read in onBindViewHolder for checkbox visibility and in updateClickable to disable the row
     * layout.
     */
    private boolean editMode;

    public DlCompleteAdapter(List<CompleteInfo> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The argument must not be this adapter's own list: clear would empty it before addAll copies
     * anything.
     */
    public void setItems(List<CompleteInfo> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_complete, parent, false);
        new CompleteViewHolder(view).checkBox.setVisibility(View.GONE);
        // Clicks on the root view go to onItemClicked, which reads the position stored as the
        // view's tag in onBindViewHolder.
        view.setOnClickListener(this::onItemClicked);
        return new CompleteViewHolder(view);
    }

    // 外部赋值
    public BtCollectAdapter.OnItemClickListener itemClickListener;

    public void onItemClicked(View view) {
        if (itemClickListener != null) {
            // The tag is the boxed position set during binding, and it is unboxed here for the
            // listener.
            itemClickListener.onItemClick((int) view.getTag());
        }
    }

    /**
     * 编辑模式设置,刷新
     */
    public void setEditMode(boolean isEdit){
        editMode = isEdit;
        notifyDataSetChanged();
    }

    /**
     * 一键全选
     */
    public void selectAll() {
        for (CompleteInfo completeInfo : items) {
            completeInfo.setSelect(true);
        }
        notifyDataSetChanged();
    }

    /**
     * 检测是否有选中
     */
    public boolean hasSelection() {
        for (CompleteInfo completeInfo : items) {
            if (completeInfo.isSelect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据当前全选状态进行反操作
     */
    public void toggleSelection() {
        // Each flag is flipped on its own, so for example [true, false, true] becomes [false,
        // true, false] rather than all selected or all cleared.
        for (CompleteInfo completeInfo : items) {
            if (completeInfo.isSelect()) {
                completeInfo.setSelect(false);
            } else {
                completeInfo.setSelect(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空选中状态
     */
    public void clearSelection() {
        for (CompleteInfo completeInfo : items) {
            if (completeInfo.isSelect()) {
                completeInfo.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * 获取所有选中的id
     */
    public List<Integer> getSelectedTaskIds() {
        // Ids come back in list order, and the result is an empty list when nothing is selected.
        List<Integer> ids = new ArrayList<>();
        for (CompleteInfo completeInfo : items) {
            if (completeInfo.isSelect()) {
                ids.add(completeInfo.getAddTaskId());
            }
        }
        return ids;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CompleteViewHolder viewHolder = (CompleteViewHolder) holder;
        // This runs on every bind, so recycled rows pick up the current edit mode before their
        // data is set.
        viewHolder.updateClickable();
        viewHolder.bind(position);
        // onItemClicked reads this tag to report which row was tapped.
        holder.itemView.setTag(position);
        if (editMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        if (editMode){
            // The listener is replaced before setChecked, so the programmatic check writes the
            // stored value back to this row instead of to whatever row the recycled holder showed
            // before.
            viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(position, buttonView, isChecked));
            viewHolder.checkBox.setChecked(items.get(position).isSelect());
        }
    }

    private void onCheckChanged(int position, CompoundButton buttonView, boolean isChecked) {
        // This writes to the row position captured when the listener was bound.
        items.get(position).setSelect(isChecked);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class CompleteViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView nameView;
        TextView timeView;
        TextView sizeView;
        CheckBox checkBox;

        public CompleteViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_download_complete_re);
            nameView = view.findViewById(R.id.item_download_complete_name_tv);
            timeView = view.findViewById(R.id.item_download_complete_time_tv);
            sizeView = view.findViewById(R.id.item_download_complete_size_tv);
            checkBox = view.findViewById(R.id.download_complete_box);
        }

        public void bind(int position) {
            CompleteInfo info = items.get(position);
            nameView.setText(info.getFileName());
            timeView.setText(info.getEndTime());
            sizeView.setText("大小：" + info.getFileSize());
            bindClick(info);
        }

        public void bindClick(final CompleteInfo info) {
            // This listener sits on the inner layout and is separate from the root view's
            // listener, and updateClickable disables it in edit mode.
            itemLayout.setOnClickListener(v -> openDetail(info, v));
        }

        /**
         * 打开详情
         */
        private void openDetail(CompleteInfo info, View v) {
            StatService.onEvent(context,"click_complete","无",1);
            Intent it = new Intent(context, DlDetailAct.class);
            // DlDetailAdapter reads this value to label the button "播放" and to skip its VIP check.
            PrefsUtil.saveString("open_detail_type_125","complete");
            Bundle bundle = new Bundle();
            // The stored record is looked up by task id with a state of 2 and passed to
            // DlDetailAct serialized in the bundle under "b_data".
            bundle.putSerializable("mAddTaskInfo",DownloadInfoDao.getInstance().findByIdAndState(info.getAddTaskId(),2));
            it.putExtra("b_data", bundle);
            it.putExtra("isShowDeleteBtn", "noShow");
            context.startActivity(it);
        }

        public void updateClickable() {
            if (!editMode){
                itemLayout.setEnabled(true);
            } else {
                itemLayout.setEnabled(false);
            }
        }
    }


}
