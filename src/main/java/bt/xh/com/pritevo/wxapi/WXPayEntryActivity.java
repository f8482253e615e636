/*
 * Receives the outcome of a WeChat Open SDK payment and rebroadcasts it to the app as an EventBus
 * MessageEvent. onCreate and onNewIntent each pass their intent to the SDK handle, which calls
 * back into onResp on this activity.
 */
package bt.xh.com.pritevo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.global.Constants;
import bt.xh.com.pritevo.model.MessageEvent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        // The handle is created once here and reused by onNewIntent.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // only the pay response type (5) is handled here
        if(resp.getType() == 5){
            // An errCode of 0 posts ("code", "200"); any other value posts ("error", "400").
            if(String.valueOf(resp.errCode).equals("0")){
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("code", "200"));
            }else {
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("error", "400"));
            }
            // Only pay responses close the screen; other types leave it open.
            finish();
        }
    }
}
