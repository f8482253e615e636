package bt.xh.com.pritevo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.global.Constants;
import bt.xh.com.pritevo.model.MessageEvent;

import com.tencent.b.a.b.a_2;
import com.tencent.b.a.f.b;
import com.tencent.b.a.f.c;
import com.tencent.b.a.f.e;

public class WXPayEntryActivity extends Activity implements c {

    private b api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = e.a(this, Constants.APP_ID);
        api.a(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.a(intent, this);
    }

    @Override
    public void a(a_2 req) {

    }

    @Override
    public void a(com.tencent.b.a.b.b resp) {
        // only the pay response type (5) is handled here
        if(resp.a() == 5){
            if(String.valueOf(resp.a).equals("0")){
                org.greenrobot.eventbus.c.a().c(new MessageEvent("code", "200"));
            }else {
                org.greenrobot.eventbus.c.a().c(new MessageEvent("error", "400"));
            }
            finish();
        }
    }
}
