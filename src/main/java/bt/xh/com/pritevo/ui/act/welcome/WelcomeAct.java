/*
 * Shows a full-screen splash and, in loadData, posts two requests that both send the app's version
 * name. The update reply is stored under "data" and the version-info reply under "inform" in
 * preferences. Only the update request's callbacks set updateDone, so the version-info request
 * never holds up the hand-off. The handler loop starts in initViews by queueing message 1.
 * onDestroy removes every pending message, which ends the loop.
 */
package bt.xh.com.pritevo.ui.act.welcome;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.common.util.DebugLog;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.act.MainAct;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Splash screen that polls once a second and moves on to MainAct once the update request has
 * returned, whether it succeeded or failed.
 */
public class WelcomeAct extends BaseActivity {

    /**
     * Written by the update request's onSuccess and onError callbacks and read by the handler on
     * each one-second tick.
     */
    private boolean updateDone = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 1 is acted on; messages with any other code do nothing.
            if (msg.what == 1) {
                if (updateDone) {
                    String type = WelcomeAct.this.getIntent().getStringExtra(
                            "intent_type");
                    // The emptiness check runs first, so a null extra never reaches equals.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(type)
                            && type.equals("add")) {
                        // For "add" the launching intent is reused with only its target class
                        // changed, so its extras and flags carry over to MainAct.
                        Intent intent = WelcomeAct.this.getIntent();
                        intent.setClass(WelcomeAct.this, MainAct.class);
                        WelcomeAct.this.startActivity(intent);
                    } else {
                        launchActivity(MainAct.class);
                    }
                    // Finishing here keeps the splash out of the back stack once MainAct is
                    // started.
                    finish();
                } else {
                    // The flag is not set yet, so the same code is queued again and the check
                    // repeats every second until the flag is set or the activity is destroyed.
                    handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ac_welcome;
    }

    @Override
    public void initData(Bundle bundle) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This flag means the launch only brought an existing task to the front, so the splash
        // closes instead of starting MainAct a second time.
        if ((WelcomeAct.this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
    }

    @Override
    public void initViews() {
        handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every queued message, so a tick already scheduled cannot start
        // MainAct after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void loadData() {
        // The try only covers building and sending the requests; if the first call throws, the
        // version-info request is never sent.
        try {
            requestUpdateData();
            requestVersionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestVersionInfo() {
        // Cleared before sending, so a value stored on an earlier launch is not read if this
        // request fails.
        PrefsUtil.saveString("inform", "");
        final String versionName = PrefsUtil.getVersionName();
        RequestParams params = HttpManager.getInstance().buildParams(APICommon.VERSION_INFORM);
        params.addBodyParameter("versionCode", versionName);
        HttpManager.getInstance().post2(params, WelcomeAct::handleVersionResult);
    }

    private static void handleVersionResult(Result result) {
        String inform = result.getData();
        // A null reply is stored as an empty string; any other value is stored as returned.
        if (inform == null && org.apache.commons.lang3.StringUtils.isEmpty(inform)) {
            PrefsUtil.saveString("inform", "");
        } else {
            PrefsUtil.saveString("inform", inform);
        }
    }

    private void requestUpdateData() {
        // Reset first, so "data" holds the empty string unless this launch gets a successful
        // reply.
        PrefsUtil.saveString("data", "");
        final String versionName = PrefsUtil.getVersionName();
        RequestParams params = HttpManager.getInstance().buildParams(APICommon.UPDATE_VERSION);
        params.addBodyParameter("versionCode", versionName);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    Result r = RegexUtil.gson.fromJson(result, Result.class);
                    // Both a success flag and non-empty data are needed; otherwise "data" keeps
                    // the empty string written above.
                    if (r.isSuccess() && org.apache.commons.lang3.StringUtils.isNotEmpty(r.getData())) {
                        PrefsUtil.saveString("data", r.getData());
                    }
                } catch (Exception e) {
                    DebugLog.getInstance().logError(e);
                }
                // Set even when parsing throws, so a malformed reply still lets the splash move
                // on; the error callback sets it too.
                updateDone = true;
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtils.showLongToast(WelcomeAct.this, "网络错误");
                DebugLog.getInstance().logError((Exception) throwable);
                // Offline the app still opens, without update data.
                updateDone = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }
        });
    }


}
