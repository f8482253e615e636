/*
 * Robolectric tests run under AppTestRunner, covering login and registration, the user-info
 * screen, invites, VIP top-up and donating. Each test drives screens through clicks and builds the
 * next activity itself from the intent the previous one started. Asynchronous server replies are
 * awaited with TestSupport.waitUntil. Results are checked on screen and, through post and field,
 * directly against AppTestRunner.SERVER. Emails and user ids carry System.nanoTime, so repeated
 * runs never reuse an account the server already holds. VIP state is set on the server per device
 * id, and login state is shared through LoginPrefs.
 */
package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import bt.xh.com.pritevo.common.util.LoginPrefs;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.pay.UserInfoAct;
import bt.xh.com.pritevo.ui.act.pay.VipTopupAct;
import bt.xh.com.pritevo.ui.act.sideslip.DonateAct;
import bt.xh.com.pritevo.ui.act.sideslip.InviteAct;
import bt.xh.com.pritevo.ui.act.sideslip.LoginActivity;
import bt.xh.com.pritevo.ui.act.sideslip.StatementAct;
import bt.xh.com.pritevo.ui.dialog.QrCodeDialog;
import bt.xh.com.pritevo.wxapi.WXPayEntryActivity;
import com.pritevo.database.DownloadInfoDao;

/** Login, my info, invite, VIP top-up, donate. */
@RunWith(AppTestRunner.class)
public class AccountPayTest {

    // login
    @Test
    public void registerFromDrawerHeaderShowsNameThere() throws Exception {
        // setup() takes MainAct through create, start and resume, so the drawer header already
        // shows its text.
        ActivityController<MainAct> mc = Robolectric.buildActivity(MainAct.class).setup();
        MainAct main = mc.get();
        TextView head = header(main);
        // The header reads 登录/注册 only while no login is saved, so this test needs a logged-out
        // start.
        assertEquals("登录/注册", head.getText().toString());
        head.performClick();
        // A header tap while logged out starts LoginActivity for a result with request code 1. The
        // test keeps that request so it can answer it later.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(1, req.requestCode);

        // Robolectric does not launch the started activity by itself, so it is built from the
        // captured intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
        // Clicking the switch text puts LoginActivity into register mode.
        TestSupport.clickText(login.getWindow().getDecorView(), "没有账号？去注册");
        String email = "tpay" + System.nanoTime() + "@test.cn";
        submit(login, email, "secret1");
        // The screen finishes only after registration and the login that follows it have both
        // succeeded.
        TestSupport.waitUntil("register and login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The result is handed back to MainAct by hand. The pause and resume then make the header
        // reload and show the email saved at login.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, null);
        mc.pause().resume();
        assertEquals(email, head.getText().toString());
    }

    // login: refusals
    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() throws Exception {
        String email = "tpay" + System.nanoTime() + "@test.cn";
        // Registers straight through the server, so the account exists with password right1 before
        // the screen is used.
        assertTrue(post("userlogin/register", "email", email, "password", "right1").contains("\"code\":200"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // An empty password is refused with a toast before any request is sent.
        submit(login, email, "");
        assertEquals("邮箱和密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(login, email, "wrong1");
        // showError prefers the server's msg, so this text comes from the server's reply rather
        // than from LoginActivity's own fallback.
        TestSupport.waitUntil("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(LoginPrefs.isLoggedIn(login));
    }

    // my info
    @Test
    public void myInfoShowsMachineCodeNoVipAgreementAndLogsOut() throws Exception {
        ActivityController<MainAct> mc = Robolectric.buildActivity(MainAct.class).setup();
        MainAct main = mc.get();
        // Opening user info from the drawer menu while logged out.
        nav(main).getMenu().performIdentifierAction(R.id.menu_user_info, 0);
        UserInfoAct info = TestSupport.follow(main, UserInfoAct.class);
        TextView type = info.findViewById(R.id.ac_vip_info_vip_type_tv);
        TestSupport.waitUntil("the VIP lookup", () -> "暂无".equals(type.getText().toString()));
        // The machine code shown is the device id from PrefsUtil.
        assertEquals(PrefsUtil.getDeviceId(), TestSupport.text(info, R.id.ac_vip_info_machine_tv));
        assertEquals("暂无", TestSupport.text(info, R.id.ac_vip_info_pay_time_tv));
        // The Linear6 row is hidden while logged out. Later in this test, clicking it and then 确定
        // logs the user out.
        assertEquals(View.GONE, info.findViewById(R.id.Linear6).getVisibility());

        info.findViewById(R.id.tv_software_agreement).performClick();
        StatementAct statement = TestSupport.follow(info, StatementAct.class);
        TextView content = statement.findViewById(R.id.statement_tv);
        TestSupport.waitUntil("the statement", () -> content.getText().length() > 0);
        // The statement reply's data is JSON text holding an array of strings, so it is parsed
        // twice. Only the first entry is compared with the screen.
        String served = new Gson().fromJson(post("need/statement"), JsonObject.class).get("data").getAsString();
        // StatementAct breaks the text into lines; the words are the server's.
        assertEquals(new Gson().fromJson(served, String[].class)[0], content.getText().toString().replace("\n", ""));

        // Gives this device a yearly VIP on the server and marks a login in LoginPrefs.
        AppTestRunner.SERVER.setVip(PrefsUtil.getDeviceId(), "年卡VIP", "2099-12-31");
        LoginPrefs.saveLogin(main, true, "tpay-info@test.cn");
        // After the pause and resume the header shows the saved login, so a header tap now opens
        // UserInfoAct instead of LoginActivity.
        mc.pause().resume();
        header(main).performClick();
        UserInfoAct vipInfo = TestSupport.follow(main, UserInfoAct.class);
        TestSupport.waitUntil("the VIP type", () -> "年卡VIP".equals(TestSupport.text(vipInfo, R.id.ac_vip_info_vip_type_tv)));
        assertEquals("2099-12-31", TestSupport.text(vipInfo, R.id.ac_vip_info_pay_time_tv));

        vipInfo.findViewById(R.id.Linear6).performClick();
        TestSupport.clickText(TestSupport.dialogView(), "确定");
        // Confirming logs out at once and closes the info screen; the header reverts after the
        // next resume.
        assertFalse(LoginPrefs.isLoggedIn(main));
        assertTrue(vipInfo.isFinishing());
        mc.pause().resume();
        assertEquals("登录/注册", header(main).getText().toString());
    }

    // invite
    @Test
    public void inviteShowsOwnCodeAndTakesAnotherUsersCodeOnce() throws Exception {
        MainAct main = TestSupport.mainFromSplash();
        nav(main).getMenu().performIdentifierAction(R.id.menu_invite_manger, 0);
        Intent toInvite = shadowOf(main).getNextStartedActivity();
        InviteAct invite = Robolectric.buildActivity(InviteAct.class, toInvite).setup().get();
        // The app names no user to the server, which then goes by the client address: the test's too.
        String myCode = field(post("inviteuser/getinvite"), "own_invite_code");
        TestSupport.waitUntil("the invite info", () -> myCode.equals(TestSupport.text(invite, R.id.ac_own_invite_tv)));
        assertTrue(TestSupport.text(invite, R.id.ac_invite_count_tv).startsWith("您成功邀请："));

        String other = "tpay-inviter-" + System.nanoTime();
        // A fresh user id gets its own code, which is a code that belongs to someone else.
        String otherCode = field(post("inviteuser/getinvite", "user_id", other), "own_invite_code");
        EditText code = invite.findViewById(R.id.ac_inviter_ed);
        code.setText(myCode);
        invite.findViewById(R.id.ac_ok_btn).performClick();
        // Entering one's own code is refused with this toast.
        assertEquals("不能自己推荐自己", ShadowToast.getTextOfLatestToast());
        code.setText(otherCode);
        invite.findViewById(R.id.ac_ok_btn).performClick();
        // A taken inviter hides the input, which is the signal that the request has finished.
        TestSupport.waitUntil("the inviter to be taken", () -> code.getVisibility() == View.GONE);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // The other user is new, so taking its code leaves its invite count at exactly 1.
        assertEquals("1", field(post("inviteuser/getinvite", "user_id", other), "invite_count"));

        // A second InviteAct opened with the same intent still hides the input and the OK button,
        // so a code can be taken only once.
        InviteAct again = Robolectric.buildActivity(InviteAct.class, toInvite).setup().get();
        TestSupport.waitUntil("the invite info", () -> myCode.equals(TestSupport.text(again, R.id.ac_own_invite_tv)));
        assertEquals(View.GONE, again.findViewById(R.id.ac_inviter_ed).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ac_ok_btn).getVisibility());

        again.findViewById(R.id.ac_invite_share_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wx_ib).performClick();
        Intent share = shadowOf(again).getNextStartedActivity();
        // The WeChat share is sent to WeChat's package, and the text ends with the user's own
        // code.
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("我的邀请码是：" + myCode));
    }

    // VIP top-up
    @Test
    public void unpaidDownloadOffersTopupWhoseOrdersStayUnpaidAndSetVipPasses() throws Exception {
        TestSupport.resetAppFolders();
        String name = "tpay-vip-" + System.nanoTime() + ".mkv";
        // Puts a 2048-byte file into the test swarm and gets back its hash, which is used to build
        // the magnet link.
        String hash = TestSupport.addToSwarm(name, Collections.singletonMap(name, new byte[2048]));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainAct.class)
                .putExtra("intent_type", "add").putExtra("magnet_url", "magnet:?xt=urn:btih:" + hash);
        MainAct main = Robolectric.buildActivity(MainAct.class, link).setup().get();
        // Lets MainAct handle the add intent and start AddTaskAct.
        TestSupport.idle();
        Intent toAdd = shadowOf(main).getNextStartedActivity();
        AddTaskAct add = Robolectric.buildActivity(AddTaskAct.class, toAdd).setup().get();
        TestSupport.waitForPopup().findViewById(R.id.pop_torrent_download_btn).performClick();
        // With the trial used up, the download is refused with an upgrade dialog whose button
        // leads to the top-up screen.
        TestSupport.clickText(TestSupport.waitForDialogSaying("您的试用次数已到，快来开通专业版吧").getWindow().getDecorView(), "开通专业版");
        // Nothing is saved in the task database when the download is refused.
        assertNull("no task row saved", DownloadInfoDao.getInstance().getAllTasks());
        assertFalse(add.isFinishing());
        Intent toTopup = TestSupport.waitForStart(add);
        assertEquals(VipTopupAct.class.getName(), toTopup.getComponent().getClassName());

        ActivityController<VipTopupAct> tc = Robolectric.buildActivity(VipTopupAct.class, toTopup).setup();
        VipTopupAct topup = tc.get();
        assertEquals("永久VIP", TestSupport.text(topup, R.id.ac_vip_type_tv3));
        assertEquals("月卡VIP", TestSupport.text(topup, R.id.ac_vip_type_tv0));
        assertEquals("10元", TestSupport.text(topup, R.id.ac_vip_new_tv0));
        // The amount starts at 128元, and selecting the lin_2 option changes it to 68元.
        assertEquals("128元", TestSupport.text(topup, R.id.ac_vip_pay_money_tv));
        topup.findViewById(R.id.ac_vip_type_lin_2).performClick();
        assertEquals("68元", TestSupport.text(topup, R.id.ac_vip_pay_money_tv));

        // What reaches the screen's pay handler: the server's order replies, then the Alipay cashier's answer.
        List<String> answers = new ArrayList<>();
        // The screen's payHandler is swapped by reflection for one that logs each message and then
        // passes it on to the old handler. A what of 0 carries the server's order Result; other
        // messages carry the Alipay result map.
        Handler payHandler = ReflectionHelpers.getField(topup, "payHandler");
        ReflectionHelpers.setField(topup, "payHandler", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what == 0 ? "order " + ((Result) msg.obj).getCode()
                        : "pay " + ((Map<?, ?>) msg.obj).get("resultStatus"));
                payHandler.handleMessage(msg);
            }
        });
        // WeChat (the default): ordered, but no WeChat app takes the request. Alipay: ordered, the cashier is left (6001).
        topup.findViewById(R.id.ac_vip_topup_btn).performClick();
        // The WeChat order gives one message. No WeChat app answers the pay request, so no second
        // message arrives.
        TestSupport.waitUntil("the WeChat order", () -> answers.size() == 1);
        topup.findViewById(R.id.ac_vip_zfb_re).performClick();
        topup.findViewById(R.id.ac_vip_topup_btn).performClick();
        // Alipay adds two messages, the order and the cashier's answer, for three in total.
        TestSupport.waitUntil("the cashier's answer", () -> answers.size() == 3);
        assertEquals("[order 200, order 200, pay 6001]", answers.toString());
        // A cashier status of 6001 is not a payment, so no success dialog appears and the screen
        // stays open.
        assertNull("not paid: no success", TestSupport.findViewWithText(TestSupport.dialogView(), "支付成功，是否立即登陆账号，同步vip信息？"));
        assertFalse(topup.isFinishing());

        // WeChat's answer comes back through WXPayEntryActivity on EventBus.
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // An errCode of 0 reports a WeChat payment as successful. WXPayEntryActivity closes, and
        // the top-up screen asks whether to log in; 确定 opens LoginActivity.
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        TestSupport.clickText(TestSupport.dialogView(), "确定");
        assertEquals(LoginActivity.class.getName(), shadowOf(topup).getNextStartedActivity().getComponent().getClassName());
        tc.destroy();

        // Once paid, the same download goes through.
        AppTestRunner.SERVER.setVip(PrefsUtil.getDeviceId(), "永久VIP", "2099-12-31");
        AddTaskAct again = Robolectric.buildActivity(AddTaskAct.class, toAdd).setup().get();
        TestSupport.waitForPopup().findViewById(R.id.pop_torrent_download_btn).performClick();
        TestSupport.waitUntil("the download to start", again::isFinishing);
    }

    // donate
    @Test
    public void donateNoticeOpensDonateWhichHasNoClientButShowsTheQrCode() throws Exception {
        // A saved inform entry of type donate makes MainAct show its message at start, with two
        // ideographic spaces indenting it.
        PrefsUtil.saveString("inform", "[{\"id\":1,\"message\":\"tpay 支持一下开发者\",\"type_name\":\"donate\",\"state\":1}]");
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        assertNotNull(TestSupport.findViewWithText(TestSupport.dialogView(), "\u3000\u3000tpay 支持一下开发者"));
        TestSupport.clickText(TestSupport.dialogView(), "确认");
        DonateAct donate = TestSupport.follow(main, DonateAct.class);

        donate.findViewById(R.id.donate_pay_btn).performClick();
        // With no Alipay client installed, the pay button starts no activity.
        assertNull("no Alipay client: nothing opens", shadowOf(donate).getNextStartedActivity());

        donate.findViewById(R.id.donate_wx_btn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive choice of the WeChat prompt shows the QR code dialog.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof QrCodeDialog && qr.isShowing());

        File saved = new File(Environment.getExternalStorageDirectory(), "strongwind/my_wx_qr.png");
        // The file is deleted first so that the check below proves the negative choice wrote it.
        saved.delete();
        donate.findViewById(R.id.donate_wx_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The negative choice saves the QR image under strongwind on external storage; the folder
        // is removed afterwards.
        assertTrue(saved.length() > 0);
        TestSupport.deleteTree(saved.getParentFile());
    }

    // ---- steps ----

    private static NavigationView nav(MainAct main) {
        return main.findViewById(R.id.ac_main_nav_view);
    }

    private static TextView header(MainAct main) {
        return nav(main).getHeaderView(0).findViewById(R.id.ac_main_menu_head_tv);
    }

    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.ac_login_email_et)).setText(email);
        ((EditText) login.findViewById(R.id.ac_login_pwd_et)).setText(password);
        // Fills both fields, clicks the button, and idles the main looper so any toast or request
        // start has happened before the caller checks.
        login.findViewById(R.id.ac_login_btn).performClick();
        TestSupport.idle();
    }

    /** A form POST to the server stand-in, as another client would send it; the reply body. */
    private static String post(String path, String... pairs) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestRunner.SERVER.baseUrl() + "app-0.0.1-SNAPSHOT/" + path).openConnection();
        c.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        // Takes the arguments as name and value pairs. Names are sent as they are and values are
        // URL-encoded; for example, email and a@b becomes email=a%40b. An odd count of arguments
        // throws when the missing value is read.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body one token. An empty body makes next() throw.
            return s.useDelimiter("\\A").next();
        }
    }

    /** A field of the JSON object in a reply's data. */
    private static String field(String reply, String name) {
        // The data field holds JSON text, so it is parsed a second time to read the named field as
        // a string.
        String data = new Gson().fromJson(reply, JsonObject.class).get("data").getAsString();
        return new Gson().fromJson(data, JsonObject.class).get(name).getAsString();
    }
}
