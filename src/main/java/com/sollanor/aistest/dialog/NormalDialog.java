/*
 * Shows a dialog with no title, a message and two text buttons whose texts come from the
 * constructor. Either button closes it. Only the ok button first calls the listener's OnOkTvClick,
 * and only when a listener was given.
 */
package com.sollanor.aistest.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sollanor.aistest.R;

/**
 * 普通提示对话框：消息、确定、取消
 */
public class NormalDialog extends Dialog implements View.OnClickListener {

    private final String mMessage;
    private final String mOkText;
    private final String mCancelText;
    private final OnDialogClickListener mListener;

    public interface OnDialogClickListener {
        void OnOkTvClick();
    }

    public NormalDialog(Context context, String message, String okText, String cancelText,
                        OnDialogClickListener listener) {
        super(context);
        mMessage = message;
        mOkText = okText;
        mCancelText = cancelText;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_normal);
        ((TextView) findViewById(R.id.mMessageTv)).setText(mMessage);
        TextView okTv = findViewById(R.id.mOkTv);
        okTv.setText(mOkText);
        okTv.setOnClickListener(this);
        TextView cancelTv = findViewById(R.id.mCancelTv);
        cancelTv.setText(mCancelText);
        cancelTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mOkTv && mListener != null) {
            mListener.OnOkTvClick();
        }
        // Runs for both buttons, after the ok callback, so the cancel button needs no branch of
        // its own.
        dismiss();
    }
}
