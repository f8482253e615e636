// Stand-in for the play-while-downloading manager PlayActivity uses: one task at a time, which hands
// one file of a torrent to the download engine stand-in (XLTaskHelper, every other file deselected)
// and gives that file's local path as the play url once it has data.
package down;

import android.content.Context;

import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;

public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();
    private Task task;

    public static DownloadManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        XLTaskHelper.init(context);
    }

    public synchronized Task getTask() {
        if (task == null) {
            task = new Task();
        }
        return task;
    }

    public static class Task {
        private String torrentPath;
        private String saveDir;
        private int index;
        private long taskId;
        private String playPath;

        public void setSource(String torrentPath, String saveDir) {
            this.torrentPath = torrentPath;
            this.saveDir = saveDir;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * saveDir is either the task's save folder or, for a file inside a multi-file torrent, the
         * folder holding the file; the engine gets the task's save folder either way.
         */
        public void start() {
            TorrentFileInfo[] files = XLTaskHelper.getInstance().getTorrentInfo(torrentPath).mSubFileInfo;
            if (files == null || index >= files.length) {
                return;
            }
            TorrentFileInfo file = files[index];
            String root = saveDir.endsWith("/") ? saveDir.substring(0, saveDir.length() - 1) : saveDir;
            if (file.mSubPath.length() > 0 && root.endsWith("/" + file.mSubPath)) {
                root = root.substring(0, root.length() - file.mSubPath.length() - 1);
            }
            int[] deselect = new int[files.length - 1];
            for (int i = 0, j = 0; i < files.length; i++) {
                if (i != index) {
                    deselect[j++] = i;
                }
            }
            playPath = new File(new File(root, file.mSubPath), file.mFileName).getPath();
            try {
                taskId = XLTaskHelper.getInstance().addTorrentTask(torrentPath, root + "/", deselect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** "" until the file has data. */
        public String getPlayUrl() {
            return playPath != null && new File(playPath).length() > 0 ? playPath : "";
        }

        /** null before start. */
        public XLTaskInfo getTaskInfo() {
            return taskId == 0 ? null : XLTaskHelper.getInstance().getTaskInfo(taskId);
        }

        public void release() {
            if (taskId != 0) {
                XLTaskHelper.getInstance().stopTask(taskId);
            }
            synchronized (instance) {
                if (instance.task == this) {
                    instance.task = null;
                }
            }
        }
    }
}
