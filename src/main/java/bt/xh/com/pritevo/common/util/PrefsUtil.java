/*
 * Wraps the private preference file "initData" with typed getters and savers, and adds device,
 * package and clipboard lookups built on the application context. The static prefs field is
 * created when the class is first loaded, so ApplicationData.appContext must be set before any
 * member is used. getDeviceId creates the device identifier and its createTime on first use, and
 * getUniqueKey later combines that time with the channel. Other members read configuration kept
 * under fixed keys: the version whitelist, a one-time flag and the cached update list.
 */
package bt.xh.com.pritevo.common.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import bt.xh.com.pritevo.ApplicationData;
import bt.xh.com.pritevo.model.VersionUpdate;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PrefsUtil {
    public static SharedPreferences prefs = ApplicationData.appContext.getSharedPreferences("initData",
            ApplicationData.appContext.MODE_PRIVATE);

    @SuppressLint("CommitPrefEdits")
    public static String getDeviceId() {
        // The identifier is built only once and then read back, so it stays the same even when
        // getAndroidId had to fall back to a time-based value.
        String value = prefs.getString("singleValue", null);
        if (value == null) {
            // e.g. model "M1" and id "abc12345" give "M1:abc12345".
            value = Build.MODEL + ":"
                    + getAndroidId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("singleValue", value);
            // createTime is written only here, so getCreateTime and getUniqueKey return an empty
            // time part until getDeviceId has run once.
            editor.putString("createTime", TimeUtils.getCurrentTime());
            editor.commit();
            editor.clear();
        }
        return value;
    }

    public static String getCreateTime() {
        return prefs.getString("createTime", "");
    }

    public static String getUniqueKey() {
        return getCreateTime() + "%%%" + getChannel();
    }

    public static String getChannel() {
        try {

            PackageManager packageManager = ApplicationData.appContext.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(ApplicationData.appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // Returns null if the meta-data bundle lacks this key; "" is returned only when the
            // package lookup itself fails.
            return bundle.getString("BaiduMobAd_CHANNEL");
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    public static String getVersionName() {
        String value = "";
        try {
            value = ApplicationData.appContext.getPackageManager().getPackageInfo(ApplicationData.appContext.getPackageName(), 0).versionName;
            // A null or empty versionName, or any failure in the lookup, yields "", so callers
            // never get null.
            if (value != null && value.length() > 0) {
                return value;
            }
            return "";
        } catch (Exception e) {
            DebugLog.getInstance().logError(e);
        }
        return value;
    }

    public static String getAndroidId() {
        String value = null;
        try {
            value = Settings.Secure.getString(ApplicationData.appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            DebugLog.getInstance().logMessage("get android id error");
        }
        // An id that is missing, empty or shorter than 5 characters is replaced by the timestamp
        // text, so the result is never null.
        if (value == null || value.equals("") || value.length() < 5) {
            value = "" + getTimestamp();
        }
        return value;
    }

    public static String getTimestamp() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DATE);
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);
        int ms = c.get(Calendar.MILLISECOND);
        // The year keeps only its last two digits and no part is zero-padded, so 9 minutes, 5
        // seconds and 7 ms end in ":9:5:7".
        String n = "" + year;
        return n.substring(2, 4) + "/" + month + "/" + date + "-" + h + ":" + m + ":" + s + ":" + ms;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取 剪切板 文本
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = null;
        try {
            clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipData = clipboard.getPrimaryClip();
            // Returns the trimmed text of the first clip item; a missing clip, a null item text or
            // a missing service all end in the catch and give null.
            return clipData.getItemAt(0).getText().toString().trim();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isVersionWhitelisted() {
        try {
            String whiteVersions = PrefsUtil.getStringOrDefault("sys_cof_data_no_video", "");
            // The whitelist is a comma-separated list compared entry by entry without trimming,
            // e.g. "1.2,1.3" matches version "1.3" but "1.2, 1.3" does not.
            String[] versions = whiteVersions.split(",");
            for (String version : versions) {
                if (version.equals(PrefsUtil.getVersionName())) {
                    return true;
                }
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    public static boolean shouldOpenVivo() {
        // The flag is saved on the first true result, so this returns true at most once for the
        // stored preference data.
        if (DeviceChecker.isVivo() && StringUtils.isEmpty(PrefsUtil.getStringOrDefault("one_open_vivo", ""))) {
            PrefsUtil.saveString("one_open_vivo", "1");
            return true;
        } else {
            return false;
        }
    }

    public static String getPackageName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取最新版本信息
     */
    public static VersionUpdate getLatestVersion() {
        String json = PrefsUtil.getString("data");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        if (json != null) {
            Type type = new TypeToken<ArrayList<VersionUpdate>>() {
            }.getType();
            // The stored "data" is a JSON array of VersionUpdate, and only its first element is
            // taken as the latest; an empty array gives null.
            List<VersionUpdate> versions = RegexUtil.gson.fromJson(json, type);
            return versions.isEmpty() ? null : versions.get(0);
        }
        return null;
    }

    /**
     * Synchronized on the class, so two saveString calls run one after the other; commit writes to
     * disk before returning.
     */
    public static synchronized void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        editor.clear();
    }

    public static void saveInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
        editor.clear();
    }

    public static String getString(String key) {
        // Returns null, not "", for a missing key; getStringOrDefault takes an explicit fallback.
        return prefs.getString(key, null);
    }

    public static String getStringOrDefault(String key, String def) {
        return prefs.getString(key, def);
    }

    public static int getIntOrDefault(String key, int def) {
        return prefs.getInt(key, def);
    }

}
