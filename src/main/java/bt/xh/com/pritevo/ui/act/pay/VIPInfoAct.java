/*
 * Shows the user's VIP details. Device id and version text are filled at once from PrefsUtil,
 * while VIP type and pay time arrive later through the PayManager.getVipInfo callback, shown
 * behind a loading dialog that the callback closes.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.os.Bundle;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.PayManager;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

public class VIPInfoAct extends BaseActivity {

    @BindView(R.id.ac_vip_info_vip_type_tv) TextView mVIPTypeTv;
    @BindView(R.id.ac_vip_info_pay_time_tv) TextView mPayTimeTv;
    @BindView(R.id.ac_vip_info_machine_tv) TextView mMachineTv;
    @BindView(R.id.ac_vip_info_version_tv) TextView mVersionTv;

    @Override protected int getLayoutId() {
        return R.layout.ac_vip_info_act;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mMachineTv.setText(PrefsUtil.getDeviceId());
        mVersionTv.setText("version：" + PrefsUtil.getVersionName());
        // The same dialog instance is passed into the callback so that onResultLoaded can dismiss
        // it.
        LoadingDialog loadingDialog = DialogFactory.createMessageDialog(this, "");
        loadingDialog.show();
        PayManager.getInstance().getVipInfo(result -> onResultLoaded(loadingDialog, result));
    }
    /**
     * Dismisses the dialog on every result, but fills the views only on success; on failure they
     * keep their layout text. Expects data as "type///time": for "A///B" the type view shows A and
     * the pay-time view shows 充值时间：B.
     */
    private void onResultLoaded(LoadingDialog dialog, Result result) {
        dialog.dismiss();
        if (result.isSuccess()) {
            String vipInfo = result.getData();
            String[] arr = vipInfo.split("///");
            mVIPTypeTv.setText(arr[0]);
            mPayTimeTv.setText("充值时间：" + arr[1]);
        }
    }

    @Override
    public void initViews() {
        setGeneralTitle("我的信息");
    }

    @Override
    public void initListeners() {
        initBackButton();
    }

    @Override
    public void loadData() {

    }
}
