/*
 * Share screen. onCreate builds a share text from the latest-version download URL in preferences,
 * falling back to a fixed URL, and wires three share icons and a close icon to one click listener.
 * Every share goes through shareTo. shareTo logs an analytics event and sends the text with
 * ACTION_SEND to one of two fixed messaging packages, or opens an SMS composer for any other
 * operator value.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.PrefsUtil;

import com.baidu.mobstat.StatService;

import org.apache.commons.lang3.StringUtils;

public class ShareAct extends AppCompatActivity {
    ImageView wechatIv, qqIv, messageIv, menuIv; //三个分享按钮
    TextView titleTv;
    /**
     * Set once in onCreate by loadShareUrl; shareTo refuses to share while it is empty.
     */
    private String shareText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);
        super.onCreate(savedInstanceState);
        // Called before the views are looked up, so the text is ready before any click can reach
        // shareTo.
        loadShareUrl("");
        wechatIv = findViewById(R.id.activity_wechat_iv);
        qqIv = findViewById(R.id.activity_qq_iv);
        messageIv = findViewById(R.id.activity_message_iv);
        menuIv = findViewById(R.id.ac_main_menu_iv);

        titleTv = findViewById(R.id.general_title_tv);
        titleTv.setText("");

        // One listener routes every icon by view id: the three share icons call shareTo with an
        // operator string, and the menu icon closes the screen.
        class ShareClickListener implements  View.OnClickListener{
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.activity_wechat_iv:
                        shareTo("");
                        break;
                    case R.id.activity_qq_iv:
                        shareTo("qq");
                        break;
                    case R.id.activity_message_iv:
                        shareTo("");
                        break;
                    case R.id.ac_main_menu_iv:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
        ShareClickListener shareClickListener = new ShareClickListener();
        wechatIv.setOnClickListener(shareClickListener);
        qqIv.setOnClickListener(shareClickListener);
        messageIv.setOnClickListener(shareClickListener);
        menuIv.setOnClickListener(shareClickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The analytics event is logged before the empty-text check, so attempts without share text
     * are counted too. "qq" targets one package and the empty string targets another; each sends
     * plain text as EXTRA_TEXT and returns.
     */
    private void shareTo(String operator) {
        StatService.onEvent(this, "share_app", "", 1);
        if (StringUtils.isEmpty(shareText)) {
            Toast.makeText(this, "没有获取到分享信息~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (operator.equals("qq")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.tencent.mobileqq");
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            // If the target app is not installed, startActivity throws ActivityNotFoundException;
            // it is caught and shown as a toast.
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "打开QQ分享失败", Toast.LENGTH_SHORT).show();

            }
            return;
        } else if (operator.equals("")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setPackage("com.tencent.mm");
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "打开微信分享失败", Toast.LENGTH_SHORT).show();

            }
            return;
        }

        // "smsto:" with no number opens a composer with no recipient filled in, and the text goes
        // in the "sms_body" extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", shareText);
        startActivity(intent);
    }

    private void loadShareUrl(final String operator) {

        String latestVersionUrl = null;
        // Any exception while reading the stored version is swallowed, leaving null, so the fixed
        // fallback URL is used.
        try {
            latestVersionUrl = PrefsUtil.getLatestVersion().getUpdate_version_url();
        } catch (Exception e) {
        }
        this.shareText = "" + (StringUtils.isEmpty(latestVersionUrl) ?
                "https://downloads.example/app.apk" :
                latestVersionUrl);
    }
}
