/*
 * Checks app start-up under AppTestRunner: the application object, its start counter, then the
 * splash handing over to MainAct. Each test uses the runner's shared SERVER. The second test turns
 * SERVER off and turns it back on in a finally block. The third test follows the splash's intent
 * into a real MainAct and runs the main looper so MainAct can start its next screen.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.hotfix.SophixStubApplication;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.welcome.WelcomeAct;

/** The manifest's application hands over to ApplicationData; the splash asks the server and moves on. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void splashAsksTheServerThenOpensMain() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SophixStubApplication);
        assertNotNull("ApplicationData ran", ApplicationData.appContext);
        // Prefs are emptied before each application start, so a value of 1 means this one launch
        // was counted once.
        assertEquals(1, PrefsUtil.getIntOrDefault("start_app", 0));

        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        assertEquals(MainAct.class.getName(), TestSupport.waitForStart(welcome).getComponent().getClassName());
        // The splash's server reply is expected to be stored under the "data" pref, and it must
        // hold "1.0".
        assertTrue("version/update stored", PrefsUtil.getStringOrDefault("data", "").contains("1.0"));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void splashMovesOnWhenTheServerIsOutOfReach() throws Exception {
        // SERVER outlives a single test. The finally block turns it back on so later tests are not
        // left with a server that is down.
        AppTestRunner.SERVER.setDown(true);
        try {
            WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
            assertEquals(MainAct.class.getName(), TestSupport.waitForStart(welcome).getComponent().getClassName());
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        } finally {
            AppTestRunner.SERVER.setDown(false);
        }
    }

    @Test
    public void addIntentIsPassedOnToMain() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), WelcomeAct.class)
                .putExtra("intent_type", "add").putExtra("magnet_url", "magnet:?xt=urn:btih:00");
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class, launch).setup().get();
        // MainAct is built from the intent the splash started, so the extras reach MainAct only if
        // the splash copies them onto that intent.
        MainAct main = TestSupport.follow(welcome, MainAct.class);
        // Runs work posted to the main looper, since MainAct may post its start of AddTaskAct
        // rather than start it inside setup.
        TestSupport.idle();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertNotNull("MainAct passes an add intent on", add);
        assertEquals(AddTaskAct.class.getName(), add.getComponent().getClassName());
    }
}
