/*
 * Shows three fixed suggestion rows for the current keyword, each pairing it with a different
 * search term. Tapping a row saves the combined text to search history and opens it as a web
 * search in BrowserAct. setKeyword swaps the keyword and rebinds all three rows.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import com.pritevo.database.SearchRecordDao;
import bt.xh.com.pritevo.ui.act.sideslip.BrowserAct;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

/**
 * 磁力搜 搜索提示
 */
public class PopSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String keyword;
    private Context context;
    private LayoutInflater inflater;

    public PopSearchAdapter(String keyword, Context context) {
        this.keyword = keyword;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_search_info, parent, false);
        return new SearchViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchViewHolder viewHolder = (SearchViewHolder) holder;
        viewHolder.bind(position);

        viewHolder.bindClick(position);
    }

    @Override
    public int getItemCount() {
        // The row count is fixed at three, matching cases 0 to 2 in bind.
        return 3;
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView keywordView;
        TextView typeView;
        TextView magnetView;
        LinearLayout container;

        public SearchViewHolder(View itemView) {
            super(itemView);
            keywordView = itemView.findViewById(R.id.item_pop_search_tv1);
            typeView = itemView.findViewById(R.id.item_pop_search_tv2);
            magnetView = itemView.findViewById(R.id.item_pop_search_tv3);
            container = itemView.findViewById(R.id.item_pop_search_lin);
        }

        public void bind(int position) {
            keywordView.setText(keyword);
            // Hidden first because holders are reused; only row 0 shows magnetView.
            magnetView.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    typeView.setText("magnet");
                    magnetView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    typeView.setText("磁力搜索");
                    break;
                case 2:
                    typeView.setText("磁力下载");
                    break;
                default:
                    break;
            }
        }

        /**
         * 注册点击事件
         */
        public void bindClick(int position) {
            container.setOnClickListener(v -> this.onSearchClick(v));
        }

        /**
         * 搜索提示 点击事件
         */
        private void onSearchClick(View view) {

            //百度统计
            Map<String, String> map = new HashMap<>();
            map.put("type", "搜索提示");
            // An analytics event with a type map is sent before the history insert.
            StatService.onEvent(context, "open_new_search_s", "无", 1, map);

            // Stores the text as displayed, e.g. keyword "abc" on row 1 gives "abc 磁力搜索"; the web
            // query below uses the same combined text.
            SearchRecordDao.getInstance().insert(keywordView.getText().toString()+" "+typeView.getText().toString());
            // The query text is URL encoded.
            String url = "https://m.baidu.com/s?from=2001a&bd_page_type=1&word=" + Uri.encode(keywordView.getText().toString()+" "+typeView.getText().toString());
            BrowserAct.launch(context, url, "百度");
        }
    }
}
