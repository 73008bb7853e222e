/*
 * Shows a selectable device row with up to four connection sub-rows, each with its own checkbox,
 * inside an area that can be collapsed. bindData stores the device, shows as many sub-rows as the
 * device has connections and fills in their names. The second overload also restores checked state
 * from a list of SelectDevice entries. Every checkbox change rebuilds the selection through
 * getData and reports it, with the device id, to the OnDataUpdate listener. The detail icon
 * toggles the collapsible area.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.adapters.ListSelectDevicesAdapter;
import com.jalvivo.smarthome.models.Connection;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.SelectDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceCustomView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private CheckBox mDeviceCb, mConnect1Cb, mConnect2Cb, mConnect3Cb, mConnect4Cb;
    private LinearLayout mConnect1Ll, mConnect2Ll, mConnect3Ll, mConnect4Ll, mConnectLl;
    private TextView mNameTv;
    private TextView mName1Tv;
    private TextView mName2Tv;
    private TextView mName3Tv;
    private TextView mName4Tv;
    /**
     * Set only by bindData. getData and onCheckedChanged read its id, so bindData must run before
     * either of them.
     */
    private Device mDevice;
    private ImageView mShowDetailIv;

    public void setOnDataUpdate(ListSelectDevicesAdapter.OnDataUpdate onDataUpdate) {
        this.mOnDataUpdate = onDataUpdate;
    }
    /**
     * While null, checkbox changes still update the boxes but are not reported.
     */
    private ListSelectDevicesAdapter.OnDataUpdate mOnDataUpdate;

    public DeviceCustomView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeviceCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context c) {
        View v = LayoutInflater.from(c).inflate(R.layout.view_device, this, true);
        findView(v);
    }

    private void findView(View v) {
        mConnectLl = (LinearLayout) v.findViewById(R.id.connect_ll);
        mDeviceCb = (CheckBox) v.findViewById(R.id.select_cb);
        mDeviceCb.setOnCheckedChangeListener(this);
        mNameTv = (TextView) v.findViewById(R.id.name_tv);
        mShowDetailIv = (ImageView) v.findViewById(R.id.show_detail_iv);
        mShowDetailIv.setOnClickListener(this);

        mConnect1Ll = (LinearLayout) v.findViewById(R.id.connect_1_ll);
        mConnect1Cb = (CheckBox) v.findViewById(R.id.select_1_cb);
        mName1Tv = (TextView) v.findViewById(R.id.name_1_tv);
        mConnect1Cb.setOnCheckedChangeListener(this);

        mConnect2Ll = (LinearLayout) v.findViewById(R.id.connect_2_ll);
        mConnect2Cb = (CheckBox) v.findViewById(R.id.select_2_cb);
        mName2Tv = (TextView) v.findViewById(R.id.name_2_tv);
        mConnect2Cb.setOnCheckedChangeListener(this);


        mConnect3Ll = (LinearLayout) v.findViewById(R.id.connect_3_ll);
        mConnect3Cb = (CheckBox) v.findViewById(R.id.select_3_cb);
        mName3Tv = (TextView) v.findViewById(R.id.name_3_tv);
        mConnect3Cb.setOnCheckedChangeListener(this);

        mConnect4Ll = (LinearLayout) v.findViewById(R.id.connect_4_ll);
        mConnect4Cb = (CheckBox) v.findViewById(R.id.select_4_cb);
        mName4Tv = (TextView) v.findViewById(R.id.name_4_tv);
        mConnect4Cb.setOnCheckedChangeListener(this);

    }

    public void bindData(Device device) {
        mDevice = device;
        showView();
        showData();
    }

    /**
     * A null list leaves every checkbox as it was. A non-null list, even an empty one, checks the
     * device box, clears the four connection boxes and re-checks only the node indexes listed. For
     * example, indexes [1, 3] leave boxes 2 and 4 checked. Indexes outside 0–3 are ignored, and
     * duplicates have no further effect.
     */
    public void bindData(Device device, ArrayList<SelectDevice> selectDevices) {
        mDevice = device;
        showView();
        showData();
        if (selectDevices != null) {
            // This only cascades to the four connection boxes if the device box was unchecked
            // before. resetCheckbox then clears them either way, so only the listed entries end up
            // checked.
            mDeviceCb.setChecked(true);
            resetCheckbox();

            for (int i = 0; i < selectDevices.size(); i++) {
                SelectDevice selectDevice = selectDevices.get(i);
                if (selectDevice.getNodeIndex() == 0) {
                    mConnect1Cb.setChecked(true);
                }
                if (selectDevice.getNodeIndex() == 1) {
                    mConnect2Cb.setChecked(true);
                }
                if (selectDevice.getNodeIndex() == 2) {
                    mConnect3Cb.setChecked(true);
                }
                if (selectDevice.getNodeIndex() == 3) {
                    mConnect4Cb.setChecked(true);
                }
            }
        }
    }

    private void resetCheckbox() {
        mConnect1Cb.setChecked(false);
        mConnect2Cb.setChecked(false);
        mConnect3Cb.setChecked(false);
        mConnect4Cb.setChecked(false);
    }

    /**
     * Reads getConnections() with no null check, so the list must be non-null here. Counts 1 to 4
     * set each sub-row's visibility. Any other count, 0 or more than 4, leaves the visibility from
     * the previous binding.
     */
    private void showView() {
        int numConnect = mDevice.getConnections().size();
        if (numConnect == 1) {
            mConnect1Ll.setVisibility(View.VISIBLE);
            mConnect2Ll.setVisibility(View.GONE);
            mConnect3Ll.setVisibility(View.GONE);
            mConnect4Ll.setVisibility(View.GONE);
        } else if (numConnect == 2) {
            mConnect1Ll.setVisibility(View.VISIBLE);
            mConnect2Ll.setVisibility(View.VISIBLE);
            mConnect3Ll.setVisibility(View.GONE);
            mConnect4Ll.setVisibility(View.GONE);
        } else if (numConnect == 3) {
            mConnect1Ll.setVisibility(View.VISIBLE);
            mConnect2Ll.setVisibility(View.VISIBLE);
            mConnect3Ll.setVisibility(View.VISIBLE);
            mConnect4Ll.setVisibility(View.GONE);
        }
        if (numConnect == 4) {
            mConnect1Ll.setVisibility(View.VISIBLE);
            mConnect2Ll.setVisibility(View.VISIBLE);
            mConnect3Ll.setVisibility(View.VISIBLE);
            mConnect4Ll.setVisibility(View.VISIBLE);
        }
    }

    private void showData() {
        mNameTv.setText(mDevice.getName());
        if (mDevice.getConnections() != null) {
            for (int i = 0; i < mDevice.getConnections().size(); i++) {
                Connection connection = mDevice.getConnections().get(i);
                // Position i fills label i + 1. showConnectData ignores indexes above 4, so
                // connections past the fourth are not shown.
                showConnectData(connection, i + 1);
            }
        }
    }

    private void showConnectData(Connection connection, int index) {
        if (index == 1) {
            mName1Tv.setText(connection.getName());
        } else if (index == 2) {
            mName2Tv.setText(connection.getName());
        } else if (index == 3) {
            mName3Tv.setText(connection.getName());
        } else if (index == 4) {
            mName4Tv.setText(connection.getName());
        }
    }

    /**
     * A box counts only if it is checked and its sub-row is visible. Boxes left checked in hidden
     * rows are dropped. For example, checking the device box on a two-connection device checks all
     * four boxes but yields only node indexes 0 and 1. Node indexes are 0-based, while the box
     * names are 1-based.
     */
    public List<SelectDevice> getData() {
        List<SelectDevice> selectDevices = new ArrayList<>();
        if (mConnect1Cb.isChecked() && mConnect1Ll.getVisibility() == View.VISIBLE) {
            SelectDevice selectDevice = new SelectDevice();
            selectDevice.setDeviceId(mDevice.getId());
            selectDevice.setNodeIndex(0);
            selectDevices.add(selectDevice);
        }
        if (mConnect2Cb.isChecked() && mConnect2Ll.getVisibility() == View.VISIBLE) {
            SelectDevice selectDevice = new SelectDevice();
            selectDevice.setDeviceId(mDevice.getId());
            selectDevice.setNodeIndex(1);
            selectDevices.add(selectDevice);
        }
        if (mConnect3Cb.isChecked() && mConnect3Ll.getVisibility() == View.VISIBLE) {
            SelectDevice selectDevice = new SelectDevice();
            selectDevice.setDeviceId(mDevice.getId());
            selectDevice.setNodeIndex(2);
            selectDevices.add(selectDevice);
        }
        if (mConnect4Cb.isChecked() && mConnect4Ll.getVisibility() == View.VISIBLE) {
            SelectDevice selectDevice = new SelectDevice();
            selectDevice.setDeviceId(mDevice.getId());
            selectDevice.setNodeIndex(3);
            selectDevices.add(selectDevice);
        }
        return selectDevices;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The device box copies its state to all four connection boxes. Each setChecked that
        // changes a box calls this method again, so the listener can receive several updates for a
        // single tap.
        if (buttonView == mDeviceCb){
            mConnect1Cb.setChecked(isChecked);
            mConnect2Cb.setChecked(isChecked);
            mConnect3Cb.setChecked(isChecked);
            mConnect4Cb.setChecked(isChecked);
        }
        // Runs for the device box and for each connection box alike, always sending the full
        // current selection rather than only the change.
        if (mOnDataUpdate != null){
            mOnDataUpdate.OnChangeSelected(mDevice.getId(), getData());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mShowDetailIv) {
            // Only GONE counts as hidden here. An INVISIBLE area is therefore switched to GONE.
            if (mConnectLl.getVisibility() == View.GONE) {
                mConnectLl.setVisibility(View.VISIBLE);
            } else {
                mConnectLl.setVisibility(View.GONE);
            }
        }
    }
}
