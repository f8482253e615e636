package bt.xh.com.pritevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;

import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.act.sideslip.SettingAct;

/** BaseActivity's hooks and loading runner through a real screen; HttpManager's replies and failures. */
@RunWith(AppTestRunner.class)
public class BaseRulesTest {

    /** SettingAct as it is, with each hook noted before it runs. */
    public static class Probe extends SettingAct {
        final List<String> calls = new ArrayList<>();

        @Override
        public void initData(Bundle b) {
            calls.add("initData bound=" + (bound(this) != null));
            super.initData(b);
        }

        @Override
        public void initViews() {
            calls.add("initViews");
            super.initViews();
        }

        @Override
        public void initListeners() {
            calls.add("initListeners");
            super.initListeners();
        }

        @Override
        public void loadData() {
            calls.add("loadData");
            super.loadData();
        }
    }

    static Object bound(SettingAct act) {
        try {
            java.lang.reflect.Field f = SettingAct.class.getDeclaredField("mNotificationTv");
            f.setAccessible(true);
            return f.get(act);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hooksRunInOrderOnBoundViewsAndLoadingRunsOffTheUiThread() throws Exception {
        Probe act = Robolectric.buildActivity(Probe.class).setup().get();
        assertEquals("[initData bound=true, initViews, initListeners, loadData]", act.calls.toString());
        assertEquals("关闭通知（当前状态：打开）", ((TextView) bound(act)).getText().toString());

        CountDownLatch release = new CountDownLatch(1);
        AtomicReference<Thread> worker = new AtomicReference<>();
        act.runWithLoading(() -> {
            worker.set(Thread.currentThread());
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestSupport.waitUntil("the task to start", () -> worker.get() != null);
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertTrue("shown while the task runs", loading.isShowing());
        release.countDown();
        TestSupport.waitUntil("the loading dialog to close", () -> !loading.isShowing());

        act.findViewById(R.id.ac_main_menu_iv).performClick();
        assertTrue("the back button finishes", act.isFinishing());
    }

    @Test
    public void repliesAndFailuresReachTheCaller() throws Exception {
        SettingAct act = Robolectric.buildActivity(SettingAct.class).setup().get();
        HttpManager http = HttpManager.getInstance();
        List<Result> got = new ArrayList<>();

        RequestParams unknownKey = http.buildParamsWithChannel(APICommon.GET_SYS_DATA);
        unknownKey.addBodyParameter("sys_key", "rules-no-such-key");
        http.post2(unknownKey, got::add);
        TestSupport.waitUntil("the 400 reply", () -> got.size() == 1);
        assertEquals("the app's own refusal reaches the caller", 400, got.get(0).getCode());
        assertEquals("无此配置", got.get(0).getMsg());
        int toasts = ShadowToast.shownToastCount();

        http.post2(http.buildParams(APICommon.ROOT + "rules/no-such-endpoint"), got::add);
        TestSupport.waitUntil("the 404 answer", () -> got.size() == 2);
        assertEquals("non-200 gives an empty Result", 0, got.get(1).getCode());
        assertNull(got.get(1).getData());
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        http.postSilently(new RequestParams("http://127.0.0.1:" + port + "/down"), got::add);
        TestSupport.waitUntil("the server-down answer", () -> got.size() == 3);
        assertFalse(got.get(2).isSuccess());
        assertEquals("silent: no toast", toasts + 1, ShadowToast.shownToastCount());

        RequestParams refused = http.buildParamsWithChannel(APICommon.GET_SYS_DATA);
        refused.addBodyParameter("sys_key", "rules-no-such-key");
        http.postWithProgress(act, refused, true, got::add);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        assertTrue(progress.isShowing());
        TestSupport.waitUntil("the progress dialog to close", () -> !progress.isShowing());
        TestSupport.idle();
        assertEquals("onlySuccess keeps a refusal from the listener", 3, got.size());
    }
}
