/*
 * Shows devices in DeviceCustomView rows and collects the SelectDevice choices each row reports
 * back through OnDataUpdate. Choices are stored in a map keyed by device id. The map starts empty
 * and fills only as rows report. A caller reads it through getMapSelectDevices once selection is
 * done.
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

public class ListSelectDevicesAdapter extends RecyclerView.Adapter<ListSelectDevicesAdapter.DeviceHolder> {
    private final String TAG = ListSelectDevicesAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<Device> mDevices;
    /**
     * A later report for the same device id replaces the earlier list. The reported list is stored
     * as given, not copied.
     */
    private Map<String, List<SelectDevice>> mapSelectDevice;

    private OnDataUpdate mOnDataUpdate = new OnDataUpdate() {
        @Override
        public void OnChangeSelected(String deviceId, List<SelectDevice> selectDevices) {
            // Reports with a null device id are dropped.
            if (mapSelectDevice != null && deviceId != null)
                mapSelectDevice.put(deviceId, selectDevices);
        }
    };

    public ListSelectDevicesAdapter(Context context, ArrayList<Device> devices) {
        mContext = context;
        mDevices = devices;
        mapSelectDevice = new HashMap<>();
    }

    /**
     * Returns the live map, not a copy, so the caller sees later reports and can change entries.
     */
    public Map<String, List<SelectDevice>> getMapSelectDevices() {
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
        Device device = mDevices.get(position);
        // The callback is set on every bind, so a recycled view reports into this adapter's map.
        View itemView = holder.itemView;
        ((DeviceCustomView) itemView).setOnDataUpdate(mOnDataUpdate);
        ((DeviceCustomView) itemView).bindData(device);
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

    /**
     * The row view calls this with its device id and current selection.
     * ListUpdateSelectDevicesAdapter also implements it.
     */
    public interface OnDataUpdate {
        void OnChangeSelected(String deviceId, List<SelectDevice> selectDevices);
    }
}
