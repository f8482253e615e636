/*
 * Handles VIP checks, free counts, plan lists and orders against the app server, all sent through
 * HttpManager. The user endpoints add the device ID as user_id through userParams, while the plan
 * list request in openVipTopup goes out without it. Three payment routes are driven from here:
 * Alipay through its SDK, WeChat through its open SDK, and a pay gateway. The gateway form is
 * either posted by xUtils for a JSON reply or loaded into a WebView as a page. Order results reach
 * the caller through a Handler as message what 0, and for Alipay the payment result follows as
 * what 1.
 */
package bt.xh.com.pritevo.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;

import bt.xh.com.pritevo.ApplicationData;
import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.common.global.Constants;
import bt.xh.com.pritevo.common.global.HasParCall;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.ui.act.pay.VipTopupAct;
import bt.xh.com.pritevo.ui.dialog.CommonDialog;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * VIP checks and payments against the app server. The user is the machine code
 * (PrefsUtil.getDeviceId); only the server decides who is VIP.
 */
public class PayManager {

    /**
     * Created lazily; getInstance is synchronized so two threads cannot each create one.
     */
    private static PayManager instance;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Calls onAllowed only when the server lets this user through; a refusal shows the prompt
     * and offers the VIP top-up screen. Type "1": trial used up, "2": play while downloading,
     * "3": more than two tasks.
     */
    public void checkVipThrough(final Context context, final HttpManager.ResultListener onAllowed,
                                final String prompt, String type) {
        requestThrough(type, false, new HttpManager.ResultListener() {
            @Override
            public void onCallBack(Result result) {
                // A successful reply is passed on unchanged to onAllowed. A refusal with a
                // non-zero code shows the prompt, whose confirm button leads on to openVipTopup.
                if (result.isSuccess()) {
                    onAllowed.onCallBack(result);
                } else if (result.getCode() != 0) {
                    // Code 0 means no reply; HttpManager has shown the network error already.
                    showVipPrompt(context, prompt);
                }
            }
        });
    }

    /**
     * 支付后查询是否已开通
     */
    public void handleFreeCountResult(HttpManager.ResultListener listener) {
        // Passing a null type means no type field is sent. Posting silently means a failed check
        // after paying shows no toast; the listener just gets the empty Result with code 0.
        requestThrough(null, true, listener);
    }

    public void getVipInfo(HttpManager.ResultListener listener) {
        RequestParams params = userParams(APICommon.GET_VIP_INFO);
        HttpManager.getInstance().post2(params, listener);
    }

    /**
     * Posted silently with an empty listener, so neither a failure nor the server's answer ever
     * reaches the caller.
     */
    public void addFreeCount(int count) {
        RequestParams params = userParams(APICommon.ADD_FREE_COUNT);
        params.addBodyParameter("count", String.valueOf(count));
        HttpManager.getInstance().postSilently(params, new HttpManager.ResultListener() {
            @Override
            public void onCallBack(Result result) {
            }
        });
    }

    /**
     * Orders the plan and pays it with Alipay: the order Result goes to the handler as what 0,
     * then Alipay's result map as what 1.
     */
    public void requestAliPay(final Activity activity, String vipType, final Handler handler) {
        RequestParams params = userParams(APICommon.GET_ALI_PAY);
        params.addBodyParameter("goods_name", vipType);
        HttpManager.getInstance().postWithDialog(activity, params, new HttpManager.ResultListener() {
            @Override
            public void onCallBack(final Result result) {
                // Sent before the success check, so the handler also hears about refusals and
                // about the empty Result of a network error.
                handler.obtainMessage(0, result).sendToTarget();
                if (!result.isSuccess()) {
                    return;
                }
                // payV2 blocks until the Alipay screen returns, so it runs on xUtils' background
                // threads instead of the UI thread this callback runs on. The true argument asks
                // Alipay to show its loading view.
                HttpManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> payResult = new PayTask(activity).payV2(result.getData(), true);
                        // Sent from the worker thread; the Handler delivers it on its own Looper.
                        handler.obtainMessage(1, payResult).sendToTarget();
                    }
                });
            }
        });
    }

    /**
     * Orders the plan and hands the pay request to WeChat: the order Result goes to the handler
     * as what 0; WeChat answers through WXPayEntryActivity.
     */
    public void requestWechatPay(final Activity activity, String vipType, final Handler handler) {
        RequestParams params = userParams(APICommon.WECHAT_PAY);
        params.addBodyParameter("goods_name", vipType);
        HttpManager.getInstance().postWithDialog(activity, params, new HttpManager.ResultListener() {
            @Override
            public void onCallBack(Result result) {
                handler.obtainMessage(0, result).sendToTarget();
                if (!result.isSuccess()) {
                    return;
                }
                // The order data is a JSON object keyed by WeChat's lower-case field names, read
                // back here into a string map.
                Map<String, String> order = RegexUtil.gson.fromJson(result.getData(),
                        new TypeToken<Map<String, String>>() {
                        }.getType());
                // registerApp comes before sendReq so that WeChat accepts requests from this app
                // ID.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
                api.registerApp(Constants.APP_ID);
                // Each PayReq field is copied from the order under its lower-case key; a key
                // missing from the order leaves that field null.
                PayReq req = new PayReq();
                req.appId = Constants.APP_ID;
                req.partnerId = order.get("partnerid");
                req.prepayId = order.get("prepayid");
                req.packageValue = order.get("package");
                req.nonceStr = order.get("noncestr");
                req.timeStamp = order.get("timestamp");
                req.sign = order.get("sign");
                // Returns once WeChat has been launched; nothing here waits for the payment.
                api.sendReq(req);
            }
        });
    }

    /**
     * Asks the pay gateway for the order's QR code; the raw JSON reply goes to the callback.
     */
    public void requestPay(Activity activity, String price, String payType, String orderId,
                           String goodsName, String payKey, final HasParCall callback) {
        // Unlike the app server calls, this posts straight through xUtils, so the reply is never
        // parsed into a Result.
        RequestParams params = new RequestParams(APICommon.REQUEST_PAY_PAYSAPI);
        // Each entry of payForm becomes a body parameter, taken in the map's insertion order.
        for (Map.Entry<String, String> field : payForm(price, payType, orderId, goodsName, payKey).entrySet()) {
            params.addBodyParameter(field.getKey(), field.getValue());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String reply) {
                // The callback gets the reply text unparsed; PayInfo can read its qrcode and
                // realprice.
                callback.onCall(reply);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On an error only a log line and a toast follow; neither here nor on cancel is
                // the callback called.
                DebugLog.getInstance().logMessage(APICommon.REQUEST_PAY_PAYSAPI + " : " + ex);
                ToastUtils.showShortToast(ApplicationData.appContext, "网络错误");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Opens the pay gateway's cashier page for the order in the WebView.
     */
    public void postPayForm(WebView webView, String price, String payType, String orderId,
                            String goodsName, String payKey) {
        // Builds a form-urlencoded body: key=value pairs with values URL-encoded as UTF-8 and keys
        // left as written. A null value goes through String.valueOf and is sent as the text
        // "null".
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : payForm(price, payType, orderId, goodsName, payKey).entrySet()) {
                // The '&' goes only between pairs, giving for example price=10&istype=1, with no
                // leading or trailing separator.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(field.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this catch exists only to satisfy the
            // checked exception.
            DebugLog.getInstance().logError(e);
        }
        // Without "format=json" the gateway answers with its page instead of JSON.
        String pageUrl = Uri.parse(APICommon.REQUEST_PAY_PAYSAPI).buildUpon().clearQuery().build().toString();
        // postUrl sends the body as a POST. getBytes uses the platform default charset, which is
        // UTF-8 on Android, and the encoded body is plain ASCII anyway.
        webView.postUrl(pageUrl, body.toString().getBytes());
    }

    private Map<String, String> payForm(String price, String payType, String orderId,
                                        String goodsName, String payKey) {
        // LinkedHashMap keeps insertion order, so requestPay and postPayForm both send the fields
        // in the order written here.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("price", price);
        form.put("istype", payType);
        form.put("orderid", orderId);
        // The device ID goes in as orderuid, the same value the app server gets as user_id.
        form.put("orderuid", PrefsUtil.getDeviceId());
        form.put("goodsname", goodsName);
        form.put("notify_url", APICommon.NOTIFY_URL);
        form.put("return_url", APICommon.RETURN_URL);
        form.put("key", payKey);
        return form;
    }

    /**
     * The type field is sent only when type is non-null. silent picks postSilently over post2; the
     * two differ only in showing the network error toast.
     */
    private void requestThrough(String type, boolean silent, HttpManager.ResultListener listener) {
        RequestParams params = userParams(APICommon.IS_THROUGH);
        if (type != null) {
            params.addBodyParameter("type", type);
        }
        if (silent) {
            HttpManager.getInstance().postSilently(params, listener);
        } else {
            HttpManager.getInstance().post2(params, listener);
        }
    }

    /**
     * Adds the device ID as user_id, the only user identity these requests carry.
     */
    private RequestParams userParams(String url) {
        RequestParams params = HttpManager.getInstance().buildParams(url);
        params.addBodyParameter("user_id", PrefsUtil.getDeviceId());
        return params;
    }

    private void showVipPrompt(final Context context, String prompt) {
        // The confirm button's callback runs openVipTopup, which fetches the plans before the
        // top-up screen opens.
        DialogFactory.createDialog(context, true, false, prompt, "开通专业版", "取消",
                new CommonDialog.ClickCallback() {
                    @Override
                    public void onClick() {
                        openVipTopup(context);
                    }
                }).show();
    }

    /**
     * Opens the top-up screen with the plans (plan name -> price JSON) from the server.
     */
    private void openVipTopup(final Context context) {
        // Built with buildParams rather than userParams, so the plan list request carries no
        // user_id.
        RequestParams params = HttpManager.getInstance().buildParams(APICommon.GET_CARD_MONEY);
        HttpManager.getInstance().post2(params, new HttpManager.ResultListener() {
            @Override
            public void onCallBack(Result result) {
                // On failure nothing opens; when the cause was a network error, post2 has already
                // shown its toast.
                if (!result.isSuccess()) {
                    return;
                }
                Intent intent = new Intent(context, VipTopupAct.class);
                // The plans go across unparsed, as the data string under vip_card_data, for
                // VipTopupAct to read.
                intent.putExtra("vip_card_data", result.getData());
                context.startActivity(intent);
            }
        });
    }
}
