/*
 * Shows a message with yes and no buttons, configured through setters. Those setters must be
 * called before the dialog is first shown, because initViews reads the fields only once, in
 * onCreate. Each button runs its callback and then dismisses. An empty yesText, noText or yesColor
 * keeps the layout's own button text or color.
 */
package bt.xh.com.pritevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

public class CommonDialog extends Dialog {

    private TextView messageView; //主体文本框
    private TextView yesView, noView; //肯定和否定按钮
    private String message;
    private String yesText;
    private String noText;
    private String yesColor;
    private ClickCallback yesCallback;
    private ClickCallback noCallback;
    /**
     * When false (the default), the layout's gravity stays and the message gets a first-line
     * indent. When true, alignLeft chooses LEFT or CENTER and no indent is added.
     */
    private boolean useGravity;
    private boolean alignLeft;

    public void setYesColor(String yesColor) {
        this.yesColor = yesColor;
    }

    public void setUseGravity(boolean useGravity) {
        this.useGravity = useGravity;
    }

    public void setAlignLeft(boolean alignLeft) {
        this.alignLeft = alignLeft;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public void setNoCallback(ClickCallback noCallback) {
        this.noCallback = noCallback;
    }

    public void setYesCallback(ClickCallback yesCallback) {
        this.yesCallback = yesCallback;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        initViews();
        bindListeners();
    }

    private void initViews() {
        messageView = findViewById(R.id.dialog_common_tv);
        yesView = findViewById(R.id.dialog_common_yes_tv);
        noView = findViewById(R.id.dialog_common_no_tv);
        messageView.setText(message);
        if (useGravity) {
            if (alignLeft) {
                messageView.setGravity(Gravity.LEFT);
            } else {
                messageView.setGravity(Gravity.CENTER);
            }
        } else {
            // Two U+3000 ideographic spaces form the customary first-line indent for Chinese text.
            messageView.setText("\u3000\u3000" + messageView.getText());
        }

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(yesText)) {
            yesView.setText(yesText);
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(noText)) {
            noView.setText(noText);
        }
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(yesColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for an unrecognised string.
            yesView.setTextColor(Color.parseColor(yesColor));
        }
    }

    private void bindListeners() {
        noView.setOnClickListener(this::onNoClicked);
        yesView.setOnClickListener(this::onYesClicked);
    }

    private void onNoClicked(View v) {
        // The no callback is optional and is skipped when null.
        if (noCallback != null) noCallback.onClick();
        dismiss();
    }

    private void onYesClicked(View v) {
        // Called without a check, so setYesCallback must be given a callback before the yes button
        // is pressed.
        yesCallback.onClick();
        dismiss();
    }


    /**
     * Takes no arguments and is used for both buttons.
     */
    public interface ClickCallback {
        void onClick();
    }
}
