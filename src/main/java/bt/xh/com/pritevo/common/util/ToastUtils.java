/*
 * Shows short or long toasts through one shared Toast, so a new message replaces the text and
 * duration of the current one instead of queueing another. The Toast keeps the context passed on
 * the first call and later contexts are ignored; any failure is only printed.
 */
package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast = null;

    public static void showShortToast(Context context, String content) {
        try {
            if (toast == null) {
                toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
            } else {
                toast.setText(content);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLongToast(Context context, String content) {
        try {
            if (toast == null) {
                toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
            } else {
                toast.setText(content);
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
