/*
 * Asks for an email address and, on the send button, passes the field's text as typed to the
 * listener registered through setOnClickViewListener, as a required-new-password event. No check
 * is made on the text, so an empty field sends an empty string.
 */
package com.jalvivo.smarthome.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.utils.Constants;

/**
 * The NewPasswordDialog class is show popup for user require new password
 */
public class NewPasswordDialog extends BaseDialog {
    private EditText mEmailEt;
    private Button mSendBtn;
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        mOnClickViewListener = onClickViewListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_required_new_password;
    }

    @Override
    protected void initDialog(View view) {
        mEmailEt = (EditText) view.findViewById(R.id.email_et);
        mSendBtn = (Button) view.findViewById(R.id.send_btn);
        mSendBtn.setOnClickListener(this);
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        // With no listener the press is ignored and the field is not read.
        if (view == mSendBtn && mOnClickViewListener != null) {
            mOnClickViewListener.OnClickView(view, mEmailEt.getText().toString(), Constants.TYPE_REQUIRED_NEW_PASS);
        }
    }
}
