/*
 * Titled dialog with one text field, given a hint and initial text. Cancel just closes it. Confirm
 * passes the current text to the listener and closes only if there is no listener or it returns
 * true, so a listener can keep the dialog open to reject the input.
 */
package com.syvetia.gvg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.syvetia.gvg.R;

/**
 * 文本输入对话框：标题、输入框（提示与初始文字）、取消与确定
 */
public class TextInputDialog extends Dialog {
    private EditText mEditText;
    private OnFinishListener mListener;

    public TextInputDialog(Context context, String title, String hint, String infoStr, OnFinishListener listener) {
        super(context);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_one);
        ((TextView) findViewById(R.id.title)).setText(title);
        mEditText = findViewById(R.id.et_text);
        mEditText.setHint(hint);
        // infoStr becomes editable text, not a hint; null leaves the field empty.
        mEditText.setText(infoStr);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null || mListener.onFinish(mEditText.getText().toString())) {
                    dismiss();
                }
            }
        });
    }

    public interface OnFinishListener {
        /**
         * 点击确定时调用，返回 true 关闭对话框，false 保留
         */
        boolean onFinish(String str);
    }
}
