/*
 * Shows a translucent loading text and animates trailing dots when no text is given. A Timer
 * thread alternates between two and three dots and sends a message with what=1 to LoadingHandler,
 * which writes it to the text view. onStop cancels the timer. The text view is static, so the
 * handler and setMessage reach the view of whichever instance most recently ran onCreate.
 */
package bt.xh.com.pritevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {
    private static TextView textView;
    private String text="";
    /**
     * Created on the constructing thread, so LoadingHandler runs there. Being static, it reaches
     * the view only through the static textView.
     */
    private Handler handler = new LoadingHandler();
    boolean toggle = false;


    public LoadingDialog(Context context) {
        super(context,R.style.loadingDialogStyle);
    }

    public LoadingDialog(Context context,String text) {
        super(context,R.style.loadingDialogStyle);
        this.text=text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);

        textView = findViewById(R.id.tv);
        if (text.equals("")) {
            textView.setText("正在加载中..");
            startDotsAnimation();
        } else{
            textView.setText(text);
        }


        LinearLayout linearLayout = findViewById(R.id.LinearLayout);
        linearLayout.getBackground().setAlpha(45);// 透明度

    }

    private Timer timer;

    /**
     * Runs on a Timer thread and reaches the UI only through the handler; the timer is cancelled
     * when the dialog is dismissed.
     */
    public void startDotsAnimation() {

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                if (toggle) {
                    message.obj = "正在加载中..";
                    toggle = !toggle;
                } else {
                    message.obj = "正在加载中...";
                    toggle = !toggle;
                }
                handler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Works only after onCreate has set textView. If the dot animation is running, its next tick
     * replaces this text.
     */
    public void setMessage(String text) {
        textView.setText(text);
    }

    public static class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 1) {
                textView.setText(msg.obj.toString());
            }
        }
    }
}
