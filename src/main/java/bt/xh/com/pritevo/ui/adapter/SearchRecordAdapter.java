/*
 * Lists saved search records, one per row from item_search_record, each with its query text and a
 * delete icon. Tapping the text logs a stats event and opens a Baidu mobile search for that text
 * in BrowserAct. Tapping the icon deletes the record from the database through SearchRecordDao and
 * from the adapter's list, then redraws. updateRecords swaps in a new set of records.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import com.pritevo.database.SearchRecordDao;
import bt.xh.com.pritevo.model.SearchRecordInfo;
import bt.xh.com.pritevo.ui.act.sideslip.BrowserAct;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    private List<SearchRecordInfo> records;

    public SearchRecordAdapter(List<SearchRecordInfo> records, Context context) {
        this.records = records;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the contents of the same list object, so the adapter keeps its reference.
     * notifyDataSetChanged then rebinds every row, because no per-item change is tracked.
     */
    public void updateRecords(List<SearchRecordInfo> list) {
        records.clear();
        records.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_record,parent,false);
        return new RecordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecordViewHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class RecordViewHolder extends RecyclerView.ViewHolder{

        ImageView deleteIv;
        TextView textView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_search_record_tv);
            deleteIv = itemView.findViewById(R.id.item_search_record_iv);
        }

        public void bind(int position) {
            SearchRecordInfo info = records.get(position);
            textView.setText(info.getRecord_str());
            bindClick(info);
        }

        public void bindClick(SearchRecordInfo info) {
            // Each bind replaces both listeners, so a recycled row deletes or searches the record
            // it currently shows.
            deleteIv.setOnClickListener(v -> deleteRecord(info,v));

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,String> map = new HashMap<>();
                    map.put("type","历史纪录");
                    StatService.onEvent(context,"open_new_search_s","无",1,map);

                    // Reads the query back from the shown text instead of the bound record, so the
                    // search uses whatever the row currently displays; the word is URL encoded.
                    String url = "https://m.baidu.com/s?from=2001a&bd_page_type=1&word="+Uri.encode(textView.getText().toString());
                    BrowserAct.launch(context,url,"百度");
                }
            });

        }

        /**
         * The database row is deleted by id first and the in-memory entry second.
         * List.remove(Object) drops the first element equal to info, and the full refresh then
         * rebinds every row, which keeps positions consistent after the shift.
         */
        private void deleteRecord(SearchRecordInfo info, View v) {
            SearchRecordDao.getInstance().delete(info.getId());
            records.remove(info);
            notifyDataSetChanged();
        }
    }
}
