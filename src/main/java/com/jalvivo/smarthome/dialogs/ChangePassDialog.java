/*
 * Collects the old password, a new one and its confirmation, with a checkbox that unmasks all
 * three fields at once. On the change button, validate compares the new and confirm texts. On a
 * mismatch it shows an error message and stops; otherwise it builds a ChangePassInfo from the old
 * and new fields and keeps it in a field. onClick then hands that stored object to the listener as
 * a change-password event, so validate has to run before every send.
 */
package com.jalvivo.smarthome.dialogs;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.ChangePassInfo;
import com.jalvivo.smarthome.utils.Constants;

/**
 * The ChangePassDialog class is show popup change password
 */
public class ChangePassDialog extends BaseDialog {
    private EditText mOldPassEt;
    private EditText mNewPassEt;
    private EditText mConfirmPassEt;
    private CheckBox mShowPassCb;
    private Button mChangeBtn;
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    /**
     * Rebuilt on each successful validate call; stays null until the first matching new and
     * confirm pair.
     */
    private ChangePassInfo mChangePassInfo;

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        mOnClickViewListener = onClickViewListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_change_password;
    }

    @Override
    protected void initDialog(View view) {
        mOldPassEt = (EditText) view.findViewById(R.id.old_pass_et);
        mNewPassEt = (EditText) view.findViewById(R.id.new_pass_et);
        mConfirmPassEt = (EditText) view.findViewById(R.id.confirm_new_pass_et);
        mShowPassCb = (CheckBox) view.findViewById(R.id.show_pass_cb);
        // Checked removes the transformation so all three fields show plain text; unchecked
        // restores masking with a fresh PasswordTransformationMethod per field.
        mShowPassCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mOldPassEt.setTransformationMethod(null);
                    mNewPassEt.setTransformationMethod(null);
                    mConfirmPassEt.setTransformationMethod(null);
                } else {
                    mOldPassEt.setTransformationMethod(new PasswordTransformationMethod());
                    mNewPassEt.setTransformationMethod(new PasswordTransformationMethod());
                    mConfirmPassEt.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
        mChangeBtn = (Button) view.findViewById(R.id.change_pass_btn);
        mChangeBtn.setOnClickListener(this);
    }

    private boolean validate() {
        boolean check = false;
        String newPass = mNewPassEt.getText().toString();
        String confirmNewPass = mConfirmPassEt.getText().toString();

        // Exact String.equals comparison: "abc" and "abc " differ and fail, while two empty fields
        // are equal and pass.
        if (!newPass.equals(confirmNewPass)) {
            showMessage(mContext.getString(R.string.msg_pass_not_same), false);
        } else {
            check = true;
            mChangePassInfo = new ChangePassInfo();
            mChangePassInfo.setOldPass(mOldPassEt.getText().toString());
            mChangePassInfo.setNewPass(mNewPassEt.getText().toString());
        }
        return check;
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        // validate runs before the listener null check, so a mismatch message appears even with no
        // listener, and a match with no listener builds the info but sends nothing.
        if (view == mChangeBtn && validate() && mOnClickViewListener != null) {
            mOnClickViewListener.OnClickView(view, mChangePassInfo, Constants.TYPE_CHANGE_PASS);
        }
    }
}
