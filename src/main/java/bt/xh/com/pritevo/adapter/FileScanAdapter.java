/*
 * Lists ScanResult entries, one row each, showing the file name in bold, a fixed label and the
 * creation time. Each bind attaches a click handler to the row container. A tap starts AddTaskAct
 * with the file's path and name as extras, and if that throws, sends the same extras to
 * OldAddTaskAct instead.
 */
package bt.xh.com.pritevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.model.ScanResult;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.download.OldAddTaskAct;

import java.util.List;

public class FileScanAdapter extends RecyclerView.Adapter {
    /**
     * Used by the holders to start the task screens, so it must be able to start activities.
     */
    public Context context;
    private List<ScanResult> results;

    class ScanViewHolder extends RecyclerView.ViewHolder{
        TextView fileNameView;
        TextView pathView;
        TextView timeView;
        LinearLayout container;
        public ScanViewHolder( View view) {
            super(view);
            container = view.findViewById(R.id.scan_result_lin);
            fileNameView = view.findViewById(R.id.file_name_tv);
            pathView = view.findViewById(R.id.file_path_tv);
            timeView = view.findViewById(R.id.file_create_time_tv);

        }


        /**
         * Called on every bind, so a reused holder's listener is replaced and always opens the
         * result now shown in that row.
         */
        public void setupClick(ScanResult r){
            container.setOnClickListener(v-> openTask(r,v));
        }

        private void openTask(ScanResult scanResult, View view) {
            try {
                Intent intent = new Intent(context, AddTaskAct.class);
                intent.putExtra("filePath",scanResult.getFilePath());
                intent.putExtra("fileName",scanResult.getFileName());
                context.startActivity(intent);
            } catch (Exception e) {
                // Reached when any exception is thrown while building or starting the first
                // screen; an exception from this fallback call propagates to the click.
                Intent intent = new Intent(context, OldAddTaskAct.class);
                intent.putExtra("filePath",scanResult.getFilePath());
                intent.putExtra("fileName",scanResult.getFileName());
                context.startActivity(intent);
            }
        }
    }




    public FileScanAdapter(Context context, List<ScanResult> resultList) {
        this.context = context;
        this.results = resultList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ScanViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sacn_result, parent, false);
        return new ScanViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((ScanViewHolder) holder, position);
    }


    public void bind(ScanViewHolder h, int pos){
        ScanResult scanResult = results.get(pos);
        // The typeface is set on every bind, so reused rows stay bold.
        h.fileNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        h.fileNameView.setText(scanResult.getFileName());
        // A fixed label is shown here, not the result's path.
        h.pathView.setText("本地文件");
        h.timeView.setText(scanResult.getCreateTime());
        h.setupClick(scanResult);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }
}
