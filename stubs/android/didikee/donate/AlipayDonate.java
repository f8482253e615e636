// Stand-in for didikee's AndroidDonate Alipay helper (android.didikee.donate.AlipayDonate):
// hasInstalledAlipayClient(Context) and startAlipayClient(Activity, String).
// No payment client is handed anything: the check asks the package manager for the Alipay app,
// which this machine does not have, and the start call opens nothing and answers false.
package android.didikee.donate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AlipayDonate {
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE_NAME, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean startAlipayClient(Activity activity, String urlCode) {
        Log.i("AlipayDonate", "no Alipay client started for " + urlCode);
        return false;
    }
}
