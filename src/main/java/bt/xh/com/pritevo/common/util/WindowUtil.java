/*
 * Changes the activity window's alpha by rewriting its layout attributes; setBackgroundAlpha makes
 * the very same call under another name.
 */
package bt.xh.com.pritevo.common.util;

import android.app.Activity;
import android.view.WindowManager;

public class WindowUtil {

    /**
     * 设置窗口透明度，弹窗显示时变暗（0.5f），关闭后恢复（1f）
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The changed alpha takes effect only once the attributes are handed back to the window.
        activity.getWindow().setAttributes(lp);
    }

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        setWindowAlpha(activity, alpha);
    }
}
