/*
 * Lists the files inside a torrent as checkable rows backed by TorrentData. Each TorrentData's
 * bCheck flag holds the check state, and checkbox clicks, row taps and checkAll all write to it.
 * getUncheckedPositions gathers the file positions left unchecked. Sizes are shown in KB, MB or GB
 * by formatSize.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.model.TorrentData;

import java.util.ArrayList;
import java.util.List;

/**
 * 磁力搜
 */
public class PopTorrentInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TorrentData> torrents;
    private Context context;
    private LayoutInflater inflater;

    //把未勾选的FileIndex返回
    public int[] getUncheckedPositions() {
        // Values are each TorrentData's own position, not adapter positions, kept in list order;
        // the result is an empty array when everything is checked.
        List<Integer> pos = new ArrayList<>();
        for (TorrentData torrent :
                torrents) {
            if (!torrent.isbCheck()) {
                pos.add(torrent.getPosition());
            }
        }

        int[] uncheckedPositions = new int[pos.size()];
        int index = 0;
        for (Integer position :
                pos) {
            uncheckedPositions[index] = position;
            index++;
        }
        return uncheckedPositions;
    }

    public void checkAll(String checkAll) {
        // Only the exact text "全选" checks all; any other text unchecks all, and a null argument
        // throws NullPointerException.
        if (checkAll.equals("全选")) {
            for (TorrentData torrent :
                    torrents) {
                torrent.setbCheck(true);
            }
        } else {
            for (TorrentData torrent :
                    torrents) {
                torrent.setbCheck(false);
            }
        }
        notifyDataSetChanged();
    }

    public PopTorrentInfoAdapter(List<TorrentData> torrents, Context context) {
        this.torrents = torrents;
        this.context = context;
        // An empty list only triggers a toast; the adapter still works with zero rows.
        if (torrents.size() == 0) {
            ToastUtils.showShortToast(context, "该种子不包含可下载资源");
        }
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_torrent_info, parent, false);
        return new TorrentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TorrentViewHolder torrentViewHolder = (TorrentViewHolder) holder;
        torrentViewHolder.bind(position);
        torrentViewHolder.bindClick(position);
    }

    @Override
    public int getItemCount() {
        return torrents.size();
    }

    class TorrentViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, sizeView;
        CheckBox checkBox;
        LinearLayout container;

        public TorrentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_torrent_name_tv);
            sizeView = itemView.findViewById(R.id.item_torrent_size_tv);
            checkBox = itemView.findViewById(R.id.item_torrent_check_rb);
            container = itemView.findViewById(R.id.item_torrent_info_lin);
        }

        public void bind(int position) {
            TorrentData torrentData = torrents.get(position);

            nameView.setText(torrentData.getName());
            sizeView.setText(formatSize(torrentData.getSize()));
            // Set from the flag on every bind so a recycled row does not keep the previous file's
            // state.
            checkBox.setChecked(torrentData.isbCheck());
        }

        /**
         * 注册点击事件
         */
        public void bindClick(int position) {
            TorrentData torrentData = torrents.get(position);
            checkBox.setOnClickListener(v -> this.onCheckClick(torrentData, v));
            container.setOnClickListener(v -> this.onRowClick(torrentData, v));
        }

        /**
         * 勾选框 点击事件
         */
        private void onCheckClick(TorrentData torrentData, View view) {
            // The checkbox has already toggled by the time onClick runs, so its new state is
            // copied into the flag.
            torrentData.setbCheck(checkBox.isChecked());
        }
        /**
         * 容器 点击事件
         */
        private void onRowClick(TorrentData torrentData, View view) {
            // setChecked does not fire the checkbox's click listener, so a row tap toggles once
            // and then copies the new state.
            checkBox.setChecked(!checkBox.isChecked());
            torrentData.setbCheck(checkBox.isChecked());
        }

        private String formatSize(long size) {
            long kiloBytes = size / 1024;
            long megaBytes = kiloBytes / 1024;

            // The threshold is 1000, not 1024. For example, 1,500,000,000 bytes gives 1430 MB,
            // shown as "1.4GB", while 1010 MB shows as "1010.0MB".
            if (megaBytes > 1000) {
                float v = size / 1024f / 1024f / 1024f;
                return String.format("%.1fGB", v);
            } else if (megaBytes >= 1) {
                return String.format("%.1fMB", size / 1024f / 1024f);
            } else if (megaBytes < 1) {
                // Under 1024 bytes the kilobyte count is 0, so 500 shows "< 1KB" while 2048 shows
                // "2.0KB".
                if (kiloBytes == 0) {
                    return "< 1KB";
                }
                return String.format("%.1fKB", size / 1024f);
            }
            return "< 1KB";
        }
    }
}
