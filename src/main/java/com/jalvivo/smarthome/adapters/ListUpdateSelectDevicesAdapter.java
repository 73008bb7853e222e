/*
 * Works like ListSelectDevicesAdapter but starts from a caller-supplied map of earlier selections
 * keyed by device id. Each row is bound with its device and the saved list for that device's id.
 * Changes reported through the shared OnDataUpdate interface replace that entry with a copy. The
 * map passed in is the one that gets updated, so the caller's map changes as the user edits.
 */
package com.jalvivo.smarthome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.SelectDevice;
import com.jalvivo.smarthome.views.DeviceCustomView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUpdateSelectDevicesAdapter extends RecyclerView.Adapter<ListUpdateSelectDevicesAdapter.DeviceHolder> {
    private final String TAG = ListUpdateSelectDevicesAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<Device> mDevices;
    /**
     * The same map object the caller passed in, with ArrayList values.
     */
    private Map<String, ArrayList<SelectDevice>> mapSelectDevice;

    private ListSelectDevicesAdapter.OnDataUpdate mOnDataUpdate = new ListSelectDevicesAdapter.OnDataUpdate() {
        @Override
        public void OnChangeSelected(String deviceId, List<SelectDevice> selectDevices) {
            if (mapSelectDevice != null && deviceId != null)
                mapSelectDevice.put(deviceId, new ArrayList<SelectDevice>(selectDevices));
        }
    };

    /**
     * The map must be non-null because binding calls get on it for every row.
     */
    public ListUpdateSelectDevicesAdapter(Context context, ArrayList<Device> devices,
                                          HashMap<String, ArrayList<SelectDevice>> mapSelectDevice) {
        mContext = context;
        mDevices = devices;
        this.mapSelectDevice = mapSelectDevice;
    }

    public Map<String, ArrayList<SelectDevice>> getMapSelectDevices() {
        return mapSelectDevice;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DeviceCustomView view = new DeviceCustomView(mContext);
        DeviceHolder deviceHolder = new DeviceHolder(view);
        return deviceHolder;
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        // mapSelectDevice.get returns null for a device with no saved entry, and that null is what
        // the row view receives.
        Device device = mDevices.get(position);
        View itemView = holder.itemView;
        ((DeviceCustomView) itemView).setOnDataUpdate(mOnDataUpdate);
        ((DeviceCustomView) itemView).bindData(device, mapSelectDevice.get(device.getId()));
    }

    @Override
    public int getItemCount() {
        // No null guard, so the device list must be non-null.
        return mDevices.size();
    }

    public class DeviceHolder extends RecyclerView.ViewHolder {

        public DeviceHolder(View view) {
            super(view);
        }
    }
}
