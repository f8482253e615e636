/*
 * Activity that turns a link or a .torrent file into download tasks. Input can be typed, offered
 * from the clipboard, passed in the launching intent, or picked with a file picker. Each source is
 * resolved into a TorrentInfo inside runWithLoading and handed to the handler as a what-1 message,
 * which shows a popup listing the sub-files. The popup's download button goes through one or two
 * PayManager checks before startDownloadTasks creates the task. startDownloadTasks then posts an
 * AddTaskInfo on the EventBus and finishes. The fromTorrentFile flag is set by whichever parse ran
 * last, and it decides whether the task is added from the torrent file or from the link in the
 * edit text.
 */
package bt.xh.com.pritevo.ui.act.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.WindowUtil;
import bt.xh.com.pritevo.common.util.ScreenUtil;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.TorrentScanner;
import bt.xh.com.pritevo.common.util.PayManager;
import bt.xh.com.pritevo.common.util.TorrentManager;
import bt.xh.com.pritevo.common.global.FileCommon;
import com.pritevo.database.DownloadInfoDao;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.MessageEvent;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.model.TorrentData;
import bt.xh.com.pritevo.ui.act.sideslip.SearchAct;
import bt.xh.com.pritevo.ui.adapter.PopTorrentInfoAdapter;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class OldAddTaskAct extends BaseActivity {

    @BindView(R.id.ac_add_editText)
    EditText mEditText;
    @BindView(R.id.ac_add_magnet_btn)
    Button mMagnetBtn;
    @BindView(R.id.ac_add_select_btn)
    ImageView mSelectBtn;
    @BindView(R.id.ac_main_menu_iv)
    ImageView mBackIv;
    @BindView(R.id.general_title_tv)
    TextView mTitleTv;
    @BindView(R.id.ac_add_search_lin)
    LinearLayout mSearchLin;

    /**
     * The popup currently on screen. dismissPopup dereferences it without a null check, so every
     * caller first checks that it is non-null and showing.
     */
    private PopupWindow popupWindow;
    /**
     * The path that the torrent-file branch of startDownloadTasks adds the task from and derives
     * its save names from. It is set by handleTorrentPath and by the picker result.
     */
    String torrentFilePath;
    String filePath;
    String fileName;
    String importFilePath;
    Intent intent;
    /**
     * Chosen by the last parse: false after a link lookup, true after a torrent-file parse. It is
     * read only when the popup's download button leads to startDownloadTasks.
     */
    boolean fromTorrentFile = false;
    /**
     * True only after the picker returns a file, so that handleTorrentPath rejects picked files
     * without a .torrent extension.
     */
    boolean hasPickedFile = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 is the only message this handler acts on, and its obj is always a TorrentInfo
            // sent by fetchTorrentInfo or parseTorrentFile. Any failure while building the popup
            // is only printed.
            if (msg.what == 1) {
                try {
                    TorrentInfo info = (TorrentInfo) msg.obj;
                    showTorrentPopup(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ac_add_task;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTitleTv.setText("");
        intent = getIntent();
        if (intent != null) {
            filePath = getIntent().getStringExtra("filePath");
            fileName = getIntent().getStringExtra("fileName");
            importFilePath = intent.getStringExtra("importFilePath");
        }

        // When both filePath and fileName are given, they are joined with a slash. For example,
        // "/dl" and "a.torrent" give "/dl/a.torrent". hasPickedFile is still false at this point,
        // so the extension is not enforced.
        if (!StringUtils.isEmpty(filePath) && !StringUtils.isEmpty(fileName) && filePath != null && fileName != null) {
            String path = filePath + "/" + fileName;
            handleTorrentPath(path);
        }
        // These three intent sources are checked independently, so one launch can start more than
        // one parse.
        if (importFilePath != null && !StringUtils.isEmpty(importFilePath)) {
            handleTorrentPath(importFilePath);
        }
        String magnetUrl = getIntent().getStringExtra("magnet_url");
        if (StringUtils.isNotEmpty(magnetUrl)) {
            submitUrl(magnetUrl);
        }
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        mBackIv.setOnClickListener(v -> onBackClick(v));

        mMagnetBtn.setOnClickListener(v -> onMagnetClick(v));

        mSelectBtn.setOnClickListener(v -> onSelectClick(v));

        mEditText.setOnKeyListener((v, keyCode, event) -> onEditKey(v, keyCode, event));

        mSearchLin.setOnClickListener(v -> onSearchClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onMagnetClick(View v) {
        submitUrl(mEditText.getText().toString().trim());
    }

    private void onSelectClick(View v) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                dismissPopup();
            }
            ToastUtils.showShortToast(getApplication(), "请选择种子文件(.torrent)");
            // Request code 1 is what onActivityResult matches on. Single-select mode means the
            // result holds one path.
            new LFilePicker()
                    .withActivity(OldAddTaskAct.this)
                    .withRequestCode(1)
                    .withMutilyMode(false)
                    .withFileFilter(new String[]{".torrent"})
                    .withBackgroundColor("")
                    .withStartPath("/storage/emulated/0")
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parity counter used by onEditKey.
     */
    int enterCount = 0;

    /**
     * Submits only when the counter is even before the increment: a count of 0 submits, 1 skips, 2
     * submits. The counter rises for every key event that reaches this listener, not only for
     * Enter. Returning false lets the edit text still handle the key.
     */
    private boolean onEditKey(View v, int keyCode, KeyEvent event) {
        // 回车键按下和抬起各回调一次，只处理其中一次
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (enterCount % 2 == 0) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                submitUrl(mEditText.getText().toString().trim());
            }
        }
        enterCount++;
        return false;
    }

    /**
     * Records a statistics event tagged with this screen as the source, then opens search and
     * closes this activity.
     */
    private void onSearchClick(View v) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "addAct");
        StatService.onEvent(this, "open_search_new", "", 1, map);
        launchActivity(SearchAct.class);
        finish();
    }

    @Override
    public void loadData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and consumes the key. Only when no popup is showing does
        // it leave the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEditText == null) {
            return;
        }
        try {
            // Only clipboard text starting with "magnet" is offered. The new text is saved before
            // it is compared with the previously saved one, so the same text prompts only once
            // across resumes. Confirming fills the edit text and parses it directly, without the
            // rewriting done in submitUrl.
            String clip = PrefsUtil.getClipboardText(this);
            if (clip.startsWith("magnet")) {
                String preClip = PrefsUtil.getStringOrDefault("", "");
                PrefsUtil.saveString("", clip);
                if (preClip.equals(clip)) { // 如果当前复制的内容跟上次粘贴的一样，不再提示
                    return;
                }
                DialogFactory.createConfirmDialog(this, "您复制了一个下载链接，是否进行下载？", () -> setEditTextAndParse(clip)).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEditTextAndParse(String clip) {
        mEditText.setText(clip);
        parseLink(clip);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the popup here also restores window alpha. Clearing the reference makes later
        // checks treat the popup as gone.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
            popupWindow = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
            popupWindow = null;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Empty input only shows a toast. Otherwise the link may get a prefix, is written back into
     * the edit text (where startDownloadTasks later reads it), and is parsed.
     */
    private void submitUrl(String link) {
        if (StringUtils.isEmpty(link)) {
            ToastUtils.showShortToast(this, "");
            return;
        }
        if (link.startsWith("")) {
            link = "" + link;
        }
        if (!link.startsWith("") && !link.startsWith("thunder")) {
            link = "" + link;
        }
        mEditText.setText(link);

        parseLink(link);
    }

    private void parseLink(String link) {
        runWithLoading(() -> fetchTorrentInfo(link));
    }

    /**
     * A thrown lookup shows a toast asking for a correct link, while a null result is dropped
     * silently. On success the flag is cleared so the download uses the link branch.
     */
    private void fetchTorrentInfo(String link) {
        TorrentInfo ti = null;
        try {
            ti = TorrentManager.getInstance().fetchTorrentInfo(link);
        } catch (Exception e) {
            ToastUtils.showShortToast(this, "请输入正确的链接");
            return;
        }
        if (ti == null) return;

        fromTorrentFile = false;
        Message msg = new Message();
        msg.what = 1;
        msg.obj = ti;
        handler.sendMessage(msg);
    }

    public void showTorrentPopup(TorrentInfo ti) {
        View contentView = buildTorrentView(ti);
        if ( contentView == null ) {
            return;
        }
        // A popup still up from an earlier parse is closed before the new one replaces it.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismissPopup();
        }
        // Dims the activity to half opacity. dismissPopup sets it back to 1.
        WindowUtil.setWindowAlpha(this, 0.5f);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置背景颜色
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOnDismissListener(() -> onPopupDismiss());
        // Anchored to the bottom of the window and raised by the navigation bar height, so the
        // list is not hidden behind it.
        popupWindow.showAtLocation((View) findViewById(R.id.ac_add_select_btn),
                Gravity.BOTTOM, 0, ScreenUtil.getNavigationBarHeight(this));
    }

    /**
     * Runs from the dismiss listener. It does not restore the window alpha, which only
     * dismissPopup does.
     */
    private void onPopupDismiss() {
        popupWindow.dismiss();
    }

    /**
     * Returns null when the torrent has no sub-file list, and showTorrentPopup then shows nothing.
     * Entries without a name are left out. Each row keeps the torrent's own file index as its
     * position, so adapter positions refer to file indexes in the torrent.
     */
    private View buildTorrentView(TorrentInfo ti) {
        List<TorrentData> dataList = new ArrayList<TorrentData>();
        TorrentData data;
        if (ti.mSubFileInfo == null) {
            return null;
        }
        for (TorrentFileInfo fi : ti.mSubFileInfo) {
            if (fi.mFileName != null) {
                data = new TorrentData();
                data.setName(fi.mFileName);
                data.setSize(fi.mFileSize);
                data.setPosition(fi.mFileIndex);
                dataList.add(data);
            }
        }

        View viewInfo = LayoutInflater.from(this).inflate(R.layout.pop_torrent_info, null);
        RecyclerView infoRv = viewInfo.findViewById(R.id.pop_torrent_rv);
        PopTorrentInfoAdapter adapter = new PopTorrentInfoAdapter(dataList, this);
        infoRv.setAdapter(adapter);
        infoRv.setLayoutManager(new LinearLayoutManager(this));

        Button downLoadBtn = viewInfo.findViewById(R.id.pop_torrent_download_btn);

        TextView chooseTv = viewInfo.findViewById(R.id.pop_torrent_select_tv);
        chooseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkAll receives the label text as it was before this click changes it.
                adapter.checkAll(chooseTv.getText().toString());
                chooseTv.setText(chooseTv.getText().toString().equals("") ? "" : "");
            }
        });

        downLoadBtn.setOnClickListener(v -> onPopupDownloadClick(adapter, dataList, v));
        return viewInfo;
    }

    /**
     * The first PayManager check passes the trial message and code "1". Only when it reports
     * through does checkTaskLimit run.
     */
    private void onPopupDownloadClick(PopTorrentInfoAdapter adapter, List<TorrentData> dataList, View v) {
        try{
            PayManager.getInstance().checkVipThrough(this,
                    result -> checkTaskLimit(adapter, dataList, result), "您的试用次数已到，快来开通专业版吧", "1");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkTaskLimit(PopTorrentInfoAdapter adapter, List<TorrentData> dataList, Result result){
        // Counts tasks in state 1. With two or more, for example two running tasks, a second check
        // with code "3" must pass before downloading. With fewer, it downloads at once.
        List<AddTaskInfo> infos = DownloadInfoDao.getInstance().getTasksByState(1);
        if (infos != null && infos.size() >= 2) {
            PayManager.getInstance().checkVipThrough(this, result1 -> continueDownload(adapter, dataList, result1), "非专业版一次最多下载两个任务，快来开通专业版吧", "3");
            return;
        }
        startDownloadTasks(adapter, dataList.size());
    }

    private void continueDownload(PopTorrentInfoAdapter adapter, List<TorrentData> dataList, Result result){
        startDownloadTasks(adapter, dataList.size());
    }

    /**
     * Builds the task from the adapter's unchecked rows. If every row is unchecked, nothing was
     * selected and the method stops.
     */
    private void startDownloadTasks(PopTorrentInfoAdapter adapter, int totalCount){
        StatService.onEvent(this, "download_all", "", 1);
        StatService.onEvent(this, "open_old_add_task", "", 1);

        int[] uncheckPositions = adapter.getUncheckedPositions();
        if (uncheckPositions.length == totalCount) {
            ToastUtils.showShortToast(this, "您还没有选择需要下载的资源");
            return;
        }
        String link = mEditText.getText().toString().trim();
        // The deselected indexes become a comma-terminated string: unchecked positions 0 and 3
        // give "0,3,". This string is stored with the task and is also part of the save folder
        // name.
        String deselectIndexs = "";
        for (int i : uncheckPositions) {
            deselectIndexs = deselectIndexs + i + ",";
        }
        long taskId = 0;
        String saveTorrentPath = null;
        String saveFilePath = null;
        if ( fromTorrentFile ) {
            StatService.onEvent(this, "torrent_download", "", 1);
            try {
                // Names the copy in the torrent folder after the last segment of torrentFilePath,
                // with ".torrent" appended when missing. That name is the key for the
                // active-download check.
                saveTorrentPath = "/sdcard/BTDownloadCloud/download/torrent/" + TorrentManager.getInstance().getLastSegment(torrentFilePath);
                // the file was copied into the torrent folder under a name ending in ".torrent"
                saveTorrentPath = saveTorrentPath.endsWith(".torrent") ? saveTorrentPath : saveTorrentPath + ".torrent";
                if(DownloadInfoDao.getInstance().hasActiveTorrent(saveTorrentPath)){
                    ToastUtils.showShortToast(this, "该种子正在下载中~");
                    return;
                }
                saveFilePath = FileCommon.getSavePath() + TorrentManager.getInstance().getLastSegment(torrentFilePath);

                // The deselect string is part of the folder, so different selections from one
                // torrent go to different folders. For example, segment "x" with "0,3," gives the
                // save path + "x0,3,/".
                saveFilePath = saveFilePath + deselectIndexs+ "/";
                TorrentManager.getInstance().ensureDir(saveFilePath);
                // The task is added from torrentFilePath itself, not from the copy. A failure here
                // shows a toast and leaves the popup open.
                taskId = XLTaskHelper.getInstance().addTorrentTask(torrentFilePath, saveFilePath, uncheckPositions);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showShortToast(this, "添加任务失败");
                return;
            }
        } else {
            StatService.onEvent(this, "magnet_download", "", 1);
            // The link branch keys the duplicate check on the name that resolveFileName derives
            // from the link.
            saveTorrentPath = "/sdcard/BTDownloadCloud/download/torrent/" + TorrentManager.getInstance().resolveFileName(link);
            if(DownloadInfoDao.getInstance().hasActiveTorrent(saveTorrentPath)){
                ToastUtils.showShortToast(this, "该种子正在下载中~");
                return;
            }
            saveFilePath = TorrentManager.getInstance().createSaveDir(link, deselectIndexs);
            taskId = TorrentManager.getInstance().addTorrentTask(link, uncheckPositions, deselectIndexs);
        }
        // The popup is closed only after a task was added, so every early return above keeps it
        // open for another try.
        dismissPopup();
        AddTaskInfo info = new AddTaskInfo();
        info.setDeselectIndexs(deselectIndexs);
        info.setTaskId(taskId);
        info.setFileSavePath(saveFilePath);
        info.setTorrentPath(saveTorrentPath);

        runWithLoading(() -> notifyDownloadInfo(info));
    }

    /**
     * Posts the "showDownloadInfo%%%" event carrying the task details, then closes this activity.
     */
    private void notifyDownloadInfo(AddTaskInfo info) {
        XLTaskHelper.getInstance().getTaskInfo(info.getTaskId());
        EventBus.getDefault().post(new MessageEvent("showDownloadInfo%%%", info));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            hasPickedFile = true;
            // The picker returns its selection under "paths". Single mode means the first entry is
            // the chosen file.
            List<String> list = data.getStringArrayListExtra("paths");
            torrentFilePath = list.get(0);
            handleTorrentPath(torrentFilePath);
        }
    }

    /**
     * Picked files must end with .torrent, while intent paths take any extension. For example,
     * "/a/x.torrent" gives name "x", and an intent path "/a/x" gives "x" as is.
     */
    public void handleTorrentPath(String path) {
        torrentFilePath = path;

        if(hasPickedFile){
            if (path.endsWith(".torrent")) {
                String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                copyAndParseTorrent(path, name);
            } else {
                ToastUtils.showShortToast(this, "文件格式不对，无法解析");
            }
        } else {
            String name;
            if(path.endsWith(".torrent")){
                name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            } else {
                name = path.substring(path.lastIndexOf("/") + 1, path.length());
            }
            copyAndParseTorrent(path, name);
        }

    }

    public void copyAndParseTorrent(String path, String name) {
        try {
            // A failed copy is only printed. Parsing still runs on the original path.
            TorrentScanner.copyFile(path, "/sdcard/BTDownloadCloud/download/torrent/" + name + ".torrent");
        } catch (IOException e) {
            e.printStackTrace();
        }
        runWithLoading(() -> parseTorrentFile(path));
    }

    /**
     * The flag is set after the message is queued. The handler runs later, and the flag is read
     * only when the download button is pressed.
     */
    private void parseTorrentFile(String path) {
        TorrentInfo ti = XLTaskHelper.getInstance().getTorrentInfo(path);
        if (ti == null) return;

        Message msg = new Message();
        msg.what = 1;
        msg.obj = ti;
        handler.sendMessage(msg);

        fromTorrentFile = true;
    }

    /**
     * Callers must ensure popupWindow is non-null. Besides closing it, this restores the dimming
     * set in showTorrentPopup.
     */
    public void dismissPopup() {
        popupWindow.dismiss();
        WindowUtil.setWindowAlpha(this, 1f);
    }
}
