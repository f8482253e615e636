// Stand-in for Alibaba Sophix's com.taobao.sophix.listener.PatchLoadStatusListener (patch load
// status callback).
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
