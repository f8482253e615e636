/*
 * main runs the nested Launch class through JUnitCore, so AppTestRunner hosts the app just as in
 * the tests. It prints any failure traces, stops the shared server and exits with 0 on success or
 * 1 otherwise. Launch shows the splash, waits for it to start the next activity, builds MainAct
 * from that intent and then opens the drawer, printing texts and saving a screenshot at each
 * stage.
 */
package bt.xh.com.pritevo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.welcome.WelcomeAct;

/**
 * Starts the app without a device: Robolectric hosts it as the manifest says (application class,
 * then the launcher WelcomeAct) against the server stand-in on this machine, follows the splash on
 * to MainAct, prints the texts on screen and saves screenshots.
 * Run: mvn -q test-compile exec:exec@run-app
 */
public final class RunApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // The server is stopped only after the run has finished, and before exit.
        AppTestRunner.SERVER.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launch {
        @Test
        public void launch() throws Exception {
            WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
            View splash = welcome.getWindow().getDecorView();
            System.out.println("== WelcomeAct (server " + AppTestRunner.SERVER.baseUrl() + ")");
            printVisibleTexts(splash);
            screenshot(splash, "target/app-welcome.png");

            Intent next = null;
            // At most 150 rounds of a 50 ms real sleep for background work plus 200 ms of looper
            // time: about 7.5 s real and 30 s of looper time before giving up.
            for (int i = 0; i < 150 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                next = shadowOf(welcome).getNextStartedActivity();
            }
            if (next == null) {
                throw new AssertionError("the splash never moved on");
            }
            // Built with the splash's own intent, so MainAct receives whatever extras the splash
            // sent.
            MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = main.getWindow().getDecorView();
            System.out.println("== MainAct " + root.getWidth() + "x" + root.getHeight() + "px");
            printVisibleTexts(root);
            screenshot(root, "target/app-main.png");

            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            // false skips the animation, so the drawer is fully open for the next print and
            // screenshot.
            drawer.openDrawer(GravityCompat.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== drawer opened");
            printVisibleTexts(root);
            screenshot(root, "target/app-drawer.png");
        }
    }

    static void printVisibleTexts(View v) {
        // isShown also checks every ancestor; returning here skips the whole hidden subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            int[] xy = new int[2];
            v.getLocationInWindow(xy);
            // Coordinates are relative to the window, each padded to four places.
            System.out.printf("  [%4d,%4d] %s%n", xy[0], xy[1], ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printVisibleTexts(g.getChildAt(i));
            }
        }
    }

    static void screenshot(View root, String file) throws Exception {
        // The bitmap matches the root's laid-out size; createBitmap throws if that size is zero,
        // as it is before layout.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot -> " + file);
    }
}
