package bt.xh.com.pritevo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.db.base.DBConnect;

/** Shared test steps: waiting on the app's threads, finding views, and filling the engine's swarm. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Called by AppTestRunner before each test's application starts: empties what the app's
     * statics keep from an earlier test (PrefsUtil.prefs, DBConnect's tables, EventBus subscribers,
     * the crash handler that would take an earlier one's for the system's) and gives the test a machine code of its own, so a user one test sets paid stays its own.
     */
    public static void clearAppState() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (ApplicationData.appContext == null) {
            return;
        }
        PrefsUtil.prefs.edit().clear().putString("singleValue", "test-device-" + System.nanoTime()).commit();
        SQLiteDatabase db = DBConnect.getInstance().getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (c.moveToNext()) {
                db.delete(c.getString(0), null, null);
            }
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; background work runs meanwhile. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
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

    /** The app's folders under /sdcard, emptied and made again as ApplicationData makes them. */
    public static void resetAppFolders() throws Exception {
        deleteTree(new File(FileCommon.ROOT));
        for (java.lang.reflect.Field f : FileCommon.class.getFields()) {
            if (f.getType() == String.class) {
                new File((String) f.get(null)).mkdirs();
            }
        }
    }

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
        Map<String, Object> info = new TreeMap<>();
        info.put("name", name);
        info.put("piece length", 16384L);
        info.put("pieces", new byte[20]);
        if (files.size() == 1 && files.containsKey(name)) {
            info.put("length", (long) files.get(name).length);
            Files.write(new File(swarm, name).toPath(), files.get(name));
        } else {
            java.util.List<Object> list = new java.util.ArrayList<>();
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                Map<String, Object> entry = new TreeMap<>();
                entry.put("length", (long) e.getValue().length);
                entry.put("path", java.util.Arrays.asList((Object[]) e.getKey().split("/")));
                list.add(entry);
                File target = new File(swarm, name + "/" + e.getKey());
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), e.getValue());
            }
            info.put("files", list);
        }
        byte[] infoBytes = bencode(info);
        Map<String, Object> torrent = new TreeMap<>();
        torrent.put("announce", "udp://127.0.0.1:6969");
        torrent.put("info", info);
        try (FileOutputStream out = new FileOutputStream(new File(swarm, name + ".torrent"))) {
            out.write(bencode(torrent));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(infoBytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] bencode(Object o) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(o, out);
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static void write(Object o, ByteArrayOutputStream out) throws IOException {
        if (o instanceof Long) {
            out.write(("i" + o + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (o instanceof String || o instanceof byte[]) {
            byte[] b = o instanceof String ? ((String) o).getBytes(StandardCharsets.UTF_8) : (byte[]) o;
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
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                write(e.getKey(), out);
                write(e.getValue(), out);
            }
            out.write('e');
        }
    }
}
