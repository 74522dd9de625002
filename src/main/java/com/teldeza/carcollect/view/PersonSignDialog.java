/*
 * onCreate sets the layout and wires both buttons to a single OnConfirmClickListener. The listener
 * can be set before or after the dialog is shown, because each click reads the field at that
 * moment. Neither button dismisses the dialog.
 */
package com.teldeza.carcollect.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teldeza.carcollect.R;

/**
 * 密码输入框：确定把输入的文字交给 success，取消调用 cancle；关闭对话框由调用方决定。
 */
public class PersonSignDialog extends Dialog {

    private OnConfirmClickListener onConfirmClickListener;
    private EditText edtPwd;

    public PersonSignDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_person_sign);
        // Kept as a field so that the confirm click reads whatever text is in the box at the time
        // of the click.
        edtPwd = findViewById(R.id.edtSignPwd);
        Button btnConfirm = findViewById(R.id.btnSignConfirm);
        Button btnCancel = findViewById(R.id.btnSignCancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, both buttons do nothing and the dialog stays open.
                if (onConfirmClickListener != null) {
                    // The text is passed on as typed, including an empty string, with no trimming.
                    onConfirmClickListener.success(edtPwd.getText().toString());
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.cancle();
                }
            }
        });
    }

    /**
     * Setting a new listener replaces the old one; passing null turns both buttons off.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void success(String pwd);

        void cancle();
    }
}
