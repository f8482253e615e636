/*
 * Finds .torrent files under /sdcard by walking the directory tree depth-first and reports
 * progress through a Handler: a message with what 1 and the folder name for each folder entered,
 * then an empty message 2 once result rows are built. scanTorrents turns the files into ScanResult
 * rows with name, parent folder and formatted modification time, returning null, without message
 * 2, when nothing is found. copyFile copies a file unless the destination already exists.
 */
package bt.xh.com.pritevo.common.util;

import android.os.Handler;
import android.os.Message;

import bt.xh.com.pritevo.model.ScanResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TorrentScanner {

    public static List<ScanResult> scanTorrents(Handler handler) {
        File rootDir = new File("/sdcard");
        // Blocks the caller until the whole tree under /sdcard has been walked.
        List<File> foundFiles = collectTorrents(rootDir, new ArrayList<>(), handler);
        // A missing or unreadable root (null) and an empty list both give null.
        if (foundFiles == null || foundFiles.size() == 0) {
            return null;
        }
        List<ScanResult> results = new ArrayList<>();
        for (File file : foundFiles) {
            ScanResult sr = new ScanResult();
            sr.setFileName(file.getName());
            // Stores the folder, not the file path: "/sdcard/Download" for
            // "/sdcard/Download/a.torrent".
            sr.setFilePath(file.getParent());
            Calendar cal = Calendar.getInstance();
            long modTime = file.lastModified();
            if (Long.valueOf(modTime) == null) {
                sr.setCreateTime(null);
            } else {
                // A file whose time cannot be read has lastModified 0, which formats as the epoch
                // start in the device time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                cal.setTimeInMillis(modTime);
                sr.setCreateTime(sdf.format(cal.getTime()));
            }
            results.add(sr);
        }
        handler.sendEmptyMessage(2);
        return results;
    }

    public static List<File> collectTorrents(File dir, List<File> collected, Handler handler) {
        if (dir == null || !dir.exists()) {
            return null;
        }
        File[] items = dir.listFiles();
        // listFiles gives null for an unreadable folder; the null only reaches a caller at the top
        // level, since recursive calls ignore the result.
        if (items == null) {
            return null;
        }
        for (File item : items) {
            if (item.isFile()) {
                if (item.getName().endsWith(".torrent")) {
                    // Every level adds into the one list passed down from scanTorrents.
                    collected.add(item);
                }
            } else if (item.isDirectory()) {
                // Report the directory currently being scanned
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = item.getName();
                handler.sendMessage(msg);
                collectTorrents(item, collected, handler);
            }
        }
        return collected;
    }

    /**
     * Does nothing if the destination exists; both streams are closed even if a read or write throws.
     */
    public static void copyFile(String srcPath, String destPath) throws IOException {
        File destFile = new File(destPath);
        if (!destFile.exists()) {
            FileInputStream fis = new FileInputStream(srcPath);
            FileOutputStream fos = new FileOutputStream(destPath);
            // Copies in 1 KB chunks, writing only the bytes each read returned.
            byte[] buffer = new byte[1024];
            int bytesRead;
            try {
                while ((bytesRead = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
            } finally {
                fis.close();
                fos.close();
            }
        }
    }
}
