/*
 * Stores a content string from the constructor. When shown, it inflates the QR layout and finds
 * its image view, with no click handling.
 */
package bt.xh.com.pritevo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import bt.xh.com.pritevo.R;

public class QrCodeDialog extends Dialog {

    private ImageView qrView;
    private String qrContent;

    public QrCodeDialog(@NonNull Context context, String qrContent) {
        super(context, R.style.loadingDialogStyle);
        this.qrContent = qrContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wx);
        qrView = findViewById(R.id.dialog_qr_iv);
    }

}
