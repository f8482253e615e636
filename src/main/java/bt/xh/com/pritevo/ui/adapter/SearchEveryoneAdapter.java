/*
 * Shows a list of popular search words, one per row from item_new_search_name. Tapping a word logs
 * a stats event, saves the word to search history through the SearchRecordDao singleton, and opens
 * a Baidu mobile search for it in BrowserAct. The word list is only read, never changed.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import com.pritevo.database.SearchRecordDao;
import bt.xh.com.pritevo.ui.act.sideslip.BrowserAct;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchEveryoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    private List<String> words;

    public SearchEveryoneAdapter(List<String> words, Context context) {
        this.words = words;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_search_name,parent,false);
        return new WordViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WordViewHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // The row count matches the caller's list; an empty list shows no rows.
        return words.size();
    }

    class WordViewHolder extends RecyclerView.ViewHolder{

        TextView wordTv;

        public WordViewHolder(View itemView) {
            super(itemView);
            wordTv = itemView.findViewById(R.id.item_new_search_everyone_tv);
        }

        public void bind(int position) {
            // Each bind reads the word fresh for this position, so a recycled row never shows an
            // older word.
            String word = words.get(position);
            wordTv.setText(word);
            bindClick(word);
        }

        public void bindClick(String word) {
            // The listener is set again on every bind and captures this row's word, so a tap
            // searches what the row displays.
            wordTv.setOnClickListener(v -> openSearch(word,v));
        }

        private void openSearch(String word,View v) {
            Map<String,String> map = new HashMap<>();
            map.put("type","大家都在搜");
            StatService.onEvent(context,"open_new_search_s","无",1,map);
            //记录历史
            SearchRecordDao.getInstance().insert(word);
            // The word is URL encoded, so spaces, '&' or '#' in it stay part of the query.
            String url = "https://m.baidu.com/s?from=2001a&bd_page_type=1&word="+Uri.encode(word);
            // Each search opens with the fixed title "百度" rather than the word.
            BrowserAct.launch(context,url,"百度");
        }
    }
}
