/*
 * Reads the navigation bar height from the framework's own dimension resource.
 */
package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    /**
     * 导航栏高度（像素），没有时为 0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, hence the 0 fallback.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
