/*
 * Runs a top-up screen: it asks the server for a pay key and order, fetches payment info through
 * PayManager, and shows a QR code for the chosen pay type. Choosing the other type repeats the key
 * request. The top-up button hands price, type, order, goods name and key to ToPayAct. Completion
 * is checked on every resume after the first and on a background polling thread, and successShown
 * limits the success toast and finish to one. The thread stops once polling turns false, which
 * happens on success, on destroy or past the poll limit.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.PayManager;
import bt.xh.com.pritevo.common.util.QrCodeGenerator;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.model.PayInfo;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

import java.util.concurrent.CountDownLatch;

import org.xutils.http.RequestParams;
import org.apache.commons.lang3.StringUtils;

public class PreparePayAct extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.ac_pay_goods_tv)
    TextView mGoosNameTv;
    @BindView(R.id.ac_pay_money_tv)
    TextView mMoneyTv;
    @BindView(R.id.ac_pay_qr_iv)
    ImageView mQRCodeIv;
    @BindView(R.id.ac_pay_zfb_iv)
    ImageView mZFBIv;
    @BindView(R.id.ac_pay_wx_iv)
    ImageView mWXIv;
    @BindView(R.id.ac_pay_top_up_btn)
    Button mTopUpBtn;
    @BindView(R.id.ac_pay_wx_hint_tv)
    TextView mWXHintTv;
    @BindView(R.id.ac_pay_hint_tv)
    TextView mHintTv;
    @BindView(R.id.ac_pay_lin)
    LinearLayout mLin;
    @BindView(R.id.ac_pay_code_tv)
    TextView mPhoneCodeTv;
    /**
     * Set by the key and pay-info callbacks; price, orderId and payKey are what the top-up button
     * passes to ToPayAct.
     */
    private String goodsName, price,
            orderId, payKey, payType;
    /**
     * Sent as the is_type body parameter; payTypeWx also makes mWXHintTv visible.
     */
    private final String payTypeZfb = "1", payTypeWx = "2";
    /**
     * firstResume skips the check on the first resume; polling keeps pollLoop running;
     * successShown is cleared after the first success so a second report does nothing.
     */
    private boolean firstResume = false, polling = true, successShown = true;
    private PayInfo payInfo;
    /**
     * Number of finished polls; it chooses the next wait and ends polling past 100.
     */
    int pollCount = 0;
    private LoadingDialog loadingDialog;
    private Thread pollThread;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_pay;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = DialogFactory.createMessageDialog(this, "");
        setGeneralTitle("充值");
        // payTypeZfb is the default, so its key is requested first.
        payType = payTypeZfb;
//      查询key，生成二维码图片。调用微信或者支付宝付款
        requestPayKey(payType);
//      支付状态查询
        startPolling();
        Log.e("debug_tag", "order_id:" + orderId);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        mWXIv.setOnClickListener(this);
        mZFBIv.setOnClickListener(this);
        mTopUpBtn.setOnClickListener(this);
        initBackButton();
    }

    @Override
    public void loadData() {
    }

    private void requestPayKey(String payType) {
        loadingDialog.show();
        // The payment panel stays hidden until onPayInfoReceived shows it again.
        mLin.setVisibility(View.GONE);
        goodsName = getIntent().getStringExtra("goods_name");
        RequestParams params = HttpManager.getInstance().buildParams(APICommon.GET_KEY);
        params.addBodyParameter("is_type", payType);
        params.addBodyParameter("user_id", PrefsUtil.getDeviceId());
        params.addBodyParameter("goods_name", goodsName);
        // orderId is null on the first request; after a key result, the earlier order id is sent
        // again when the type is switched.
        params.addBodyParameter("order_id", orderId);
        HttpManager.getInstance().post2(params, this::onKeyResult);
    }

    private void onKeyResult(Result result) {
        // split takes a regular expression, so the dot matches any one character between five
        // dashes and two underscores. The segments are pay key, order id, price and a hint in
        // which asdf marks line breaks; fewer than four throws ArrayIndexOutOfBoundsException. For
        // example, K-----x__O1-----x__9.9-----x__aasdfb gives key K, order O1, price 9.9 and hint
        // a, newline, b.
        String[] data = result.getData().split("-----.__");
        if (StringUtils.isNotEmpty(data[3])) {
            mHintTv.setText(data[3].replace("asdf", "\n"));
        }
        orderId = data[1];
        mPhoneCodeTv.setText(PrefsUtil.getAndroidId() + "-" + orderId);
        // Price and key are stored only once pay info arrives.
        requestPayInfo(data[0], orderId, data[2]);
    }

    private void requestPayInfo(String payKey, String orderId, String price) {
        PayManager.getInstance().requestPay(PreparePayAct.this, price, payType, orderId, goodsName, payKey,
                result -> onPayInfoReceived(price, payKey, result));
    }

    private void onPayInfoReceived(String price, String payKey, String result) {
        PreparePayAct.this.price = price;
        PreparePayAct.this.payKey = payKey;
        // The result is parsed as PayInfo JSON; its qrcode and realprice feed showPayInfo.
        payInfo = RegexUtil.gson.fromJson(result, PayInfo.class);
        showPayInfo(payInfo);
        mLin.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
    }

    private void showPayInfo(PayInfo payInfo) {
        mGoosNameTv.setText(goodsName + "充值" + "-" + payInfo.getData().getRealprice());
        mMoneyTv.setText(payInfo.getData().getRealprice() + "");
        // The qrcode string becomes a 480 by 480 bitmap.
        Bitmap mBitmap = QrCodeGenerator.encodeQrCode(payInfo.getData().getQrcode(), 480, 480);
        mQRCodeIv.setImageBitmap(mBitmap);
        if (payType.equals(payTypeWx)) {
            mWXHintTv.setVisibility(View.VISIBLE);
        } else {
            mWXHintTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Either pay icon swaps both images, sets payType and requests a fresh key, which hides
        // the panel and reloads the QR code.
        switch (v.getId()) {
            case R.id.ac_pay_zfb_iv: {
                mZFBIv.setImageResource(R.drawable.iv_zfb_true);
                mWXIv.setImageResource(R.drawable.iv_wechat_false);
                payType = payTypeZfb;
                requestPayKey(payType);
                break;
            }
            case R.id.ac_pay_wx_iv: {
                mWXIv.setImageResource(R.drawable.iv_wechat_true);
                mZFBIv.setImageResource(R.drawable.iv_zfb_false);
                payType = payTypeWx;
                requestPayKey(payType);
                break;
            }
            case R.id.ac_pay_top_up_btn: {
                // These extra names must match the ones ToPayAct reads.
                Intent intent = new Intent(PreparePayAct.this, ToPayAct.class);
                intent.putExtra("price", price);
                intent.putExtra("isType", payType);
                intent.putExtra("orderId", orderId);
                intent.putExtra("mGoodsName", goodsName);
                intent.putExtra("key", payKey);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes from opening the screen and is skipped; later ones, such as a
        // return from ToPayAct, ask for the payment result.
        if (!firstResume) {
            firstResume = true;
        } else {
//            调用充值后查询余额
            PayManager.getInstance().handleFreeCountResult(this::onPaymentResult);
        }
    }

    private void onPaymentResult(Result result) {
        if (result.isSuccess()) {
            showSuccessAndFinish();
        }
    }


    private void showSuccessAndFinish() {
        // The resume check and the poll thread can both report success; the flag limits the toast
        // and finish to one.
        if (successShown) {
            ToastUtils.showShortToast(PreparePayAct.this, "充值成功，快来畅享海量资源吧！");
            PreparePayAct.this.finish();
            successShown = false;
        }
    }

    private void startPolling() {
        pollThread = new Thread(this::pollLoop);
        pollThread.start();
    }

    private void pollLoop() {
        while (polling) {
            try {
                // Each poll waits first: 20 s for counts 0 and 1, 10 s for 2 to 12, 50 s for 13 to
                // 100, so 101 polls span 20+20+110+4400 = 4550 s, about 76 minutes, before the
                // limit ends the loop.
                if (pollCount > 100) {
                    polling = false;
                    break;
                }
                if (pollCount == 0) {
                    Thread.sleep(20000);
                } else if (pollCount > 1 && pollCount <= 12) {
                    Thread.sleep(10000);
                } else if (pollCount > 12) {
                    Thread.sleep(50000);
                } else {
                    Thread.sleep(20000);
                }
            } catch (InterruptedException e) {
                // An interrupted wait is only logged, and the poll still runs.
                e.printStackTrace();
            }
            // The latch holds this thread until the callback arrives, so polls never overlap.
            CountDownLatch signal = new CountDownLatch(1);
            Log.e("debug_tag", Thread.currentThread().getName());
            PayManager.getInstance().handleFreeCountResult(result -> onPollResult(signal, result));
            try {
                signal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                signal.countDown();
            }
            pollCount++;
        }
    }

    private void onPollResult(CountDownLatch signal, Result result) {
        // Counted down before the check, so the poll thread resumes whatever the result.
        signal.countDown();
        if (result.isSuccess()) {
            showSuccessAndFinish();
            polling = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop sees this only at its next check, after any current wait and poll have
        // finished.
        polling = false;
    }
}
