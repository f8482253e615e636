package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bt.xh.com.pritevo.common.util.MagnetWebViewClient;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.common.util.UpdateChecker;
import bt.xh.com.pritevo.common.util.UpdateManager;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.sideslip.SettingAct;

/** PrefsUtil's defaults, UpdateManager's version rule, the browser's link rules. */
@RunWith(AppTestRunner.class)
public class RulesTest {

    /** PrefsUtil keeps one SharedPreferences for the JVM: start from, and leave, no such values. */
    @Before
    @After
    public void clearPrefs() {
        for (String key : new String[]{"data", "sys_cof_data_no_video", "one_open_vivo"}) {
            PrefsUtil.saveString(key, "");
        }
    }

    @Test
    public void prefsGiveDefaultsUntilSet() {
        assertEquals("d", PrefsUtil.getStringOrDefault("rules-missing", "d"));
        assertNull(PrefsUtil.getString2("rules-missing"));
        assertEquals(7, PrefsUtil.getIntOrDefault("rules-missing", 7));
        assertNull("no update data", PrefsUtil.getLatestVersion());
        PrefsUtil.saveString("data", "[{\"update_version\":\"1.2\"},{\"update_version\":\"1.1\"}]");
        assertEquals("the first is the latest", "1.2", PrefsUtil.getLatestVersion().getUpdate_version());

        PrefsUtil.prefs.edit().remove("singleValue").commit();
        String id = PrefsUtil.getDeviceId();
        assertTrue(id.startsWith(Build.MODEL + ":"));
        assertEquals("the machine code is kept", id, PrefsUtil.getDeviceId());
        assertFalse(PrefsUtil.getCreateTime().isEmpty());
        assertEquals("1.0", PrefsUtil.getVersionName());
        assertEquals("official", PrefsUtil.getChannel());

        assertFalse(PrefsUtil.isVersionWhitelisted());
        PrefsUtil.saveString("sys_cof_data_no_video", "0.9,1.0");
        assertTrue(PrefsUtil.isVersionWhitelisted());
        PrefsUtil.saveString("sys_cof_data_no_video", "1.01");
        assertFalse(PrefsUtil.isVersionWhitelisted());

        String maker = Build.MANUFACTURER;
        assertFalse(PrefsUtil.shouldOpenVivo());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        assertTrue("once on vivo", PrefsUtil.shouldOpenVivo());
        assertFalse(PrefsUtil.shouldOpenVivo());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
    }

    @Test
    public void newerVersionOffersOptionalOrForcedUpdate() {
        SettingAct act = Robolectric.buildActivity(SettingAct.class).setup().get();
        assertFalse("no data, no dialog", UpdateManager.checkUpdate(act));
        PrefsUtil.saveString("data", version("1.0", 1));
        assertFalse("same version", UpdateManager.checkUpdate(act));
        UpdateChecker.checkUpdate(act);
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        PrefsUtil.saveString("data", version("1.1", 0));
        assertTrue(UpdateManager.checkUpdate(act));
        Dialog optional = ShadowDialog.getLatestDialog();
        assertTrue(optional.isShowing());
        assertTrue(shadowOf(optional).isCancelable());
        assertEquals("新版\n修复", ((TextView) optional.findViewById(R.id.dialog_common_tv)).getText().toString());
        assertEquals("忽略", ((TextView) optional.findViewById(R.id.dialog_common_no_tv)).getText().toString());
        optional.findViewById(R.id.dialog_common_no_tv).performClick();
        assertFalse("ignored", optional.isShowing());

        PrefsUtil.saveString("data", version("2.0", 1));
        UpdateChecker.checkUpdate(act);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced != optional && forced.isShowing());
        assertFalse("a forced update can't be cancelled", shadowOf(forced).isCancelable());
    }

    static String version(String v, int isUpdate) {
        return "[{\"update_version\":\"" + v + "\",\"is_update\":" + isUpdate
                + ",\"message\":\"新版/n修复\",\"update_version_url\":\"http://127.0.0.1:9/a.apk\"}]";
    }

    @Test
    public void browserOffersMagnetLinksAndKeepsBtSitesOnSite() {
        assertEquals("12", RegexUtil.matchFirst("\\d+", "ab12cd34"));
        assertNull(RegexUtil.matchFirst("\\d+", "abc"));
        assertNull("a bad pattern matches nothing", RegexUtil.matchFirst("(", "abc"));

        SettingAct act = Robolectric.buildActivity(SettingAct.class).setup().get();
        MagnetWebViewClient bt = new MagnetWebViewClient(act, "http://www.btsite.com/list", "BT种子");
        assertTrue("off-site blocked", bt.shouldInterceptUrl("http://www.other.com/ad"));
        assertFalse(bt.shouldInterceptUrl("http://www.btsite.com/detail/1"));
        assertFalse(bt.shouldInterceptUrl("Magnet:?xt=urn:btih:00"));
        assertFalse(bt.shouldInterceptUrl("thunder://QUFodHRwOi8vYS9iWlo="));
        MagnetWebViewClient plain = new MagnetWebViewClient(act, "http://www.site.com/", "影视");
        assertFalse("only BT sites are kept on site", plain.shouldInterceptUrl("http://www.other.com/ad"));

        WebView view = new WebView(act);
        assertTrue(bt.shouldOverrideUrlLoading(view, "http://www.other.com/ad"));
        assertNull("blocked without a dialog", ShadowDialog.getLatestDialog());
        String magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567";
        assertTrue(plain.shouldOverrideUrlLoading(view, magnet));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(((TextView) ask.findViewById(R.id.dialog_common_tv)).getText().toString().endsWith("是否下载任务：" + magnet));
        ask.findViewById(R.id.dialog_common_yes_tv).performClick();
        Intent add = shadowOf(act).getNextStartedActivity();
        assertEquals(AddTaskAct.class.getName(), add.getComponent().getClassName());
        assertEquals(magnet, add.getStringExtra("magnet_url"));
    }
}
