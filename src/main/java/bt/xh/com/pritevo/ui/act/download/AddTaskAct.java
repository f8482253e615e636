/*
 * Screen for adding a download from a typed link, the clipboard, a picked torrent file or the
 * launching intent, all routed through TorrentDownloadHelper. Links go to submitLink or
 * startDownload. Torrent files are parsed by XLTaskHelper inside runWithLoading, which posts the
 * TorrentInfo to the handler with what 1, and the handler then shows a PopupWindow built from the
 * helper's view. The autoDownload flag is shared state: link paths set it false before submitting,
 * the torrent path sets it true after posting, and it is passed on when the popup view is built.
 * If MainAct.context is null, the intent is forwarded to WelcomeAct and this activity finishes
 * without creating the helper.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ScreenUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.TorrentScanner;
import bt.xh.com.pritevo.common.util.UriUtil;
import bt.xh.com.pritevo.common.util.WindowUtil;
import bt.xh.com.pritevo.download.TorrentDownloadHelper;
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

import org.apache.commons.lang3.StringUtils;

public class AddTaskAct extends BaseActivity {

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
     * Link paths clear this flag before submitting, and handleTorrentFile sets it back to true
     * after posting its message; showTorrentInfo reads it.
     */
    boolean autoDownload = true;
    /**
     * The last torrent path accepted by handleTorrentFile, which is handed to createPopupView
     * along with the other state.
     */
    String selectedTorrentPath;

    private TorrentDownloadHelper taskHelper;

    private PopupWindow popupWindow;

    /**
     * Values read from the current intent. parseIntent resets localPath and linkUrl and rereads
     * the four extras only when the intent is non-null.
     */
    String filePath, fileName, importFilePath, localPath, magnetUrl, linkUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_add_task;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mTitleTv.setText("添加任务");
        // 主界面未初始化时，先经欢迎页启动
        if (MainAct.context == null) {
            // The original intent, with its data and extras, is reused, so WelcomeAct receives the
            // same content plus intent_type set to add.
            Intent theIntent = getIntent();
            theIntent.putExtra("intent_type", "add");
            theIntent.setClass(this, WelcomeAct.class);
            startActivity(theIntent);
            finish();
        } else {
            // The helper is created only on this branch, before parseIntent, which may call it
            // straight away.
            taskHelper = new TorrentDownloadHelper(this);
            parseIntent(getIntent());
        }
    }

    @Override
    public void initViews() {


    }

    @Override
    public void initListeners() {
        mBackIv.setOnClickListener(this::onBackClick);
        mMagnetBtn.setOnClickListener(this::onMagnetClick);
        mSelectBtn.setOnClickListener(this::onSelectTorrentClick);
        mEditText.setOnKeyListener(this::onEditorKey);
        mSearchLin.setOnClickListener(this::onSearchClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onMagnetClick(View v) {
        // The flag is cleared before submitLink so that any popup built from the result sees it as
        // false.
        autoDownload = false;
        String magnetLink = mEditText.getText().toString().trim();
        taskHelper.submitLink(magnetLink, handler, mEditText);
    }

    private void onSelectTorrentClick(View v) {
        try {
            // An open torrent-info popup is closed before the file picker opens.
            if (null != popupWindow && popupWindow.isShowing()) {
                hidePopupWindow();
            }
            ToastUtils.showShortToast(getApplication(), "请选择种子文件(.torrent)");
            new LFilePicker()
                    .withActivity(this)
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
     * Counts every key event that reaches the edit text, not only Enter.
     */
    int keyPressCount = 0;
    private boolean onEditorKey(View v, int keyCode, KeyEvent event)  {
        if(keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter usually delivers a down event and an up event; acting only on even counts
            // submits once per press, for example counts 0 and 1 act only at 0. Other keys also
            // advance the counter, so the parity depends on every key event seen before.
            if(keyPressCount % 2 == 0){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                autoDownload = false;
                String magnetLink = mEditText.getText().toString().trim();
                taskHelper.submitLink(magnetLink, handler, mEditText);

            }
        }
        keyPressCount++;
        // Returning false leaves the event to the EditText's own handling.
        return false;
    }

    private void onSearchClick(View v) {
        Map<String, String> value = new HashMap<>();
        value.put("type", "addAct");
        StatService.onEvent(this, "open_search_new", "无",1, value);
        launchActivity(SearchAct.class);
        // The search screen takes this one's place, since the activity finishes right after
        // launching it.
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only what 1, sent by handleTorrentFile, is handled here; any other message goes
            // straight to the base handler.
            switch (msg.what) {
                case 1:
                    try {
                        // Any exception from the cast or from building the popup is printed, and
                        // the handler keeps running.
                        TorrentInfo torrentInfo = (TorrentInfo) msg.obj;

                        showTorrentInfo(torrentInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void loadData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the WelcomeAct branch, where no helper was created. Setting the
        // field to null stops a second release.
        if (taskHelper != null) {
            taskHelper.release();
            taskHelper = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && null != popupWindow && popupWindow.isShowing()) {
            hidePopupWindow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity that is already running gets later intents here instead of in initData, and
        // parseIntent resets its state for each one.
        parseIntent(intent);
    }

    String clipboardText = "";

    @Override
    protected void onResume() {
        super.onResume();

        // Returns early while views are not yet bound.
        if (mEditText == null) {
            return;
        }
        // On every resume, the clipboard text from PrefsUtil is checked by the helper, and a
        // non-empty link leads to a confirm dialog before any download starts.
        clipboardText = PrefsUtil.getClipboardText(this);
        String url = taskHelper.parseDownloadLink(clipboardText);
        if (StringUtils.isNotEmpty(url)) {
            DialogFactory.createConfirmDialog(AddTaskAct.this,"您复制了一个下载链接，是否进行下载？",
                    ()-> onPasteUrl(url)).show();
        }
    }

    private void onPasteUrl(String url) {
        mEditText.setText(url);
        autoDownload = false;
        // Unlike typed links, a pasted link goes straight to startDownload instead of submitLink.
        taskHelper.startDownload(url, handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The window is hidden and then the field is nulled, so a later showTorrentInfo builds a
        // new one.
        if (null != popupWindow && popupWindow.isShowing()) {
            hidePopupWindow();
            popupWindow = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes an open popup.
        if (null != popupWindow && popupWindow.isShowing()) {
            hidePopupWindow();
            popupWindow = null;
        }
        return super.onTouchEvent(event);
    }


    /**
     * Sources are tried in this order: filePath plus fileName, importFilePath, magnet_url, a local
     * path from the data URI, and a link from the data URI. The extras, localPath and linkUrl are
     * read fresh for each intent.
     */
    private void parseIntent(Intent intent) {
        // With a null intent, the fields keep their earlier values and the dispatch below runs on
        // them.
        if (intent != null) {
            localPath = null;
            linkUrl = null;
            filePath = intent.getStringExtra("filePath");
            fileName = intent.getStringExtra("fileName");
            importFilePath = intent.getStringExtra("importFilePath");
            magnetUrl = intent.getStringExtra("magnet_url");
            String uri = null;
            if (intent.getData() != null) {
                uri = intent.getData().toString();
            }
            if (StringUtils.isNotEmpty(uri)) {
                // Data URIs starting with magnet or thunder are treated as links; any other URI is
                // treated as a local file path.
                if (uri.startsWith("magnet") || uri.startsWith("thunder")) {
                    linkUrl = uri;
                } else {
                    localPath = intent.getData().getPath();
                }
            }
        }

        // Only the first non-empty source is used; for example, an intent carrying both
        // importFilePath and magnet_url imports the file and ignores the link.
        if (StringUtils.isNotEmpty(filePath) && StringUtils.isNotEmpty(fileName)) {
            handleTorrentFile(filePath + "/" + fileName);
        } else if (StringUtils.isNotEmpty(importFilePath)) {
            handleTorrentFile(importFilePath);
        } else if (StringUtils.isNotEmpty(magnetUrl)) {
            autoDownload = false;
            taskHelper.submitLink(magnetUrl, handler, mEditText);
        } else if (StringUtils.isNotEmpty(localPath)) {

            Uri uriTemp = intent.getData();
            if (uriTemp != null) {
                // A path ending in .torrent is used as-is. Other non-file URIs are resolved
                // through UriUtil, and file URIs keep the getPath value read earlier.
                if (uriTemp.getPath().endsWith(".torrent")) {
                    localPath = uriTemp.getPath();
                } else {
                    if (!uriTemp.toString().startsWith("file")) {
                        localPath = UriUtil.getFilePathFromUri(this, intent.getData());
                    }
                }
                if (localPath != null) {
                    // A leading /root is removed; for example, /root/sdcard/a.torrent becomes
                    // /sdcard/a.torrent.
                    if (localPath.startsWith("/root")) {
                        localPath = localPath.substring("/root".length());
                    }
                    handleTorrentFile(localPath);
                }
            }
        } else if (StringUtils.isNotEmpty(linkUrl)) {
            autoDownload = false;
            taskHelper.submitLink(linkUrl, handler, mEditText);
        }
    }

    public void showTorrentInfo(TorrentInfo torrentInfo) {
        View mPopView = taskHelper.createPopupView(torrentInfo, localPath, linkUrl, mEditText, autoDownload,
                selectedTorrentPath);

        // A null view leaves the screen unchanged, with no dimming and no window.
        if(mPopView == null){
            return;
        }

        // Dims the activity to half alpha. Only hidePopupWindow sets it back to 1; dismissPopup
        // does not.
        WindowUtil.setWindowAlpha(AddTaskAct.this, 0.5f);

        // 创建PopupWindow对象
        popupWindow = new PopupWindow(mPopView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // The helper gets the window before it is shown.
        taskHelper.setPopupWindow(popupWindow);
        // 需要设置一下此参数，点击外边可消失
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);

        // 设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        popupWindow.setOnDismissListener(this::dismissPopup);

        // Anchored at the bottom and raised by the navigation bar height so the popup sits above
        // that bar.
        popupWindow.showAtLocation((View) findViewById(R.id.ac_add_select_btn),
                Gravity.BOTTOM, 0, ScreenUtil.getNavigationBarHeight(this));
    }

    private void dismissPopup() {
        popupWindow.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same request code and single selection as the picker in onSelectTorrentClick, so only
        // index 0 is read.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("paths");
            handleTorrentFile(paths.get(0));
        }

    }

    public void handleTorrentFile(String torrentPath) {

        // Paths that resolve inside the app's own data directory are ignored without any message.
        if (isInAppDataDir(torrentPath)) {
            return;
        }

        selectedTorrentPath = torrentPath;

        //截取文件名
        String torrentName;
        if (torrentPath.endsWith(".torrent")) {
            // Takes the base name without the extension; for example, /sdcard/x/movie.torrent
            // gives movie. Without that extension, the whole last path segment is kept.
            torrentName = torrentPath.substring(torrentPath.lastIndexOf("/") + 1, torrentPath.lastIndexOf("."));

        } else {
            torrentName = torrentPath.substring(torrentPath.lastIndexOf("/") + 1, torrentPath.length());

             }

        String torrentLocalPath = "/sdcard/BTDownloadCloud/download/torrent/" + torrentName+ ".torrent";

        try {
            // A failed copy is only printed, and parsing still goes ahead on the original path.
            TorrentScanner.copyFile(torrentPath, torrentLocalPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        runWithLoading(() -> {
            // Parses the original path, not the copy made above.
            TorrentInfo torrentInfo = XLTaskHelper.getInstance().getTorrentInfo(torrentPath);

            // An unreadable torrent returns without posting a message, so no popup appears and
            // autoDownload keeps its value.
            if(torrentInfo == null){
                return;
            }

            Message message = new Message();

            message.what = 1;

            message.obj = torrentInfo;

            handler.sendMessage(message);

            autoDownload = true;

        });
    }

    public void hidePopupWindow() {
        // This dereferences popupWindow directly, so every caller checks that it is non-null and
        // showing before calling.
        popupWindow.dismiss();
        WindowUtil.setWindowAlpha(AddTaskAct.this, 1f);
    }

    private boolean isInAppDataDir(String path) {
        try {
            // Canonical paths resolve symlinks and .. segments, so a path that climbs out and back
            // into the data directory is still matched.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling directory whose name merely begins with the
            // data directory's name from matching.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, it is treated as inside the data directory and
            // rejected.
            return true;
        }
    }
}
