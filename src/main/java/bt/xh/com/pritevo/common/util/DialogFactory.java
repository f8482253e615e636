/*
 * Static helpers that build the app's dialogs, set them up and return them without showing them;
 * showActionDialog is the one exception and shows its dialog at once. The CommonDialog variants
 * differ only in which setters they call: message, button texts, alignment flags, confirm colour
 * and yes/no callbacks. Anything not passed stays at CommonDialog's own defaults. The loading and
 * progress dialogs use their one-argument constructor when the message is null.
 */
package bt.xh.com.pritevo.common.util;

import android.content.Context;

import bt.xh.com.pritevo.ui.dialog.CheckDialog;
import bt.xh.com.pritevo.ui.dialog.CircleProgressDialog;
import bt.xh.com.pritevo.ui.dialog.CommonDialog;
import bt.xh.com.pritevo.ui.dialog.CommonDialog.ClickCallback;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;

public class DialogFactory {

    /**
     * 创建正在加载的对话框
     */
    public static LoadingDialog createMessageDialog(Context context, String message) {
        LoadingDialog dialog;
        // A null message selects the constructor without text rather than passing null on to the
        // dialog.
        if (message == null) {
            dialog = new LoadingDialog(context);
        } else {
            dialog = new LoadingDialog(context, message);
        }
        return dialog;
    }

    /**
     * Sets only the message and the yes callback. The no button's text and action stay at
     * CommonDialog's defaults.
     */
    public static CommonDialog createConfirmDialog(Context context, String message, ClickCallback clickCallback) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(message);
        dialog.setYesCallback(clickCallback);
        return dialog;
    }

    /**
     * Same as createConfirmDialog, plus an action for the no button.
     */
    public static CommonDialog createConfirmDialogWithCancel(Context context, String message, ClickCallback clickCallback,
                                                             ClickCallback cancelCallback) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setYesCallback(clickCallback);
        dialog.setMessage(message);
        dialog.setNoCallback(cancelCallback);
        return dialog;
    }

    /**
     * Custom texts for both buttons, but only the yes button gets an action.
     */
    public static CommonDialog createDialogWithTexts(Context context, String message, String yesText, String noText, ClickCallback clickCallback) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setMessage(message);
        dialog.setNoText(noText);
        dialog.setYesText(yesText);
        dialog.setYesCallback(clickCallback);
        return dialog;
    }

    /**
     * useGravity and alignLeft are passed unchanged to CommonDialog, which decides how they affect
     * the layout.
     */
    public static CommonDialog createDialog(Context context, boolean useGravity, boolean alignLeft, String message, String yesText, String noText, ClickCallback clickCallback) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setUseGravity(useGravity);
        dialog.setAlignLeft(alignLeft);
        dialog.setMessage(message);
        dialog.setNoText(noText);
        dialog.setYesText(yesText);
        dialog.setYesCallback(clickCallback);
        return dialog;
    }

    /**
     * Combines the custom texts and layout flags of createDialog with a no-button callback.
     */
    public static CommonDialog createDialogWithCancel(Context context, boolean useGravity, boolean alignLeft, String message, String yesText, String noText, ClickCallback clickCallback,
                                                      ClickCallback cancelCallback) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setUseGravity(useGravity);
        dialog.setAlignLeft(alignLeft);
        dialog.setMessage(message);
        dialog.setNoText(noText);
        dialog.setYesText(yesText);
        dialog.setYesCallback(clickCallback);
        dialog.setNoCallback(cancelCallback);
        return dialog;
    }

    /**
     * yesColor is handed to CommonDialog as a string, so its accepted format is whatever
     * setYesColor parses.
     */
    public static CommonDialog createDialogWithOptions(Context context, String yesColor, boolean useGravity, boolean alignLeft, String message, String yesText, String noText, ClickCallback clickCallback,
                                                      ClickCallback cancelCallback) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setUseGravity(useGravity);
        dialog.setAlignLeft(alignLeft);
        dialog.setYesColor(yesColor);
        dialog.setMessage(message);
        dialog.setNoText(noText);
        dialog.setYesText(yesText);
        dialog.setYesCallback(clickCallback);
        dialog.setNoCallback(cancelCallback);
        return dialog;
    }

    public static CircleProgressDialog createProgressDialog(Context context, String message) {
        CircleProgressDialog dialog;
        // Same null rule as createMessageDialog, applied to the circular progress dialog.
        if (message == null) {
            dialog = new CircleProgressDialog(context);
        } else {
            dialog = new CircleProgressDialog(context, message);
        }
        return dialog;
    }

    /**
     * The dialog is shown before returning and no reference is given back, so the caller reacts
     * only through callback.
     */
    public static void showActionDialog(Context context, DialogCallback callback) {
        CheckDialog checkDialog = new CheckDialog(context, callback);
        checkDialog.show();
    }

    /**
     * Passed to CheckDialog. onAcceptFlag delivers a boolean whose meaning is set by CheckDialog.
     */
    public interface DialogCallback {
        void onAccept();
        void onAcceptFlag(boolean isCheck);
    }

}
