// Stand-in for the Xunlei download library's XLTaskInfo: a snapshot of a task's state.
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    // 0 waiting (also a stopped task), 1 downloading, 2 done, 3 failed
    public int mTaskStatus;
    public long mFileSize;
    public long mDownloadSize;
    // bytes per second
    public long mDownloadSpeed;
}
