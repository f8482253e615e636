/*
 * Reads and writes the login flag, the logged-in name, arbitrary string values and the last
 * email-send record, all in the private preference file "loginInfo". Each getter opens that file
 * afresh and falls back to "", false or 0 when a key is absent. Each saver commits synchronously
 * before returning.
 */
package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginPrefs {

    public static String getLoginName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE);
        return sp.getString("login_info_name", "");
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE);
        return sp.getBoolean("isLogin", false);
    }

    public static String getLoginString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * 保存isLogin + user
     *
     * @param name    用户名
     */
    public static void saveLogin(Context context, boolean isLogin, String name) {
        // Both values go into one commit, so a reader never sees a new flag paired with an old
        // name.
        SharedPreferences.Editor editor = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE).edit();
        editor.putBoolean("isLogin", isLogin);
        editor.putString("login_info_name", name);
        editor.commit();
    }

    /**
     * 保存登录信息中的键值
     */
    public static void saveLoginValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 保存邮箱+时间 -> 登录模块
     */
    public static void saveEmailSendRecord(Context context, String email) {
        SharedPreferences.Editor editor = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE).edit();
        editor.putString("email", email);
        // The send time is stored in whole seconds since the epoch, e.g. 12,345,678 ms is stored
        // as 12,345, next to a fixed warning text for the user.
        editor.putLong("click_send_date", (new Date().getTime()) / 1000);
        editor.putString("warn", "邮件可能被屏蔽,请注意垃圾箱");
        editor.commit();
    }

    public static Map<String, Object> getEmailSendRecord(Context context) {
        Map<String, Object> map = new HashMap<>();
        SharedPreferences sp = context.getSharedPreferences("loginInfo", context.MODE_PRIVATE);
        map.put("email", sp.getString("email", ""));
        // The seconds come back as a boxed Long, or 0 if nothing was ever sent, so callers compare
        // it with the current time in seconds.
        map.put("click_send_date", sp.getLong("click_send_date", 0));
        map.put("warn", sp.getString("warn", ""));
        return map;
    }
}
