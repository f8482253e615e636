package bt.xh.com.pritevo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.TorrentManager;
import bt.xh.com.pritevo.service.InitService;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.lang.reflect.Field;

import org.xutils.x;

public class ApplicationData extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex needs the attached base context to find the app's dex files, and is installed
        // right after it, before anything else runs, so that classes from secondary dex files can
        // be loaded during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static Context appContext;//本应用上下文

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the other init calls so that any of them can reach the static context.
        appContext = this;
        // Registered early so that failures in the steps below are caught by the handler.
        CrashHandler.getInstance().init(this);
        StatService.autoTrace(this);
        x.Ext.init(this);
        createDirectories();
        // Sets up the download engine before any screen, service or adapter reaches it.
        TorrentManager.getInstance();
        startInitService();
        // Counts launches; the count starts from 0 when the key is missing, so the first launch
        // stores 1.
        int startCount = PrefsUtil.getIntOrDefault("start_app",0);
        ++startCount;
        PrefsUtil.saveInt("start_app",startCount);

    }

    public void startInitService() {
        // From API 26 on, the work is enqueued through InitService instead of starting a
        // background service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建一个新的Intent对象，用于启动服务
            Intent intent = new Intent();
            InitService.enqueueInitWork(this, intent);
        } else {
            // 如果API级别低于26，则使用旧的方法启动服务
            startService(new Intent(this, InitService.BaseService.class));
        }
    }


    /*
     *预先创建FileCommon中各公共字段所指的目录
     */
    public void createDirectories(){
        // Every public field of FileCommon is read as a path string, so a non-String field ends up
        // in the catch below and is skipped.
        Field[] fs = FileCommon.class.getFields();
        FileCommon fileCommon = new FileCommon();
        for(Field field : fs){
            try {
                String path = (String) field.get(fileCommon);
                File local = new File(path);
                if (!local.exists()) {
                    // The mkdirs result is ignored, so a directory that could not be created is
                    // not reported.
                    local.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
