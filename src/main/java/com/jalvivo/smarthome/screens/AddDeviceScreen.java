/*
 * Registers a device with the server from a form pre-filled by the caller. newInstance stores a
 * DeviceInfo and a group list as arguments, and initView reads them back, shows the device id and
 * fills a group spinner. The add button validates the name and connections, builds a parameter map
 * and calls ApiHelper.addDevice with this screen as the callback. The result comes back through
 * onResponse or onFailure. Spinner rows sit one position above their index in mGroups, because row
 * 0 is a placeholder label.
 */
package com.jalvivo.smarthome.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.models.AddDeviceResponse;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.ConnectionAdd;
import com.jalvivo.smarthome.models.DeviceInfo;
import com.jalvivo.smarthome.models.Group;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.AddConnectionView;
import com.jalvivo.smarthome.views.BackView;
import com.google.gson.Gson;
import com.intentfilter.wificonnect.helpers.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddDeviceScreen extends Screen {

    private BackView mBackView;
    private TextView mSerialNumberTv;
    private EditText mNameEt;
    private Spinner mGroupSp;
    private AddConnectionView mAddConnectionView;
    private Button mAddBtn;

    private DeviceInfo mDeviceInfo;
    private ArrayList<Group> mGroups;

    /**
     * The Bundle keys written here must match the ones getArgs reads. Both values go in as
     * Serializable, so DeviceInfo and the group list must be serializable.
     */
    public static AddDeviceScreen newInstance(DeviceInfo deviceInfo, ArrayList<Group> groups) {
        AddDeviceScreen addDeviceScreen = new AddDeviceScreen();
        Bundle args = new Bundle();
        args.putSerializable("device_info", deviceInfo);
        args.putSerializable("groups", groups);
        addDeviceScreen.setArguments(args);
        return addDeviceScreen;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.add_device_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {
        mHeaderBar.setVisibility(View.VISIBLE);
        mHeaderBar.removeAllNavBtn();
        mHeaderBar.removeAllActionBtn();
        // The back view is kept in a field so that onClick can recognise it by identity.
        mBackView = new BackView(mContext);
        mBackView.setOnClickListener(this);
        mHeaderBar.addBtnNav(mBackView);
        mHeaderBar.setTitle(mContext.getString(R.string.add_device_screen_tile));
        mContext.getMainMenu().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView(View v) {
        mSerialNumberTv = (TextView) v.findViewById(R.id.serial_number_tv);
        mNameEt = (EditText) v.findViewById(R.id.name_et);
        mGroupSp = (Spinner) v.findViewById(R.id.group_sp);
        mAddConnectionView = (AddConnectionView) v.findViewById(R.id.add_connection_acv);
        mAddBtn = (Button) v.findViewById(R.id.add_device_btn);
        mAddBtn.setOnClickListener(this);
        // getArgs must run before bindData, because bindData reads mDeviceInfo and mGroups.
        getArgs();
        bindData();
    }

    private void getArgs() {
        mDeviceInfo = (DeviceInfo) getArguments().getSerializable("device_info");
        mGroups = (ArrayList<Group>) getArguments().getSerializable("groups");
    }

    private void bindData() {
        mSerialNumberTv.setText(mDeviceInfo.getDeviceId());

        // First entry is the "select group" placeholder
        String[] groupName = new String[(mGroups == null ? 0 : mGroups.size()) + 1];
        // The array is one longer than the group list. With two groups it holds three entries: the
        // label at 0 and the groups at 1 and 2. A null list leaves only the label.
        groupName[0] = mContext.getString(R.string.select_group_label);
        if (mGroups != null) {
            for (int i = 0; i < mGroups.size(); i++) {
                groupName[i + 1] = mGroups.get(i).getName();
            }
        }

        ArrayAdapter<String> groupAdt = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, groupName);
        groupAdt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGroupSp.setAdapter(groupAdt);
    }

    @Override
    protected void request() {

    }

    @Override
    public void reload() {

    }

    /**
     * Reads the current form state and maps the spinner row to a group id. If validation passes,
     * it sends the request asynchronously. Nothing is returned; the outcome arrives later in
     * onResponse or onFailure.
     */
    private void addDevice() {
        String serialNumber = mSerialNumberTv.getText().toString();
        String nameDevice = mNameEt.getText().toString();

        int positionSelected = mGroupSp.getSelectedItemPosition();
        String idGroup = null;
        // Position 0 is the placeholder, -1 means nothing is selected and the no-group entry has
        // no server id, so all three leave idGroup null. Any other row maps one down, so position
        // 3 reads mGroups.get(2).
        if (positionSelected > 0 && !Constants.WITHOUT_GROUP.equals(mGroups.get(positionSelected - 1).getId())) {
            idGroup = mGroups.get(positionSelected - 1).getId();
        }

        ConnectionAdd[] connectionAdds = mAddConnectionView.getData();

        if (validate(nameDevice, connectionAdds)) {
            Map<String, Object> params = new HashMap<>();
            params.put("serial_number", serialNumber);
            params.put("name", nameDevice);
            if (idGroup != null) {
                params.put("group", idGroup);
            }
            // The owner and the access token come from Prefs, not from the form.
            params.put("owned_user", Prefs.getOwnedUser());
            // The connections are sent as a single JSON text value inside the map, not as a nested
            // structure.
            params.put("connections", new Gson().toJson(connectionAdds));

            Log.d(TAG, "params: " + params.toString());

            ApiHelper.addDevice(Prefs.getAccessToken(), params, this);
        }
    }

    /**
     * Stops at the first problem and shows only that message. The device name is checked before
     * any connection. An empty connections array passes.
     */
    private boolean validate(String nameDevice, ConnectionAdd[] connectionAdds) {
        if (StringUtil.isEmpty(nameDevice)) {
            showMessage(mContext.getString(R.string.msg_name_device_required), false);
            return false;
        }

        for (ConnectionAdd connectionAdd : connectionAdds) {
            if (StringUtil.isEmpty(connectionAdd.getName())) {
                showMessage(mContext.getString(R.string.msg_name_connection_required), false);
                return false;
            }
        }

        return true;
    }


    @Override
    public void onClick(View v) {
        // Views are matched by reference against the stored fields. Clicks from any other view are
        // ignored.
        if (v == mAddBtn) {
            addDevice();
        } else if (v == mBackView) {
            mContext.back();
        }
    }

    /**
     * objectData is cast to BaseResponse and, on success, to AddDeviceResponse, so the callback
     * must deliver those types for this request. A successful add shows a message and then
     * switches to the home screen. An expired token in either branch opens the login screen.
     */
    @Override
    public <T> void onResponse(boolean result, T objectData, int idRequest) {
        if (objectData != null && ((BaseResponse) objectData).isSuccess()) {
            AddDeviceResponse response = ((AddDeviceResponse) objectData);
            if (response != null && response.isSuccess()) {
                Log.d(TAG, "Add device complete. Response " + response.toString());
                showMessage(mContext.getString(R.string.msg_add_new_device_success), true);
                mContext.showHomeScreen();
            } else if (response != null && response.isTokenExpired()) {
                showLoginScreen();
            } else {
                Log.d(TAG, "Add device fail. Response: " + response);
                showMessage(mContext.getString(R.string.msg_add_new_device_fail), false);
            }
        } else if (objectData != null && ((BaseResponse) objectData).isTokenExpired()) {
            showLoginScreen();
        } else {
            Log.d(TAG, "Request fail. Response: " + objectData);
            // For a null response nothing is shown, only logged. Otherwise the message text is
            // looked up from the response code through MessageUtil, although it is shown only when
            // the server message is non-null.
            BaseResponse baseResponse = (BaseResponse)objectData;
            if (baseResponse != null && baseResponse.getMessage() != null) {
                showMessage(MessageUtil.getMessage(baseResponse.getCode()), false);
            }
        }
    }

    /**
     * Errors raised before any response is parsed fall back to the generic add-device failure
     * message.
     */
    @Override
    public void onFailure(Throwable t, int idRequest) {
        Log.d(TAG, "Add device fail. Message: " + t);
        showMessage(mContext.getString(R.string.msg_add_new_device_fail), false);
    }
}
