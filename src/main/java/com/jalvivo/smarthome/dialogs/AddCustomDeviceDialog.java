/*
 * Lets the user name a custom device and pick entries from a device list handed over at creation.
 * newInstance packs that list into the fragment arguments under "devices". initDialog then finds
 * the views, getArgs reads the list back, and bindData attaches a selection adapter only when the
 * list is present. On the add button, getData flattens every selection held by the adapter into
 * one array and sends it, with the typed name, to the registered listener as an add-custom-device
 * event. The listener must be set before the press, or nothing is sent.
 */
package com.jalvivo.smarthome.dialogs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.adapters.ListSelectDevicesAdapter;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.CustomDevice;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.SelectDevice;
import com.jalvivo.smarthome.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AddCustomDeviceDialog class is show list select devices to add custom device
 */
public class AddCustomDeviceDialog extends BaseDialog {
    private TextView mNameTv;
    private Button mAddBtn;
    /**
     * Raw list read back from the arguments; it stays null when the bundle holds no device list,
     * and then no adapter is created.
     */
    private ArrayList mDevices;
    private RecyclerView mListDeviceRv;
    private ListSelectDevicesAdapter mListSelectDevicesAdapter;
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        mOnClickViewListener = onClickViewListener;
    }

    /**
     * the method to init dialog
     *
     * @param devices the devices to add custom device
     * @return the new dialog
     */
    public static AddCustomDeviceDialog newInstance(ArrayList<Device> devices) {
        // The device list travels in the argument Bundle rather than a field, and getArgs reads it
        // back with the same "devices" key.
        AddCustomDeviceDialog customDeviceDialog = new AddCustomDeviceDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("devices", devices);
        customDeviceDialog.setArguments(bundle);
        return customDeviceDialog;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_add_custom_device;
    }

    @Override
    protected void initDialog(View view) {
        mNameTv = (TextView) view.findViewById(R.id.name_et);
        mListDeviceRv = (RecyclerView) view.findViewById(R.id.list_device_rv);
        mListDeviceRv.setHasFixedSize(true);
        mListDeviceRv.setLayoutManager(new LinearLayoutManager(mContext));
        mAddBtn = (Button) view.findViewById(R.id.add_custom_device_btn);
        mAddBtn.setOnClickListener(this);
        // Order matters: the recycler view must be found before bindData sets its adapter, and
        // getArgs must fill mDevices before bindData reads it.
        getArgs();
        bindData();
    }

    private void getArgs() {
        mDevices = (ArrayList) getArguments().getSerializable("devices");
        Log.d(TAG, "get args: " + mDevices);
    }

    private void bindData() {
        if (mDevices != null) {
            mListSelectDevicesAdapter = new ListSelectDevicesAdapter(mContext, mDevices);
            mListDeviceRv.setAdapter(mListSelectDevicesAdapter);
        }
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View view) {
        // The listener check comes before validate() and getData(), so nothing is collected when
        // no listener is registered.
        if (view == mAddBtn && mOnClickViewListener != null && validate()) {
            mOnClickViewListener.OnClickView(view, getData(), Constants.TYPE_ADD_CUSTOME_DEVICE);
        }
    }

    private boolean validate() {
        return true;
    }

    private CustomDevice getData() {
        CustomDevice customDevice = new CustomDevice();
        // Without a device list there is no adapter, and nothing is selected.
        Map<String, List<SelectDevice>> listMap = mListSelectDevicesAdapter != null ? mListSelectDevicesAdapter.getMapSelectDevices() : new HashMap<String, List<SelectDevice>>();
        SelectDevice[] selectDevices;
        List<SelectDevice> selectDeviceList = new ArrayList<>();

        // Merges the adapter's per-key lists into one list in the map's iteration order; for
        // example, two keys holding 2 and 1 selections give a 3-element array.
        for (Map.Entry<String, List<SelectDevice>> entry : listMap.entrySet()) {
            List<SelectDevice> entryDevices = entry.getValue();

            for (int j = 0; j < entryDevices.size(); j++) {
                selectDeviceList.add(entryDevices.get(j));
            }
        }

        // toArray with a presized array fills and returns that array, so an empty selection yields
        // a zero-length array rather than null.
        selectDevices = new SelectDevice[selectDeviceList.size()];
        selectDevices = selectDeviceList.toArray(selectDevices);

        // The name is sent exactly as typed, with no trimming or emptiness check.
        customDevice.setName(mNameTv.getText().toString());
        customDevice.setSelectDevices(selectDevices);
        return customDevice;
    }
}
