/*
 * Formats the current time as a local timestamp string.
 */
package bt.xh.com.pritevo.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 当前时间，如 "2019-01-01 12:00:00"
     */
    public static String getCurrentTime() {
        // A fresh formatter on each call means no SimpleDateFormat instance is ever shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
