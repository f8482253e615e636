/*
 * Runs the VIP purchase screen. It fills up to four plan cards from a JSON map passed in the
 * launching intent, tracks the chosen plan and payment method through "y"/"n" view tags, and
 * places an Alipay or WeChat order through PayManager. Order failures and Alipay results come back
 * on payHandler, while WeChat results arrive as EventBus events; a success in either path opens a
 * dialog that closes the screen or sends the user to log in. Tapping the login link sets a flag,
 * so that onResume can check VIP status once the user returns logged in.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.LoginPrefs;
import bt.xh.com.pritevo.common.util.MapSorter;
import bt.xh.com.pritevo.common.util.PayManager;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.model.MessageEvent;
import bt.xh.com.pritevo.model.PayResult;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.act.sideslip.LoginActivity;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 获取VIP界面
 */
public class VipTopupAct extends BaseActivity {
    @BindView(R.id.ac_vip_type_all_lin)
    LinearLayout mVipTypeAllLin;
    @BindView(R.id.ac_vip_type_lin_0)
    LinearLayout mVipTypeLin0;
    @BindView(R.id.ac_vip_type_lin_1)
    LinearLayout mVipTypeLin1;
    @BindView(R.id.ac_vip_type_lin_2)
    LinearLayout mVipTypeLin2;
    @BindView(R.id.ac_vip_type_lin_3)
    LinearLayout mVipTypeLin3;

    //支付宝
    @BindView(R.id.ac_vip_zfb_re)
    RelativeLayout mZfbRe;
    //微信
    @BindView(R.id.ac_vip_wx_re)
    RelativeLayout mWxRe;
    //微信选中图标
    @BindView(R.id.ac_vip_wx_iv)
    ImageView mWxIv;
    //支付宝选中图标
    @BindView(R.id.ac_vip_zfb_iv)
    ImageView mZfbIv;
    //显示VIP名字
    @BindView(R.id.ac_vip_type_tv0)
    TextView mVipTypeNameTv0;
    @BindView(R.id.ac_vip_type_tv1)
    TextView mVipTypeNameTv1;
    @BindView(R.id.ac_vip_type_tv2)
    TextView mVipTypeNameTv2;
    @BindView(R.id.ac_vip_type_tv3)
    TextView mVipTypeNameTv3;
    //显示VIP金额
    @BindView(R.id.ac_vip_new_tv0)
    TextView mVipTypeMoneyTv0;
    @BindView(R.id.ac_vip_new_tv1)
    TextView mVipTypeMoneyTv1;
    @BindView(R.id.ac_vip_new_tv2)
    TextView mVipTypeMoneyTv2;
    @BindView(R.id.ac_vip_new_tv3)
    TextView mVipTypeMoneyTv3;
    //显示VIP原金额
    @BindView(R.id.ac_vip_old_tv0)
    TextView mVipTypeOldTv0;
    @BindView(R.id.ac_vip_old_tv1)
    TextView mVipTypeOldTv1;
    @BindView(R.id.ac_vip_old_tv2)
    TextView mVipTypeOldTv2;
    @BindView(R.id.ac_vip_old_tv3)
    TextView mVipTypeOldTv3;
    //VIP说明
    @BindView(R.id.ac_vip_hint_vip_tv)
    TextView mHintTv;

    //登录
    @BindView(R.id.ac_vip_login_tv)
    TextView mLoginTv;
    //未登录时显示的登录提示
    @BindView(R.id.ac_vip_login_lin)
    LinearLayout mLoginLin;
    //支付
    @BindView(R.id.ac_vip_topup_btn)
    Button mTopUpBtn;
    @BindView(R.id.ac_vip_pay_money_tv)
    TextView mMoenyTv;

    /**
     * Set by the login link and cleared in onResume, so the VIP check runs only on the first
     * resume after a login started from this screen.
     */
    private boolean waitingForLogin = false;


    /**
     * Holds the four plan cards once loadData has run. selectVipType and getSelectedVipType walk
     * this list, so both find nothing while it is empty.
     */
    List<LinearLayout> vipTypeLayouts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.ac_vip_topup;
    }

    @Override
    public void initData(Bundle extras) {
        // Registration lets checkWeChatPay receive pay events; onDestroy unregisters to balance
        // it.
        EventBus.getDefault().register(this);
        //获取VIP信息

        String vipCardData = getIntent().getStringExtra("vip_card_data");
        // The extra is parsed as a flat map from plan name to price string, for example
        // {"年卡VIP":"28"}.
        Map<String, String> vipData = RegexUtil.gson.fromJson(vipCardData, new TypeToken<Map<String, String>>() {
        }.getType());
        mVipTypeAllLin.setVisibility(View.VISIBLE);
        // Cards are filled from the last one backwards, in the order MapSorter.sortByValueDesc
        // returns. The first entry goes to card 3 and the next two to cards 2 and 1, while a
        // fourth entry also makes card 0 visible. Entries beyond four are ignored. With three
        // entries, cards 3, 2 and 1 are filled and card 0 keeps its layout visibility.
        List<Map.Entry<String, String>> pairs = MapSorter.sortByValueDesc(vipData);
        int i = 0;
        for (Map.Entry<String, String> pair : pairs) {
            if (i == 0) {
                mVipTypeNameTv3.setText(pair.getKey());
                mVipTypeMoneyTv3.setText(pair.getValue() + "元");
            } else if (i == 1) {
                mVipTypeNameTv2.setText(pair.getKey());
                mVipTypeMoneyTv2.setText(pair.getValue() + "元");
            } else if (i == 2) {
                mVipTypeNameTv1.setText(pair.getKey());
                mVipTypeMoneyTv1.setText(pair.getValue() + "元");
            } else if (i == 3) {
                mVipTypeLin0.setVisibility(View.VISIBLE);
                mVipTypeNameTv0.setText(pair.getKey());
                mVipTypeMoneyTv0.setText(pair.getValue() + "元");
            }
            i++;
        }

        // Card 3 starts selected: "y" is the tag getSelectedVipType looks for, and the drawable
        // matches the highlight that selectVipType applies.
        mVipTypeLin3.setTag("y");
        mVipTypeLin3.setBackground(getResources().getDrawable(R.drawable.iv_vip_true));
        mVipTypeLin2.setTag("n");
        mVipTypeLin1.setTag("n");
        mVipTypeLin0.setTag("n");

        //获取VIP金额
        LinearLayout linearLayout = (LinearLayout) mVipTypeLin3.getChildAt(2);
        // The price is reached through the card's view tree: child 2 is a LinearLayout whose child
        // 1 is the price text, the same path onVipTypeClick uses. Both casts depend on that layout
        // shape.
        TextView childAt = (TextView) linearLayout.getChildAt(1);
        mMoenyTv.setText(childAt.getText());
        // The yearly hint appears at start only when card 3 holds 年卡VIP at exactly 28元; otherwise
        // the hint keeps its layout text until a card is tapped.
        if (mVipTypeNameTv3.getText().toString().equals("年卡VIP") && mVipTypeMoneyTv3.getText().toString().equals("28元")) {
            showVipHint("年卡VIP");
        }
    }

    @Override
    public void initViews() {
        // Strikes through the original prices on all four cards.
        mVipTypeOldTv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mVipTypeOldTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mVipTypeOldTv1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mVipTypeOldTv0.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        setGeneralTitle("获取专业版");
    }

    @Override
    public void initListeners() {
        // The menu icon opens the same leave-confirmation dialog as onBackPressed.
        findViewById(R.id.ac_main_menu_iv).setOnClickListener(this::onMenuClick);
        View.OnClickListener listener=this::onVipTypeClick;
        mVipTypeLin0.setOnClickListener(listener);
        mVipTypeLin1.setOnClickListener(listener);
        mVipTypeLin2.setOnClickListener(listener);
        mVipTypeLin3.setOnClickListener(listener);
        mWxRe.setOnClickListener(this::selectWeChat);
        mZfbRe.setOnClickListener(this::selectAlipay);
        mLoginTv.setOnClickListener(this::onLoginClick);
        mTopUpBtn.setOnClickListener(this::onPayClick);
    }

    private void onMenuClick(View view) {
        // One action finishes the screen, and the other only records a c_pay_id stat event and
        // leaves the screen open.
        DialogFactory.createDialogWithOptions(this, "#999999", true, false,
                "现在购买即可享受优惠，并可使用VIP高速下载通道，您确定要退出吗",
                "放弃支付", "继续支付", () -> {
                    finish();
                }, () -> {
                    StatService.onEvent(this, "c_pay_id", "无", 1);
                }).show();
    }


    private void onVipTypeClick(View view) {
        //选中点击的VIP类型
        selectVipType(view.getId());
        // After the highlight moves, the tapped card's price is copied into the total and its name
        // (child 0) picks the hint, so each card must keep the name at child 0 and the price at
        // child 2, then child 1.
        ViewGroup group = (ViewGroup) view;
        LinearLayout linearLayout = (LinearLayout) group.getChildAt(2);
        TextView childAt = (TextView) linearLayout.getChildAt(1);
        mMoenyTv.setText(childAt.getText());
        String vipType = ((TextView) group.getChildAt(0)).getText().toString();
        showVipHint(vipType);
    }


    private void selectWeChat(View view) {
        // Tags on the two method rows record the choice. onPayClick checks only the Alipay row's
        // tag, so WeChat is used whenever that tag is not "y".
        mWxRe.setTag("y");
        mZfbRe.setTag("n");
        mWxIv.setImageResource(R.drawable.cm_blue_check_checked);
        mZfbIv.setImageResource(R.drawable.cm_blue_check_uncheck);
    }

    private void selectAlipay(View view) {
        mWxRe.setTag("n");
        mZfbRe.setTag("y");
        mZfbIv.setImageResource(R.drawable.cm_blue_check_checked);
        mWxIv.setImageResource(R.drawable.cm_blue_check_uncheck);
    }


    private void onLoginClick(View view) {
        // onResume reads this flag after LoginActivity returns.
        waitingForLogin = true;
        //统计登陆
        Map<String, String> map = new HashMap<>();
        map.put("type", "main");
        StatService.onEvent(this, "open_login_loc", "无", 1, map);
        launchActivity(LoginActivity.class);
    }

    private void onPayClick(View view) {
        // PayManager receives the plan name, such as 年卡VIP, not a price; outcomes arrive through
        // payHandler or the EventBus.
        String vipType = getSelectedVipType();
        if ("y".equals(mZfbRe.getTag())) {
            PayManager.getInstance().requestAliPay(this, vipType, payHandler);
        } else {
            PayManager.getInstance().requestWechatPay(this, vipType, payHandler);
        }
    }

    @Override
    public void loadData() {
        // Selection works by comparing view ids, so only the list's contents matter, not its
        // order.
        vipTypeLayouts.add(mVipTypeLin0);
        vipTypeLayouts.add(mVipTypeLin1);
        vipTypeLayouts.add(mVipTypeLin2);
        vipTypeLayouts.add(mVipTypeLin3);
    }

    /**
     * 根据是否登录状态显示/隐藏布局
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The login prompt is hidden whenever the user is logged in. The VIP check runs only when
        // returning from the login link, and the flag is cleared before the request, so later
        // resumes skip it.
        boolean loggedIn = LoginPrefs.isLoggedIn(this);
        if (loggedIn) {
            //已登录
            mLoginLin.setVisibility(View.GONE);
            if (!waitingForLogin) return;
            waitingForLogin = false;
            //VIP信息检查
            PayManager.getInstance().getVipInfo(this::onVipCheckResult);
        } else {
            //未登录
            mLoginLin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a successful result shows the toast and closes the screen; any other result leaves the
     * purchase page open without a message.
     */
    private void onVipCheckResult(Result result) {
        if (result.isSuccess()) {
            ToastUtils.showShortToast(this, "您已经是VIP");
            finish();
        }
    }

    /**
     * A message with what 0 carries the Result of placing the order, and what 1 carries the Alipay
     * result map; other what values are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Result result = (Result) msg.obj;
                    // The code is compared as text, so a code of 200 passes quietly and any other
                    // code, such as 500, shows the order-failed toast.
                    if (!TextUtils.equals(String.valueOf(result.getCode()), "200")) {
                        ToastUtils.showShortToast(VipTopupAct.this, "下单失败");
                    }
                    break;
                case 1:
                    // For what 1, msg.obj must be a Map<String, String>; any other object fails
                    // this cast.
                    PayResult pay = new PayResult((Map<String, String>) msg.obj);
                    pay.getResult();
                    String resultStatus = pay.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showPaySuccess();
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the same confirmation as the menu icon, and only
        // the action wired to finish() closes the screen.
        DialogFactory.createDialogWithOptions(this, "#999999", true, false,
                "现在购买即可享受优惠，并可使用VIP高速下载通道，您确定要退出吗",
                "放弃支付", "继续支付", () -> {
                    finish();
                }, () -> {
                    StatService.onEvent(this, "c_pay_id", "无", 1);
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Gives tag "y" and the highlight to the one card whose id matches, and resets every other
     * card to "n". An id that matches no card leaves all four unselected, and getSelectedVipType
     * then falls back to 年卡VIP.
     */
    public void selectVipType(int id) {
        for (LinearLayout vipTypeLay : vipTypeLayouts) {
            if (vipTypeLay.getId() == id) {
                vipTypeLay.setBackground(getResources().getDrawable(R.drawable.iv_vip_true));
                vipTypeLay.setTag("y");
            } else {
                vipTypeLay.setTag("n");
                vipTypeLay.setBackground(getResources().getDrawable(R.drawable.iv_vip_false));
            }
        }
    }

    /**
     * Returns the trimmed name of the first card tagged "y". Every card needs a tag, as initData
     * sets, because getTag().equals cannot be called on a null tag.
     */
    public String getSelectedVipType() {
        for (LinearLayout vipTypeLay : vipTypeLayouts) {
            if (vipTypeLay.getTag().equals("y")) {
                return ((TextView) vipTypeLay.getChildAt(0)).getText().toString().trim();
            }
        }
        return "年卡VIP";
    }


    /**
     * Plan names must match exactly. The yearly plan gets an HTML hint with the monthly price in
     * red, and any unlisted name gets the generic promotion text.
     */
    public void showVipHint(String vipType) {
        switch (vipType) {
            case "年卡VIP":
                mHintTv.setText(Html.fromHtml("现在购买立享优惠，每月低至<font color='red'>2.3元</font>"));
                break;
            case "月卡VIP":
                mHintTv.setText("现在购买立享优惠");
                break;
            case "周卡VIP":
                mHintTv.setText("现在购买立享优惠");
                break;
            case "天卡VIP":
                mHintTv.setText("超值天卡体验，现在购买立享优惠");
                break;
            default:
                mHintTv.setText("现在购买即可享受活动优惠");
                break;
        }

    }

    /**
     * Logged-in users see a plain success dialog where both buttons finish. Others are offered a
     * login to sync VIP status, and both of their choices also close this screen.
     */
    public void showPaySuccess() {
        if (LoginPrefs.isLoggedIn(this)) {
            DialogFactory.createDialogWithCancel(this, true, false,
                    "支付成功",
                    "确定", "取消", this::finishOnConfirm, this::finishOnCancel).show();
        } else {
            DialogFactory.createDialogWithCancel(this, true, false,
                    "支付成功，是否立即登陆账号，同步vip信息？",
                    "确定", "取消", this::loginAfterPay, this::finishAfterPayDecline).show();
        }
    }

    private void finishOnConfirm() {
        finish();
    }

    private void finishOnCancel() {
        finish();
    }

    /**
     * Opens login and records the same open_login_loc event with type main that onLoginClick
     * sends, then closes this screen.
     */
    private void loginAfterPay() {
        launchActivity(LoginActivity.class);
        //统计登陆
        Map<String, String> map = new HashMap<>();
        map.put("type", "main");
        StatService.onEvent(this, "open_login_loc", "无", 1, map);
        finish();
    }

    private void finishAfterPayDecline() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkWeChatPay(MessageEvent event) {
        // Only events whose message starts with "code" are handled. Their object must be a String:
        // "200" shows the success dialog, and any other value is ignored.
        if (!event.getMessage().startsWith("code")) return;
        if (((String) event.getObj()).equals("200")) {
            showPaySuccess();
        }
    }
}
