/*
 * Tests the tool screens, reached from MainAct's drawer or built directly. ImportAct fetches a
 * torrent by id from the runner's SERVER, HelpAct closes on its button, and ConvertorAct turns
 * torrent files into magnet links and back. SearchAct opens BrowserAct, which intercepts links.
 * setUp empties and rebuilds the app folders before each test, so file checks see only what this
 * test wrote. Torrents come from TestSupport.addToSwarm, whose returned hex info-hash is the hash
 * the converter's magnet must carry. Dialogs, toasts and started intents are read through
 * Robolectric shadows after the main looper is run.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.service.InitService;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.convertor.ConvertorAct;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.sideslip.BrowserAct;
import bt.xh.com.pritevo.ui.act.sideslip.HelpAct;
import bt.xh.com.pritevo.ui.act.sideslip.ImportAct;
import bt.xh.com.pritevo.ui.act.sideslip.SearchAct;
import com.pritevo.database.BrowserStarDao;
import com.pritevo.database.SearchRecordDao;

/** Import by id, help, converter, search and browse. */
@RunWith(AppTestRunner.class)
public class ToolsSearchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so a torrent or converted file left by an earlier test cannot
        // change the existence and content checks.
        TestSupport.resetAppFolders();
    }

    @Test
    public void importByIdWritesTheTorrentAndOpensAddScreen() throws Exception {
        // The content only has to come back unchanged, byte for byte, in the written file.
        byte[] content = "d4:infod4:name6:importee".getBytes("UTF-8");
        // The entry is registered as 72001, but the user types "bt72001", so the screen is
        // expected to accept the id with that prefix.
        AppTestRunner.SERVER.addSaveFile("72001", "import.torrent", content);
        ImportAct act = TestSupport.fromDrawer(Robolectric.buildActivity(MainAct.class).setup().get(), "导入", ImportAct.class);
        assertEquals("导入资源", TestSupport.text(act, R.id.general_title_tv));
        ((EditText) act.findViewById(R.id.import_et)).setText("bt72001");
        act.findViewById(R.id.import_btn).performClick();
        Intent add = TestSupport.waitForStart(act);

        // The file is expected under TORRENT_FOLDER with the name the server sent, and that same
        // path is passed on as the importFilePath extra.
        String path = FileCommon.TORRENT_FOLDER + "import.torrent";
        assertEquals(AddTaskAct.class.getName(), add.getComponent().getClassName());
        assertEquals(path, add.getStringExtra("importFilePath"));
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void importRefusesUnknownIdsAndNamesOutsideTheTorrentFolder() throws Exception {
        // A name starting with "../" would point above TORRENT_FOLDER. It is expected to get the
        // same refusal toast as an unknown id, and to leave no file by that name in
        // DOWNLOAD_FOLDER.
        AppTestRunner.SERVER.addSaveFile("72002", "../import-escape.torrent", new byte[]{1});
        ImportAct act = Robolectric.buildActivity(ImportAct.class).setup().get();
        // 72099 is not registered on the server, and 72002 carries the "../" name, so both ids
        // must give the same toast.
        for (String id : new String[]{"72099", "72002"}) {
            // Clears the last toast so each pass waits for its own reply, not the previous pass's.
            ShadowToast.reset();
            ((EditText) act.findViewById(R.id.import_et)).setText(id);
            act.findViewById(R.id.import_btn).performClick();
            TestSupport.waitUntil("the reply", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("资源不存在", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(new File(FileCommon.DOWNLOAD_FOLDER + "import-escape.torrent").exists());
        // Neither refused id starts another screen.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void helpShowsItsContentAndItsButtonCloses() throws Exception {
        HelpAct act = TestSupport.fromDrawer(Robolectric.buildActivity(MainAct.class).setup().get(), "帮助", HelpAct.class);
        assertEquals("帮助", TestSupport.text(act, R.id.general_title_tv));
        TestSupport.clickText(TestSupport.root(act), "知道了");
        assertTrue(act.isFinishing());
    }

    @Test
    public void converterTurnsTorrentIntoMagnetAndSwarmMagnetIntoTorrent() throws Exception {
        String hash = TestSupport.addToSwarm("convert-movie.mkv",
                Collections.singletonMap("convert-movie.mkv", new byte[]{1, 2, 3}));
        // Goes through the splash so MainAct has the prefs the splash stores before the drawer is
        // used.
        ConvertorAct act = TestSupport.fromDrawer(TestSupport.mainFromSplash(), "转换器", ConvertorAct.class);

        // .torrent -> magnet, copied
        act.findViewById(R.id.ac_convertor_select_tv).performClick();
        // The select row starts a file picker. The test answers it with receiveResult, passing the
        // swarm's torrent in the "paths" list in place of a real pick.
        Intent picker = shadowOf(act).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(new File(AppTestRunner.SWARM, "convert-movie.mkv.torrent").getPath());
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        TestSupport.idle();
        String magnet = "magnet:?xt=urn:btih:" + hash;
        // The dialog's text begins with two ideographic spaces (U+3000), so the match has to
        // include them.
        assertNotNull(TestSupport.findViewWithText(TestSupport.dialogView(), "\u3000\u3000" + magnet));
        TestSupport.clickText(TestSupport.dialogView(), "复制");
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(magnet, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Delivers the same pick a second time, so the share button is tapped on a newly shown
        // dialog.
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        TestSupport.idle();
        TestSupport.clickText(TestSupport.dialogView(), "分享");
        // Share starts a chooser. The ACTION_SEND intent is wrapped in its EXTRA_INTENT and
        // carries the magnet in its text.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(magnet));

        // magnet -> .torrent in the convertor folder
        ((EditText) act.findViewById(R.id.ac_convertor_editText)).setText(magnet);
        act.findViewById(R.id.ac_convertor_magnet_btn).performClick();
        TextView hint = act.findViewById(R.id.ac_convertor_torrent_path);
        TestSupport.waitUntil("the conversion", () -> hint.getText().length() > 0);
        // The output is named by the upper-cased hash. For example, hash "ab12…" gives
        // "AB12….torrent" in CONVERTOR_PATH.
        File torrent = new File(FileCommon.CONVERTOR_PATH + hash.toUpperCase() + ".torrent");
        assertTrue(hint.getText().toString().endsWith(torrent.getPath()));
        // Byte equality shows the torrent was fetched from the swarm unchanged.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(AppTestRunner.SWARM, "convert-movie.mkv.torrent").toPath()),
                Files.readAllBytes(torrent.toPath())));
    }

    @Test
    public void converterRefusesEmptyInputAndReportsAMagnetNotInTheSwarm() throws Exception {
        ConvertorAct act = Robolectric.buildActivity(ConvertorAct.class).setup().get();
        // The empty-input check toasts at once, so no waiting is needed before reading the toast.
        act.findViewById(R.id.ac_convertor_magnet_btn).performClick();
        assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.ac_convertor_editText)).setText("magnet:?xt=urn:btih:" + "ab".repeat(20));
        act.findViewById(R.id.ac_convertor_magnet_btn).performClick();
        TestSupport.waitUntil("the failure", () -> TestSupport.findViewWithText(TestSupport.dialogView(), "\u3000\u3000转换失败，您可以再重试一次") != null);
        // On failure the path view stays empty.
        assertEquals(0, ((TextView) act.findViewById(R.id.ac_convertor_torrent_path)).getText().length());
    }

    /** SearchAct as the add screen's search row opens it, after InitService's fetch of the search data. */
    private static ActivityController<SearchAct> openSearch() throws Exception {
        // Starts the search-data fetch directly rather than through the service, then polls until
        // the list pref is filled.
        InitService.BaseService.loadSearchData();
        TestSupport.waitUntil("the search data", () -> !PrefsUtil.getStringOrDefault("search_data_new_list", "").isEmpty());
        AddTaskAct add = AddTaskTest.openAdd(Robolectric.buildActivity(MainAct.class).setup().get());
        add.findViewById(R.id.ac_add_search_lin).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(SearchAct.class.getName(), intent.getComponent().getClassName());
        // Returns the controller, not the activity, so callers can pause and resume SearchAct to
        // make it reload.
        return Robolectric.buildActivity(SearchAct.class, intent).setup();
    }

    @Test
    public void searchOpensBrowserWithQueryAndMagnetLinkOffersAddScreen() throws Exception {
        ActivityController<SearchAct> ctrl = openSearch();
        SearchAct search = ctrl.get();
        View root = search.getWindow().getDecorView();
        assertNotNull("sites", TestSupport.findViewWithText(root, "百度搜索"));
        assertNotNull("hot words", TestSupport.findViewWithText(root, "纪录片"));

        ((EditText) search.findViewById(R.id.ac_new_search_top_edit)).setText("ubuntu");
        search.findViewById(R.id.ac_new_search_top_tv).performClick();
        BrowserAct browser = TestSupport.follow(search, BrowserAct.class);
        WebView wv = browser.findViewById(R.id.ac_html_wv);
        // The expected URL is the site's query prefix followed by the raw word, with nothing
        // added.
        assertEquals("https://m.baidu.com/s?from=2001a&bd_page_type=1&word=ubuntu", shadowOf(wv).getLastLoadedUrl());
        assertEquals("ubuntu", SearchRecordDao.getInstance().queryAll().get(0).getRecord_str());
        // The search saved a record. The test expects it to appear in the history after a pause
        // and resume, once the box is empty.
        ctrl.pause().resume();
        ((EditText) search.findViewById(R.id.ac_new_search_top_edit)).setText("");
        TestSupport.idle();
        assertNotNull("history", TestSupport.findViewWithText(root, "ubuntu"));

        String link = "magnet:?xt=urn:btih:" + "cd".repeat(20);
        // true means the WebView does not load the magnet itself. Instead a confirm dialog shows,
        // and confirming starts AddTaskAct with the link as magnet_url.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link));
        TestSupport.clickText(TestSupport.dialogView(), "确定");
        Intent add = shadowOf(browser).getNextStartedActivity();
        assertEquals(AddTaskAct.class.getName(), add.getComponent().getClassName());
        assertEquals(link, add.getStringExtra("magnet_url"));
    }

    @Test
    public void starredSiteShowsInSearchStars() throws Exception {
        ActivityController<SearchAct> ctrl = openSearch();
        SearchAct search = ctrl.get();
        View root = search.getWindow().getDecorView();
        // clickText climbs from the label to a clickable ancestor, so tapping the name opens the
        // site.
        TestSupport.clickText(root, "必应"); // the site's icon
        BrowserAct browser = TestSupport.follow(search, BrowserAct.class);
        browser.findViewById(R.id.ac_browser_star_iv).performClick();
        // Starring saves a BrowserStarDao row; the test expects a dialog with the success text.
        assertNotNull(TestSupport.findViewWithText(TestSupport.dialogView(), "收藏成功"));

        ctrl.pause().resume();
        // The stars list is reloaded on resume and may fill later, so the test polls for the
        // starred URL.
        TestSupport.waitUntil("the starred page", () -> TestSupport.findViewWithText(root, "https://cn.bing.com/") != null);

        // edit mode, then the star's delete icon and the confirm
        TestSupport.clickText(root, "编辑");
        // Two parents up from the URL text is taken as the star's row, which holds its delete
        // icon. This depends on the item layout.
        View star = (View) TestSupport.findViewWithText(root, "https://cn.bing.com/").getParent().getParent();
        View delete = star.findViewById(R.id.item_new_search_delete_iv);
        // The icon is polled because entering edit mode need not show it at once.
        TestSupport.waitUntil("the delete icon", () -> delete.isShown());
        delete.performClick();
        TestSupport.clickText(TestSupport.dialogView(), "确定");
        assertTrue(BrowserStarDao.getInstance().queryAll().isEmpty());
        TestSupport.waitUntil("the star to go", () -> TestSupport.findViewWithText(root, "https://cn.bing.com/") == null);
    }

    @Test
    public void browserOnABtSiteStaysOnItsHostButStillOffersMagnetsOthersGoAnywhere() throws Exception {
        // search data as InitService stores it, with sites whose names carry "BT" and one without
        PrefsUtil.saveString("search_data_new_list", "[{\"website_name\":\"BT之家\",\"url\":\"https://www.btzhijia.example/\"},"
                + "{\"website_name\":\"BT站\",\"url\":\"https://z.example/\"},"
                + "{\"website_name\":\"影视天堂\",\"url\":\"https://www.yingshi.example/\"}]%%%电影");
        SearchAct search = Robolectric.buildActivity(SearchAct.class).setup().get();
        // "BT站" shows as "站", and the next click uses "之家" for "BT之家": the test expects site names
        // shown with "BT" removed.
        assertNotNull("a short name", TestSupport.findViewWithText(TestSupport.root(search), "站"));
        TestSupport.clickText(search.getWindow().getDecorView(), "之家");
        BrowserAct browser = TestSupport.follow(search, BrowserAct.class);
        WebView wv = browser.findViewById(R.id.ac_html_wv);
        android.webkit.WebViewClient client = shadowOf(wv).getWebViewClient();
        // Keeps the dialog that was latest when the browser opened, to check below that the
        // allowed and blocked loads add no new one.
        Dialog hint = ShadowDialog.getLatestDialog();

        // On a site whose name carried "BT", any other host returns true and is not loaded, while
        // the site's own host returns false.
        assertTrue("another host is blocked", client.shouldOverrideUrlLoading(wv, "https://ads.example/pop"));
        assertFalse("its own pages load", client.shouldOverrideUrlLoading(wv, "https://www.btzhijia.example/list/2"));
        assertTrue(hint == ShadowDialog.getLatestDialog());
        // A thunder: link is also taken over and offered as a download, and the dialog quotes the
        // full link.
        assertTrue(client.shouldOverrideUrlLoading(wv, "thunder://QUFodHRwOi8vZXhhbXBsZS9hLm1wNFpa"));
        assertNotNull(TestSupport.findViewWithText(TestSupport.dialogView(), "\u3000\u3000是否下载任务：thunder://QUFodHRwOi8vZXhhbXBsZS9hLm1wNFpa"));

        // The third site's name has no "BT", so its browser lets every host load.
        TestSupport.clickText(TestSupport.root(search), "影视");
        WebView other = TestSupport.follow(search, BrowserAct.class).findViewById(R.id.ac_html_wv);
        assertFalse("a site without \"BT\" blocks nothing", shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, "https://ads.example/pop"));

        // closing the browser destroys its WebView and takes it off the screen
        ActivityController<BrowserAct> closed = Robolectric.buildActivity(BrowserAct.class, browser.getIntent()).setup();
        WebView released = closed.get().findViewById(R.id.ac_html_wv);
        closed.pause().stop().destroy();
        // Destroying the activity must both destroy the WebView and remove it from its parent.
        assertTrue(shadowOf(released).wasDestroyCalled());
        assertNull(released.getParent());
    }
}
