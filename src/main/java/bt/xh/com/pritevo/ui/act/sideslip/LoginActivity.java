/*
 * Lets a user log in or register with an email and a password, switching between the two modes on
 * one form. A register request that succeeds goes straight into a login request with the same
 * email and password. A login that succeeds saves the logged-in state and the email in LoginPrefs,
 * returns RESULT_OK and closes the screen. The forgot-password link posts the email and keeps a
 * send record in LoginPrefs, which stops a second send to the same address within 60 seconds.
 * Failures go through showError, which prefers the server's msg.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.common.global.Constants;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.LoginPrefs;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import org.xutils.http.RequestParams;

import java.util.Date;
import java.util.Map;

/**
 * 登录/注册：邮箱 + 密码，注册成功后直接登录
 */
public class LoginActivity extends BaseActivity {

    EditText mEmailEt;
    EditText mPwdEt;
    Button mLoginBtn;
    TextView mSwitchTv;
    TextView mFindPwdTv;

    /**
     * Starts false, so the screen opens in login mode. onSwitchClick flips it, and it decides both
     * the labels showMode sets and which request onSubmitClick sends.
     */
    private boolean registerMode = false;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        initBackButton();
        mEmailEt = findViewById(R.id.ac_login_email_et);
        mPwdEt = findViewById(R.id.ac_login_pwd_et);
        mLoginBtn = findViewById(R.id.ac_login_btn);
        mSwitchTv = findViewById(R.id.ac_login_switch_tv);
        mFindPwdTv = findViewById(R.id.ac_login_find_pwd_tv);
        // Prefills the email saved by the last successful login, so a returning user only types
        // the password.
        mEmailEt.setText(LoginPrefs.getLoginString(this, Constants.EMAIL_NAME));
        showMode();
    }

    @Override
    public void initListeners() {
        mLoginBtn.setOnClickListener(this::onSubmitClick);
        mSwitchTv.setOnClickListener(this::onSwitchClick);
        mFindPwdTv.setOnClickListener(this::onFindPwdClick);
    }

    @Override
    public void loadData() {

    }

    private void showMode() {
        // The forgot-password link is hidden in register mode because it only makes sense for an
        // account that exists.
        if (registerMode) {
            setGeneralTitle("注册");
            mLoginBtn.setText("注册");
            mSwitchTv.setText("已有账号？去登录");
            mFindPwdTv.setVisibility(View.GONE);
        } else {
            setGeneralTitle("登录");
            mLoginBtn.setText("登录");
            mSwitchTv.setText("没有账号？去注册");
            mFindPwdTv.setVisibility(View.VISIBLE);
        }
    }

    private void onSwitchClick(View v) {
        registerMode = !registerMode;
        showMode();
    }

    private void onSubmitClick(View v) {
        // Both fields are trimmed before sending, so leading and trailing spaces never reach the
        // server and a password of only spaces counts as empty.
        final String email = mEmailEt.getText().toString().trim();
        final String password = mPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            ToastUtils.showShortToast(this, "邮箱和密码不能为空");
            return;
        }
        if (registerMode) {
            RequestParams params = HttpManager.getInstance().buildParams(APICommon.REGISTER);
            params.addBodyParameter("email", email);
            params.addBodyParameter("password", password);
            // The email and password are captured in the callback so that a successful
            // registration can log in with exactly what was registered.
            HttpManager.getInstance().postWithDialog(this, params, result -> onRegisterResult(result, email, password));
        } else {
            login(email, password);
        }
    }

    private void onRegisterResult(Result result, String email, String password) {
        // Any code other than 200 is a failure, including 0, which is what a Result holds when no
        // reply filled it in.
        if (result.getCode() != 200) {
            showError(result, "注册失败");
            return;
        }
        ToastUtils.showShortToast(this, "注册成功");
        login(email, password);
    }

    private void login(String email, String password) {
        RequestParams params = HttpManager.getInstance().buildParams(APICommon.LOGIN);
        params.addBodyParameter("email", email);
        params.addBodyParameter("password", password);
        HttpManager.getInstance().postWithDialog(this, params, result -> onLoginResult(result, email));
    }

    private void onLoginResult(Result result, String email) {
        if (result.getCode() != 200) {
            showError(result, "邮箱或密码错误");
            return;
        }
        // The header shows the saved name, which is the account's email.
        LoginPrefs.saveLogin(this, true, email);
        // Stored under EMAIL_NAME, so initViews prefills it the next time this screen opens.
        LoginPrefs.saveLoginValue(this, Constants.EMAIL_NAME, email);
        ToastUtils.showShortToast(this, "登录成功");
        // The caller that started this screen for a result learns of the login from RESULT_OK and
        // can refresh what it shows.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 找回密码：密码发到邮箱，同一邮箱 60 秒内不重复发送
     */
    private void onFindPwdClick(View v) {
        final String email = mEmailEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showShortToast(this, "请输入邮箱");
            return;
        }
        Map<String, Object> record = LoginPrefs.getEmailSendRecord(this);
        // The check treats the saved date as seconds, matching getTime() / 1000. For example, a
        // send saved at 1000 and a retry at 1045 gives 45 < 60, so a retry to the same email is
        // refused, while a different email passes at once.
        long sendDate = (Long) record.get(Constants.DATE_SYS);
        if (email.equals(record.get(Constants.EMAIL_NAME)) && new Date().getTime() / 1000 - sendDate < 60) {
            ToastUtils.showShortToast(this, "邮件已发送，请稍后再试，" + record.get(Constants.WARN_TEXT));
            return;
        }
        RequestParams params = HttpManager.getInstance().buildParams(APICommon.FINDPWD);
        params.addBodyParameter("email", email);
        HttpManager.getInstance().postWithDialog(this, params, result -> onFindPwdResult(result, email));
    }

    private void onFindPwdResult(Result result, String email) {
        if (result.getCode() != 200) {
            showError(result, "该邮箱未注册");
            return;
        }
        // The record is saved only after a 200 reply, so a failed request never starts the
        // 60-second wait.
        LoginPrefs.saveEmailSendRecord(this, email);
        ToastUtils.showLongToast(this, "密码已发送到邮箱，" + LoginPrefs.getEmailSendRecord(this).get(Constants.WARN_TEXT));
    }

    /**
     * Shows the server's message when it sent one, else the given text; with no reply at all
     * (code 0) HttpManager has already said "网络错误".
     */
    private void showError(Result result, String defaultText) {
        // A non-empty server message always wins. With no message, code 0 shows nothing here and
        // any other code shows the caller's fallback text.
        if (!TextUtils.isEmpty(result.getMsg())) {
            ToastUtils.showShortToast(this, result.getMsg());
        } else if (result.getCode() != 0) {
            ToastUtils.showShortToast(this, defaultText);
        }
    }
}
