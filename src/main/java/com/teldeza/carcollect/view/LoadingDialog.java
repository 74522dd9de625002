/*
 * createDialog applies the dialog style, sets the loading layout, then fills in the message;
 * setMessage can be called again later to change the text.
 */
package com.teldeza.carcollect.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teldeza.carcollect.R;

/**
 * 加载中对话框：转圈加提示文字，文字为空时只转圈。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static LoadingDialog createDialog(Context context, String msg) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.dialog);
        // The layout has to be set before setMessage, because setMessage looks up tvLoadingMsg in
        // the content view and would get null without it.
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setMessage(msg);
        return dialog;
    }

    public void setMessage(String msg) {
        TextView tvMsg = findViewById(R.id.tvLoadingMsg);
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
            tvMsg.setVisibility(View.VISIBLE);
        }
    }
}
