package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.TorrentUtils;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.download.OldAddTaskAct;
import bt.xh.com.pritevo.ui.act.download.TestAddTaskAct;
import bt.xh.com.pritevo.ui.act.sideslip.ImportAct;
import bt.xh.com.pritevo.ui.fg.DownloadFg;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.pritevo.database.DownloadInfoDao;

/** A task added from a link or a .torrent file, through the file popup and the VIP check, onto the download tab. */
@RunWith(AppTestRunner.class)
public class AddTaskTest {

    /**
     * Folder where the tests expect the app to keep each task's .torrent; it is compared with
     * AddTaskInfo.getTorrentPath, named after either the hash or the torrent's own name.
     */
    static final String TORRENTS = "/sdcard/BTDownloadCloud/download/torrent/";
    /** Where the user's own .torrent files lie (under the app's folder, so resetAppFolders empties it). */
    static final String PICKED = FileCommon.ROOT + "/picked";

    @Before
    public void setUp() throws Exception {
        // Clears the app's folders before each test, so rows and files left by an earlier test
        // cannot satisfy this test's waits.
        TestSupport.resetAppFolders();
        // The reset removes PICKED along with the rest of the app's folder, so it is recreated
        // before tests copy torrents into it.
        new File(PICKED).mkdirs();
    }

    static MainAct startMain() {
        // setup() takes MainAct through create, start and resume; idling afterwards lets work
        // queued during start-up run before a test clicks anything.
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        TestSupport.idle();
        return main;
    }

    static AddTaskAct openAdd(MainAct main) {
        main.findViewById(R.id.ac_main_add_btn).performClick();
        // Robolectric only records the intent the click started and launches nothing, so the add
        // screen is built here from that same intent.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTaskAct.class.getName(), add.getComponent().getClassName());
        return Robolectric.buildActivity(AddTaskAct.class, add).setup().get();
    }

    static void pay() {
        // Registers a VIP record for this device's id with an expiry far ahead, so the check made
        // on pressing download lets the task through.
        AppTestRunner.SERVER.setVip(PrefsUtil.getDeviceId(), "年卡VIP", "2099-12-31");
    }

    /** Presses 下载 in the popup and waits for the task to show on the download tab; returns its saved row. */
    static AddTaskInfo download(MainAct main, View popup, String taskName) throws Exception {
        popup.findViewById(R.id.pop_torrent_download_btn).performClick();
        // The tab is fetched before waiting, so the view searched is the one MainAct shows while
        // the task is being added.
        View tab = downloadTab(main).getView();
        TestSupport.waitUntil("the task on the download tab", () -> TestSupport.findViewWithText(tab, taskName) != null);
        List<AddTaskInfo> rows = new ArrayList<>();
        for (AddTaskInfo row : DownloadInfoDao.getInstance().getAllTasks()) {
            // Rows are matched by a save path containing the given name; callers pass either the
            // upper-cased hash or the torrent's name, whichever the app put into that path.
            if (row.getFileSavePath().contains(taskName)) {
                rows.add(row);
            }
        }
        // Exactly one match is required, so a task saved twice fails here; tests that add several
        // tasks must give each a distinct name.
        assertEquals("saved once", 1, rows.size());
        return rows.get(0);
    }

    static DownloadFg downloadTab(MainAct main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadFg) {
                return (DownloadFg) f;
            }
        }
        // Only reached when MainAct holds no DownloadFg among its current fragments.
        throw new AssertionError("no download tab");
    }

    /**
     * Content big enough that the engine stand-in takes about half a second: the row stays on the
     * download tab while it downloads (a finished task leaves it at the tab's next refresh).
     */
    static byte[] content() {
        // 600,000 zero bytes; at 1024 bytes per KB that is 585.9375KB, which the popup should show
        // as 585.9KB.
        return new byte[600_000];
    }

    static void waitForFile(File f) throws Exception {
        // Waits until the file holds the whole of content(), not just until it exists, since a
        // partly written file already exists.
        TestSupport.waitUntil(f + " downloaded", () -> f.length() == 600_000);
    }

    @Test
    public void typedMagnetEndsAsSavedTaskWithTheChosenFiles() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("a.txt", content());
        files.put("b.txt", content());
        // Upper-cased because the save path and the torrent file name checked below are expected
        // to use this form of the hash.
        String hash = TestSupport.addToSwarm("taddMagnet", files).toUpperCase();
        pay();

        MainAct main = startMain();
        AddTaskAct add = openAdd(main);
        ((EditText) add.findViewById(R.id.ac_add_editText)).setText("magnet:?xt=urn:btih:" + hash);
        // The magnet button reads the typed link; the popup then lists the torrent's files with
        // their sizes.
        add.findViewById(R.id.ac_add_magnet_btn).performClick();

        View popup = TestSupport.waitForPopup();
        assertTrue("sizes keep their decimal", TestSupport.findViewWithText(popup, "585.9KB") != null);
        // The assertions below expect this click order to leave only b.txt chosen: 全选 (select all)
        // after b.txt's click selects every file, and the click on a.txt then drops it.
        TestSupport.clickText(popup, "b.txt");
        TestSupport.clickText(popup, "全选");
        TestSupport.clickText(popup, "a.txt");
        AddTaskInfo task = download(main, popup, hash);

        assertEquals(TORRENTS + hash + ".torrent", task.getTorrentPath());
        assertTrue(new File(task.getTorrentPath()).isFile());
        // b.txt lies under the torrent's own folder name inside the task's save path.
        waitForFile(new File(task.getFileSavePath(), "taddMagnet/b.txt"));
        assertFalse(new File(task.getFileSavePath(), "taddMagnet/a.txt").exists());
        // Once the task is handed on, the add screen is expected to close itself.
        assertTrue(add.isFinishing());
    }

    @Test
    public void unknownLinkIsRefused() throws Exception {
        AddTaskAct add = openAdd(startMain());
        ((EditText) add.findViewById(R.id.ac_add_editText)).setText("http://example.invalid/nothing");
        add.findViewById(R.id.ac_add_magnet_btn).performClick();
        // A plain http link that no torrent answers must end in the toast 该链接无法下载 (this link can't
        // be downloaded) rather than a popup.
        TestSupport.waitUntil("the refusal", () -> "该链接无法下载".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pastedShareLinkAndThunderViewIntentOpenTheTorrent() throws Exception {
        String hash = TestSupport.addToSwarm("taddLinks.txt",
                Collections.singletonMap("taddLinks.txt", content()));
        pay();
        MainAct main = startMain();
        // The hash is embedded in multi-line share text with extra characters after it; the add
        // screen is expected to pick the link out of the clipboard on opening.
        String share = "分享一个很棒的资源给你,url为\nwind?:" + hash + "x\n复制url打开疾风bt即可添加下载啦！\n疾风下载地址：x";
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", share));

        AddTaskAct pasted = openAdd(main);
        // The dialog asks whether to download the copied link; pressing 确定 (OK) should lead to the
        // same popup a typed link gives.
        TestSupport.clickText(TestSupport.waitForDialogSaying("您复制了一个下载链接，是否进行下载？").getWindow().getDecorView(), "确定");
        assertTrue(TestSupport.findViewWithText(TestSupport.waitForPopup(), "taddLinks.txt") != null);
        pasted.finish();
        // The latest dialog is remembered so the next opening can show whether a new one appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        openAdd(main);
        // Same object means no second offer dialog was shown, although the clipboard still holds
        // the link.
        assertTrue("the same link isn't offered twice", ShadowDialog.getLatestDialog() == before);

        String thunder = "thunder://" + Base64.encodeToString(("AAmagnet:?xt=urn:btih:" + hash + "ZZ").getBytes(), Base64.NO_WRAP);
        AddTaskAct viewed = Robolectric.buildActivity(AddTaskAct.class, new Intent(Intent.ACTION_VIEW, Uri.parse(thunder))).setup().get();
        // The task name is the upper-cased hash, as with a typed magnet.
        AddTaskInfo task = download(main, TestSupport.waitForPopup(), hash.toUpperCase());
        waitForFile(new File(task.getFileSavePath(), "taddLinks.txt"));
        assertTrue(viewed.isFinishing());
    }

    /** The swarm's .torrent of this name, copied to where a user's file lies. */
    static File copyTorrent(String name, File to) throws Exception {
        // REPLACE_EXISTING lets a test put back a torrent it deleted and lets repeated copies
        // overwrite.
        Files.copy(new File(AppTestRunner.SWARM, name + ".torrent").toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** Chooses this file in the picker that the add screen opens. */
    static void pick(Activity add, File file) {
        add.findViewById(R.id.ac_add_select_btn).performClick();
        // The select button must start LFilePickerActivity; its result is then delivered straight
        // back to the add screen.
        Intent picker = shadowOf(add).getNextStartedActivity();
        assertEquals(LFilePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(file.getPath()));
        // The chosen file goes back as a one-element string list under the paths extra, with
        // RESULT_OK.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
    }

    @Test
    public void pickedImportedAndViewedTorrentFilesEndAsSavedTasks() throws Exception {
        // The torrent's file lies in a subfolder, x, which must be kept under the task's save
        // path.
        TestSupport.addToSwarm("taddPicked", Collections.singletonMap("x/c.txt", content()));
        File picked = copyTorrent("taddPicked", new File(PICKED, "taddPicked.torrent"));
        pay();

        MainAct main = startMain();
        AddTaskAct add = openAdd(main);
        pick(add, picked);
        View popup = TestSupport.waitForPopup();
        // the picked file gone before the download: refused, nothing saved
        assertTrue(picked.delete());
        // Pressing download after the file vanished must be refused.
        popup.findViewById(R.id.pop_torrent_download_btn).performClick();
        TestSupport.waitUntil("the refusal", () -> "添加任务失败".equals(ShadowToast.getTextOfLatestToast()));
        // With no row saved the DAO is expected to return null, not an empty list.
        assertNull(DownloadInfoDao.getInstance().getAllTasks());
        copyTorrent("taddPicked", picked);
        // The same popup is pressed again once the file is back, and this time the task must be
        // saved.
        AddTaskInfo task = download(main, popup, "taddPicked");
        assertEquals(TORRENTS + "taddPicked.torrent", task.getTorrentPath());
        assertTrue(new File(task.getTorrentPath()).isFile());
        waitForFile(new File(task.getFileSavePath(), "taddPicked/x/c.txt"));

        // imported by id: ImportAct writes it into the torrent folder and passes importFilePath
        TestSupport.addToSwarm("taddImport", Collections.singletonMap("y/d.txt", content()));
        // The server holds the torrent under this id; the user types the same digits behind a bt
        // prefix.
        AppTestRunner.SERVER.addSaveFile("73091", "taddImport.torrent",
                Files.readAllBytes(new File(AppTestRunner.SWARM, "taddImport.torrent").toPath()));
        ImportAct imported = Robolectric.buildActivity(ImportAct.class).setup().get();
        ((EditText) imported.findViewById(R.id.import_et)).setText("bt73091");
        imported.findViewById(R.id.import_btn).performClick();
        // The popup awaited next comes from the AddTaskAct reached from the import screen.
        TestSupport.follow(imported, AddTaskAct.class);
        assertEquals(TORRENTS + "taddImport.torrent", download(main, TestSupport.waitForPopup(), "taddImport").getTorrentPath());

        // a file VIEW intent, as a file manager sends it
        TestSupport.addToSwarm("taddViewed", Collections.singletonMap("z/e.txt", content()));
        File viewed = copyTorrent("taddViewed", new File(PICKED, "taddViewed.torrent"));
        Robolectric.buildActivity(AddTaskAct.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(viewed))).setup();
        task = download(main, TestSupport.waitForPopup(), "taddViewed");
        assertEquals(TORRENTS + "taddViewed.torrent", task.getTorrentPath());
        waitForFile(new File(task.getFileSavePath(), "taddViewed/z/e.txt"));
    }

    /** A .torrent reached by a content VIEW intent, its name without the suffix: the task names the copy it made. */
    @Test
    public void torrentWithoutSuffixIsRecordedWhereItWasCopied() throws Exception {
        String hash = TestSupport.addToSwarm("taddBare.txt", Collections.singletonMap("taddBare.txt", content()));
        // The copy has no .torrent suffix, so the app cannot judge it by its name.
        File bare = copyTorrent("taddBare.txt", new File(PICKED, "taddBare"));
        // Registers DataProvider under the authority tadd.files, so the content URI below resolves
        // through its query.
        Robolectric.setupContentProvider(DataProvider.class, "tadd.files");
        pay();

        MainAct main = startMain();
        // The URI's path is the file's path, which DataProvider hands back as the _data column.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://tadd.files/" + bare.getPath()));
        Robolectric.buildActivity(AddTaskAct.class, view).setup();
        AddTaskInfo task = download(main, TestSupport.waitForPopup(), "taddBare");
        assertTrue("the recorded torrent exists", new File(task.getTorrentPath()).isFile());
        // An equal hash shows the recorded file is a copy of this torrent, not merely some file
        // that exists.
        assertEquals(hash, TorrentUtils.getHashFromFile(task.getTorrentPath()));
        waitForFile(new File(task.getFileSavePath(), "taddBare.txt"));

        // the same through the old add screen, with the extras a favourite passes
        TestSupport.addToSwarm("taddOld.txt", Collections.singletonMap("taddOld.txt", content()));
        copyTorrent("taddOld.txt", new File(PICKED, "taddOld"));
        // Hands the old screen a folder and a file name as separate extras, the suffixless copy
        // made above.
        Robolectric.buildActivity(OldAddTaskAct.class, new Intent().putExtra("filePath", PICKED)
                .putExtra("fileName", "taddOld")).setup();
        task = download(main, TestSupport.waitForPopup(), "taddOld");
        assertTrue("the old screen's recorded torrent exists", new File(task.getTorrentPath()).isFile());
    }

    /** Each add screen: a picked file that is no torrent shows no popup and leaves the screen undimmed. */
    @Test
    public void notATorrentLeavesEachAddScreenUndimmed() throws Exception {
        // Named .torrent but only three bytes long, so only reading its content shows it is not a
        // torrent.
        File notTorrent = new File(PICKED, "notes.torrent");
        Files.write(notTorrent.toPath(), new byte[]{1, 2, 3});
        startMain();
        // Robolectric state is not reset between iterations, so each screen is checked after the
        // previous one in the same app.
        for (Class<? extends Activity> screen : Arrays.asList(AddTaskAct.class, TestAddTaskAct.class, OldAddTaskAct.class)) {
            Activity add = Robolectric.buildActivity(screen).setup().get();
            pick(add, notTorrent);
            // Taken right after picking, so this is the dialog shown while the file is read.
            Dialog loading = ShadowDialog.getLatestDialog();
            TestSupport.waitUntil("the file to be read", () -> !loading.isShowing());
            // A delta of 0 requires alpha to be exactly 1, so any dimming left after the failed
            // read fails the test.
            assertEquals(screen.getSimpleName(), 1f, add.getWindow().getAttributes().alpha, 0f);
        }
    }

    /** A link after a torrent file on the same screen: the link is what is downloaded. */
    @Test
    public void linkAfterATorrentFileIsWhatIsDownloaded() throws Exception {
        pay();
        MainAct main = startMain();
        for (Class<? extends Activity> screen : Arrays.asList(AddTaskAct.class, TestAddTaskAct.class, OldAddTaskAct.class)) {
            // One name per screen, because rows from earlier iterations stay and download()
            // requires a single match.
            String name = "taddThen" + screen.getSimpleName();
            TestSupport.addToSwarm(name, Collections.singletonMap("f.txt", content()));
            copyTorrent(name, new File(PICKED, name + ".torrent"));
            // A second swarm entry gives the link its own hash, distinct from the file's torrent.
            String hash = TestSupport.addToSwarm(name + ".txt", Collections.singletonMap(name + ".txt", content())).toUpperCase();
            String link = "magnet:?xt=urn:btih:" + hash;
            // the old screen takes the file from a favourite's extras, then a typed link; the
            // others are handed the file, then the link, as VIEW intents
            boolean old = screen == OldAddTaskAct.class;
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, old
                    ? new Intent().putExtra("filePath", PICKED).putExtra("fileName", name + ".torrent")
                    : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(PICKED, name + ".torrent")))).setup();
            // Waiting for the file's popup makes sure the link arrives after the torrent has been
            // loaded.
            TestSupport.waitForPopup();
            if (old) {
                ((EditText) c.get().findViewById(R.id.ac_add_editText)).setText(link);
                c.get().findViewById(R.id.ac_add_magnet_btn).performClick();
            } else {
                // newIntent delivers the link to the screen already showing, as a second VIEW
                // would.
                c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
            AddTaskInfo task = download(main, TestSupport.waitForPopup(), hash);
            // A torrent path named after the link's hash, not the file's name, shows the link
            // replaced the file.
            assertEquals(screen.getSimpleName(), TORRENTS + hash + ".torrent", task.getTorrentPath());
        }
    }

    /** A provider answering the _data column with the file the URI names, as a file manager's does. */
    public static class DataProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started, so Robolectric can serve queries to
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query answers one row in the _data column, whatever projection, selection or
            // sort is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports every URI as a BitTorrent file, whatever its name.
            return "application/x-bittorrent";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
