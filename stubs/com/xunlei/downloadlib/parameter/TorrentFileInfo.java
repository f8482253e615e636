// Stand-in for the Xunlei download library's TorrentFileInfo: one file of a .torrent.
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {
    // 0-based position in the torrent's file list (the index addTorrentTask's deselect list uses)
    public int mFileIndex;
    // last path element of the file
    public String mFileName;
    public long mFileSize;
    // folder of the file under a task's save path: "" for a single-file torrent,
    // "<name>/<dirs...>" for a multi-file one
    public String mSubPath;
}
