/*
 * Application entry that prepares hotfix loading before the app's own code runs. attachBaseContext
 * calls the base first, then installs MultiDex, then configures and initializes SophixManager, all
 * inside this earliest application callback. The nested stub, tagged with SophixEntry, names
 * ApplicationData as the application that takes over once Sophix is set up.
 */
package bt.xh.com.pritevo.hotfix;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.multidex.MultiDex;

import bt.xh.com.pritevo.ApplicationData;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;

/**
 * 热更新
 */
public class SophixStubApplication extends SophixApplication {

    private final String TAG = "SophixStubApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        initSophix();
    }

    private void initSophix() {
        // Default version string reported to Sophix when the package info lookup throws; the empty
        // catch keeps this value.
        String appVersion = "0.0.0";
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        final SophixManager instance = SophixManager.getInstance();
        instance.setContext(this)
                .setAppVersion(appVersion)
                .setSecretMetaData("YOUR_APP_ID", "YOUR_APP_SECRET",
                        "YOUR_RSA_SECRET")
                .setEnableDebug(true)
        .setEnableFullLog()
        .setPatchLoadStatusStub((mode, code, info, handlerVersion) -> {
                    // 补丁加载状态回调，不做处理
                }).initialize();
    }

    @Keep
    @SophixEntry(ApplicationData.class)
    static class RealApplicationStub {
    }
}
