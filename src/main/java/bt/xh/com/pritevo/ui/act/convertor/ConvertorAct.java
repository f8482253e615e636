/*
 * Converts between magnet links and torrent files in both directions. A typed magnet link goes to
 * XLTaskHelper inside a task handed to HttpManager. That task waits a fixed time, then checks
 * whether the expected torrent file now exists in the convertor folder and reports the result
 * through runOnUiThread. A torrent file picked with LFilePicker comes back through
 * onActivityResult and is read by TorrentUtils into a magnet link. That link is then offered in a
 * dialog for copying or sharing.
 */
package bt.xh.com.pritevo.ui.act.convertor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ShareUtils;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.TorrentUtils;
import bt.xh.com.pritevo.ui.dialog.CommonDialog;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.xunlei.downloadlib.XLTaskHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConvertorAct extends BaseActivity {


    @BindView(R.id.ac_convertor_editText)
    EditText mMagnetEd;

    @BindView(R.id.ac_convertor_magnet_btn)
    Button mMagnetBtn;

    @BindView(R.id.ac_convertor_select_tv)
    ImageView mTorrentIv;

    @BindView(R.id.ac_convertor_torrent_path)
    TextView mPathHintTv;

    @Override
    protected int getLayoutId() {
        return R.layout.act_convertor;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        setGeneralTitle("资源转换");
    }

    @Override
    public void initListeners() {
        initBackButton();
        mMagnetBtn.setOnClickListener(this::onMagnetButtonClick);
        mTorrentIv.setOnClickListener(this::onTorrentSelectClick);
    }

    private void onMagnetButtonClick(View v) {
        // Trimming makes input of only spaces count as empty, so it shows the toast instead of
        // starting a conversion.
        String maLink = mMagnetEd.getText().toString().trim();
        if (StringUtils.isEmpty(maLink)) {
            ToastUtils.showShortToast(this, "地址不能为空");
        } else {
            convertMagnet(maLink);
        }
    }

    private void onTorrentSelectClick(View v) {
        ToastUtils.showShortToast(getApplication(), "请选择种子文件(.torrent)");
        // Request code 1 must match the check in onActivityResult. Single selection mode means the
        // returned list is read only at index 0.
        new LFilePicker()
                .withActivity(this)
                .withRequestCode(1)
                .withMutilyMode(false)
                .withFileFilter(new String[]{".torrent"})
                .withBackgroundColor("#4AA6E7")
                .withStartPath("/storage/emulated/0")
                .start();
    }

    @Override
    public void loadData() {

    }

    public void convertMagnet(String magnetLink) {

        // The analytics event is sent before any work, so it counts every attempt whether the
        // conversion later succeeds or fails.
        StatService.onEvent(this, "magnet_to_torrent", "无",1);

        LoadingDialog mLoadingDialog = DialogFactory.createMessageDialog(this,
                "");
        mLoadingDialog.show();

        // This catch only sees failures while handing over the task. Exceptions inside the
        // runnable are caught there and never reach it.
        try {
            HttpManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failed add is only printed. The code still waits and checks for the
                        // file afterwards, so that case ends in the failure dialog.
                        XLTaskHelper.getInstance().addMagnetTask(magnetLink, "/sdcard/BTDownloadCloud/convertor/", null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The existence check below runs after this fixed 2.5 second pause, not on
                        // any completion signal from the magnet task.
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mLoadingDialog.dismiss();

                    // The expected file path is the same folder passed to addMagnetTask plus
                    // getFileName for the same link, so the two folder strings must stay
                    // identical.
                    final String path = "/sdcard/BTDownloadCloud/convertor/" + XLTaskHelper.getInstance().getFileName(magnetLink);
                    File torrentFile = new File(path);
                    if (torrentFile.exists()) {
                        // The dialog and the TextView are updated inside runOnUiThread because
                        // this code runs in the task given to HttpManager.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogFactory.createConfirmDialog(ConvertorAct.this, "转换成功，文件保存在：\n" + path
                                        , () -> { }).show();
                                mPathHintTv.setText("转换成功，文件保存在：\n" + path);
                            }

                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogFactory.createConfirmDialog(ConvertorAct.this, "转换失败，您可以再重试一次"
                                        , () -> { }).show();
                            }

                        });
                    }

                }
            });

        } catch (Exception e) {
            // Submission failed before the task could run, so the loading dialog is closed here
            // instead of by the task.
            mLoadingDialog.dismiss();
            DialogFactory.createConfirmDialog(this, "转换失败"
                    , () -> { }).show();
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled picks and other request codes are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("paths");
            showConvertResult(paths.get(0));
        }

    }

    public void showConvertResult(String path) {
        LoadingDialog mLoadingDialog = DialogFactory.createMessageDialog(this,
                "");
        mLoadingDialog.show();
        String magnetLink = TorrentUtils.getMagnetLink(path);
        // The link from TorrentUtils has its "wind?:" prefix replaced by the standard magnet BTIH
        // prefix before it is shown.
        magnetLink = magnetLink.replace("wind?:" , "magnet:?xt=urn:btih:");
        // The final character is dropped; for example, a link of length 50 becomes its first 49
        // characters.
        final String url = magnetLink.substring(0, magnetLink.length() - 1);
        mLoadingDialog.dismiss();
        // The yes action copies and the no action shares, and the two buttons are relabelled to
        // match below.
        CommonDialog commonDialog = DialogFactory.createConfirmDialogWithCancel(this
                , url
                , () -> copyToClipboard(url),
                () -> shareLink(url)
        );
        commonDialog.setYesText("复制");
        commonDialog.setNoText("分享");
        commonDialog.show();

    }

    private void copyToClipboard(String url){

        Map<String, String> value = new HashMap<>();
        value.put("type", "copy");
        // Sends the same event name as shareLink, told apart only by the type value copy.
        StatService.onEvent(this, "torrent_to_magnet", "无",1, value);
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The link goes onto the clipboard as plain text with the label copy.
        ClipData clipData = ClipData.newPlainText("copy", url);
        manager.setPrimaryClip(clipData);
    }

    private void shareLink(String url){

        Map<String, String> value = new HashMap<>();
        value.put("type", "share");
        StatService.onEvent(this, "torrent_to_magnet", "无",1, value);
        // The share text includes the download URL from the latest version record in PrefsUtil, so
        // that record has to be present for sharing to work.
        String link = PrefsUtil.getLatestVersion().getUpdate_version_url();
        String shareText = "分享一个很棒的资源给你,url为\n" + url + "\n复制url打开疾风bt即可添加下载啦！\n疾风下载地址："+ link+ "（使用浏览器打开下载）";
        ShareUtils.shareText(this, shareText);

    }

}
