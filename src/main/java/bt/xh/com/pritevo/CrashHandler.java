/*
 * Catches uncaught exceptions for the whole process once init has been called with a context,
 * replacing the previous default handler. On a crash it shows a long toast from a new looper
 * thread. If a previous default handler had been recorded, it then waits four seconds, finishes
 * the main screen and kills the process. The recorded handler only gates that shutdown step and is
 * never passed the exception.
 */
package bt.xh.com.pritevo;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.widget.Toast;

import bt.xh.com.pritevo.common.util.DebugLog;
import bt.xh.com.pritevo.ui.act.MainAct;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能&说明：全局异常捕获
 */
//用来处理未捕获异常的类。需要实现UncaughtExceptionHandler接口
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler INSTANCE = new CrashHandler();//CrashHandler实例
    private static Context appContext;//程序的Context对象
    private static Map<String, String> params = new HashMap<String, String>();
    private static String reserved1 = null;
    private static String reserved2 = null;
    private static String reserved3 = null;


    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private static Thread.UncaughtExceptionHandler defaultHandler;// 系统默认的UncaughtException处理类

    //保证只有一个CrashHandler实例
    private CrashHandler() {

    }

    //获取CrashHandler实例 ,单例模式
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    //初始化
    public void init(Context context) {
        appContext = context;
        // The prior handler is kept only so uncaughtException can check it for null; the exception
        // is not forwarded to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("a","1");
        //使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                // The crashing thread may have no looper or be stuck, so a fresh thread prepares
                // its own Looper, which Toast needs, and loop() keeps that thread alive while the
                // toast is shown.
                Looper.prepare();
                if (appContext!= null) {
                    try {
                        Toast.makeText(appContext.getApplicationContext(), "抱歉!程序出现了一个BUG,即将退出,BUG将会尽快被修复", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        DebugLog.getInstance().logError(e);
                    }
                }
                Looper.loop();
            }
        }.start();
        // With no prior default handler, the method returns here without finishing the screen or
        // ending the process.
        if (defaultHandler != null) {
            try {
                // The pause gives the toast time to appear before the process is killed; if the
                // wait is interrupted, the finish and kill steps are skipped.
                Thread.sleep(4000);
                ((Activity)MainAct.context).finish();
                Process.killProcess(Process.myPid());
                System.exit(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }
}
