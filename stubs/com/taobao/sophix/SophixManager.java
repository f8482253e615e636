// Stand-in for Alibaba Sophix's com.taobao.sophix.SophixManager (hotfix SDK). There is no patch
// service: the settings are kept, initialize() loads no patch and tells the listener so.
package com.taobao.sophix;

import android.app.Application;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    private static final String TAG = "SophixManager";
    // PatchStatus.CODE_REQ_NOUPDATE: no patch to load
    private static final int CODE_REQ_NOUPDATE = 6;
    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private boolean enableDebug;
    private boolean enableFullLog;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * The three secrets are dropped, unlike the Sophix SDK, which uses them to authenticate patch
     * queries and verify patches.
     */
    public SophixManager setSecretMetaData(String idSecret, String appSecret, String rsaSecret) {
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        this.enableFullLog = true;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        if (enableDebug || enableFullLog) {
            Log.d(TAG, "initialize " + (context == null ? null : context.getPackageName()) + " " + appVersion + ": no patch");
        }
        if (listener != null) {
            listener.onLoad(0, CODE_REQ_NOUPDATE, "no patch", 0);
        }
    }
}
