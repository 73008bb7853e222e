/*
 * Shows a device shared with the current user: its name, its user's name, the current user's role
 * on it, and its connections and shared users. bindData finds the role by scanning the shared-user
 * entries for the one whose user id matches Prefs.getOwnedUser(). It maps that entry's role to a
 * view or control label. The delete button sends the device to the listener as a
 * delete-shared-device event. getArgs must run before bindData, which uses the device without a
 * null check.
 */
package com.jalvivo.smarthome.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.SharedUser;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.InfoConnectionsView;
import com.jalvivo.smarthome.views.SharedUsersView;

/**
 * The InfoSharedDeviceDialog class is show detail shared device information
 */
public class InfoSharedDeviceDialog extends BaseDialog {
    private TextView mNameTv;
    private TextView mUserTv;
    private TextView mRoleTv;
    private TextView mNumConnectionsTv;
    private InfoConnectionsView mInfoConnectionsIcv;
    private TextView mNumUsersTv;
    private SharedUsersView mSharedUsersSuv;
    private Button mDeleteBtn;
    private Device mDevice;

    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public static InfoSharedDeviceDialog newInstance(Device device) {
        InfoSharedDeviceDialog nextDialog = new InfoSharedDeviceDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        nextDialog.setArguments(bundle);
        return nextDialog;
    }

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        mOnClickViewListener = onClickViewListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_view_shared_device;
    }

    @Override
    protected void initDialog(View view) {
        mNameTv = (TextView) view.findViewById(R.id.name_device_tv);
        mUserTv = (TextView) view.findViewById(R.id.user_device_tv);
        mRoleTv = (TextView) view.findViewById(R.id.role_device_tv);
        mNumConnectionsTv = (TextView) view.findViewById(R.id.num_connect_tv);
        mInfoConnectionsIcv = (InfoConnectionsView) view.findViewById(R.id.info_connections_ifv);
        mNumUsersTv = (TextView) view.findViewById(R.id.num_shared_tv);
        mSharedUsersSuv = (SharedUsersView) view.findViewById(R.id.shared_users_suv);
        mDeleteBtn = (Button) view.findViewById(R.id.delete_shared_btn);
        mDeleteBtn.setOnClickListener(this);
        getArgs();
        bindData();
    }

    private void getArgs() {
        mDevice = (Device) getArguments().getSerializable("device");
    }

    private void bindData() {
        mNameTv.setText(mDevice.getName());

        if (mDevice.getUser() != null) {
            mUserTv.setText(mDevice.getUser().getName());
        }

        // Stays null when no entry matches the current user or the matching role is neither case
        // below; the role view then keeps its layout text.
        String role = null;

        if (mDevice.getSharedUser() != null) {
            for (int i = 0; i < mDevice.getSharedUser().size(); i++) {
                SharedUser sharedUser = mDevice.getSharedUser().get(i);

                // Prefs.getOwnedUser() is the receiver of equals, so the comparison uses its
                // type's equals against the entry's user id.
                if (Prefs.getOwnedUser().equals(sharedUser.getUser().getId())) {
                    // Only the view and control role values set a label; any other value leaves
                    // role null.
                    switch (sharedUser.getRole()) {
                        case Config.ACTION_VIEW:
                            role = mContext.getString(R.string.view_label);
                            break;

                        case Config.ACTION_CONTROL:
                            role = mContext.getString(R.string.control_label);
                            break;
                    }
                    // This break leaves the for loop, because the breaks inside the switch exit
                    // only the switch. With duplicate entries for the same user, only the first
                    // one's role counts.
                    break;
                }
            }
        }

        if (role != null) {
            mRoleTv.setText(role);
        }

        if (mDevice.getConnections() != null) {
            mNumConnectionsTv.setText(String.valueOf(mDevice.getConnections().size()));
            mInfoConnectionsIcv.bindData(mDevice.getConnections());
        }

        // The shared-user list is checked again apart from the role scan; when it is null, both
        // the role and the user list are skipped.
        if (mDevice.getSharedUser() != null) {
            mNumUsersTv.setText(String.valueOf(mDevice.getSharedUser().size()));
            mSharedUsersSuv.bindData(mDevice.getSharedUser());
        }
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (view == mDeleteBtn && mOnClickViewListener != null) {
            mOnClickViewListener.OnClickView(view, mDevice, Constants.TYPE_DELETE_SHARED_DEVICE);
        }
    }
}
