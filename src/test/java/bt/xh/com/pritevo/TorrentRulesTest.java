/*
 * Checks TorrentManager's size strings and save-folder naming, TorrentUtils' link and info hash
 * read from a .torrent file, and TorrentScanner's walk of a folder tree. Each test builds its own
 * input, either a temp .torrent written with TestSupport.bencode or a fresh folder under
 * FileCommon.ROOT, and compares the outputs with exact strings. The scanner test gives the scanner
 * a Handler on the main Looper and reads the collected messages only after TestSupport.idle() is
 * called.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.TorrentManager;
import bt.xh.com.pritevo.common.util.TorrentScanner;
import bt.xh.com.pritevo.common.util.TorrentUtils;
import bt.xh.com.pritevo.model.ScanResult;

/** TorrentManager's sizes and save paths by link, TorrentUtils' link from a .torrent, TorrentScanner. */
@RunWith(AppTestRunner.class)
public class TorrentRulesTest {

    /**
     * Binary multiples typed as long, so 3 * GB = 3221225472 does not overflow int arithmetic
     * before the division.
     */
    private static final long KB = 1024, MB = KB * KB, GB = MB * KB;

    @Test
    public void sizesReadInPowersOf1024() {
        TorrentManager tm = TorrentManager.getInstance();
        // formatSize uses "K" and "M" but "GB" as units; 1536 / 1024 = 1.5 gives "1.5 K", while a
        // whole 150 MB shows no decimal.
        assertEquals("1.5 K", tm.formatSize(1536));
        assertEquals("150 M", tm.formatSize(150 * MB));
        assertEquals("1.5 GB", tm.formatSize(3 * GB / 2));

        // formatSizeShort reports anything under one KB, zero included, as "< 1KB" rather than a
        // number.
        assertEquals("< 1KB", tm.formatSizeShort(0));
        assertEquals("1.5KB", tm.formatSizeShort(1536));
        assertEquals("1.5MB", tm.formatSizeShort(3 * MB / 2));
        // 1010 MiB is 1059061760 bytes, past 10^9, yet still below 1024 MiB, so the unit switch
        // follows powers of 1024.
        assertEquals("1000 to 1023 MiB stay in MB", "1010.0MB", tm.formatSizeShort(1010 * MB));
        assertEquals("1.5GB", tm.formatSizeShort(1536 * MB));
    }

    @Test
    public void savePathsFollowTheLinksName() throws Exception {
        TorrentManager tm = TorrentManager.getInstance();
        String hash = "0123456789abcdef0123456789abcdef01234567";
        String magnet = "magnet:?xt=urn:btih:" + hash + "&dn=x";
        String dir = tm.createSaveDir(magnet, "1,3,");
        // The folder is DATA_FOLDER, the upper-cased hash, ".torrent", then the second argument
        // appended verbatim ("1,3,"), and a trailing slash.
        assertEquals(FileCommon.DATA_FOLDER + hash.toUpperCase() + ".torrent1,3,/", dir);
        assertTrue(new File(dir).isDirectory());
        // The thunder link wraps the magnet as Base64 of "AA" + magnet + "ZZ"; it must decode to
        // the same hash and so to the same folder.
        String thunder = "thunder://" + Base64.getEncoder().encodeToString(("AA" + magnet + "ZZ").getBytes(StandardCharsets.UTF_8));
        assertEquals("a thunder link names the folder as its magnet", dir, tm.createSaveDir(thunder, "1,3,"));

        assertEquals("c.torrent", tm.getLastSegment("/a/b/c.torrent"));
        // getTorrentName keeps non-ASCII characters and drops the ".torrent" ending, unlike
        // getLastSegment above.
        assertEquals("名字", tm.getTorrentName("/sdcard/x/名字.torrent"));
    }

    @Test
    public void windLinkIsTheInfoHashOfTheExactInfoDict() throws Exception {
        // TreeMap keeps the keys in sorted order, as bencoded dictionaries require, so the file
        // and the expected hash come from the same bytes.
        Map<String, Object> file = new TreeMap<>();
        file.put("length", 5L);
        file.put("path", Arrays.asList("子目录", "a.mkv"));
        Map<String, Object> info = new TreeMap<>();
        info.put("name", "种子 ü");
        info.put("piece length", 16384L);
        // Bytes such as 0xFF are never valid UTF-8, so the link matches only if the info dict is
        // hashed from the raw file bytes and not from decoded text.
        info.put("pieces", new byte[]{(byte) 0xFF, 0, (byte) 0x80, (byte) 0xC3, 0x28, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
        info.put("private", 1L);
        info.put("files", Arrays.asList((Object) file));
        Map<String, Object> torrent = new TreeMap<>();
        torrent.put("announce", "udp://127.0.0.1:6969");
        torrent.put("creation date", 1500000000L);
        torrent.put("info", info);
        File f = File.createTempFile("rules", ".torrent");
        Files.write(f.toPath(), TestSupport.bencode(torrent));

        StringBuilder hex = new StringBuilder();
        // The expected hash covers only the bencoded info dict, not the whole file, as 40
        // lowercase hex digits.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(TestSupport.bencode(info))) {
            hex.append(String.format("%02x", b));
        }
        String link = TorrentUtils.getMagnetLink(f.getPath());
        // The link must be "wind?:", the 40-digit hash and exactly one trailing letter or digit.
        assertTrue(link, link.matches("wind\\?:" + hex + "[A-Za-z0-9]"));
        assertEquals(hex.toString(), TorrentUtils.getHashFromFile(f.getPath()));
        // A missing file gives null rather than an exception.
        assertNull(TorrentUtils.getMagnetLink("/sdcard/rules-missing.torrent"));
    }

    @Test
    public void scannerFindsTorrentFilesOnlyAndReportsFolders() throws Exception {
        File root = new File(FileCommon.ROOT, "rules-scan");
        // Removes what earlier runs left behind, so only the files below are found.
        TestSupport.deleteTree(root);
        // Decoys: a text file, a ".torrent.bak", an upper-case ".TORRENT" and a directory named
        // "dir.torrent".
        for (String p : new String[]{"a.torrent", "sub/b.torrent", "sub/deep/c.torrent", "notes.txt",
                "sub/d.torrent.bak", "sub/e.TORRENT", "dir.torrent/f.txt"}) {
            File x = new File(root, p);
            x.getParentFile().mkdirs();
            Files.write(x.toPath(), new byte[]{1});
        }
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper recycles the original message after dispatch.
                messages.add(Message.obtain(msg));
            }
        };
        List<String> found = new ArrayList<>();
        for (File t : TorrentScanner.collectTorrents(root, new ArrayList<>(), handler)) {
            found.add(t.getPath().substring(root.getPath().length()));
        }
        // Sorted because the order of a directory listing is not defined.
        found.sort(null);
        // Only regular files ending exactly in lower-case ".torrent" count, at any depth.
        assertEquals("[/a.torrent, /sub/b.torrent, /sub/deep/c.torrent]", found.toString());
        TestSupport.idle();
        List<Object> folders = new ArrayList<>();
        for (Message m : messages) {
            assertEquals(1, m.what);
            folders.add(m.obj);
        }
        folders.sort(null);
        // One message with what 1 for each subfolder, carrying its bare name; the root itself is
        // not reported.
        assertEquals("[deep, dir.torrent, sub]", folders.toString());
        // A folder that does not exist gives null, not an empty list.
        assertNull(TorrentScanner.collectTorrents(new File(root, "missing"), new ArrayList<>(), handler));

        messages.clear();
        ScanResult deep = null;
        // scanTorrents searches the whole storage, so results outside root are skipped.
        for (ScanResult r : TorrentScanner.scanTorrents(handler)) {
            if (r.getFilePath().startsWith(root.getPath())) {
                assertTrue(r.getFileName(), r.getFileName().matches("[abc]\\.torrent"));
                deep = r.getFileName().equals("c.torrent") ? r : deep;
            }
        }
        // getFilePath gives the containing folder, not the file's own path.
        assertEquals("/sdcard is scanned", new File(root, "sub/deep").getPath(), deep.getFilePath());
        assertTrue(deep.getCreateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        TestSupport.idle();
        // After the scan, the last message has what 2, apart from the folder messages with 1.
        assertEquals(2, messages.get(messages.size() - 1).what);
    }
}
