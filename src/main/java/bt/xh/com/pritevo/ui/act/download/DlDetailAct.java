/*
 * Shows the detail screen for one download task: it reads an AddTaskInfo from the launching
 * intent, and then a handler message that reposts itself refreshes the progress, speed and file
 * list of the save folder once per second. The click handlers act on that same task: deleting it
 * with or without its files, sharing a magnet link, saving a bookmark with a remark into a local
 * database, and posting a report keyed by the torrent's hash. The addTaskInfo field is the state
 * they all share, so initData must fill it before initViews starts the refresh loop.
 */
package bt.xh.com.pritevo.ui.act.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.db.CollectDao;
import bt.xh.com.pritevo.db.DbHelper;
import bt.xh.com.pritevo.common.util.FileOpenUtil;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ShareUtils;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.UpdateManager;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.TorrentManager;
import bt.xh.com.pritevo.common.util.TorrentUtils;
import com.pritevo.database.DownloadInfoDao;
import com.pritevo.database.RecordDao;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.BtCollect;
import bt.xh.com.pritevo.model.DlDetailInfo;
import bt.xh.com.pritevo.model.RecordInfo;
import bt.xh.com.pritevo.ui.adapter.DlDetailAdapter;
import bt.xh.com.pritevo.ui.dialog.HelpDialog;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.apache.commons.lang3.StringUtils;

public class DlDetailAct extends BaseActivity {

    /**
     * 刷新视图信息的消息
     */
    private final int refreshMsg = 1;

    /**
     * The task this screen shows, taken from the intent's "b_data" bundle; every handler and the
     * refresh loop read it.
     */
    private AddTaskInfo addTaskInfo;
    /**
     * Created on the first refresh that finds a readable folder, then reused so later ticks only
     * swap its items.
     */
    private DlDetailAdapter adapter;
    /**
     * Download address of the app, fetched once in initData and placed in the share text.
     */
    String updateUrl;

    /**
     * Drives the once-per-second refresh: each refreshMsg carries the AddTaskInfo as msg.obj and
     * posts a copy of itself 1000 ms later, so one message sent from initViews keeps the loop
     * running.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshMsg) {
                // The loop stops here once the bound views are cleared (unbind sets mReLayout to
                // null), so no further message is posted.
                if (mReLayout == null) {
                    return;
                }
                AddTaskInfo info = (AddTaskInfo) msg.obj;
                // Task state is read fresh from the download engine on every tick rather than
                // cached.
                XLTaskInfo taskInfo = XLTaskHelper.getInstance().getTaskInfo(info.getTaskId());

                updateProgress(taskInfo);
                mSpeedTv.setText(TorrentManager.getInstance().formatSize(taskInfo.mDownloadSpeed) + "/s");
                // The file list is rebuilt from disk each tick, so new files in the save folder
                // appear while downloading.
                loadFileList(info.getTaskId(), info.getFileSavePath());
                handler.sendMessageDelayed(handler.obtainMessage(refreshMsg, msg.obj), 1000);
            }
        }
    };


    @BindView(R.id.ac_download_detail_star_btn)
    Button mStarBtn;

    @BindView(R.id.ac_download_detail_delete_btn)
    Button mDeleteBtn;

    @BindView(R.id.ac_download_detail_share_btn)
    Button mShareBtn;

    @BindView(R.id.ac_download_detail_name_tv)
    TextView mNameTv;

    @BindView(R.id.ac_download_detail_size_tv)
    TextView mSizeTv;

    @BindView(R.id.ac_download_detail_speed_tv)
    TextView mSpeedTv;

    @BindView(R.id.ac_download_detail_rv)
    RecyclerView mRv;

    @BindView(R.id.ac_download_detail_re)
    RelativeLayout mReLayout;

    @BindView(R.id.ac_main_menu_iv)
    ImageView mBackIv;

    @BindView(R.id.general_title_tv)
    TextView mTitleTv;

    @BindView(R.id.ac_detail_save_path)
    TextView mSavePathTv;

    @BindView(R.id.ac_detail_help_lin)
    LinearLayout mHelpLin;

    @BindView(R.id.ac_detail_pb_tv)
    TextView mPbTv;

    @BindView(R.id.ac_download_detail_imageView)
    ImageView mOpenIv;

    @BindView(R.id.ac_detail_report_tv)
    TextView mReportTv;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_download_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The help dialog is shown only on the first open: an empty "one_open_detail" preference
        // marks a first visit and is set to "1" right away.
        if (StringUtils.isEmpty(PrefsUtil.getStringOrDefault("one_open_detail",""))){
            PrefsUtil.saveString("one_open_detail","1");
            new HelpDialog(this).show();
        }

        updateUrl = UpdateManager.getUpdateVersionUrl();
        mTitleTv.setText("播放");
        // "show" and "noShow" are the only values handled; any other value leaves the layout's
        // default visibility.
        if (getIntent().getStringExtra("isShowDeleteBtn").equals("show")) {
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else if (getIntent().getStringExtra("isShowDeleteBtn").equals("noShow")) {
            mDeleteBtn.setVisibility(View.GONE);
        }

        Bundle bundle = getIntent().getBundleExtra("b_data");
        addTaskInfo = (AddTaskInfo) bundle.get("mAddTaskInfo");

        // A task with no torrent path cannot be shown, so the screen closes.
        if(addTaskInfo.getTorrentPath() ==null){
            finish();
        }
    }

    @Override
    public void initViews() {
        // Uses addTaskInfo set in initData; the torrent file gives the displayed name, not the
        // engine's task info.
        XLTaskInfo taskInfo = XLTaskHelper.getInstance().getTaskInfo(addTaskInfo.getTaskId());
        mSavePathTv.setText(addTaskInfo.getFileSavePath());
        setFileName(taskInfo, TorrentManager.getInstance().getTorrentName(addTaskInfo.getTorrentPath()));
        // Sent without delay so the first progress and file list appear at once; the handler then
        // keeps rescheduling.
        handler.sendMessage(handler.obtainMessage(refreshMsg, addTaskInfo));
    }

    @Override
    public void initListeners() {
        mDeleteBtn.setOnClickListener(this::onDeleteClicked);
        mShareBtn.setOnClickListener(this::onShareClicked);
        mStarBtn.setOnClickListener(this::onStarClicked);
        mBackIv.setOnClickListener(this::onBackClicked);
        mHelpLin.setOnClickListener(this::onHelpClicked);
        mReportTv.setOnClickListener(this::onReportClicked);
    }

    @Override
    public void loadData() {

    }

    /*点击监听*/
    private void onDeleteClicked(View view) {
        //需要判断是否真删 还是误删除
        DialogFactory.showActionDialog(this, new DialogFactory.DialogCallback() {
            // Only the flag callback is acted on; its boolean decides whether the files on disk
            // are removed too.
            @Override
            public void onAccept() {
            }

            @Override
            public void onAcceptFlag(boolean isDelete) {
                // The engine task is stopped before either branch so nothing keeps writing to the
                // files.
                XLTaskHelper.getInstance().stopTask(addTaskInfo.getTaskId());
                if (isDelete) {
                    //真删要删除源文件
                    XLTaskHelper.getInstance().deleteTask(addTaskInfo.getTaskId(), addTaskInfo.getFileSavePath());
                } else {
                    //假删，不需要删除源文件，但要写入本地数据库表
                    RecordInfo info = new RecordInfo();
                    // The record copies the name and size as currently shown on screen, so it
                    // holds the last displayed values.
                    info.setFileName(mNameTv.getText().toString());
                    info.setFileSize(mSizeTv.getText().toString());
                    info.setEndTime(new Date().toLocaleString());
                    info.setAddTaskId(addTaskInfo.getId());
                    RecordDao.getInstance().save(info);
                }
                //删除这个数据库里的信息
                DownloadInfoDao.getInstance().resetTaskState(addTaskInfo);
                ToastUtils.showShortToast(DlDetailAct.this, "删除成功");
                finish();
            }

        });
    }

    private void onShareClicked(View view) {
        // The progress dialog is dismissed on both the success and the exception path, so it never
        // stays open.
        LoadingDialog messageDialog = DialogFactory.createMessageDialog(this, "");
        try {
            messageDialog.show();
                StatService.onEvent(this, "share_data", "无", 1);
                // The magnet link is derived from the torrent file at the stored path; any failure
                // there is caught below and shown as a toast.
                ShareUtils.shareText(this, "分享一个很棒的资源给你,url为\n" + TorrentUtils.getMagnetLink(addTaskInfo.getTorrentPath()) + "\n复制url打开疾风bt即可添加下载啦！\n疾风下载地址：" + updateUrl + "（使用浏览器打开下载）");
            messageDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            messageDialog.dismiss();
            ToastUtils.showShortToast(this, "分享程序出现了一下问题");
        }
    }

    private void onStarClicked(View view) {
        StatService.onEvent(this, "add_star", "无", 1);
        //弹窗写一个描述，然后确认，就加入收藏列表
        BtCollect btCollect = new BtCollect();

        AlertDialog.Builder builder = new AlertDialog.Builder(DlDetailAct.this);

        //加载自定义视图
        LayoutInflater inflater = LayoutInflater.from(DlDetailAct.this);
        View view2 = inflater.inflate(R.layout.dialog_choosepage, null);

        //初始化控件
        TextView cancelTv = view2.findViewById(R.id.choosepage_cancel);
        TextView sureTv = view2.findViewById(R.id.choosepage_sure);
        EditText choosepage_et = view2.findViewById(R.id.choosepage_edittext);

        Dialog upDialog = builder.create();
        upDialog.show();
        // The custom view is set on the window after show(), so it replaces the dialog's default
        // content.
        upDialog.getWindow().setContentView(view2);
        // Clearing this flag lets the EditText inside the custom dialog bring up the soft
        // keyboard.
        upDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        cancelTv.setOnClickListener(v12 -> upDialog.dismiss());

        sureTv.setOnClickListener(v1 -> {
            btCollect.setRemark(choosepage_et.getText().toString());
            saveCollect(btCollect);
            upDialog.dismiss();
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onHelpClicked(View view) {
        new HelpDialog(this).show();
    }

    private void onReportClicked(View view) {
        // The hash is computed once, before the dialog opens, and reused both for the hint and the
        // request body.
        String hash = TorrentUtils.getHashFromFile(addTaskInfo.getTorrentPath());
            //提交举报
        AlertDialog.Builder builder = new AlertDialog.Builder(DlDetailAct.this);

        //加载自定义视图
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.dialog_choosepage, null);

        //初始化控件
        TextView cancelTv = view1.findViewById(R.id.choosepage_cancel);
        TextView sureTv = view1.findViewById(R.id.choosepage_sure);
        TextView hint = view1.findViewById(R.id.choosepage_hint);
        TextView title = view1.findViewById(R.id.choosepage_title);
        // Only the first 10 characters of the hash are shown in the prompt; the full hash is sent.
        hint.setText("是否举报hash值为：" + hash.substring(0,10)+"...\n的种子资源？");
        title.setText("举报");
        EditText choosepage_et = view1.findViewById(R.id.choosepage_edittext);
        choosepage_et.setHint("请输入举报原因，请勿填空");

        Dialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(view1);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        cancelTv.setOnClickListener(v1 -> dialog.dismiss());
        sureTv.setOnClickListener(v1 -> {
            String reason = choosepage_et.getText().toString();
            // An empty reason is rejected with a toast and the dialog stays open for another try.
            if (StringUtils.isEmpty(reason)) {
                ToastUtils.showShortToast(this, "请输入举报信息");
            } else {
                RequestParams param = HttpManager.getInstance().buildParams(APICommon.REPORT);
                param.addBodyParameter("hash_data", hash);
                param.addBodyParameter("edittext", reason);
                // The dialog is dismissed only inside the success callback, so it remains visible
                // until the server answers.
                HttpManager.getInstance().postWithProgress(this, param, true, result -> {
                        ToastUtils.showShortToast(this, "举报成功，我们将尽快进行核实");
                        dialog.dismiss();
                });
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 0x01 with RESULT_OK; other results are ignored.
        if (requestCode == 0x01 && resultCode == Activity.RESULT_OK) {
            //获取选择器返回的数据
            ArrayList<String> files_path = data.getStringArrayListExtra("paths");
            try {
                // Only the first selected path is opened; an opening failure becomes a toast.
                FileOpenUtil.openFile(this, new File(files_path.get(0)));
            } catch (Exception e) {
                ToastUtils.showShortToast(this, "不支持打开此文件");
            }
        }
    }

    /**
     * 设置文件名称
     */
    private void setFileName(XLTaskInfo taskInfo, String fileName) {
        mNameTv.setText(fileName);
    }

    /**
     * Progress is computed in whole percent, multiplying before dividing so small ratios keep
     * their value: 512 of 2048 bytes gives 512*100/2048 = 25, shown as "25%".
     */
    private void updateProgress(XLTaskInfo taskInfo) {
        if (taskInfo.mFileSize != 0) {
            int progress = (int) ((taskInfo.mDownloadSize * 100) / taskInfo.mFileSize);
            mPbTv.setText(progress+"%");
            mSizeTv.setText(TorrentManager.getInstance().formatSizeShort(taskInfo.mFileSize));
        } else {
            //使用之前保存的大小和进度
            String size_progress = PrefsUtil.getString("size_and_progress" + addTaskInfo.getId());
            if (StringUtils.isEmpty(size_progress)) {
                return;
            }
            String[] split = size_progress.split("//");
            mPbTv.setText(split[1]+"%");
            mSizeTv.setText(split[0]);
        }
    }

    private void loadFileList(Long taskId, String filePath) {
        File file = new File(filePath);
        final File[] childList = file.listFiles();
        // listFiles returns null when the path is not a readable folder, so the list is left as it
        // is.
        if (childList == null) {
            return;
        }
        List<DlDetailInfo> list  = new ArrayList<>();

        for (int i = 0; i < childList.length; i++) {
            // Hidden entries (names starting with a dot) are left out of the list.
            if (childList[i].getName().startsWith(".")) {
                continue;
            }
            DlDetailInfo info = new DlDetailInfo();
            info.setName(childList[i].getName());
            info.setSize(TorrentManager.getInstance().formatSizeShort(childList[i].length()));
            info.setTaskId(taskId);
            // The child path is plain string concatenation, so filePath is expected to end with a
            // separator.
            info.setFilePath(filePath + childList[i].getName());
            info.setTorrentPath(addTaskInfo.getTorrentPath());
            list.add(info);
        }
        // The layout manager is set only once, with the first adapter; later ticks only replace
        // the items.
        if (adapter == null) {
            adapter = new DlDetailAdapter(list,this);
            mRv.setAdapter(adapter);
            mRv.setLayoutManager(new LinearLayoutManager(this));
        } else {
            adapter.setItems(list);
        }
    }

    /**
     * 添加收藏
     */
    public void saveCollect(BtCollect btCollect) {
        //获取当前时间
        Date date = new Date();
        // Timestamps have the form "yyyy-MM-dd HH:mm:ss " with a trailing space, stored as the
        // bookmark time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        String time = formatter.format(date);
        int ret;
        // 保存
        DbHelper dbHelper = new DbHelper(this, "database", null, 1);
        CollectDao collectDao = new CollectDao();
        // The torrent path is what the bookmark stores to identify the resource.
        btCollect.setPath(addTaskInfo.getTorrentPath());
        btCollect.setTime(time);
        ret = collectDao.save(btCollect, dbHelper);
        // The DAO's return value picks the message: 0 saved, 1 already bookmarked, anything else a
        // failure.
        if (ret == 0) {
            Toast.makeText(DlDetailAct.this, "收藏成功",
                    Toast.LENGTH_SHORT).show();
        } else if (ret == 1) {
            Toast.makeText(DlDetailAct.this, "您已收藏",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(DlDetailAct.this, "收藏失败",
                    Toast.LENGTH_SHORT).show();
        }

    }
}
