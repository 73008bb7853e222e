/*
 * Shows read-only details of one device taken from the arguments: name, serial number, group name,
 * connection count and list, and shared-user count and list. initDialog finds the views and then
 * calls getArgs before bindData, so the device is loaded before it is drawn. The edit button hands
 * the same device object to the listener as a show-edit-device-popup event.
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
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.views.InfoConnectionsView;
import com.jalvivo.smarthome.views.SharedUsersView;

/**
 * The InfoDeviceDialog class is show detail device information
 */
public class InfoDeviceDialog extends BaseDialog {
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    private Device mDevice;
    private TextView mNameTv;
    private TextView mSerialNumberTv;
    private TextView mGroupTv;
    private TextView mNumConnectionsTv;
    private InfoConnectionsView mInfoConnectionsIcv;
    private TextView mNumUsersTv;
    private SharedUsersView mSharedUsersSuv;
    private Button mEditInfoBtn;


    /**
     * Stores the device as a Serializable under "device"; getArgs reads it back with the same key.
     */
    public static InfoDeviceDialog newInstance(Device device) {
        InfoDeviceDialog nextDialog = new InfoDeviceDialog();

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
        return R.layout.dialog_view_device;
    }

    @Override
    protected void initDialog(View view) {
        mNameTv = (TextView) view.findViewById(R.id.name_device_tv);
        mSerialNumberTv = (TextView) view.findViewById(R.id.serial_device_tv);
        mGroupTv = (TextView) view.findViewById(R.id.group_device_tv);
        mNumConnectionsTv = (TextView) view.findViewById(R.id.num_connect_tv);
        mInfoConnectionsIcv = (InfoConnectionsView) view.findViewById(R.id.info_connections_ifv);
        mNumUsersTv = (TextView) view.findViewById(R.id.num_shared_tv);
        mSharedUsersSuv = (SharedUsersView) view.findViewById(R.id.shared_users_suv);
        mEditInfoBtn = (Button) view.findViewById(R.id.edit_device_btn);
        mEditInfoBtn.setOnClickListener(this);
        getArgs();
        bindData();
    }

    private void getArgs() {
        mDevice = (Device) getArguments().getSerializable("device");
    }

    /**
     * Each section is filled only when its data is present. A missing group, connection list or
     * shared-user list leaves those views as the layout defines them, and a null device leaves all
     * of them untouched.
     */
    private void bindData() {
        if (mDevice != null) {
            mNameTv.setText(mDevice.getName());
            mSerialNumberTv.setText(mDevice.getSerialNumber());

            if (mDevice.getGroup() != null) {
                mGroupTv.setText(mDevice.getGroup().getName());
            }

            if (mDevice.getConnections() != null) {
                // The shown count is the list size; three connections display "3".
                mNumConnectionsTv.setText(String.valueOf(mDevice.getConnections().size()));
                mInfoConnectionsIcv.bindData(mDevice.getConnections());
            }

            if (mDevice.getSharedUser() != null) {
                mNumUsersTv.setText(String.valueOf(mDevice.getSharedUser().size()));
                mSharedUsersSuv.bindData(mDevice.getSharedUser());
            }
        }
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        if (view == mEditInfoBtn && mOnClickViewListener != null) {
            // The device from the arguments is passed on as it is, including null when the bundle
            // held none.
            mOnClickViewListener.OnClickView(view, mDevice, Constants.TYPE_SHOW_EDIT_DEVICE_POPUP);
        }
    }
}
