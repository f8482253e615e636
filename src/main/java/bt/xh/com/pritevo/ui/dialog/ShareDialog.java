/*
 * Offers two image buttons that each send the share text as a plain-text ACTION_SEND intent
 * limited to one messaging app's package. onCreate fills in a default text carrying the latest
 * version's update URL when none was set, then wires the buttons. Each button records a statistics
 * event, starts the activity and shows a toast if that throws. It then writes a debug log entry
 * and dismisses the dialog whatever the outcome.
 */
package bt.xh.com.pritevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DebugLog;
import bt.xh.com.pritevo.common.util.PrefsUtil;

import com.baidu.mobstat.StatService;

public class ShareDialog extends Dialog {

    private ImageView qqButton, wxButton;


    /**
     * Must be set before the dialog is shown, because onCreate replaces a null or empty value with
     * the default.
     */
    private String shareText;
    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    /**
     * Changed only when the default text is used; otherwise it stays empty.
     */
    private String shareSource = "";
    private Context context;

    public ShareDialog(@NonNull Context context) {
        super(context, R.style.loadingDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        qqButton = findViewById(R.id.share_qq_ib);
        wxButton = findViewById(R.id.share_wx_ib);
        buildShareText();
        bindListeners();
    }

    private void buildShareText(){
        if(org.apache.commons.lang3.StringUtils.isEmpty(shareText)){
           shareText = "发现一个非常好用的种子资源搜索器！点击链接就能下载啦:\n" + PrefsUtil.getLatestVersion().getUpdate_version_url();
           shareSource = "share wz";
        }
    }


    public void bindListeners() {
        qqButton.setOnClickListener(this::shareToQq);
        wxButton.setOnClickListener(this::shareToWechat);
    }

    private void shareToQq(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // setPackage limits the intent to one app, so startActivity throws
        // ActivityNotFoundException when that app is missing, and the catch turns this into a
        // toast.
        share.setPackage("com.tencent.mobileqq");
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        try {
            // The event is recorded before startActivity, so it counts even when the launch fails.
            StatService.onEvent(context, "invite_get_vip", "无" , 1);//参数3用于事件统计的进一步区分，参数4为本次事件发生的自定义统计数值
            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context, "打开QQ分享失败", Toast.LENGTH_SHORT).show();
        }
        DebugLog.getInstance().logMessage("share_qq");
        dismiss();
    }

    private void shareToWechat(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.tencent.mm");
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        try {
            // Records the same event name as shareToQq, so the two buttons are not told apart in
            // these statistics.
            StatService.onEvent(context, "invite_get_vip", "无" , 1);//参数3用于事件统计的进一步区分，参数4为本次事件发生的自定义统计数值
            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context, "打开微信分享失败", Toast.LENGTH_SHORT).show();
        }
        DebugLog.getInstance().logMessage("share_wechat");
        dismiss();
    }

}
