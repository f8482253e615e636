/*
 * Shows saved collect entries in a RecyclerView, with an optional selection mode that reveals a
 * check box on each row. Selection state is not kept in the adapter but in each BtCollect's select
 * flag, so selectAll, toggleSelection and clearSelection change the shared list and then redraw it
 * all. A row click reports the position that bind stored as the view's tag.
 */
package bt.xh.com.pritevo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.model.BtCollect;

import java.util.List;

public class BtCollectAdapter extends RecyclerView.Adapter {
    private boolean selectionMode = false;// whether the check boxes are shown
    public  OnItemClickListener listener;
    private Context context;
    private List<BtCollect> items;
    public BtCollectAdapter(Context context,  List<BtCollect> items) {
        this.items = items;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CollectViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_collect, parent, false);
        CollectViewHolder holder = new CollectViewHolder(view);
        // Boxes start hidden; bind sets the real visibility from selectionMode each time a row is
        // shown.
        holder.selectBox.setVisibility(View.GONE);
        // The listener is attached once per created view and reads the position from the tag,
        // which bind refreshes whenever the holder is reused.
        view.setOnClickListener(this::handleClick);
        return holder;

    }
    public void handleClick(View view){
        // With no listener registered, clicks are ignored.
        if (listener != null)
            listener.onItemClick((Integer)view.getTag());
    }




    /**
     * Redraws every row so each box is shown or hidden to match the new mode; the items' select
     * flags are left as they are.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        this.notifyDataSetChanged();
    }
    /**
     * Stops at the first selected item; an empty list gives false.
     */
    public boolean hasSelection(){
        for(BtCollect btCollect : items){
            if(btCollect.isSelect()){
                return true;
            }
        }
        return false;
    }

    public void selectAll(){
        for (BtCollect btCollect:items){
            btCollect.setSelect(true);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Flips each item on its own rather than selecting all, e.g. flags [true, false, true] become
     * [false, true, false].
     */
    public void toggleSelection(){
        for(BtCollect btCollect:items){
            if(btCollect.isSelect()){
                btCollect.setSelect(false);
            }else {
               btCollect.setSelect(true);
            }
        }

        this.notifyDataSetChanged();
    }

    public void clearSelection() {
        for(BtCollect btCollect : items){
            if(btCollect.isSelect()){
                btCollect.setSelect(false);
            }
        }

        this.notifyDataSetChanged();
    }

    // allows click events to be caught
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // callback receiving the clicked position
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    class CollectViewHolder extends  RecyclerView.ViewHolder{
        TextView pathView;
        TextView timeView;
        TextView remarkView;
        LinearLayout container;
        CheckBox selectBox;
        public CollectViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.scan_result_lin);
            remarkView = view.findViewById(R.id.file_remark_tv);
            pathView = view.findViewById(R.id.file_path_tv);
            timeView = view.findViewById(R.id.file_create_time_tv);
            selectBox = view.findViewById(R.id.select_box);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((CollectViewHolder) holder, position);
    }

    public void bind(CollectViewHolder h, int pos){
        BtCollect btCollect = items.get(pos);
        // isEmpty already covers a null remark, so an empty or null remark hides the remark row.
        if(org.apache.commons.lang3.StringUtils.isEmpty(btCollect.getRemark())||btCollect.getRemark()==null){
            h.remarkView.setVisibility(View.GONE);
        }else {
            h.remarkView.setVisibility(View.VISIBLE);
        }
        h.pathView.setText("本地文件");
        h.remarkView.setText(btCollect.getRemark());
        h.timeView.setText(btCollect.getTime());
        // This tag is the position handleClick passes to the listener.
        h.itemView.setTag(pos);
        if(selectionMode){
            h.selectBox.setVisibility(View.VISIBLE);
        }else {
            h.selectBox.setVisibility(View.GONE);
        }
        if(selectionMode){
            // The new listener replaces the one left from an earlier binding before setChecked
            // runs, so the checked change triggered by setChecked is written to this position's
            // item and not to whatever row the recycled box showed before.
            h.selectBox.setOnCheckedChangeListener((button,isChecked)-> setItemSelected(pos,button,isChecked));
            h.selectBox.setChecked(items.get(pos).isSelect());
        }
    }

    private void setItemSelected(int position,CompoundButton button, boolean isChecked){
        BtCollect btCollect = items.get(position);
        btCollect.setSelect(isChecked);
    }


    @Override
    public int getItemCount() {
        // Reads the list's current size, so items added or removed by the caller appear after a
        // notify call.
        return items.size();
    }
}
