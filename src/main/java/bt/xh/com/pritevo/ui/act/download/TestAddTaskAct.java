/*
 * Lets the user start a download from a typed link, a pasted link, a picked torrent file, an
 * incoming torrent file or a link copied to the clipboard. handleIntent sorts each incoming intent
 * into one of two kinds. A link goes to the TorrentDownloadHelper through submitLink. A file path
 * goes to importTorrentFile, which copies the file and parses it into a TorrentInfo. The parsed
 * info travels as a what=1 message to handler, which builds a bottom PopupWindow from the helper's
 * view and gives that window back to the helper. The fields uriPath, thunderUrl, torrentPath and
 * fromInput are read when that popup view is built.
 */
package bt.xh.com.pritevo.ui.act.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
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
import bt.xh.com.pritevo.download.TorrentDownloadHelper;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.WindowUtil;
import bt.xh.com.pritevo.common.util.ScreenUtil;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.TorrentScanner;
import bt.xh.com.pritevo.common.util.UriUtil;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.sideslip.SearchAct;
import bt.xh.com.pritevo.ui.act.welcome.WelcomeAct;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加下载任务页面
 */
public class TestAddTaskAct extends BaseActivity {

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
     * Filled from each incoming intent by handleIntent; torrentPath holds the last imported file
     * and clipText the last clipboard text read in onResume.
     */
    String filePath, fileName, magnetUrl, thunderUrl, uriPath, importFilePath;
    String torrentPath, clipText = "";

    /**
     * Passed to createPopupView; each link submission sets it to false, and loadTorrentInfo sets
     * it back to true after posting parsed info.
     */
    boolean fromInput = true;

    private PopupWindow popupWindow;

    /**
     * Counts every key event the text box receives, whatever the key; onEditorKey acts on its
     * parity.
     */
    int keyCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_add_task;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTitleTv.setText("添加任务");
        // Without a MainAct context, this same intent is marked intent_type "add" and sent to
        // WelcomeAct, and this screen finishes before taskHelper is created.
        if (MainAct.context == null) {
            Intent intent = getIntent();
            intent.putExtra("intent_type", "add");
            intent.setClass(this, WelcomeAct.class);
            startActivity(intent);
            finish();
            return;
        }
        //出始化下载工具
        taskHelper = new TorrentDownloadHelper(this);
        // handleIntent can call the helper, so it runs only after taskHelper exists.
        handleIntent(getIntent());
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        mBackIv.setOnClickListener(this::onBackClick);
        mMagnetBtn.setOnClickListener(this::onMagnetClick);
        mSelectBtn.setOnClickListener(this::onSelectClick);
        mEditText.setOnKeyListener(this::onEditorKey);
        mSearchLin.setOnClickListener(this::onSearchClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * 点击添加磁力链接
     */
    private void onMagnetClick(View view) {
        // fromInput is cleared before submitting, so any popup built for this link gets false.
        fromInput = false;
        String magnetString = mEditText.getText().toString().trim();
        taskHelper.submitLink(magnetString, handler, mEditText);
    }

    /**
     * 点击选择种子文件
     */
    private void onSelectClick(View view) {
        try {
            // An open popup is closed before the picker opens.
            if (popupWindow != null && popupWindow.isShowing()) {
                hidePopup();
            }
            ToastUtils.showShortToast(getApplication(), "请选择种子文件(.torrent)");
            // Request code 1 is what onActivityResult matches; single selection with a .torrent
            // filter means the result list holds one path.
            new LFilePicker()
                    .withActivity(TestAddTaskAct.this)
                    .withRequestCode(1)
                    .withBackgroundColor("#4AA6E7")
                    .withMutilyMode(false)
                    .withFileFilter(new String[]{".torrent"})
                    .withStartPath("/storage/emulated/0")
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 输入框键盘监听器
     */
    private boolean onEditorKey(View v, int keyCode, KeyEvent event) {
        // Enter submits only when keyCount is even, e.g. an Enter down at count 0 submits and its
        // up at count 1 does not.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyCount % 2 == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // 文本链接
            fromInput = false;
            String magnetString = mEditText.getText().toString().trim();
            taskHelper.submitLink(magnetString, handler, mEditText);
        }
        keyCount++;
        return false;
    }

    /**
     * 点击进入搜索页
     */
    private void onSearchClick(View view) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "addAct");
        // Records a statistics event with type addAct before opening search; this screen then
        // finishes.
        StatService.onEvent(this, "open_search_new", "无", 1, map);
        launchActivity(SearchAct.class);
        finish();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released once and nulled, so a later check finds no helper.
        if (taskHelper != null) {
            taskHelper.release();
            taskHelper = null;
        }
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup and is consumed; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                hidePopup();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance sends the new intent down the same path as the first one.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns early if the views were never bound.
        if (mEditText == null) {
            return;
        }
        // Runs on every resume: the saved clipboard text is parsed, and only a non-empty link
        // brings up a confirm dialog whose confirm calls onPasteUrl.
        clipText = PrefsUtil.getClipboardText(this);
        //处理剪切板
        String downloadLink = taskHelper.parseDownloadLink(clipText);
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(downloadLink)) {
            DialogFactory.createConfirmDialog(this,
                    "您复制了一个下载链接，是否进行下载？",
                    () -> onPasteUrl(downloadLink)).show();

        }
    }

    private void onPasteUrl(String url) {
        mEditText.setText(url);
        fromInput = false;
        // Unlike the other link paths, this one calls startDownload directly rather than
        // submitLink.
        taskHelper.startDownload(url, handler);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A pause or a touch on the activity closes the popup and drops the reference, so the next
        // import builds a new window.
        if (popupWindow != null && popupWindow.isShowing()) {
            hidePopup();
            popupWindow = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            hidePopup();
            popupWindow = null;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 处理传入的 intent
     */
    private void handleIntent(final Intent intent) {
        if (intent != null) {
            // Both are cleared first so a value from an earlier intent cannot pick a branch below;
            // the other four come straight from extras and are null when absent.
            uriPath = null;
            thunderUrl = null;
            filePath = intent.getStringExtra("filePath");       // 本地文件
            fileName = intent.getStringExtra("fileName");
            importFilePath = intent.getStringExtra("importFilePath");
            magnetUrl = intent.getStringExtra("magnet_url");   // 下载链接
            String dataIntentUri = null;
            if (intent.getData() != null) {
                dataIntentUri = intent.getData().toString();
            }
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(dataIntentUri)) {
                // A data URI starting with magnet or thunder is kept as a link; any other is kept
                // by its path for file import.
                if (dataIntentUri.startsWith("magnet") || dataIntentUri.startsWith("thunder")) {
                    thunderUrl = dataIntentUri;
                } else {
                    uriPath = intent.getData().getPath();
                }
            }
        }
        // Precedence is filePath with fileName, then importFilePath, then magnet_url, then a data
        // path, then a data link; only the first match is handled.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(filePath)
                && org.apache.commons.lang3.StringUtils.isNotEmpty(fileName)) {
            importTorrentFile(filePath + "/" + fileName);
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(importFilePath)) {
            importTorrentFile(importFilePath);
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(magnetUrl)) {
            fromInput = false;
            taskHelper.submitLink(magnetUrl, handler, mEditText);
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(uriPath)) {
            // The path is rechecked: a .torrent path is used as is, a non-file URI is resolved
            // through UriUtil, and a leading /root is cut, so /root/storage/emulated/0/a.torrent
            // becomes /storage/emulated/0/a.torrent. A null resolved path imports nothing.
            Uri intentData = intent.getData();
            if (intentData != null) {
                if (intentData.getPath().endsWith(".torrent")) {
                    uriPath = intentData.getPath();
                } else if (!intentData.toString().startsWith("file")) {
                    uriPath = UriUtil.getPathFromUri(this, intent.getData());
                }
                if (uriPath != null) {
                    if (uriPath.startsWith("/root")) {
                        uriPath = uriPath.substring("/root".length());
                    }
                    importTorrentFile(uriPath);
                }
            }
        } else if (org.apache.commons.lang3.StringUtils.isNotEmpty(thunderUrl)) {
            fromInput = false;
            taskHelper.submitLink(thunderUrl, handler, mEditText);
        }
    }

    /**
     * 显示popup window
     */
    public void showTorrentPopup(TorrentInfo torrentInfo) {
        // The helper builds the view from the current source state; a null view means nothing is
        // shown and the window is not dimmed.
        View view = taskHelper.createPopupView(
                torrentInfo, uriPath,
                thunderUrl, mEditText,
                fromInput, torrentPath);
        if (view == null) {
            return;
        }
        // The window is dimmed to half alpha while the popup is open; hidePopup restores it to 1.
        WindowUtil.setWindowAlpha(TestAddTaskAct.this, 0.5f);
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The helper is given the same window instance this activity keeps.
        taskHelper.setPopupWindow(popupWindow);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOnDismissListener(TestAddTaskAct.this::onPopupDismiss);
        // Anchored at the bottom and lifted by the navigation bar height.
        popupWindow.showAtLocation((View) findViewById(R.id.ac_add_select_btn), Gravity.BOTTOM, 0, ScreenUtil.getNavigationBarHeight(this));
    }

    private void onPopupDismiss() {
        popupWindow.dismiss();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Matches the picker's request code 1; only the first returned path is imported.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                List<String> list = data.getStringArrayListExtra("paths");
                importTorrentFile(list.get(0));
            }

        }
    }

    /**
     * 导入种子文件
     */
    public void importTorrentFile(final String filePath) {
        // Paths inside the app's own data directory, and paths that cannot be resolved, are
        // ignored.
        if (isInAppDataDir(filePath)) {
            return;
        }
        this.torrentPath = filePath;
        String destinationPath;
        String newFileName;
        // The copy keeps the name without its last extension for .torrent files and the whole name
        // otherwise, then adds .torrent: /x/movie.torrent gives movie.torrent, /x/data gives
        // data.torrent.
        if (filePath.endsWith(".torrent")) {
            newFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            destinationPath = "/sdcard/BTDownloadCloud/download/torrent/" + newFileName + ".torrent";
        } else {
            newFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            destinationPath = "/sdcard/BTDownloadCloud/download/torrent/" + newFileName + ".torrent";
        }
        // A failed copy is only logged; parsing below still reads the original path, not the copy.
        try {
            TorrentScanner.copyFile(filePath, destinationPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        runWithLoading(() -> loadTorrentInfo(filePath));
    }

    private boolean isInAppDataDir(String path) {
        try {
            // Both sides are canonicalised so symbolic links and .. segments are resolved before
            // comparing; the separator suffix keeps a sibling such as the data directory name plus
            // "x" from matching.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // An unresolvable path counts as inside, so importTorrentFile skips it.
            return true;
        }
    }

    /**
     * 加载种子信息
     */
    private void loadTorrentInfo(String torrentPath) {
        // A null result from the parser ends the import with no popup.
        TorrentInfo torrentInfo = XLTaskHelper.getInstance().getTorrentInfo(torrentPath);
        if (torrentInfo == null) {
            return;
        }
        // The info reaches handler as what=1, which shows the popup on the handler's thread.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = torrentInfo;
        handler.sendMessage(msg);
        fromInput = true;
    }

    /**
     * Needs a non-null popupWindow; each call in this class checks that it is showing first.
     */
    public void hidePopup() {
        popupWindow.dismiss();
        WindowUtil.setWindowAlpha(TestAddTaskAct.this, 1f);
    }

    /**
     * Built with no looper argument, so it binds to the thread creating the activity, the main
     * thread, and what=1 messages run showTorrentPopup there; other what values are passed on
     * untouched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    TorrentInfo torrentInfo = (TorrentInfo) msg.obj;
                    showTorrentPopup(torrentInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Created in initData and nulled in onDestroy; stays null when initData redirects to
     * WelcomeAct.
     */
    private TorrentDownloadHelper taskHelper;
}
