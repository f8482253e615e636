/*
 * Runs the app's start-up work in the background. It fetches search data and one system-config
 * entry from the server into preferences. It also starts an endless thread that checks download
 * tasks stored with state 1 every second and completes those the download engine reports as
 * finished. Work arrives through enqueueInitWork (a JobIntentService) or the nested IntentService
 * BaseService, and both paths call the same handleInit. The static isRunning flag is shared by
 * both paths, so a later call does not start another polling thread.
 */
package bt.xh.com.pritevo.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;

import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.ApplicationData;
import bt.xh.com.pritevo.common.util.DebugLog;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.NotificationHelper;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.TaskUtil;
import com.pritevo.database.DownloadInfoDao;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.adapter.DlInfoAdapter;

import com.xunlei.downloadlib.XLTaskHelper;

import java.util.List;

import org.xutils.http.RequestParams;

public class InitService extends JobIntentService {

    public static void enqueueInitWork(Context context, Intent work) {
        // JobIntentService needs the same job id on every enqueue for a given service class, so
        // 10111 must not change between calls.
        enqueueWork(context, InitService.class, 10111, work);

    }

    @Override
    protected void onHandleWork(Intent intent) {
        // We have received work to do.  The system or framework is already
        // holding a wake lock for us at this point, so we can just go.
        BaseService.handleInit(intent);
    }

    /**
     * An {@link IntentService} subclass for handling asynchronous task requests in
     * a service on a separate handler thread.
     */
    public static class BaseService extends IntentService {

        /**
         * Set true when the polling thread is started; this class never sets it back to false.
         */
        public static boolean isRunning = false;

        /**
         * Services need a public no-argument constructor so the system can create them;
         * "initservice" names the worker thread.
         */
        public BaseService() {
            super("initservice");
        }

        public BaseService(String name) {
            super(name);
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @SuppressLint("CommitPrefEdits")
        @Override
        protected void onHandleIntent(@Nullable Intent intent) {
            handleInit(intent);
        }

        /**
         * These run in order on the worker thread. The two loaders post asynchronously; the
         * endless poll gets a thread of its own, one per process, so that this work returns.
         */
        public static void handleInit(Intent intent) {
            // If either loader throws, the rest is skipped, including the polling start, and the
            // error is only logged. isRunning then stays false, so a later call can start the
            // poll.
            try {
                //加载App数据
                loadSearchData();
                loadSysConfig();
                //检查下载任务
                if (!isRunning) {
                    isRunning = true;
                    new Thread(BaseService::pollDownloadTasks).start();
                }
            } catch (Exception e) {
                DebugLog.getInstance().logError(e);
            }
        }

        /**
         * 加载搜索数据
         */
        public static void loadSearchData() {
            // Request parameters carry the channel and the search endpoint; the response arrives
            // later in the callback.
            RequestParams params = HttpManager.getInstance().buildParamsWithChannel(APICommon.GET_NEW_SEARCH);
            HttpManager.getInstance().post2(params, new HttpManager.ResultListener() {

                @Override
                public void onCallBack(Result result) {
                    saveSearchResult(result);
                }
            });

        }

        private static void saveSearchResult(Result result) {
            // Stores the response data as raw text, and each response overwrites the previous
            // value under this key.
            PrefsUtil.saveString("search_data_new_list", result.getData());
        }

        /**
         * 加载系统配置
         */
        public static void loadSysConfig() {
            RequestParams params = HttpManager.getInstance().buildParamsWithChannel(APICommon.GET_SYS_DATA);
            // Asks only for the config entry with key "no_video", which is saved under
            // "sys_cof_data_no_video".
            params.addBodyParameter("sys_key", "no_video");
            HttpManager.getInstance().post2(params, new HttpManager.ResultListener() {

                @Override
                public void onCallBack(Result result) {
                    saveSysConfigResult(result);
                }
            });

        }

        private static void saveSysConfigResult(Result result) {
            PrefsUtil.saveString("sys_cof_data_no_video", result.getData());
        }

        /*定时轮询下载任务列表*/
        public static void pollDownloadTasks() {
            // The loop has no exit, so the thread runs for the life of the process.
            while (true) {
                try {
                    // Sleeping first puts the first check one second after start. An interrupt
                    // during sleep is caught below like any other exception, so interrupting the
                    // thread does not stop it.
                    Thread.sleep(1000);
                    List<AddTaskInfo> addTaskInfos = DownloadInfoDao.getInstance().getTasksByState(1);
                    if (addTaskInfos == null) {
                        continue;
                    }
                    // An exception from any task ends the rest of this pass, and the remaining
                    // tasks are checked again on the next pass a second later.
                    for (AddTaskInfo addTaskInfo : addTaskInfos) {
                        // Status 2 is the only engine status acted on. The notification is shown
                        // before the size check, so a task whose size is still "< 1KB" shows it
                        // again on every pass until its size is known.
                        if (XLTaskHelper.getInstance().getTaskInfo(addTaskInfo.getTaskId()).mTaskStatus == 2) {
                            NotificationHelper.showDownloadNotification(ApplicationData.appContext);
                            DlInfoAdapter.DownloadItem downloadItem = TaskUtil.buildItemInfo(addTaskInfo);
                            // A task whose size is still unknown is not completed.
                            if (!downloadItem.getSize().equals("< 1KB")) {
                                TaskUtil.completeTask(addTaskInfo, downloadItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
