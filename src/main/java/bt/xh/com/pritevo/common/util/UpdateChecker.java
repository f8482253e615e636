/*
 * Uses the update list cached in preferences to decide whether to hand over to UpdateManager or to
 * tell the user the app is already the latest version.
 */
package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.widget.Toast;

import bt.xh.com.pritevo.model.VersionUpdate;

import org.apache.commons.lang3.StringUtils;

public class UpdateChecker {
    public static void checkUpdate(Context context) {
        String info = PrefsUtil.getString("data");
        if (StringUtils.isEmpty(info) || info == null) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return;
        }
        VersionUpdate latest = PrefsUtil.getLatestVersion();
        // An empty parsed list makes latest null and leads to the up-to-date toast.
        if (latest != null && UpdateManager.isNewer(latest.getUpdate_version(), PrefsUtil.getVersionName())) {
            UpdateManager.checkUpdate(context);
        } else {
            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
