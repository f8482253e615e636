/*
 * Defines fixed folders under /sdcard/BTDownloadCloud and resolves where downloaded data is saved,
 * preferring a path the user stored in preferences.
 */
package bt.xh.com.pritevo.common.global;

import bt.xh.com.pritevo.common.util.PrefsUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 *  文件常量
 */
public class FileCommon {

    public final static String ROOT = "/sdcard/BTDownloadCloud";
    public final static String CONVERTOR_PATH = ROOT+"/convertor/";
    public final static String DOWNLOAD_FOLDER = ROOT+"/download/";
    public final static String IMAGE_DOWNLOAD = DOWNLOAD_FOLDER+"image/";
    public final static String DATA_FOLDER = DOWNLOAD_FOLDER+"data/";
    public final static String TORRENT_FOLDER = DOWNLOAD_FOLDER+"torrent/";
    public final static String APK_DOWNLOAD_FOLDER = ROOT+"/apk/";
    public final static String LOG_FOLDER = ROOT+"/log/";
    public static final String SCAN_PATH = "/sdcard";

    /**
     * Returns the stored data_save_path, creating the folder if absent, or DATA_FOLDER when
     * nothing is stored; e.g. an empty preference yields /sdcard/BTDownloadCloud/download/data/
     * with a trailing slash, while a stored path comes back exactly as saved.
     */
    public static String getSavePath(){
        String dir = PrefsUtil.getStringOrDefault("data_save_path","");
        if (StringUtils.isEmpty(dir)){
            return FileCommon.DATA_FOLDER;
        }
        File  file =  new File(dir) ;
        if (!file.exists()){
            file.mkdirs();
        }
        return dir;
    }

}
