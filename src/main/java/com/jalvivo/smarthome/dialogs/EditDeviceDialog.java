/*
 * Edits a device's name, group and connections, and shows its shared users. newInstance stores the
 * device and group list in the arguments; initDialog finds the views, then getArgs and bindData
 * fill them. The spinner gets a placeholder label at position 0, then the group names, with the
 * device's current group preselected. On save, getData maps the spinner position back to a group
 * id, turns the connection rows into JSON with Gson, and sends the result to the listener as an
 * update-device event. removeSharedUser lets the caller drop a user from the shown list and
 * refresh the count.
 */
package com.jalvivo.smarthome.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.ConnectionAdd;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.Group;
import com.jalvivo.smarthome.models.SharedUser;
import com.jalvivo.smarthome.models.UpdateDeviceInfo;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.views.AddConnectionView;
import com.jalvivo.smarthome.views.EditSharedUsersView;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The EditDeviceDialog class is show popup edit device
 */

public class EditDeviceDialog extends BaseDialog {
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    /**
     * Read from the arguments; bindData and getData use it without a null check, so a device
     * argument is required.
     */
    private Device mDevice;
    private ArrayList<Group> mGroups;
    private EditText mNameEt;
    private TextView mSerialNumberTv;
    private Spinner mGroupSp;
    private AddConnectionView mAddConnectionAcv;
    private TextView mNumUsersTv;
    private EditSharedUsersView mSharedUsersSuv;
    private Button mSaveBtn;

    public static EditDeviceDialog newInstance(Device device, ArrayList<Group> groups) {
        EditDeviceDialog editDeviceDialog = new EditDeviceDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putSerializable("groups", groups);
        editDeviceDialog.setArguments(bundle);
        return editDeviceDialog;
    }

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        mOnClickViewListener = onClickViewListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_edit_device;
    }

    @Override
    protected void initDialog(View view) {
        mNameEt = (EditText) view.findViewById(R.id.name_device_et);
        mSerialNumberTv = (TextView) view.findViewById(R.id.serial_device_tv);
        mGroupSp = (Spinner) view.findViewById(R.id.group_sp);
        mAddConnectionAcv = (AddConnectionView) view.findViewById(R.id.add_connection_acv);
        mNumUsersTv = (TextView) view.findViewById(R.id.num_shared_tv);
        mSharedUsersSuv = (EditSharedUsersView) view.findViewById(R.id.shared_users_suv);
        mSaveBtn = (Button) view.findViewById(R.id.save_device_btn);
        mSaveBtn.setOnClickListener(this);
        getArgs();
        bindData();
    }

    private void getArgs() {
        mDevice = (Device) getArguments().getSerializable("device");
        mGroups = (ArrayList<Group>) getArguments().getSerializable("groups");
    }

    /**
     * Spinner positions are shifted by one against mGroups: position 0 is the select-group label
     * and position i+1 is mGroups.get(i).
     */
    private void bindData() {
        mNameEt.setText(mDevice.getName());
        mSerialNumberTv.setText(mDevice.getSerialNumber());
        int oldGroup = 0;
        int numGroups = ((mGroups != null) ? mGroups.size() : 0);
        // Room for the label plus one name per group; with no group list the spinner holds only
        // the label.
        String[] groupName = new String[numGroups + 1];
        groupName[0] = mContext.getString(R.string.select_group_label);

        if (mGroups != null) {
            for (int i = 0; i < mGroups.size(); i++) {
                Group group = mGroups.get(i);
                groupName[i + 1] = group.getName();
                // Matches groups by id. If the device has no group or nothing matches, oldGroup
                // stays 0 and the label is preselected. If the device's group id equals that of
                // mGroups.get(2), oldGroup becomes 3.
                if (mDevice.getGroup() != null && group.getId() != null) {
                    if (group.getId().equals(mDevice.getGroup().getId())) {
                        oldGroup = i + 1;
                    }
                }

            }
        }
        ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.simple_spinner_item, groupName);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGroupSp.setAdapter(adapter);
        mGroupSp.setSelection(oldGroup);

        if (mDevice.getConnections() != null) {
            mAddConnectionAcv.bindData(mDevice.getConnections());
        }

        if (mDevice.getSharedUser() != null) {
            mNumUsersTv.setText(String.valueOf(mDevice.getSharedUser().size()));
            // The shared-user view receives the whole device plus the listener as it stands now,
            // so the listener must be set before the dialog's view is built to reach that view.
            mSharedUsersSuv.bindData(mDevice, mOnClickViewListener);
        }

    }

    /**
     * mSharedUsersSuv is null until initDialog runs, so an earlier call does nothing; afterwards
     * the count is reread from mDevice's shared-user list once the view has removed the entry.
     */
    public void removeSharedUser(SharedUser sharedUser) {
        if (mSharedUsersSuv != null) {
            mSharedUsersSuv.removeSharedUser(sharedUser);
            mNumUsersTv.setText(String.valueOf(mDevice.getSharedUser().size()));
        }
    }

    private UpdateDeviceInfo getData() {
        UpdateDeviceInfo updateDeviceInfo = new UpdateDeviceInfo();
        updateDeviceInfo.setId(mDevice.getId());

        int indexGroup = mGroupSp.getSelectedItemPosition();
        String groupId = null;

        // Undoes the one-position shift: spinner position 3 maps to mGroups.get(2), and position
        // 0, the label, sends a null group id.
        if (indexGroup > 0) {
            groupId = mGroups.get(indexGroup - 1).getId();
        }

        updateDeviceInfo.setGroupId(groupId);
        updateDeviceInfo.setName(mNameEt.getText().toString());

        // Connections are sent as one JSON string built by Gson from the ConnectionAdd array, not
        // as objects.
        ConnectionAdd[] data = mAddConnectionAcv.getData();
        String json = new Gson().toJson(data);
        updateDeviceInfo.setConnections(json);
        return updateDeviceInfo;
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        // getData is built only when a listener is registered.
        if (view == mSaveBtn && mOnClickViewListener != null) {
            mOnClickViewListener.OnClickView(view, getData(), Constants.TYPE_UPDATE_DEVICE);
        }
    }
}
