/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the Alipay client and cashier can't be had).
 * payV2 takes no money: it asks the order's notify_url (the app server's vip/payfeedback) whether the
 * order out_trade_no is paid, and answers resultStatus "9000" if so, else "6001" (left the cashier).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * The activity is not kept, unlike the Alipay SDK, whose PayTask opens its cashier from it.
     */
    public PayTask(Activity activity) {
    }

    /**
     * showPayLoading is ignored here, while in the Alipay SDK it shows a loading view before the
     * cashier opens.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        boolean paid = isPaid(order.get("notify_url"), order.get("out_trade_no"));
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户中途取消");
        return result;
    }

    private static boolean isPaid(String notifyUrl, String orderId) {
        if (notifyUrl == null || orderId == null) {
            return false;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(("order_id=" + URLEncoder.encode(orderId, "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8").replace(" ", "").contains("\"code\":200");
        } catch (IOException e) {
            return false;
        }
    }
}
