/*
 * Binds a list of NewWebSite entries to rows built from item_new_search, showing each site's name
 * and a short icon text taken from that name. Tapping a row's icon sends two Baidu Mobile Stats
 * events and then opens the site's URL in BrowserAct, with the site name as the title. The adapter
 * reads the list it was given as it stands and never changes it.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.model.NewWebSite;
import bt.xh.com.pritevo.ui.act.sideslip.BrowserAct;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    private List<NewWebSite> sites;

    public SearchDataAdapter(List<NewWebSite> sites, Context context) {
        this.sites = sites;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_search,parent,false);
        return new SiteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SiteViewHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list directly, so any change to that list only shows
        // up once the caller notifies the adapter.
        return sites.size();
    }

    class SiteViewHolder extends RecyclerView.ViewHolder{

        TextView iconTv,nameTv;

        public SiteViewHolder(View itemView) {
            super(itemView);

            iconTv = itemView.findViewById(R.id.item_new_search_img_tv);
            nameTv = itemView.findViewById(R.id.item_new_search_name_tv);
        }

        public void bind(int position) {
            // The position comes from onBindViewHolder, so it always lies between zero and one
            // less than the list size.
            NewWebSite site = sites.get(position);
            String webName = site.getWebsite_name();
            nameTv.setText(webName);
            // Strips "BT" and "bt" then keeps at most the first two characters, e.g. "BT天堂" gives
            // "天堂".
            String iconText = org.apache.commons.lang3.StringUtils.left(webName.replace("BT", "").replace("bt",""), 2);
            iconTv.setText(iconText);


            bindClick(site);
        }

        public void bindClick(NewWebSite site) {
            // A new map is built on every bind and captured by the new listener. Because each
            // rebind replaces the listener, a recycled row opens the site it currently shows.
            Map<String,String> map = new HashMap<>();
            map.put("type","网址导航");
            // Sent when an item is clicked, not on every bind.
            iconTv.setOnClickListener(v -> {
                StatService.onEvent(context,"open_new_search_s","无",1,map);
                openSite(site,v);
            });
        }

        private void openSite(NewWebSite site, View v) {
            //统计 网址导览
            Map<String,String> map = new HashMap<>();
            // This second event is tagged with the site's own name, which gives per-site counts.
            // The first event carries only the fixed navigation category.
            map.put("type",site.getWebsite_name());
            StatService.onEvent(context,"search_navigation_15","无",1,map);

            BrowserAct.launch(context,site.getUrl(),site.getWebsite_name());
        }
    }
}
