/*
 * Holds two donation codes and opens the Alipay client with a given code when that client is
 * installed, logging each attempt first.
 */
package bt.xh.com.pritevo.common.util;

import android.app.Activity;
import android.content.Context;

public class DonateConfig {
    public static String donateKeyPrimary = "ALIPAY_CODE_PLACEHOLDER_1";
    public static String donateKeySecondary = "ALIPAY_CODE_PLACEHOLDER_2";

    public static void donateViaAlipay(Context context, String alipayCode) {
        // context must be an Activity, or this cast throws ClassCastException. Nothing happens
        // when the client is absent.
        Activity activity = (Activity) context;
        DebugLog.getInstance().logMessage("donateAlipay-" + alipayCode);

        boolean hasInstalledAlipayClient = android.didikee.donate.AlipayDonate.hasInstalledAlipayClient(activity);
        if (hasInstalledAlipayClient) {
            android.didikee.donate.AlipayDonate.startAlipayClient(activity, alipayCode);
        }
    }
}
