/*
 * Dialog for editing a custom device. newInstance packs the id, name, device list and a map of
 * current selections keyed by string into the arguments. initDialog reads them back, shows the
 * name, and lists the devices through a ListUpdateSelectDevicesAdapter seeded with that map. On
 * the update button, getData flattens the adapter's map, or the saved map when no adapter exists,
 * into one array inside a CustomDevice for the registered OnClickViewListener.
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
import com.jalvivo.smarthome.adapters.ListUpdateSelectDevicesAdapter;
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

public class UpdateCustomDeviceDialog extends BaseDialog {

    private RecyclerView mListDeviceRv;
    private Button mUpdateBtn;
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    private ListUpdateSelectDevicesAdapter mListUpdateSelectDevicesAdapter;
    /**
     * Raw list read from the "devices" argument; when it is null no adapter is created.
     */
    private ArrayList mDevices;
    private String mId;
    private String mName;
    private TextView mNameTv;

    /**
     * Selection map from the arguments; it is handed to the adapter, and getData uses it directly
     * when there is no adapter.
     */
    HashMap<String,ArrayList<SelectDevice>> mMapSelectDevice;

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener){
        mOnClickViewListener = onClickViewListener;
    }

    /**
     * HashMap and ArrayList are Serializable, so both go into the Bundle as they are; the keys
     * must match the ones getArgs reads.
     */
    public static UpdateCustomDeviceDialog newInstance(String id, String name, ArrayList<Device> devices, HashMap<String,ArrayList<SelectDevice>> mapSelectDevice){
        UpdateCustomDeviceDialog updateCustomDeviceDialog = new UpdateCustomDeviceDialog();
        Bundle args = new Bundle();
        args.putSerializable("id", id);
        args.putSerializable("name",name);
        args.putSerializable("devices",devices);
        args.putSerializable("map_selected_device", mapSelectDevice);
        updateCustomDeviceDialog.setArguments(args);
        return updateCustomDeviceDialog;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_update_custom_device;
    }

    @Override
    protected void initDialog(View view) {
        // Looked up as a TextView; getData reads its current text back as the new name.
        mNameTv = (TextView)view.findViewById(R.id.name_et);

        mListDeviceRv = (RecyclerView) view.findViewById(R.id.list_device_rv);
        mListDeviceRv.setHasFixedSize(true);
        mListDeviceRv.setLayoutManager(new LinearLayoutManager(mContext));

        mUpdateBtn = (Button)view.findViewById(R.id.update_custom_device_btn);
        mUpdateBtn.setOnClickListener(this);

        // getArgs must run before bindData, which reads mName and mDevices.
        getArgs();
        bindData();
    }

    private void getArgs(){
        Bundle args = getArguments();
        mId = args.getString("id");
        mName = args.getString("name");
        mDevices = (ArrayList)args.getSerializable("devices");
        mMapSelectDevice =(HashMap<String,ArrayList<SelectDevice>>)args.getSerializable("map_selected_device");
        Log.d(TAG,"get args: " + mDevices);
    }

    private void bindData(){
        mNameTv.setText(mName);

        // A null device list leaves the recycler without an adapter and the adapter field null,
        // which getData checks for.
        if (mDevices != null){
            mListUpdateSelectDevicesAdapter = new ListUpdateSelectDevicesAdapter(mContext,mDevices,mMapSelectDevice);
            mListDeviceRv.setAdapter(mListUpdateSelectDevicesAdapter);
        }
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v == mUpdateBtn){
            if (mOnClickViewListener != null && validate()){
                mOnClickViewListener.OnClickView(v,getData(), Constants.TYPE_UPDATE_CUSTOME_DEVICE);
            }
        }
    }

    private boolean validate(){
        return true;
    }

    private CustomDevice getData(){

        CustomDevice customDevice = new CustomDevice();
        customDevice.setId(mId);

        // Without a device list there is no adapter, and the saved selection is sent unchanged.
        Map<String,ArrayList<SelectDevice>> map = mListUpdateSelectDevicesAdapter != null ? mListUpdateSelectDevicesAdapter.getMapSelectDevices() : mMapSelectDevice;
        List<SelectDevice> listSelectDevices = new ArrayList<>();

        // Concatenates the lists of all keys. HashMap iteration order is unspecified, so the order
        // across keys is not fixed; for example, two keys holding 2 and 1 entries yield an array
        // of 3.
        for (Map.Entry<String, ArrayList<SelectDevice>> entry : map.entrySet()) {
            ArrayList<SelectDevice> selectDevices = entry.getValue();

            for (int j = 0; j < selectDevices.size(); j++) {
                SelectDevice selectDevice = selectDevices.get(j);
                listSelectDevices.add(selectDevice);
            }
        }

        // Sizing the array to the list lets toArray fill it in place instead of allocating
        // another.
        SelectDevice []arr = new SelectDevice[listSelectDevices.size()];
        arr = listSelectDevices.toArray(arr);

        customDevice.setName(mNameTv.getText().toString());
        customDevice.setSelectDevices(arr);

        return customDevice;
    }
}
