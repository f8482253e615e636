/*
 * Shows a two-button confirmation with a checkbox and reports the choice to the DialogCallback
 * passed to the constructor. The views are looked up in onCreate, so the click handlers exist only
 * once the dialog is shown. The no button calls onAccept without the checkbox state, and the yes
 * button calls onAcceptFlag with it; either click then dismisses.
 */
package bt.xh.com.pritevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;

public class CheckDialog extends Dialog {

    private TextView yesView, noView;
    private CheckBox checkBox;
    /**
     * Each click calls this without a null check, so the constructor needs a non-null callback.
     */
    private DialogFactory.DialogCallback listener;


    public CheckDialog(@NonNull Context context, DialogFactory.DialogCallback listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check);
        yesView = findViewById(R.id.dialog_check_yes_tv);
        noView = findViewById(R.id.dialog_check_no_tv);
        checkBox = findViewById(R.id.dialog_check_ck);
        bindListeners();
    }

    private void bindListeners() {
        noView.setOnClickListener(this::onNoClicked);
        yesView.setOnClickListener(this::onYesClicked);
    }

    private void onNoClicked(View v) {
        listener.onAccept();
        dismiss();
    }

    private void onYesClicked(View v) {
        listener.onAcceptFlag(checkBox.isChecked());
        dismiss();
    }
}
