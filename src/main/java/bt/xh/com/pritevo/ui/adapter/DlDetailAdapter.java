/*
 * Lists the files inside one download, each row showing a name, a size, a type label and one
 * action button. The button text set in bind doubles as the state that onPlayClick branches on.
 * Non-video files get "打开": a folder opens a file picker whose play callback goes through a VIP
 * check to playVideo, and a plain file opens with FileOpenUtil. Video files get "边下边播" or "播放", or
 * no button when the version is whitelisted. Playback goes through the VIP check only when
 * open_detail_type_125 is "download". playVideo picks the torrent sub-file index by name, records
 * stats, shows a one-time storage notice, and launches PlayActivity.
 */
package bt.xh.com.pritevo.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.FileNameFilter;
import bt.xh.com.pritevo.common.util.FileOpenUtil;
import bt.xh.com.pritevo.common.util.FileTypeUtil;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.PayManager;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.model.DlDetailInfo;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.act.download.PlayActivity;

import com.baidu.mobstat.StatService;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference; setItems clears and refills that same instance.
     */
    private List<DlDetailInfo> items;
    private Context context;
    private LayoutInflater inflater;

    public DlDetailAdapter(List<DlDetailInfo> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<DlDetailInfo> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_info, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
        detailViewHolder.bind(position);
        detailViewHolder .bindClick(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class DetailViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView speedView;
        Button playButton;
        TextView typeView;

        public DetailViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.item_download_name_tv);
            speedView = view.findViewById(R.id.item_download_speed_tv);
            playButton = view.findViewById(R.id.item_download_play_btn);
            typeView = view.findViewById(R.id.item_download_type_tv);
        }

        public void bind(int position) {
            DlDetailInfo info = items.get(position);
            nameView.setText(info.getName());
            // The size string goes into the view named for speed.
            speedView.setText(info.getSize());
            // Any name that FileNameFilter does not class as video gets the "打开" label, which
            // sends taps to open the file or folder instead of playing it.
            if (!FileNameFilter.isVideoFile(info.getName())){
                playButton.setVisibility(View.VISIBLE);
                playButton.setText("打开");
            } else {
                if (!PrefsUtil.isVersionWhitelisted()) {
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setText("边下边播");
                    // DlCompleteAdapter writes "complete" here when a finished download is opened,
                    // so the label changes from streaming-while-downloading to plain play.
                    if(PrefsUtil.getStringOrDefault("open_detail_type_125","").equals("complete")){
                        playButton.setText("播放");
                    }
                } else {
                    playButton.setVisibility(View.GONE);
                }
            }
            // A path that does not exist is not a directory, so it falls through to the file-type
            // label.
            if (new File(info.getFilePath()).isDirectory()){
                typeView.setText("类型：文件夹");
            } else {
                typeView.setText("类型："+ FileTypeUtil.getFileType(info.getName()));
            }
        }

        public void bindClick(int position) {
            DlDetailInfo info = items.get(position);
            playButton.setOnClickListener(v -> onPlayClick(info, v));

        }

        private void onPlayClick(DlDetailInfo info, View v) {
            // This compares against the exact text set in bind, so changing either string means
            // changing both places.
            if(playButton.getText().toString().equals("打开")){
                // A folder is detected by its label text, not by checking the disk again.
                if (typeView.getText().equals("类型：文件夹")){
                    new LFilePicker()
                            .withActivity((Activity) context)
                            .withRequestCode(1)
                            .withMutilyMode(false)
                            .withBackgroundColor("#4AA6E7")
                            .withStartPath(info.getFilePath())
                            .setPlayClick((activity1, s) -> playWithPrompt(info, activity1, s))
                            .start();
                } else {
                    FileOpenUtil.openFile(context, new File(info.getFilePath()));
                }
            } else {
                // Only the "download" mode passes through the VIP check; "complete" or an unset
                // value plays directly.
                if(PrefsUtil.getStringOrDefault("open_detail_type_125","").equals("download")){
                    PayManager.getInstance().checkVipThrough(context, new HttpManager.ResultListener() {
                        @Override
                        public void onCallBack(Result result) {
                            playVideo(info, context);
                        }
                    },"非专业版的边下边播功能试用已经结束了，播放视频需要等待下载完成才能播放哦，快来开启专业版体验完整功能吧！","2");
                } else {
                    playVideo(info, context);
                }
            }
        }



        /**
         * 播放前会员认证
         */
        private void playWithPrompt(DlDetailInfo info, Activity activity1, String s) {
            PayManager.getInstance().checkVipThrough(activity1, result -> onAccessResult(info, s, activity1, result),"非专业版的边下边播功能试用已经结束了，播放视频需要等待下载完成才能播放哦，快来开启专业版体验完整功能吧！","2");
        }
        /**
         * 执行播放视频
         */
        private void onAccessResult(DlDetailInfo info, String s, Activity activity1, Result result) {
            // The loop keeps every segment but the last, with a trailing slash: "/dl/show/a.mkv"
            // splits to ["", "dl", "show", "a.mkv"], which builds "/", then "/dl/", then
            // "/dl/show/".
            String[] split = info.getFilePath().split("/");
            String currentPath = "";
            for (int i = 0; i < split.length-1; i++) {
                currentPath = currentPath + split[i] + "/";
            }
            // This changes the shared DlDetailInfo in the list, so later binds and taps on the row
            // see the new path and name.
            info.setFilePath(currentPath);
            info.setName(s);
            playVideo(info,activity1);
        }

        private void playVideo(DlDetailInfo info, Context context) {
            TorrentFileInfo[] mSubFileInfo = XLTaskHelper.getInstance().getTorrentInfo(info.getTorrentPath()).mSubFileInfo;
            // With no sub-file list the method shows a toast and stops, before any stats are sent
            // or playback starts.
            if (mSubFileInfo == null) {
                ToastUtils.showShortToast(context,"sorry!没有该视频暂时不能边下边播哦~");
                return;
            }
            // There is no break, so the last matching name wins; if none matches, the index keeps
            // whatever value it already had.
            for (TorrentFileInfo fileInfo : mSubFileInfo) {
                if(fileInfo.mFileName.equals(info.getName())){
                    info.setDataIndex(fileInfo.mFileIndex);
                }
            }
            // 统计在线播放的使用情况
            String value = PrefsUtil.getStringOrDefault("open_detail_type_125","");
            Map<String,String> param = new HashMap<>();
            param.put("type",value);
            StatService.onEvent(context,"open_play_type_125", "无", 1, param);
            StatService.onEvent(context, "play_count", "无", 1);
            // Removing the name leaves the folder, for example "/dl/a.mkv" with name "a.mkv"
            // becomes "/dl/"; a path already cut down in onAccessResult stays as it is.
            String path = info.getFilePath().replace(info.getName(), "");
            String playCounter = PrefsUtil.getString("PlayPromptCounter");
            // The notice appears only while no marker is stored; both dialog buttons play the file
            // and write the marker, so it is shown once.
            if (playCounter == null || org.apache.commons.lang3.StringUtils.isEmpty(playCounter)){
                DialogFactory.createConfirmDialogWithCancel(context,
                        "在线播放后文件大小会占到最大，请您记得清理无用的文件哦~",
                        () -> playOnConfirm(context, info, path),
                        () -> playOnCancel(context, info, path)
                ).show();
            } else{
                PlayActivity.launch(context,info.getTorrentPath(),path,info.getDataIndex());
            }
        }

        private void playOnCancel(Context context, DlDetailInfo info, String path) {
            PlayActivity.launch(context,info.getTorrentPath(),path,info.getDataIndex());
            // Confirm and cancel behave the same, and either one stops the notice from appearing
            // again.
            PrefsUtil.saveString("PlayPromptCounter","ValueToExist");
        }

        private void playOnConfirm(Context context, DlDetailInfo info, String path) {
            PlayActivity.launch(context,info.getTorrentPath(),path,info.getDataIndex());
            PrefsUtil.saveString("PlayPromptCounter","ValueToExist");
        }
    }


}
