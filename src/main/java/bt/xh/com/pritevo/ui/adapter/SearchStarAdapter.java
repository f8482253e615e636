/*
 * Shows saved favourite sites as icon rows and adds a trailing "编辑" item that switches the list
 * between browse and edit modes. In browse mode, tapping a favourite logs a stats event and opens
 * its URL in BrowserAct. In edit mode, each favourite shows a delete icon; confirming the dialog
 * removes it through BrowserStarDao and from the list. The shared editMode flag, together with
 * notifyDataSetChanged, drives how every row is redrawn.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import com.pritevo.database.BrowserStarDao;
import bt.xh.com.pritevo.model.BrowserStarInfo;
import bt.xh.com.pritevo.ui.act.sideslip.BrowserAct;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    private List<BrowserStarInfo> stars;
    /**
     * All view holders share this one flag; it is only changed by taps on the trailing sentinel
     * item.
     */
    private boolean editMode;

    public SearchStarAdapter(List<BrowserStarInfo> stars, Context context) {
        this.stars = stars;
        this.context = context;
        // A sentinel entry is appended to the caller's own list, so it counts in getItemCount and
        // is always the last row. It is recognised by its URL "编辑", while its name flips between
        // "编辑" and "完成".
        BrowserStarInfo info = new BrowserStarInfo();
        info.setWebsiteUrl("编辑");
        info.setWebsiteName("编辑");
        stars.add(info);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_search,parent,false);
        return new StarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((StarViewHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return stars.size();
    }

    class StarViewHolder extends RecyclerView.ViewHolder{

        TextView iconTv,nameTv;
        ImageView deleteIv;

        public StarViewHolder(View itemView) {
            super(itemView);

            iconTv = itemView.findViewById(R.id.item_new_search_img_tv);
            nameTv = itemView.findViewById(R.id.item_new_search_name_tv);
            deleteIv = itemView.findViewById(R.id.item_new_search_delete_iv);
        }

        public void bind(int position) {
            // Background and text colour are reset on every bind because a recycled holder may
            // last have been styled as the sentinel.
            iconTv.setBackground(context.getResources().getDrawable(R.drawable.bg_star_tv));
            BrowserStarInfo browserStarInfo = stars.get(position);
            String webName = browserStarInfo.getWebsiteName();
            nameTv.setText(webName);
            try {
                // An exact "bt" or "BT" is shown as-is, since stripping it would leave an empty
                // string. A null name throws on equals here and falls into the catch, which shows
                // "未知".
                if (webName.equals("bt")||webName.equals("BT")){
                    iconTv.setText(webName);
                }else {
                    // Only an empty string reaches this branch, because a null name has already
                    // thrown above.
                    boolean nameEmpty = org.apache.commons.lang3.StringUtils.isEmpty(webName);
                    if (nameEmpty){
                        iconTv.setText("未知");
                    }else {
                        String iconText = webName.replace("BT", "").replace("bt","");
                        // This throws when fewer than two characters remain after stripping. For
                        // example, "BTx" becomes "x", substring fails, and the catch shows "未知".
                        // "BT天堂网" gives "天堂".
                        iconText = iconText.substring(0,2);
                        iconTv.setText(iconText);
                    }
                }
            }catch (Exception e){
                iconTv.setText("未知");
            }

            // The delete icon is hidden by default and shown only in edit mode, and never on the
            // sentinel row.
            deleteIv.setVisibility(View.GONE);
            if (editMode){
                if (!browserStarInfo.getWebsiteUrl().equals("编辑")){
                    deleteIv.setVisibility(View.VISIBLE);
                }
            }

            // The normal colour is set first, then the sentinel overrides both its background and
            // its text colour.
            iconTv.setTextColor(Color.parseColor("#4AA6E7"));
            if (browserStarInfo.getWebsiteUrl().equals("编辑")){
                iconTv.setBackground(context.getResources().getDrawable(R.drawable.bg_delete));
                iconTv.setTextColor(Color.parseColor("#999999"));
            }

            bindClick(browserStarInfo);
        }

        public void bindClick(BrowserStarInfo info){
            deleteIv.setOnClickListener(v -> confirmDelete(info,v));
            iconTv.setOnClickListener(v -> onIconClick(info, v));
        }

        private void onIconClick(BrowserStarInfo info, View v) {
            // Tapping the sentinel flips editMode and its label. notifyDataSetChanged rebinds
            // every row so delete icons appear or disappear together, and the new label stays in
            // the model because of setWebsiteName.
            if (info.getWebsiteName().equals("编辑")&&info.getWebsiteUrl().equals("编辑")){
                //编辑模式
                editMode = true;
                iconTv.setText("完成");
                info.setWebsiteName("完成");
                notifyDataSetChanged();
            }else if(info.getWebsiteName().equals("完成")&&info.getWebsiteUrl().equals("编辑")){
                //完成模式
                editMode = false;
                iconTv.setText("编辑");
                info.setWebsiteName("编辑");
                notifyDataSetChanged();
            }else {
                // The delete icon's visibility stands in for edit mode here: while it shows,
                // tapping a favourite does nothing.
                if (deleteIv.getVisibility()==View.GONE){
                    Map<String,String> map = new HashMap<>();
                    map.put("type","收藏");
                    StatService.onEvent(context,"open_new_search_s","无",1,map);
                    // The browser opens with the fixed title "wu" instead of the site's name.
                    BrowserAct.launch(context,info.getWebsiteUrl(),"wu");
                }
            }
        }

        private void confirmDelete(BrowserStarInfo info, View v) {
            // Nothing is deleted unless the user confirms; the callback runs deleteStar only on
            // that button.
            DialogFactory.createDialog(context,
                    true,
                    false,
                    "确认删除？",
                    "确定",
                    "取消",
                    () -> deleteStar(info)).show();
        }

        private void deleteStar(BrowserStarInfo info) {
            //先删除数据库记录
            BrowserStarDao.getInstance().delete(info.getId());
            //刷新列表
            stars.remove(info);
            // A full refresh rebinds all rows, which also keeps the sentinel row in last place
            // after the removal.
            notifyDataSetChanged();
        }
    }
}
