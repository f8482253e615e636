/*
 * Eager singleton around the Xunlei download library; creating it, when the class is first loaded,
 * initialises XLTaskHelper with ApplicationData.appContext. A magnet or thunder link is resolved
 * to a file name by the library; fetchTorrentInfo downloads the .torrent into the torrent folder
 * under that name, and addTorrentTask later starts the real download from the same path into a
 * per-torrent save directory. The format helpers turn byte counts into short labels.
 */
package bt.xh.com.pritevo.common.util;

import bt.xh.com.pritevo.ApplicationData;
import bt.xh.com.pritevo.common.global.FileCommon;

import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.GetFileName;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.io.File;

public class TorrentManager {

    private static final String TORRENT_PATH = FileCommon.TORRENT_FOLDER;
    /**
     * Binary units: 2^30, 2^20 and 2^10 bytes.
     */
    private static final long GB = 1073741824L;
    private static final long MB = 1048576L;
    private static final long KB = 1024L;

    private static TorrentManager instance = new TorrentManager();

    private TorrentManager() {
        XLTaskHelper.init(ApplicationData.appContext);
    }

    public static TorrentManager getInstance() {
        return instance;
    }

    public long addTorrentTask(String torrentUrl, int[] deselectIndexes, String saveSubDir) {
        long taskId = 0;
        // The path is rebuilt from the URL, so it must resolve to the same name fetchTorrentInfo
        // saved the torrent under.
        String torrentPath = TORRENT_PATH + resolveFileName(torrentUrl);
        try {
            taskId = XLTaskHelper.getInstance()
                    .addTorrentTask(torrentPath, createSaveDir(torrentUrl, saveSubDir), deselectIndexes);
            return taskId;
        } catch (Exception e) {
            e.printStackTrace();
            return taskId;
        }
    }

    public TorrentInfo fetchTorrentInfo(String magnetUrl) throws Exception {
        if (magnetUrl.startsWith("thunder://")) {
            // Thunder links are converted first, so the magnet task and the file name both use the
            // converted URL.
            magnetUrl = XLDownloadManager.getInstance().parserThunderUrl(magnetUrl);
        }
        String fileName = resolveFileName(magnetUrl);
        XLTaskHelper.getInstance().addMagnetTask(magnetUrl, TORRENT_PATH, fileName);
        TorrentInfo info = null;
        int attempt = 0;
        // Poll once a second until the torrent's file list is available, giving up after the seventh try
        while (true) {
            // Blocks the calling thread for up to about seven seconds.
            Thread.sleep(1000L);
            info = XLTaskHelper.getInstance().getTorrentInfo(TORRENT_PATH + fileName);
            // On timeout the info is returned with a null mSubFileInfo, so callers must check it
            // before reading the file list.
            if (info.mSubFileInfo != null || attempt == 6) {
                return info;
            }
            attempt++;
        }
    }

    public String resolveFileName(String urlInput) {
        String resolvedUrl = urlInput;
        if (urlInput.startsWith("thunder://")) {
            resolvedUrl = XLDownloadManager.getInstance().parserThunderUrl(urlInput);
        }
        XLDownloadManager downloadManager = XLDownloadManager.getInstance();
        GetFileName fileNameParam = new GetFileName();
        // The library fills the GetFileName holder instead of returning the name.
        downloadManager.getFileNameFromUrl(resolvedUrl, fileNameParam);
        return fileNameParam.getFileName();
    }

    public String getLastSegment(String pathString) {
        // Everything after the last slash, e.g. "a/b/c.torrent" gives "c.torrent"; with no slash
        // lastIndexOf is -1 and the whole string comes back.
        return pathString.substring(pathString.lastIndexOf("/") + 1, pathString.length());
    }

    public String createSaveDir(String srcUrl, String subDir) {
        String base = FileCommon.getSavePath();
        String fileName = resolveFileName(srcUrl);
        String fullPath = base + fileName + "/";
        String normalized;
        // fullPath always ends in "/", which is removed again and subDir appended directly: base
        // "/sd/dl/", name "movie", subDir "/part" give "/sd/dl/movie/part/".
        if (fullPath.endsWith("/")) {
            normalized = fullPath.substring(0, fullPath.length() - 1);
        } else {
            normalized = fullPath;
        }
        normalized += subDir + "/";
        File dir = new File(normalized);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return normalized;
    }

    public String ensureDir(String dirPath) {
        File dirObj = new File(dirPath);
        if (!dirObj.exists()) {
            dirObj.mkdirs();
        }
        return dirPath;
    }

    /**
     * Picks the largest unit the size reaches; MB and K values above 100 drop the decimal, so 1536
     * bytes gives "1.5 K" and 157286400 gives "150 M".
     */
    public String formatSize(long sizeBytes) {
        float sizeVal;
        if (sizeBytes >= GB) {
            sizeVal = (float) sizeBytes / GB;
            return String.format("%.1f GB", sizeVal);
        }
        String formatStr;
        if (sizeBytes >= MB) {
            sizeVal = (float) sizeBytes / MB;
            formatStr = sizeVal > 100 ? "%.0f M" : "%.1f M";
            return String.format(formatStr, sizeVal);
        }
        if (sizeBytes >= KB) {
            sizeVal = (float) sizeBytes / KB;
            formatStr = sizeVal > 100 ? "%.0f K" : "%.1f K";
            return String.format(formatStr, sizeVal);
        }
        return String.format("%d B", sizeBytes);
    }

    /**
     * The unit is chosen from truncated kb and mb, then the exact size is formatted: 1572864 bytes
     * has mb 1 and gives "1.5MB", and under 1024 bytes kb is 0, giving "< 1KB".
     */
    public String formatSizeShort(long size) {
        long kb = size / 1024;
        long mb = kb / 1024;
        if (mb >= 1024) {
            return String.format("%.1fGB", size / 1024f / 1024f / 1024f);
        } else if (mb >= 1) {
            return String.format("%.1fMB", size / 1024f / 1024f);
        } else if (mb < 1) {
            return kb == 0 ? "< 1KB" : String.format("%.1fKB", size / 1024f);
        }
        return "< 1KB";
    }

    public String getTorrentName(String path) {
        String[] parts = path.split("/");
        String fileName = parts[parts.length - 1];
        // replace removes every ".torrent" occurrence, e.g. "/t/abc.torrent" gives "abc".
        return fileName.replace(".torrent", "");
    }
}
