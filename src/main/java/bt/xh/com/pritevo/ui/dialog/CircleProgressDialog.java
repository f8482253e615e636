/*
 * Shows a translucent loading dialog with a circular progress view and a line of text, animating
 * trailing dots when no text is given. A Timer thread picks the next dot text and posts it through
 * a Handler, which sets it on the text view, and onStop cancels the timer. The text view, progress
 * view and progress value are static, so all instances share them. setProgress can run before the
 * dialog exists to set its starting value.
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
import bt.xh.com.pritevo.ui.view.UpdateCircleProgressView;

import java.util.Timer;
import java.util.TimerTask;

public class CircleProgressDialog extends Dialog {
    private static TextView textView;
    private String text = "";
    /**
     * Bound to the looper of the thread that constructs the dialog, so timer messages are applied
     * there; it shows whatever obj carries and ignores what.
     */
    private Handler handler = new Handler(msg -> {
        textView.setText(msg.obj.toString());
        return true;
    });
    /**
     * Flips on each tick: false yields three dots and true yields two. Starting from the initial
     * two-dot label, the text runs two, three, two, three.
     */
    boolean toggle = false;
    private static UpdateCircleProgressView progressView;
    private static int progress;

    public CircleProgressDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    public CircleProgressDialog(Context context, String text) {
        super(context, R.style.loadingDialogStyle);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_circlepress);

        textView = findViewById(R.id.circlePress_tv);
        progressView = findViewById(R.id.progress_bar2);
        progressView.setMaxProgress(100);
        // Reads the static value last given to setProgress, or 0 if it was never called.
        progressView.setProgress(progress);

        // Empty text selects the default label and the dot animation. A null text from the second
        // constructor would throw here.
        if (text.equals("")) {
            textView.setText("正在加载中..");
            startDotsAnimation();
        } else {
            textView.setText(text);
        }

        LinearLayout linearLayout = findViewById(R.id.LinearLayout);
        // Sets the background drawable's alpha to 45 out of 255.
        linearLayout.getBackground().setAlpha(45);// 透明度

    }

    private Timer timer;

    /**
     * Alternates two and three dots in this dialog's text every second after a one-second delay,
     * until the dialog is dismissed.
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
        // Null when a custom text skipped the animation.
        if (timer != null) {
            timer.cancel();
        }
    }

    public UpdateCircleProgressView getProgressView() {
        return progressView;
    }

    public static void setProgress(int progress) {
        CircleProgressDialog.progress = progress;
    }
}
