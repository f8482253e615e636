// Stand-in for the Xunlei download library's GetFileName: out-parameter of
// XLDownloadManager.getFileNameFromUrl.
package com.xunlei.downloadlib.parameter;

public class GetFileName {
    public String mFileName;

    public String getFileName() {
        return mFileName;
    }
}
