/*
 * Invite screen on BaseActivity whose views are @BindView fields filled by InviteAct_ViewBinding.
 * initData requests the current invite info and attaches the button listeners. The response fills
 * in the invite count, the membership end time and the user's own code, and hides the inviter
 * input once the user has invites or an inviter code. The OK button submits an inviter code,
 * rejecting empty input and the user's own code. The share button builds a text from the update
 * link and the own code.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.global.InviteInfo;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.base.BaseActivity;
import bt.xh.com.pritevo.ui.dialog.ShareDialog;

import butterknife.BindView;

import org.xutils.http.RequestParams;
import org.apache.commons.lang3.StringUtils;

public class InviteAct extends BaseActivity {

    @BindView(R.id.ac_inviter_ed)
    EditText mInviterEd;
    @BindView(R.id.ac_invite_count_tv)
    TextView mCountTv;
    @BindView(R.id.ac_own_invite_tv)
    TextView mOwnCodeTv;
    @BindView(R.id.ac_end_time_tv)
    TextView mEndTimeTv;
    @BindView(R.id.ac_ok_btn)
    Button mOkBtn;
    @BindView(R.id.ac_invite_share_btn)
    Button mShareBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_invite;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //获取邀请信息，根据邀请数量决定是否显示邀请人文本和确定按钮
        RequestParams params = HttpManager.getInstance().buildParams(APICommon.GET_INVITER);
        HttpManager.getInstance().post2(params, this::onInviteResult);
        initButtonListeners();
    }

    private void onInviteResult(Result result) {
        // The response data is parsed into InviteInfo with the shared Gson instance from
        // RegexUtil.
        InviteInfo info = RegexUtil.gson.fromJson(result.getData(), InviteInfo.class);
        showInviteInfo(info);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadData() {

    }

    private void showInviteInfo(InviteInfo info) {
        mCountTv.setText("您成功邀请：" + info.getInviteCount() + "人");
        // The end time is set only when at least one invite exists; with zero invites the view
        // keeps its layout text.
        if (info.getInviteCount() > 0) {
            mEndTimeTv.setText("会员到期时间：" + info.getFreeEndTime());
        }
        mOwnCodeTv.setText(info.getOwnInviteCode());
        // An inviter code can be entered only while the user has no invites and no inviter code;
        // either one hides the input and the OK button.
        if (info.getInviteCount() > 0 || StringUtils.isNotEmpty(info.getInviterCode())) {
            //隐藏邀请文本
            mInviterEd.setVisibility(View.GONE);
            mOkBtn.setVisibility(View.GONE);
        }
    }

    private void initButtonListeners() {
        mOkBtn.setOnClickListener(this::onOkClick);
        mShareBtn.setOnClickListener(this::onShareClick);
    }

    private void onOkClick(View v) {
        final String inviteCode = mInviterEd.getText().toString().trim();
        if (StringUtils.isEmpty(inviteCode)) {
            ToastUtils.showShortToast(this, "请输入内容");
            return;
        }
        // Compares against the own code shown in the text view, which holds the server value only
        // after the info response has arrived.
        String ownCode = mOwnCodeTv.getText().toString();
        if (inviteCode.equals(ownCode)) {
            ToastUtils.showShortToast(this, "不能自己推荐自己");
            return;
        }

        RequestParams params = HttpManager.getInstance().buildParams(APICommon.SET_INVITER);
        // The inviter code is sent under the "get_type" key.
        params.addBodyParameter("get_type", inviteCode);
        HttpManager.getInstance().postSilently(params, new HttpManager.ResultListener() {
            @Override
            public void onCallBack(Result result) {
                if (result.getCode() == 200) {
                    ToastUtils.showShortToast(InviteAct.this, "成功");
                    //隐藏邀请文本
                    mInviterEd.setVisibility(View.GONE);
                    mOkBtn.setVisibility(View.GONE);
                } else {
                    // On failure the input stays visible for another try, and a hidden failure
                    // label is shown.
                    findViewById(R.id.ac_invite_failed_tv).setVisibility(View.VISIBLE);
                    ToastUtils.showShortToast(InviteAct.this, "邀请人设置失败");
                }
            }
        });
    }

    private void onShareClick(View v) {
        ShareDialog shareDialog = new ShareDialog(this);
        // The share text is the fixed message, then the latest version's update URL from
        // PrefsUtil, then the user's own code.
        shareDialog.setShareText("发现一个非常好用的种子资源搜索器！点击链接就能下载啦:\n" +
                PrefsUtil.getLatestVersion().getUpdate_version_url() + "\n我的邀请码是：" +
                mOwnCodeTv.getText().toString());
        shareDialog.show();
    }
}
