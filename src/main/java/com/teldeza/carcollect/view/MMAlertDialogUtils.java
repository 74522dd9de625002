package com.teldeza.carcollect.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 两个按钮的提示框。
 */
public class MMAlertDialogUtils {

    /**
     * Shows a dialog with a left (cancel) and a right (confirm) button. cancelable false keeps it
     * open on back presses and outside taps.
     */
    public static AlertDialog showDialog(Context context, String title, String message, String cancelText, String confirmText,
                                         boolean cancelable, DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener confirmListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, cancelListener)
                .setPositiveButton(confirmText, confirmListener)
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}
