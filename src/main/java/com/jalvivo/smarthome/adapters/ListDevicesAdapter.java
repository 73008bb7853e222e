/*
 * Shows each Device in a SocketView that is built in code instead of inflated from a layout. On
 * every bind the view receives the click listener and the device. There is a single view type, so
 * every item view is a SocketView, and the bind step casts it to AbstractDeviceView. The device
 * list must be non-null because the item count reads its size directly.
 */
package com.jalvivo.smarthome.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.views.AbstractDeviceView;
import com.jalvivo.smarthome.views.SocketView;

import java.util.List;

public class ListDevicesAdapter extends RecyclerView.Adapter<ListDevicesAdapter.DeviceHolder> {
    private final String TAG = ListDevicesAdapter.class.getSimpleName();
    private Context mContext;
    private List<Device> mDevices;
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public ListDevicesAdapter(Context context, List<Device> devices,
                              BaseActivity.OnClickViewListener onClickViewListener) {
        mContext = context;
        mDevices = devices;
        mOnClickViewListener = onClickViewListener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new SocketView is created for each holder, with the adapter's context and no layout
        // params set here.
        SocketView socketView = new SocketView(mContext);
        DeviceHolder deviceHolder = new DeviceHolder(socketView);
        return deviceHolder;
    }

    @Override
    public void onBindViewHolder(ListDevicesAdapter.DeviceHolder holder, int position) {
        final Device device = mDevices.get(position);
        View itemView = holder.itemView;
        // The background is reset to transparent on every bind, so a reused view carries no colour
        // from elsewhere.
        itemView.setBackgroundColor(Color.TRANSPARENT);
        ((AbstractDeviceView) itemView).setOnClickViewListener(mOnClickViewListener);
        ((AbstractDeviceView) itemView).bindData(device);
    }

    @Override
    public int getItemCount() {
        // No null guard, unlike the other list adapters, so mDevices must be set before the list
        // is shown.
        return mDevices.size();
    }

    public class DeviceHolder extends RecyclerView.ViewHolder {

        /**
         * The holder keeps no child references because the item view itself is the device view.
         */
        public DeviceHolder(View view) {
            super(view);
        }
    }
}
