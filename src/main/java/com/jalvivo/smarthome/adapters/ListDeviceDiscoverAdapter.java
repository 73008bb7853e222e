/*
 * Lists discovered devices as striped rows that show a formatted name, an address and one of three
 * status views. The status view is chosen from the device's registered and owner flags. Only
 * unregistered devices show the add icon. A tap on it sends that list item and TYPE_ADD_NEW_DEVICE
 * to the listener when a listener is set. The list is shared by reference, and a null list gives
 * no rows.
 */
package com.jalvivo.smarthome.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.DeviceInfo;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.Utils;

import java.util.List;

public class ListDeviceDiscoverAdapter extends RecyclerView.Adapter<ListDeviceDiscoverAdapter.DeviceDiscoverHolder> {
    private final String TAG = ListDeviceDiscoverAdapter.class.getSimpleName();
    private Context mContext;
    private List<DeviceInfo> mDeviceInfos;
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public ListDeviceDiscoverAdapter(Context context, List<DeviceInfo> devices,
                                     BaseActivity.OnClickViewListener onClickViewListener) {
        mContext = context;
        mDeviceInfos = devices;
        mOnClickViewListener = onClickViewListener;
    }

    @Override
    public DeviceDiscoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_device_discover, parent, false);

        return new DeviceDiscoverHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ListDeviceDiscoverAdapter.DeviceDiscoverHolder holder, final int position) {
        DeviceInfo deviceInfo = mDeviceInfos.get(position);
        final String name = deviceInfo.getName();
        // The shown name comes from Utils.formatNameDevice, which combines the device's name with
        // its device id.
        holder.nameTv.setText(Utils.formatNameDevice(name, deviceInfo.getDeviceId()));
        holder.ipTv.setText(deviceInfo.getAddress());
        // The handler looks up mDeviceInfos.get(position) when tapped, using the position captured
        // at bind time, rather than holding the deviceInfo bound here.
        holder.addIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickViewListener != null)
                    mOnClickViewListener.OnClickView(v, mDeviceInfos.get(position),
                            Constants.TYPE_ADD_NEW_DEVICE);
            }
        });

        // Registered and owned shows the registered text only, registered but not owned shows the
        // not-owner icon only, and anything else shows the add icon only. Every branch sets all
        // three views because a reused holder would otherwise keep the previous row's visibility.
        if (deviceInfo.isRegistered() && deviceInfo.isOwner()) {
            holder.registedTv.setVisibility(View.VISIBLE);
            holder.addIv.setVisibility(View.GONE);
            holder.notOwnerIv.setVisibility(View.GONE);
        } else if (deviceInfo.isRegistered() && !deviceInfo.isOwner()) {
            holder.registedTv.setVisibility(View.GONE);
            holder.addIv.setVisibility(View.GONE);
            holder.notOwnerIv.setVisibility(View.VISIBLE);
        } else {
            holder.registedTv.setVisibility(View.GONE);
            holder.addIv.setVisibility(View.VISIBLE);
            holder.notOwnerIv.setVisibility(View.GONE);
        }
        // Even positions (0, 2, 4) get colorMediaController and odd positions get transparent.
        // Both branches set a colour so a recycled row never keeps the wrong stripe.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorMediaController));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorTransparent));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDeviceInfos != null ? mDeviceInfos.size() : 0;
    }

    public class DeviceDiscoverHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView ipTv;
        private ImageView addIv;
        private TextView registedTv;
        private ImageView notOwnerIv;

        /**
         * Child views are found once here; the not-owner icon and the registered text are toggled
         * per bind.
         */
        public DeviceDiscoverHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.name_device_tv);
            ipTv = (TextView) view.findViewById(R.id.ip_device_tv);
            addIv = (ImageView) view.findViewById(R.id.add_iv);
            registedTv = (TextView) view.findViewById(R.id.registed_tv);
            notOwnerIv = (ImageView) view.findViewById(R.id.not_owner_iv);
        }
    }
}
