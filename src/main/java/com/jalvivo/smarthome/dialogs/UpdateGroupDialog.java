/*
 * Dialog that edits a group's name. newInstance stores the Group in the arguments, and initDialog
 * reads it and pre-fills the name field. The update button hides the keyboard and sends the
 * current text to the registered OnClickViewListener with TYPE_UPDATE_GROUP.
 */
package com.jalvivo.smarthome.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.Group;
import com.jalvivo.smarthome.utils.Constants;

public class UpdateGroupDialog extends BaseDialog {

    private EditText mNameEt;
    private Button mUpdateGroupBtn;
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    private Group mGroup;

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener){
        mOnClickViewListener = onClickViewListener;
    }

    public static UpdateGroupDialog newInstance(Group group){
        UpdateGroupDialog updateGroupDialog = new UpdateGroupDialog();
        Bundle args = new Bundle();
        args.putSerializable("group",group);
        updateGroupDialog.setArguments(args);
        return updateGroupDialog;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_update_group;
    }

    @Override
    protected void initDialog(View view) {
        mNameEt = (EditText)view.findViewById(R.id.group_name_et);
        mUpdateGroupBtn = (Button)view.findViewById(R.id.update_group_btn);
        mUpdateGroupBtn.setOnClickListener(this);

        // getArgs has to precede bindData, which reads the group's name, so the "group" argument
        // must be present.
        getArgs();
        bindData();
    }

    private void getArgs(){
        Bundle args = getArguments();
        mGroup = (Group) args.getSerializable("group");
    }

    private void bindData(){
        mNameEt.setText(mGroup.getName());
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    private boolean validate(){
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the edited text is sent, not the Group, and it may be empty; when no listener is
        // set, nothing is sent.
        if (v == mUpdateGroupBtn){
            if (validate()){
                hideKeyboard();
                String name = mNameEt.getText().toString();
                if (mOnClickViewListener != null){
                    mOnClickViewListener.OnClickView(v,name, Constants.TYPE_UPDATE_GROUP);
                }
            }
        }
    }
}
