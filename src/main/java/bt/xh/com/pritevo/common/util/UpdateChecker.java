package bt.xh.com.pritevo.common.util;

import android.content.Context;
import android.widget.Toast;

import bt.xh.com.pritevo.model.VersionUpdate;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UpdateChecker {
    public static void checkUpdate(Context context) {
        String info = PrefsUtil.getString2("data");
        if (StringUtils.isEmpty(info) || info == null) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            return;
        }
        Type type = new TypeToken<ArrayList<VersionUpdate>>() {
        }.getType();
        List<VersionUpdate> versions = RegexUtil.gson.fromJson(info, type);
        if (!versions.isEmpty() && UpdateManager.isNewer(versions.get(0).getUpdate_version(), PrefsUtil.getVersionName())) {
            UpdateManager.checkUpdate(context);
        } else {
            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
