/*
 * Compares a cached latest-version record with the installed version name. When the cached version
 * is newer, it prompts the user, downloads the APK on a background thread and launches the
 * installer. checkUpdate stores the context and the record in static fields that the download
 * thread and the Handler read later, so it must run before any download. The download thread
 * reports only through handler messages: what 2 carries progress, and what 1 means failure, which
 * opens the download URL instead.
 */
package bt.xh.com.pritevo.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.model.VersionUpdate;
import bt.xh.com.pritevo.ui.dialog.CircleProgressDialog;
import bt.xh.com.pritevo.ui.dialog.CommonDialog;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
    //上下文
    static Context context;
    //apk保存到SD卡的路径
    private static String apkPath = "/sdcard/BTDownloadCloud/apk/southwind.apk";
    //更新进度
    static CircleProgressDialog progressDialog;
    /**
     * Starts at 1, and the first progress message that builds the dialog moves it to 2; after
     * that, messages reuse progressDialog.
     */
    private static int dialogState = 1;
    static VersionUpdate updateInfo;

    public static boolean checkUpdate(Context context) {
        UpdateManager.context = context;
        VersionUpdate latest = PrefsUtil.getLatestVersion();
        // With no cached record there is no prompt and the result is false.
        if (latest == null)
            return false;
        updateInfo = latest;
        String content = shownMessage();

        if (isNewer(updateInfo.getUpdate_version(), PrefsUtil.getVersionName())) {
            // is_update 0 is an optional update with no action on the ignore button. Any value
            // other than 0 or 1 shows nothing but still returns true.
            if (updateInfo.getIs_update() == 0) {
                // 1.不需要强制更新
                final CommonDialog commonDialog = DialogFactory.createDialog(context, true, true, content, "更新", "忽略", () -> startDownload(context));
                commonDialog.show();
            } else
                // 1.2.强制更新
                if (updateInfo.getIs_update() == 1) {
                // The forced dialog cannot be cancelled, and its ignore button ends the process.
                CommonDialog dialog = DialogFactory.createDialogWithCancel(context, true, true, content, "更新", "忽略",
                        () -> startDownloadAgain(context), UpdateManager::exitApp);
                dialog.setCancelable(false);
                dialog.show();
            }
            // true means a newer version exists, whether or not a dialog was shown.
            return true;
        }
        return false;
    }

    /**
     * Compares dotted version names part by part as whole numbers, so "1.10" is newer than "1.9"
     * and "1.0.1" is newer than "1.0".
     */
    static boolean isNewer(String updateVersion, String localVersion) {
        String[] update = updateVersion.trim().split("\\.");
        String[] local = localVersion.trim().split("\\.");
        // Missing parts count as 0 and the first differing part decides, so "2.0" against "1.9.9"
        // is newer and "1.2" against "1.2.0" is not. A non-numeric part makes parseInt throw
        // NumberFormatException.
        for (int i = 0; i < Math.max(update.length, local.length); i++) {
            int u = i < update.length ? Integer.parseInt(update[i]) : 0;
            int l = i < local.length ? Integer.parseInt(local[i]) : 0;
            if (u != l)
                return u > l;
        }
        return false;
    }

    /**
     * The server writes line breaks as "/n"; every dialog shows them as real ones.
     */
    private static String shownMessage() {
        return updateInfo.getMessage().replaceAll("/n", "\n");
    }

    private static void startDownload(Context context) {
        // Network and file I/O run off the calling thread, and results reach the UI only through
        // handler.
        new Thread(() -> downloadAndInstall(context)).start();
    }

    private static void downloadAndInstall(Context context) {
        if (downloadFile(updateInfo.getUpdate_version_url(), apkPath, context))
            installApk(context, apkPath);
    }

    private static void startDownloadAgain(Context context) {
        new Thread(() -> downloadAndInstallAgain(context)).start();
    }

    private static void downloadAndInstallAgain(Context context) {
        if (downloadFile(updateInfo.getUpdate_version_url(), apkPath, context))
            installApk(context, apkPath);
    }

    private static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private static boolean downloadFile(String downloadURL, String downloadFilePath, Context context) {
        long downloadSize = 0;
        HttpURLConnection conn = null;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        long fileSize = 0;
        // 进度消息发送失败时中止下载, 结果视为失败
        boolean sendFailed = false;
        try {
            // An exception while creating the folder or file, such as a permission error, skips
            // the connection and goes to the outer catch.
            File folder = new File(FileCommon.APK_DOWNLOAD_FOLDER);
            if (!folder.exists())
                folder.mkdirs();
            File apkFile = new File(downloadFilePath);
            apkFile.createNewFile();
            try {
                conn = (HttpURLConnection) new URL(downloadURL).openConnection();
                conn.setRequestProperty("User-Agent", "PacificHttpClient");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(120000);
                // getContentLength is -1 when the server sends no usable length.
                fileSize = conn.getContentLength();
                // Progress and the completeness check need the length: without one the user is
                // sent to the download page instead.
                if (conn.getResponseCode() == 404 || fileSize <= 0)
                    throw new Exception("fail!");
                inStream = conn.getInputStream();
                outStream = new FileOutputStream(apkFile, false);
                byte[] buffer = new byte[1024 * 4];
                int len;
                int progress = 0;
                while ((len = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                    downloadSize += len;
                    // The first chunk sets progress to 1, and later chunks add 1 only when the
                    // real percentage exceeds progress + 1, so progress rises at most one step per
                    // 4 KiB chunk. For a 100000-byte file, chunk 1 (4%) gives 1 and chunk 2 (8%)
                    // gives 2.
                    if (progress == 0 || (int) (downloadSize * 100 / fileSize) - 1 > progress) {
                        progress += 1;
                        Message msg;
                        try {
                            msg = new Message();
                            msg.what = 2;
                            msg.obj = progress;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If a progress send throws, the copy stops, the download page is
                            // opened, and the download counts as failed.
                            handler.sendEmptyMessage(1);
                            sendFailed = true;
                            break;
                        }
                    }
                }
            } finally {
                // Runs on success and on exception alike, closing the connection and both streams
                // before the size check.
                if (conn != null) {
                    conn.disconnect();
                }
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (!(fileSize > 0 && fileSize == downloadSize)) { // 下载失败, 删除可能意外创建的不完整的文件
                    new File(downloadFilePath).delete();
                }
            }
        } catch (Exception ex) {
            // String.valueOf turns a null message into "null", so contains never sees null.
            // Permission failures show a toast on the handler's thread, and every other failure
            // opens the download page.
            if (String.valueOf(ex.getMessage()).contains("permission")) {
                handler.post(() -> Toast.makeText(context, "权限不足，无法下载，请在系统设置中打开存储权限", Toast.LENGTH_LONG).show());

            } else {
                handler.sendEmptyMessage(1);
            }
            return false;
        }
        // Succeeds only when exactly the advertised number of bytes was written and no progress
        // send failed.
        return !sendFailed && fileSize > 0 && fileSize == downloadSize;
    }

    @SuppressLint("HandlerLeak")
    static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    openDownloadPage(updateInfo.getUpdate_version_url(), context);
                    break;
                case 2:
                    int progress = (int) msg.obj;
                    // The first progress message builds, configures and shows the dialog with the
                    // update text. Later ones only move its progress view and close it when
                    // progress reaches 99.
                    if (dialogState == 1) {
                        progressDialog = DialogFactory.createProgressDialog(context, shownMessage());
                        progressDialog.setCancelable(false);
                        dialogState += 1;
                        progressDialog.setProgress(progress);
                        progressDialog.show();
                    } else {
                        progressDialog.getProgressView().setProgress(progress);
                        if (progress == 99)
                            progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 打开下载页面
     */
    public static void openDownloadPage(String downloadURL, Context context) {
        // 如果发现新版本, 则让用户去下载
        final LoadingDialog dialog = DialogFactory.createMessageDialog(context, shownMessage());
        // The loading dialog stays up and cannot be cancelled while the URL is opened with an
        // ACTION_VIEW intent.
        dialog.setCancelable(false);
        dialog.show();
        // 开启浏览器下载
        Intent navigatorToDownloadPage = new Intent();
        navigatorToDownloadPage.setAction(Intent.ACTION_VIEW);
        navigatorToDownloadPage.setData(Uri.parse(downloadURL));
        context.startActivity(navigatorToDownloadPage);
    }

    /**
     * 安装 apk 文件, 也可以用于下载完成后调用
     */
    public static void installApk(Context context, String filePath) {
        // Any exception while building or starting the install intent is caught, and the user is
        // told to install manually from apkPath.
        try {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showLongToast(context, "文件安装失败，需要您手动安装，文件保存位置：" + apkPath);
        }
    }

    public static String getUpdateVersionUrl() {
        // Reads the cached record directly, without the static state set by checkUpdate. Returns
        // null when nothing is cached or reading fails.
        try {
            VersionUpdate latest = PrefsUtil.getLatestVersion();
            return latest == null ? null : latest.getUpdate_version_url();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
