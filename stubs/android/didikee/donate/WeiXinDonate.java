// Stand-in for didikee's AndroidDonate WeChat helper (android.didikee.donate.WeiXinDonate):
// saveDonateQrImage2SDCard(String, Bitmap) writes the QR image; donateViaWeiXin(Activity, String)
// makes the saved image known to the gallery and, as there is no WeChat client on this machine,
// opens no scan screen.
package android.didikee.donate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeiXinDonate {

    public static void saveDonateQrImage2SDCard(String qrSavePath, Bitmap qrBitmap) {
        File qrFile = new File(qrSavePath);
        File parentFile = qrFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(qrFile);
            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void donateViaWeiXin(Activity activity, String qrSavePath) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(qrSavePath))));
        Log.i("WeiXinDonate", "no WeChat client to open the scanner");
    }
}
