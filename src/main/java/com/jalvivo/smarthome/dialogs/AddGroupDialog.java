/*
 * Shows a form for creating a group. initDialog wires the add button to this dialog's onClick,
 * which reads the name field at press time. It hands that text to the listener set through
 * setOnClickViewListener as an add-new-group event.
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
 * The AddGroupDialog class is show popup new group
 */
public class AddGroupDialog extends BaseDialog {
    private EditText mNameEt;
    private EditText mDescEt;
    private Button mAddGroupBtn;
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        mOnClickViewListener = onClickViewListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_add_group;
    }

    @Override
    protected void initDialog(View view) {
        mNameEt = (EditText) view.findViewById(R.id.group_name_et);
        mDescEt = (EditText) view.findViewById(R.id.group_desc_et);
        mAddGroupBtn = (Button) view.findViewById(R.id.add_group_btn);
        mAddGroupBtn.setOnClickListener(this);
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    private boolean validate() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // The name is read only once the pressed view is the add button; if no listener is set,
        // the text is read but not sent anywhere.
        if (view == mAddGroupBtn && validate()) {
            String name = mNameEt.getText().toString();
            if (mOnClickViewListener != null) {
                mOnClickViewListener.OnClickView(view, name, Constants.TYPE_ADD_NEW_GROUP);
            }
        }
    }
}
