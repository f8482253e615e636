/*
 * Opens the system share chooser for plain text, and pulls a "wind?:" link back out of text shared
 * in the app's own share format.
 */
package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // NEW_TASK lets a non-Activity context start the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    public static String extractShareLink(String sharedText) {
        try {
            if (sharedText.startsWith("分享一个很棒的资源给你")) {
                int start = sharedText.indexOf("wind?:");
                int end = sharedText.indexOf("复制url打开疾风bt即可添加下载啦");
                // Takes the text from the "wind?:" prefix up to the trailing instruction; if
                // either marker is missing or they are out of order, substring throws and null is
                // returned.
                return sharedText.substring(start, end).trim();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
