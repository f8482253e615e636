/*
 * Checks PrefsUtil's readers against values written straight into its preferences. The latest
 * version is the first entry of the stored "data" JSON array, or null when there is none or the
 * array is empty. The device id is built once and then reused, and the version whitelist is read
 * from a stored list.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;

import bt.xh.com.pritevo.common.util.PrefsUtil;

/** PrefsUtil's rules over stored values: the latest version, the version whitelist, the machine code. */
@RunWith(AppTestRunner.class)
public class RulesTest {

    @Test
    public void prefsReadTheLatestVersionTheWhitelistAndKeepTheMachineCode() {
        assertNull("no update data", PrefsUtil.getLatestVersion());
        PrefsUtil.saveString("data", "[{\"update_version\":\"1.2\"},{\"update_version\":\"1.1\"}]");
        assertEquals("the first is the latest", "1.2", PrefsUtil.getLatestVersion().getUpdate_version());
        PrefsUtil.saveString("data", "[]");
        assertNull("an empty list", PrefsUtil.getLatestVersion());

        // Removing "singleValue" forces a fresh device id: the first call builds it, the second
        // must return the same string.
        PrefsUtil.prefs.edit().remove("singleValue").commit();
        String id = PrefsUtil.getDeviceId();
        assertTrue(id.startsWith(Build.MODEL + ":"));
        assertEquals("the machine code is kept", id, PrefsUtil.getDeviceId());

        // With no list stored the version isn't whitelisted; the list "0.9,1.0" passes, while
        // "1.01" alone does not.
        assertFalse(PrefsUtil.isVersionWhitelisted());
        PrefsUtil.saveString("sys_cof_data_no_video", "0.9,1.0");
        assertTrue(PrefsUtil.isVersionWhitelisted());
        PrefsUtil.saveString("sys_cof_data_no_video", "1.01");
        assertFalse(PrefsUtil.isVersionWhitelisted());
    }
}
