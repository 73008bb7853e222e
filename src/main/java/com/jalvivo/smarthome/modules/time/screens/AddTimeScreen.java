/*
 * Builds a form that creates a timed on/off rule for one device connection and sends it through
 * ApiHelper.ruleAdd. newInstance puts the DeviceTimeInfo into the arguments, and initView finds
 * the views, reads it back and shows the device name, serial and selected connection. The repeat
 * dialog, the action switch and the time picker each write their own fields (mRepeatType with
 * isRepeat, mActionType, mHour with mMinute). The add button copies the typed name into mNameTime
 * through validate before addNewRule reads all of them. The answer comes back in onResponse or
 * onFailure with request id 0, and both hide the loading view shown before the call.
 */
package com.jalvivo.smarthome.modules.time.screens;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.Connection;
import com.jalvivo.smarthome.modules.time.dialogs.DialogSelectedRepeatType;
import com.jalvivo.smarthome.modules.time.models.DeviceTimeInfo;
import com.jalvivo.smarthome.modules.time.models.RepeatTypeInfo;
import com.jalvivo.smarthome.modules.time.models.TimeRequest;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.BackView;
import com.google.gson.Gson;

import java.util.Calendar;

public class AddTimeScreen extends Screen {

    private BackView mBackView;
    private TextView mNameDeviceTv;
    private TextView mNameConnectionTv;
    private TextView mSerialTv;
    private TextView mRepeatTypeTv;
    private TextView mActionTypeTv;
    private EditText mNameTimeEt;
    private TextView mTimeTv;
    private RelativeLayout mRepeatRl;
    private RelativeLayout mActionRl;
    private RelativeLayout mTimeRl;
    private Button mAddBtn;
    private Switch mTurnActionSw;
    DeviceTimeInfo mDeviceTimeInfo;
    /**
     * Until the user picks otherwise, a rule is sent as once with action on, which matches the
     * switch label flow only if the layout starts the switch checked.
     */
    private String mRepeatType = Config.ONCE_REPEAT_TYPE;
    private int mActionType = Config.ON;
    /**
     * mHour and mMinute start at 0, so a rule submitted without opening the picker is sent for
     * 00:00.
     */
    private int mHour;
    private int mMinute;
    private String mNameTime;
    /**
     * This is a Boolean rather than a boolean because addNewRule replaces false with null before
     * sending.
     */
    private Boolean isRepeat = false;

    /**
     * The key "device" must match the one getArgs reads, and DeviceTimeInfo must be Serializable
     * to go into the Bundle.
     */
    public static AddTimeScreen newInstance(DeviceTimeInfo deviceTimeInfo) {

        AddTimeScreen addTimeScreen = new AddTimeScreen();

        Bundle args = new Bundle();
        args.putSerializable("device", deviceTimeInfo);
        addTimeScreen.setArguments(args);
        return addTimeScreen;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.add_time_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {

        mHeaderBar.setVisibility(View.VISIBLE);
        mHeaderBar.removeAllNavBtn();
        mHeaderBar.removeAllActionBtn();

        mBackView = new BackView(mContext);
        mBackView.setOnClickListener(this);
        mHeaderBar.addBtnNav(mBackView);

        mHeaderBar.setTitle(mContext.getString(R.string.add_time_screen_title));

        // The main menu is hidden while this screen is shown; INVISIBLE keeps its layout space.
        mContext.getMainMenu().setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initView(View view) {
        mNameDeviceTv = (TextView) view.findViewById(R.id.name_device_tv);
        mNameConnectionTv = (TextView) view.findViewById(R.id.name_connection_tv);
        mSerialTv = (TextView) view.findViewById(R.id.serial_number_tv);
        mNameTimeEt = (EditText) view.findViewById(R.id.name_time_et);
        mRepeatRl = (RelativeLayout) view.findViewById(R.id.repeat_rl);
        mRepeatRl.setOnClickListener(this);
        mRepeatTypeTv = (TextView) view.findViewById(R.id.repeat_type_tv);
        mActionRl = (RelativeLayout) view.findViewById(R.id.action_rl);
        mActionRl.setOnClickListener(this);
        mActionTypeTv = (TextView) view.findViewById(R.id.action_type_tv);
        mTurnActionSw = (Switch) view.findViewById(R.id.turn_on_off_sw);
        mTurnActionSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mActionType = Config.ON;
                    mActionTypeTv.setText(mContext.getString(R.string.action_on_label));
                } else {
                    mActionType = Config.OFF;
                    mActionTypeTv.setText(mContext.getString(R.string.action_off_label));
                }
            }
        });
        mTimeRl = (RelativeLayout) view.findViewById(R.id.time_rl);
        mTimeRl.setOnClickListener(this);
        mTimeTv = (TextView) view.findViewById(R.id.time_tv);
        mAddBtn = (Button) view.findViewById(R.id.add_time_btn);
        mAddBtn.setOnClickListener(this);

        // getArgs must run before bindData, because bindData dereferences mDeviceTimeInfo and also
        // needs the text views found above.
        getArgs();
        bindData();
    }

    @Override
    protected void request() {

    }

    @Override
    public void reload() {

    }

    private void getArgs() {
        mDeviceTimeInfo = (DeviceTimeInfo) getArguments().getSerializable("device");
    }

    private void bindData() {
        // The device and the selected connection must be non-null here, otherwise binding throws a
        // NullPointerException.
        mNameDeviceTv.setText(mDeviceTimeInfo.getDevice().getName());
        mSerialTv.setText(mDeviceTimeInfo.getDevice().getSerialNumber());

        Connection connection = mDeviceTimeInfo.getConnectionSelected();
        mNameConnectionTv.setText(connection.getName());
    }

    @Override
    public void onClick(View view) {

        // Clicks are told apart by comparing view identity with the fields registered in initView
        // and buildHeader.
        if (view == mRepeatRl) {
            DialogSelectedRepeatType dialogSelectedRepeatType = new DialogSelectedRepeatType();
            dialogSelectedRepeatType.setOnClickViewListener(mOnClickViewListener);
            mContext.showDialog(dialogSelectedRepeatType);
        } else if (view == mActionRl) {
            // Tapping the action row only flips the switch; its listener then updates mActionType
            // and the label, so the row and the switch share one path.
            if (mTurnActionSw.isChecked()) {
                mTurnActionSw.setChecked(false);
            } else {
                mTurnActionSw.setChecked(true);
            }
        } else if (view == mTimeRl) {
            showTimePicker();
        } else if (view == mAddBtn) {
            // Loading is shown only when validation passes, and each outcome of addNewRule hides
            // it again in onResponse or onFailure.
            if (validate()) {
                showLoading();
                addNewRule();
            }
        } else if (view == mBackView) {
            mContext.back();
        }
    }

    private BaseActivity.OnClickViewListener mOnClickViewListener = new BaseActivity.OnClickViewListener() {
        @Override
        public <T> void OnClickView(View v, T data, int type) {

            mContext.hideDialog(DialogSelectedRepeatType.class.getSimpleName());

            // The dialog is expected to pass a RepeatTypeInfo; any other type makes this cast
            // throw ClassCastException.
            RepeatTypeInfo repeatTypeInfo = (RepeatTypeInfo) data;

            mRepeatType = repeatTypeInfo.getNameTypeId();
            isRepeat = repeatTypeInfo.isRepeated();
            mRepeatTypeTv.setText(repeatTypeInfo.getNameType());
        }

        @Override
        public void OnRegisterListenerView(View v, String serial, int index) {

        }
    };

    private void addNewRule() {
        String id = mDeviceTimeInfo.getDevice().getId();
        int index = mDeviceTimeInfo.getIndexSelected();
        String accessToken = Prefs.getAccessToken();
        String name = mNameTime;
        int type = Config.TYPE_RULE_DEVICE;
        // The repeat type, hour and minute travel together as one JSON string built by Gson from
        // TimeRequest.TimeValue.
        String value = new Gson().toJson(new TimeRequest.TimeValue(mRepeatType, mHour, mMinute));
        int target = mActionType;
        // A non-repeating rule is sent without the repeat flag
        if (isRepeat != null && !isRepeat) {
            isRepeat = null;
        }
        // Request id 0 links this call to the idRequest == 0 checks in onResponse and onFailure.
        // The null check above also copes with a second submit after isRepeat was already set to
        // null.
        ApiHelper.ruleAdd(id, index, accessToken, name, type, value, target, isRepeat, this, 0);
    }

    private boolean validate() {
        boolean isValid = false;
        // Only emptiness is checked, so a name made of spaces passes; an empty name shows a
        // message and stops the submit.
        mNameTime = mNameTimeEt.getText().toString();

        if (mNameTime != null && !mNameTime.isEmpty()) {
            isValid = true;
        } else {
            showMessage(mContext.getString(R.string.msg_input_name_time), false);
        }
        return isValid;
    }

    private void showTimePicker() {

        // Get Current Time
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current time, and the fields change only in onTimeSet.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // The dialog runs in 24-hour mode, and onTimeSet pads both parts, so 7 and 5 show as
        // "07:05".
        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                mHour = selectedHour;
                mMinute = selectedMinute;
                mTimeTv.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
            }
        }, hour, minute, true);//Yes 24 hour time
        timePickerDialog.setTitle("");
        timePickerDialog.show();

    }

    @Override
    public <T> void onResponse(boolean isSuccess, T t, int idRequest) {

        hideLoading();

        // The response is cast to BaseResponse. On success for id 0 the screen shows a message and
        // goes back; an expired token opens the login screen instead.
        if (t != null && ((BaseResponse) t).isSuccess()) {
            if (idRequest == 0) {
                Log.d(TAG, "Add time response: " + t.toString());
                showMessage(mContext.getString(R.string.msg_add_time_success), true);

                back();
            }

        } else if (t != null && ((BaseResponse) t).isTokenExpired()) {
            showLoginScreen();
        } else {
            // In every other case a message is shown only when the response carries message text,
            // and the text shown comes from the response code; a null response is only logged.
            Log.d(TAG, "Request fail. Response: " + t);
            BaseResponse response = (BaseResponse) t;
            if (response != null && response.getMessage() != null) {
                showMessage(MessageUtil.getMessage(response.getCode()), false);
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int idRequest) {
        hideLoading();
        // Failures are reported to the user only for request id 0, the add call.
        if (idRequest == 0) {
            Log.d(TAG, "Add time fail. Message: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_add_time_failed), false);
        }
    }

}
