/*
 * Opens a payment page in a WebView from the order details that PreparePayAct's top-up button
 * passes in; PayManager.postPayForm fills the view, and a loading dialog stays up until the page
 * reports full progress.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.PayManager;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

public class ToPayAct extends BaseActivity {
    @BindView(R.id.ac_to_pay_wv)
    WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_to_pay;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // These extra names match the ones PreparePayAct puts; a missing one arrives as null.
        String price = getIntent().getStringExtra("price");
        String type = getIntent().getStringExtra("isType");
        String orderId = getIntent().getStringExtra("orderId");
        String mGoodsName = getIntent().getStringExtra("mGoodsName");
        String key = getIntent().getStringExtra("key");
        LoadingDialog loadingDialog = DialogFactory.createMessageDialog(this, "");
        loadingDialog.show();
        WebSettings settings = mWebView.getSettings();
        // JavaScript and automatic window opening are switched on before the form is posted.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress closes the dialog; a page that never reaches 100 leaves it
                // open.
                if (newProgress == 100) {
                    loadingDialog.dismiss();
                }
            }
        });
        // The WebView is handed over together with all five received values.
        PayManager.getInstance().
                postPayForm(mWebView, price, type, orderId, mGoodsName, key);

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
}
