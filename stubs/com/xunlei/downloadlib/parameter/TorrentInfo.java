// Stand-in for the Xunlei download library's TorrentInfo: the file list of a parsed .torrent
// (filled by XLTaskHelper.getTorrentInfo; mSubFileInfo stays null when the torrent can't be read).
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {
    public TorrentFileInfo[] mSubFileInfo;
}
