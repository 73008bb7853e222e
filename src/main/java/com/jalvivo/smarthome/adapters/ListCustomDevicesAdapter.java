/*
 * Shows custom devices as rows, each with a name and three image buttons, and forwards every
 * button tap to one shared OnClickViewListener. Each forwarded tap carries the row's
 * CustomDeviceRespone and a Constants type that says which button was pressed. On and off taps are
 * dropped while the tapped view is selected, but setting taps are not. The list is kept by
 * reference, so the caller owns it, and a null list shows no rows.
 */
package com.jalvivo.smarthome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.CustomDeviceRespone;
import com.jalvivo.smarthome.utils.Constants;

import java.util.List;

public class ListCustomDevicesAdapter extends RecyclerView.Adapter<ListCustomDevicesAdapter.CustomDeviceHolder> {
    private final String TAG = ListCustomDevicesAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Stored as given, not copied, so changes the caller makes show up only after the adapter is
     * notified.
     */
    private List<CustomDeviceRespone> mCustomDeviceRespones;
    /**
     * Called for each forwarded tap with no null check, so a listener must be supplied.
     */
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public ListCustomDevicesAdapter(Context context, List<CustomDeviceRespone> customDeviceRespones,
                                    BaseActivity.OnClickViewListener onClickViewListener) {
        mContext = context;
        mCustomDeviceRespones = customDeviceRespones;
        this.mOnClickViewListener = onClickViewListener;
    }

    @Override
    public CustomDeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_item_custom_device2, parent, false);
        return new CustomDeviceHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ListCustomDevicesAdapter.CustomDeviceHolder holder, int position) {
        // Captured as final so each handler reports the item bound here; a recycled holder gets
        // fresh handlers on its next bind, and those replace these.
        final CustomDeviceRespone customDeviceRespone = mCustomDeviceRespones.get(position);
        holder.nameTv.setText(customDeviceRespone.getName());
        holder.onIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a selected on icon does nothing, so only an unselected on icon reaches
                // the listener.
                if (!v.isSelected())
                    mOnClickViewListener.OnClickView(v, customDeviceRespone,
                            Constants.TYPE_ON_CUSTOM_DEVICE);
            }
        });

        holder.offIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same selected-state check as the on icon, reported with the off type instead.
                if (!v.isSelected())
                    mOnClickViewListener.OnClickView(v, customDeviceRespone,
                            Constants.TYPE_OFF_CUSTOM_DEVICE);
            }
        });

        // The setting icon has no selected check, so every tap is forwarded.
        holder.settingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickViewListener.OnClickView(v, customDeviceRespone,
                        Constants.TYPE_SETTING_CUSTOM_DEVICE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return mCustomDeviceRespones != null ? mCustomDeviceRespones.size() : 0;
    }

    public class CustomDeviceHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private ImageView onIv;
        private ImageView offIv;
        private ImageView settingIv;

        /**
         * Child views are looked up once per holder so that binding never searches the view tree
         * again.
         */
        public CustomDeviceHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            onIv = (ImageView) view.findViewById(R.id.on_iv);
            offIv = (ImageView) view.findViewById(R.id.off_iv);
            settingIv = (ImageView) view.findViewById(R.id.setting_iv);
        }
    }
}
