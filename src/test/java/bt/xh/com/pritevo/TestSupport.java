package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.UpdateManager;
import bt.xh.com.pritevo.db.base.DBConnect;
import bt.xh.com.pritevo.service.BackgroundService;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.welcome.WelcomeAct;

/** Shared test steps: the app's state per test, waiting on its threads, reaching screens, finding views, filling the engine's swarm. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Called by AppTestRunner before each test's application starts: empties what the app's
     * statics keep from an earlier test (PrefsUtil.prefs, DBConnect's tables, EventBus subscribers,
     * the crash handler that would take an earlier one's for the system's).
     */
    public static void clearAppState() throws Exception {
        // EventBus.getDefault keeps its instance in this static. Clearing it drops subscribers
        // left by an earlier test's activities.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Cleared so the next application's handler doesn't chain to the one an earlier test
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Before the first application has run there are no prefs or database to clear. The two
        // statics above are reset even then.
        if (ApplicationData.appContext == null) {
            return;
        }
        PrefsUtil.prefs.edit().clear().commit();
        SQLiteDatabase db = DBConnect.getInstance().getWritableDatabase();
        // Tables are emptied, not dropped, so the schema DBConnect made stays. Names starting
        // "sqlite_" and android_metadata belong to SQLite and Android.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (c.moveToNext()) {
                db.delete(c.getString(0), null, null);
            }
        }
    }

    /**
     * Called by AppTestRunner once the application has started: a machine code of the test's own
     * (the server outlives a test, so a user one test sets paid stays its own), and the once per
     * process flags put back.
     */
    public static void afterAppStart() {
        // nanoTime keeps every test's machine code distinct within one run.
        PrefsUtil.prefs.edit().putString("singleValue", "test-device-" + System.nanoTime()).commit();
        // Statics outlive a test in the same JVM. Without this, a later test's service wouldn't
        // start again and dialogState would carry over.
        ReflectionHelpers.setStaticField(BackgroundService.class, "serviceStarted", false);
        ReflectionHelpers.setStaticField(UpdateManager.class, "dialogState", 1);
    }

    /** Runs the main looper (and its clock) until the condition holds; background work runs meanwhile. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The limit is 15 s of wall time. Each round moves the looper's clock 100 ms, so delayed
        // posts fire, then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The splash as the launcher starts it, then the MainAct it opens (prefs `data` and `inform` stored). */
    public static MainAct mainFromSplash() throws Exception {
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        return Robolectric.buildActivity(MainAct.class, waitForStart(welcome)).setup().get();
    }

    /** The next activity this screen starts, once it does. */
    public static Intent waitForStart(Activity from) throws Exception {
        // Each getNextStartedActivity call takes the intent off the queue. The one-element array
        // keeps the intent the lambda read, since a lambda can't assign a local.
        Intent[] next = new Intent[1];
        waitUntil("a screen started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The activity this screen started (waiting for it), which must be of this class, set up from its intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        // The intent may already be there after setup. The wait is needed only when it comes later
        // from another thread.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = waitForStart(from);
        }
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Opens MainAct's drawer and taps the row with this text, scrolled into view; what MainAct started before is dropped. */
    public static void tapDrawer(MainAct main, String row) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        // Drains what MainAct started during setup and the drawer opening, so follow sees only the
        // row's intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what MainAct started on its own
        }
        View root = root(main);
        if (findViewWithText(root, row) == null) {
            // The menu is the nav view's first child. A RecyclerView has no views for rows out of
            // sight, so it scrolls to the end and waits for the row.
            RecyclerView menu = (RecyclerView) ((ViewGroup) main.findViewById(R.id.ac_main_nav_view)).getChildAt(0);
            menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
            waitUntil("the row " + row, () -> findViewWithText(root, row) != null);
        }
        clickText(root, row);
    }

    /** The screen a drawer row opens. */
    public static <T extends Activity> T fromDrawer(MainAct main, String row, Class<T> cls) throws Exception {
        tapDrawer(main, row);
        return follow(main, cls);
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    public static String text(Activity a, int id) {
        return text(root(a), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest dialog's view; null when none was shown. */
    public static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** The latest dialog once it shows this text in its message. */
    public static Dialog waitForDialogSaying(String text) throws Exception {
        waitUntil("a dialog saying " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(R.id.dialog_common_tv);
            return message != null && d.isShowing() && message.getText().toString().contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The popup last returned. The next waitForPopup waits for a different one instead of
     * returning one still showing.
     */
    private static PopupWindow lastPopup;

    /** The content of the next file list popup (a torrent's files, before the download) once it shows. */
    public static View waitForPopup() throws Exception {
        waitUntil("the file list popup", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p != lastPopup && p.isShowing();
        });
        idle();
        lastPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return lastPopup.getContentView();
    }

    /** The app's folders under /sdcard, emptied and made again as ApplicationData makes them. */
    public static void resetAppFolders() throws Exception {
        deleteTree(new File(FileCommon.ROOT));
        // Every public String field of FileCommon is read as static (get(null)) and made as a
        // folder. An instance String field would throw here.
        for (java.lang.reflect.Field f : FileCommon.class.getFields()) {
            if (f.getType() == String.class) {
                new File((String) f.get(null)).mkdirs();
            }
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. A missing path does
     * nothing: listFiles gives null and delete gives false.
     */
    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    public static View findViewWithText(View v, String text) {
        // Matches the whole text, not a part, and only shown views, so a hidden view with the same
        // text is passed over.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findViewWithText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with this text (or its clickable ancestor), as a finger would. */
    public static void clickText(View root, String text) {
        View v = findViewWithText(root, text);
        assertNotNull("no view shows \"" + text + "\"", v);
        // Goes up to the first clickable ancestor, as a touch on a plain label lands on its row.
        // Without one, the view itself is clicked.
        for (View cur = v; cur != null; cur = cur.getParent() instanceof View ? (View) cur.getParent() : null) {
            if (cur.isClickable()) {
                cur.performClick();
                idle();
                return;
            }
        }
        v.performClick();
        idle();
    }

    /**
     * Puts a torrent and its content into the engine's swarm (AppTestRunner.SWARM): one file when
     * the map holds only the torrent's name, else a folder of files. Returns the info-hash (hex).
     */
    public static String addToSwarm(String name, Map<String, byte[]> files) throws Exception {
        File swarm = AppTestRunner.SWARM;
        // TreeMap writes the keys sorted, as bencoded dictionaries require. The info-hash depends
        // on this exact byte order.
        Map<String, Object> info = new TreeMap<>();
        info.put("name", name);
        info.put("piece length", 16384L);
        info.put("pieces", new byte[20]);
        // Single-file mode only when the one key is the torrent's own name. Otherwise files go
        // under SWARM/name/.
        if (files.size() == 1 && files.containsKey(name)) {
            info.put("length", (long) files.get(name).length);
            Files.write(new File(swarm, name).toPath(), files.get(name));
        } else {
            java.util.List<Object> list = new java.util.ArrayList<>();
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                Map<String, Object> entry = new TreeMap<>();
                entry.put("length", (long) e.getValue().length);
                // Each key is split on "/" into path parts, e.g. "sub/a.bin" becomes ["sub",
                // "a.bin"].
                entry.put("path", java.util.Arrays.asList((Object[]) e.getKey().split("/")));
                list.add(entry);
                File target = new File(swarm, name + "/" + e.getKey());
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), e.getValue());
            }
            info.put("files", list);
        }
        // The hash covers the info dict's bytes, the same bytes then nested in the torrent file.
        byte[] infoBytes = bencode(info);
        Map<String, Object> torrent = new TreeMap<>();
        torrent.put("announce", "udp://127.0.0.1:6969");
        torrent.put("info", info);
        try (FileOutputStream out = new FileOutputStream(new File(swarm, name + ".torrent"))) {
            out.write(bencode(torrent));
        }
        StringBuilder hex = new StringBuilder();
        // SHA-1 gives 20 bytes, so 40 lowercase hex characters, the form the magnet links in these
        // tests use.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(infoBytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Numbers must be Long. Any type that is not Long, String, byte[] or List is cast to Map.
     */
    static byte[] bencode(Object o) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(o, out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void write(Object o, ByteArrayOutputStream out) throws IOException {
        if (o instanceof Long) {
            // For example, 16384L is written as "i16384e".
            out.write(("i" + o + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (o instanceof String || o instanceof byte[]) {
            byte[] b = o instanceof String ? ((String) o).getBytes(StandardCharsets.UTF_8) : (byte[]) o;
            // The length counts bytes, not chars: "name" becomes "4:name", and a non-ASCII string
            // counts its UTF-8 bytes.
            out.write((b.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.write(b);
        } else if (o instanceof java.util.List) {
            out.write('l');
            for (Object e : (java.util.List<Object>) o) {
                write(e, out);
            }
            out.write('e');
        } else {
            out.write('d');
            // Keys come out in the map's iteration order, so callers pass TreeMaps to get sorted
            // keys.
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                write(e.getKey(), out);
                write(e.getValue(), out);
            }
            out.write('e');
        }
    }
}
