/*
 * Shows a profile screen with the device id, the app version, the VIP type and the pay time, plus
 * a logout row that is visible only when the user is logged in. initData fills the device and
 * version text, opens a loading dialog and asks PayManager for VIP info. The callback closes the
 * dialog and fills the two VIP fields. initListeners wires the back button, the agreement link and
 * a logout confirmation, whose confirm action clears the saved login and closes the screen.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.LoginPrefs;
import bt.xh.com.pritevo.common.util.PayManager;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.act.sideslip.StatementAct;
import bt.xh.com.pritevo.ui.base.BaseActivity;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;

import butterknife.BindView;

public class UserInfoAct extends BaseActivity {
    @BindView(R.id.ac_vip_info_machine_tv)
    TextView mMachineTv;
    @BindView(R.id.ac_vip_info_pay_time_tv)
    TextView mPayTimeTv;
    @BindView(R.id.ac_vip_info_version_tv)
    TextView mVersionTv;
    @BindView(R.id.ac_vip_info_vip_type_tv)
    TextView mVIPTypeTv;
    @BindView(R.id.tv_software_agreement)
    TextView mAgreement;
    @BindView(R.id.Linear6)
    LinearLayout ll_exit;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_vip_info_act;
    }

    @Override
    public void initData(Bundle extras) {
        mMachineTv.setText(PrefsUtil.getDeviceId());
        mVersionTv.setText("Version " + PrefsUtil.getVersionName());

        // The dialog stays open until showVipInfo dismisses it, so every getVipInfo callback path
        // has to reach showVipInfo.
        LoadingDialog loadingDialog = DialogFactory.createMessageDialog(this, "");
        loadingDialog.show();
        //获取VIP信息
        PayManager.getInstance().getVipInfo(result -> showVipInfo(loadingDialog, result));

    }

    /**
     * Closes the dialog first, then fills the type and time from the result, or shows 暂无 in both
     * fields when the request did not succeed.
     */
    private void showVipInfo(LoadingDialog dialog, Result result) {
        dialog.dismiss();
        if (result.isSuccess()) {
            String vipInfo = result.getData();
            // Successful data must hold at least one "///" so that info[1] exists: for example
            // "A///B" splits into ["A", "B"], giving type A and time B.
            String[] info = vipInfo.split("///");
            mVIPTypeTv.setText(info[0]);
            mPayTimeTv.setText(info[1]);
        } else {
            mVIPTypeTv.setText("暂无");
            mPayTimeTv.setText("暂无");
        }
    }


    @Override
    public void initViews() {
        setGeneralTitle("我的信息");
        // Login state is read when the views are set up, and it decides whether the logout row can
        // be reached at all.
        if (LoginPrefs.isLoggedIn(this)) {
            ll_exit.setVisibility(View.VISIBLE);
        } else {
            ll_exit.setVisibility(View.GONE);
        }

    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListeners() {
        initBackButton();
        mAgreement.setOnClickListener(this::openAgreement);
        ll_exit.setOnClickListener(this::onExitClick);
    }

    private void openAgreement(View v) {
        Intent intent = new Intent(UserInfoAct.this, StatementAct.class);
        startActivity(intent);
    }

    private void onExitClick(View view) {
        DialogFactory.createDialog(this, true, false,
                "是否退出登录？", "确定", "取消", this::logout)
                .show();
    }

    private void logout() {
        // Saving the logged-out state before finishing means later LoginPrefs.isLoggedIn checks,
        // such as the one in initViews, see the user as logged out.
        LoginPrefs.saveLogin(this, false, null);
        finish();
    }
}
