/*
 * Shows a help layout whose single button only dismisses the dialog. The button is found and wired
 * in onCreate.
 */
package bt.xh.com.pritevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import bt.xh.com.pritevo.R;

public class HelpDialog extends Dialog {
    private Button okButton;

    public HelpDialog(@NonNull Context context) {
        super(context, R.style.loadingDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help);

        okButton = findViewById(R.id.dialog_help_btn);
        okButton.setOnClickListener(v -> onOkClicked(v));
    }


    private void onOkClicked(View v) {
        dismiss();
    }

}
