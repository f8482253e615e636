// Stand-in for the Xunlei download library's XLTaskHelper (the native BT/magnet engine). There is no
// network here: the "swarm" is a folder on this machine, the setting System property "xl.swarm.dir"
// (default: "swarm" under the context's external files dir, else /sdcard/BTDownloadCloud/swarm).
// It holds .torrent files with their content laid out next to them as the torrent names it:
// single-file -> <swarm>/<name>, multi-file -> <swarm>/<name>/<path...>.
// - addMagnetTask finds the swarm torrent whose info-hash is the link's btih (or a bare 40-hex hash)
//   and writes it to savePath + fileName: status 2; an unknown hash fails: status 3. A link naming no
//   info-hash is refused at once, as the engine refuses an illegal url: it throws.
// - addTorrentTask copies the selected files from the swarm to savePath (same layout) on a
//   background thread, CHUNK bytes per TICK_MS, resuming files already partly there.
// Task status: 0 waiting (and stopped), 1 downloading, 2 done, 3 failed.
package com.xunlei.downloadlib;

import android.content.Context;

import com.xunlei.downloadlib.parameter.GetFileName;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import bencode.codec.decode.BencodeDecoder;

public class XLTaskHelper {

    /**
     * Copying is capped at CHUNK bytes per TICK_MS, which is 256 KiB per 250 ms or about 1 MiB/s,
     * unlike the Xunlei engine, whose rate follows the network.
     */
    private static final int CHUNK = 256 * 1024;
    private static final long TICK_MS = 250;

    private static final XLTaskHelper instance = new XLTaskHelper();
    private static Context context;

    // seeded from the clock so ids stored by an earlier run don't name this run's tasks
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() / 1000);
    private final Map<Long, Task> tasks = new ConcurrentHashMap<Long, Task>();

    public static void init(Context ctx) {
        context = ctx;
    }

    public static XLTaskHelper getInstance() {
        return instance;
    }

    private static File swarmDir() {
        String dir = System.getProperty("xl.swarm.dir");
        if (dir != null) {
            return new File(dir);
        }
        File files = context == null ? null : context.getExternalFilesDir(null);
        return files != null ? new File(files, "swarm") : new File("/sdcard/BTDownloadCloud/swarm");
    }

    public String getFileName(String url) {
        GetFileName fileName = new GetFileName();
        XLDownloadManager.getInstance().getFileNameFromUrl(url, fileName);
        return fileName.getFileName();
    }

    public long addMagnetTask(String url, String savePath, String fileName) throws Exception {
        if (fileName == null || fileName.length() == 0) {
            fileName = getFileName(url);
        }
        Task task = new Task();
        task.magnetHash = XLDownloadManager.infoHashOf(url);
        if (task.magnetHash == null) {
            throw new Exception("url illegal.");
        }
        task.targets = new File[]{new File(savePath, fileName)};
        return start(task);
    }

    public long addTorrentTask(String torrentPath, String savePath, int[] deselectIndexs) throws Exception {
        TorrentFileInfo[] files = parse(torrentPath, null);
        if (files == null) {
            throw new IOException("cannot read torrent " + torrentPath);
        }
        List<TorrentFileInfo> selected = new ArrayList<TorrentFileInfo>();
        for (TorrentFileInfo f : files) {
            boolean deselected = false;
            for (int i : deselectIndexs) {
                deselected |= i == f.mFileIndex;
            }
            if (!deselected) {
                selected.add(f);
            }
        }
        Task task = new Task();
        int n = selected.size();
        task.sources = new File[n];
        task.targets = new File[n];
        task.sizes = new long[n];
        for (int i = 0; i < n; i++) {
            TorrentFileInfo f = selected.get(i);
            String rel = (f.mSubPath.length() == 0 ? "" : f.mSubPath + "/") + f.mFileName;
            task.sources[i] = new File(swarmDir(), rel);
            task.targets[i] = new File(savePath, rel);
            task.sizes[i] = f.mFileSize;
            task.total += f.mFileSize;
            task.done += Math.min(task.targets[i].length(), f.mFileSize);
        }
        new File(savePath).mkdirs();
        return start(task);
    }

    private long start(Task task) {
        long id = nextId.incrementAndGet();
        tasks.put(id, task);
        task.thread = new Thread(task, "xl-task-" + id);
        task.thread.setDaemon(true);
        task.thread.start();
        return id;
    }

    /** An unknown id gives an empty info (status 0, sizes 0). */
    public XLTaskInfo getTaskInfo(long taskId) {
        // Only status, sizes and speed are set, unlike the Xunlei engine, which also fills fields
        // such as the task id and file name.
        XLTaskInfo info = new XLTaskInfo();
        Task task = tasks.get(taskId);
        if (task != null) {
            synchronized (task) {
                info.mTaskStatus = task.status;
                info.mFileSize = task.total;
                info.mDownloadSize = task.done;
                info.mDownloadSpeed = task.speed;
            }
        }
        return info;
    }

    public void stopTask(long taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return;
        }
        synchronized (task) {
            task.stopped = true;
            task.speed = 0;
            if (task.status == 1) {
                task.status = 0;
            }
        }
        task.thread.interrupt();
    }

    public void deleteTask(long taskId, String savePath) {
        Task task = tasks.get(taskId);
        stopTask(taskId);
        tasks.remove(taskId);
        if (task != null) {
            try {
                task.thread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        delete(new File(savePath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** mSubFileInfo stays null when the file is missing or isn't a torrent. */
    public TorrentInfo getTorrentInfo(String path) {
        // Only mSubFileInfo is filled, unlike the Xunlei engine, which also gives the torrent's
        // file count, info-hash and base folder.
        TorrentInfo info = new TorrentInfo();
        info.mSubFileInfo = parse(path, null);
        return info;
    }

    /** The torrent's files, and its info-hash (upper-case hex) in hashOut[0]; null if unreadable. */
    private static TorrentFileInfo[] parse(String path, String[] hashOut) {
        try {
            byte[] raw = readAll(new File(path));
            Map info = (Map) BencodeDecoder.decode(new ByteArrayInputStream(raw)).get("info");
            String name = text(info.get("name"));
            List files = (List) info.get("files");
            TorrentFileInfo[] result;
            if (files == null) {
                result = new TorrentFileInfo[]{fileInfo(0, name, "", info.get("length"))};
            } else {
                result = new TorrentFileInfo[files.size()];
                for (int i = 0; i < result.length; i++) {
                    Map file = (Map) files.get(i);
                    List parts = (List) file.get("path");
                    StringBuilder sub = new StringBuilder(name);
                    for (int j = 0; j < parts.size() - 1; j++) {
                        sub.append('/').append(text(parts.get(j)));
                    }
                    result[i] = fileInfo(i, text(parts.get(parts.size() - 1)), sub.toString(), file.get("length"));
                }
            }
            if (hashOut != null) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(infoBytes(raw))) {
                    hex.append(String.format("%02X", b & 0xFF));
                }
                hashOut[0] = hex.toString();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private static TorrentFileInfo fileInfo(int index, String name, String subPath, Object length) {
        TorrentFileInfo f = new TorrentFileInfo();
        f.mFileIndex = index;
        f.mFileName = name;
        f.mSubPath = subPath;
        f.mFileSize = ((Number) length).longValue();
        return f;
    }

    private static String text(Object bytes) throws IOException {
        return new String((byte[]) bytes, "UTF-8");
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] raw = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < raw.length) {
                int r = in.read(raw, n, raw.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            in.close();
        }
        return raw;
    }

    /** The exact bytes of the top-level "info" value, as the info-hash is taken over them. */
    private static byte[] infoBytes(byte[] b) throws IOException {
        int p = 1;
        while (b[p] != 'e') {
            int keyEnd = skip(b, p);
            int valueEnd = skip(b, keyEnd);
            if ("4:info".equals(new String(b, p, keyEnd - p, "ISO-8859-1"))) {
                return Arrays.copyOfRange(b, keyEnd, valueEnd);
            }
            p = valueEnd;
        }
        throw new IOException("no info dictionary");
    }

    /** End position of the bencoded value starting at p. */
    private static int skip(byte[] b, int p) throws IOException {
        if (b[p] == 'i') {
            while (b[p] != 'e') {
                p++;
            }
            return p + 1;
        }
        if (b[p] == 'l' || b[p] == 'd') {
            p++;
            while (b[p] != 'e') {
                p = skip(b, p);
            }
            return p + 1;
        }
        int colon = p;
        while (b[colon] != ':') {
            colon++;
        }
        return colon + 1 + Integer.parseInt(new String(b, p, colon - p, "ISO-8859-1"));
    }

    private static class Task implements Runnable {
        String magnetHash;
        File[] sources;
        File[] targets;
        long[] sizes;
        Thread thread;
        volatile boolean stopped;
        int status;
        long total;
        long done;
        long speed;

        @Override
        public void run() {
            try {
                if (sources == null) {
                    fetchTorrent();
                } else {
                    copyFiles();
                }
            } catch (Exception e) {
                if (!stopped) {
                    e.printStackTrace();
                }
                finish(3);
            }
        }

        private synchronized void finish(int newStatus) {
            if (!stopped) {
                status = newStatus;
                speed = 0;
            }
        }

        private void fetchTorrent() throws IOException {
            File found = null;
            File[] list = swarmDir().listFiles();
            for (int i = 0; magnetHash != null && list != null && i < list.length && found == null; i++) {
                String[] hash = new String[1];
                if (list[i].getName().endsWith(".torrent") && parse(list[i].getPath(), hash) != null
                        && magnetHash.equalsIgnoreCase(hash[0])) {
                    found = list[i];
                }
            }
            if (found == null) {
                finish(3);
                return;
            }
            byte[] raw = readAll(found);
            synchronized (this) {
                status = 1;
                total = raw.length;
            }
            targets[0].getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(targets[0]);
            try {
                out.write(raw);
            } finally {
                out.close();
            }
            synchronized (this) {
                done = raw.length;
            }
            finish(2);
        }

        private void copyFiles() throws Exception {
            synchronized (this) {
                if (stopped) {
                    return;
                }
                status = 1;
            }
            byte[] buf = new byte[CHUNK];
            int budget = CHUNK;
            long tickStart = System.currentTimeMillis();
            for (int i = 0; i < sizes.length; i++) {
                targets[i].getParentFile().mkdirs();
                try (RandomAccessFile in = new RandomAccessFile(sources[i], "r");
                     RandomAccessFile out = new RandomAccessFile(targets[i], "rw")) {
                    if (in.length() < sizes[i]) {
                        throw new IOException("the swarm has only part of " + sources[i]);
                    }
                    long pos = Math.min(out.length(), sizes[i]);
                    while (pos < sizes[i]) {
                        if (stopped) {
                            return;
                        }
                        if (budget == 0) {
                            Thread.sleep(Math.max(0, tickStart + TICK_MS - System.currentTimeMillis()));
                            long now = System.currentTimeMillis();
                            synchronized (this) {
                                // Speed is one tick's CHUNK over the time the tick took, so a full
                                // 250 ms tick gives 262144 * 1000 / 250 = 1048576 bytes per
                                // second, a figure set by the cap rather than measured from peers
                                // as the Xunlei engine does.
                                speed = CHUNK * 1000L / Math.max(1, now - tickStart);
                            }
                            tickStart = now;
                            budget = CHUNK;
                        }
                        int n = (int) Math.min(budget, sizes[i] - pos);
                        in.seek(pos);
                        in.readFully(buf, 0, n);
                        out.seek(pos);
                        out.write(buf, 0, n);
                        pos += n;
                        budget -= n;
                        synchronized (this) {
                            done += n;
                        }
                    }
                    out.setLength(sizes[i]);
                }
            }
            finish(2);
        }
    }
}
