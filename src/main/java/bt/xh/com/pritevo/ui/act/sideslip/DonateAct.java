/*
 * Donation screen with two routes: an Alipay button that hands off to DonateConfig, and a WeChat
 * button that opens a choice dialog. In that dialog the user can save the QR image and launch
 * WeChat's donate flow, or just show the QR code in a dialog. Both click handlers catch and print
 * any exception, so a failing payment call does not close the screen.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.didikee.donate.WeiXinDonate;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DonateConfig;
import bt.xh.com.pritevo.ui.dialog.QrCodeDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DonateAct extends AppCompatActivity {
    TextView titleTv;
    ImageView backIv;
    Button payBtn;
    Button wxBtn;
    TextView donateTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_donate);
        super.onCreate(savedInstanceState);
        initViews();
        initTitle();
        initListeners();
    }

    public void initViews() {
        donateTv = findViewById(R.id.donate_tv);
        payBtn = findViewById(R.id.donate_pay_btn);
        wxBtn = findViewById(R.id.donate_wx_btn);
        titleTv = findViewById(R.id.general_title_tv);
        backIv = findViewById(R.id.ac_main_menu_iv);
    }

    public void initTitle() {
        titleTv.setText("捐赠");
    }

    public void initListeners() {
        backIv.setOnClickListener(this::onBackClick);
        payBtn.setOnClickListener(this::onPayClick);
        wxBtn.setOnClickListener(this::onWxClick);
    }


    private void onBackClick(View v) {
        finish();
    }

    private void onPayClick(View v) {
        try {
            DonateConfig.donateViaAlipay(this,
                    "YOUR_ALIPAY_PAY_CODE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onWxClick(View v) {
        try {
            showWxDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The negative button (labelled "是的", yes) saves the image and launches WeChat. The positive
     * button only shows QrCodeDialog for a manual screenshot.
     */
    public void showWxDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("微信捐赠")
                .setMessage("是否将二维码保存到本地，并打开扫描界面自行选择二维码?");
        builder.setNegativeButton("是的", this::onSaveQrClick);
        builder.setPositiveButton("我自己来截图操作", (dialog, which) -> showQrCodeDialog(context, dialog, which));
        builder.show();
    }

    private void onSaveQrClick(DialogInterface dialog, int which) {
        saveQrCode("wx");
    }

    private static void showQrCodeDialog(Context context, DialogInterface dialog, int which) {
        QrCodeDialog qrCodeDialog = new QrCodeDialog(context, "wx");
        qrCodeDialog.show();
    }

    /**
     * Decodes the bundled QR image and writes it under a strongwind folder in external storage.
     * The file name comes from payType: "qq" gives my_qq_qr.png, anything else gives my_wx_qr.png.
     * For "wx" it then opens WeChat's donate flow with that file. For any other type it broadcasts
     * a media scan so the image appears in the gallery.
     */
    public void saveQrCode(String payType) {
        String fileName;

        if (payType.equals("qq")) {
            fileName = "my_qq_qr.png";
        } else {
            fileName = "my_wx_qr.png";
        }

        InputStream in = getResources().openRawResource(R.raw.my_wx_qr);

        Bitmap bitmap = BitmapFactory.decodeStream(in);
        try {
            // The stream is closed right after decoding; a close failure is only logged, since the
            // bitmap is already in memory.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "strongwind" + File.separator + fileName;
        WeiXinDonate.saveDonateQrImage2SDCard (path,bitmap);

        if (payType.equals("wx")) {
            WeiXinDonate.donateViaWeiXin(this,path);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            sendBroadcast(intent);
        }
    }
}
