/*
 * Dialog for looking up an account by email and sharing a device with it at a chosen role.
 * newInstance stores the device in the arguments, and the host registers an OnClickViewListener.
 * The check button hands the typed email to that listener; the host can then call showUsers with
 * any matches and bindSelectedUser with the chosen one. The share button sends a ShareInfo built
 * from that user, the spinner position and the device, but only once both the user and the device
 * are present.
 */
package com.jalvivo.smarthome.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.adapters.ListUsersAdapter;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.ShareInfo;
import com.jalvivo.smarthome.models.User;
import com.jalvivo.smarthome.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ShareDeviceDialog extends BaseDialog {

    private Button mCheckbtn;
    private Button mShareBtn;
    /**
     * Receives every action this dialog raises and is also handed to the users adapter; while it
     * is null, button presses do nothing beyond hiding the keyboard.
     */
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    private RelativeLayout mListUserRl;
    private RecyclerView mListUserRv;
    private TextView mNoResultTv;
    private EditText mEmailEt;
    private Spinner mRoleSp;
    /**
     * Stays null until bindSelectedUser runs, which keeps validate false and the share button
     * inert.
     */
    private User mSelectedUser;
    private RelativeLayout mResultRl;
    private Device mDevice;

    /**
     * The device travels as a Serializable in the arguments Bundle, so it survives fragment
     * re-creation; getArgs reads it back under the same "device" key.
     */
    public static ShareDeviceDialog newInstance(Device device){

        ShareDeviceDialog dialog = new ShareDeviceDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        this.mOnClickViewListener = onClickViewListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_share_device;
    }

    @Override
    protected void initDialog(View view) {
        mEmailEt = (EditText)view.findViewById(R.id.email_et);

        mCheckbtn = (Button)view.findViewById(R.id.check_btn);
        mCheckbtn.setOnClickListener(this);

        mShareBtn = (Button) view.findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(this);

        mResultRl = (RelativeLayout)view.findViewById(R.id.result_rl);
        // The result area starts hidden, and only showUsers reveals it.
        mResultRl.setVisibility(View.GONE);

        mNoResultTv = (TextView)view.findViewById(R.id.no_email_tv);

        mListUserRl =  (RelativeLayout) view.findViewById(R.id.list_user_rl);

        mListUserRv = (RecyclerView) view.findViewById(R.id.list_device_rv);
        mListUserRv.setHasFixedSize(true);
        mListUserRv.setLayoutManager(new LinearLayoutManager(getContext()));

        // The spinner gets view first and control second, so the role sent later is the position:
        // 0 for view, 1 for control.
        mRoleSp = (Spinner)view.findViewById(R.id.rule_sp);
        Context context = getContext();
        List<String> list = new ArrayList<String>();
        list.add(context.getString(R.string.view_label));
        list.add(context.getString(R.string.control_label));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRoleSp.setAdapter(dataAdapter);

        // Arguments are read at the end of initDialog, so mDevice stays null until the view is set
        // up.
        getArgs();
    }

    private void getArgs(){
        Bundle args = getArguments();
        mDevice = (Device)args.getSerializable("device");
    }

    /**
     * Shows the result area in both cases. A non-empty list fills the recycler with a fresh
     * adapter and hides the no-result text. A null or empty list hides the list and shows that
     * text instead; for example, a lookup that returns zero users leaves only the no-result
     * message visible.
     */
    public void showUsers(List<User> listUser){

        if (listUser != null && listUser.size() != 0){
            mResultRl.setVisibility(View.VISIBLE);
            mNoResultTv.setVisibility(View.GONE);
            mListUserRl.setVisibility(View.VISIBLE);

            ListUsersAdapter adapter = new ListUsersAdapter(mContext,listUser,mOnClickViewListener);
            mListUserRv.setAdapter(adapter);
        }
        else{
            mResultRl.setVisibility(View.VISIBLE);
            mNoResultTv.setVisibility(View.VISIBLE);
            mListUserRl.setVisibility(View.GONE);
        }
    }

    /**
     * Records the chosen user, copies its email into the field and disables editing, so the shown
     * email matches the user that will be shared with; the user must not be null.
     */
    public void bindSelectedUser(User user){
        mSelectedUser = user;
        mEmailEt.setText(user.getEmail());
        mEmailEt.setEnabled(false);
    }

    private String getEmail(){
        return mEmailEt.getText().toString();
    }

    @Override
    protected int getAnimation() {
        return 0;
    }
    private boolean validate(){
        return mSelectedUser != null && mDevice != null;
    }

    private ShareInfo getData(){
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setUser(mSelectedUser);
        // The role is the spinner index, 0 or 1 as set up in initDialog.
        shareInfo.setRole(mRoleSp.getSelectedItemPosition());
        shareInfo.setDevice(mDevice);
        return shareInfo;
    }

    @Override
    public void onClick(View v) {
        // The check action sends the raw field text with TYPE_CHECK_EMAIL; no emptiness or format
        // check happens here.
        if (v == mCheckbtn){
            hideKeyboard();
            if (mOnClickViewListener != null){
                mOnClickViewListener.OnClickView(v,getEmail(), Constants.TYPE_CHECK_EMAIL);
            }
        }
        else if(v == mShareBtn){
            hideKeyboard();
            if (mOnClickViewListener != null){
                // Share is sent only when a user was bound and the device argument was read;
                // otherwise the click has no effect.
                if (validate()){
                    mOnClickViewListener.OnClickView(v,getData(), Constants.TYPE_SHARE_DEVICE);
                }
            }
        }
    }
}
