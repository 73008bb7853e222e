/*
 * Shows one device's connections (up to four rows) with their pairing state, and lets the user
 * pair a free connection with a connection on one of their own devices or unpair a paired one.
 * initDialog reads the arguments, keeps only owned devices in a list and in an id map, and then
 * fills each row while recording its paired flag in mMapStatusPairedConnection. Clicking a row's
 * icon records that row's index and then either sends an unpair request or opens the picker. The
 * two picker dropdowns set the partner device id and connection index. Both pair and unpair build
 * a PairInfo and pass it to the listener from setOnClickViewListener, with a type constant telling
 * them apart; the dialog does not change the device data itself.
 */
package com.jalvivo.smarthome.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.Connection;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.PairConnection;
import com.jalvivo.smarthome.models.PairInfo;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.views.DropdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PairDeviceDialog extends BaseDialog {
    private TextView mNameDeviceTv, mName1Tv, mStatus1Tv, mName2Tv, mStatus2Tv,
            mName3Tv, mStatus3Tv, mName4Tv, mStatus4Tv;
    private LinearLayout mConnection1Ll,
            mConnection2Ll,
            mConnection3Ll,
            mConnection4Ll,
            mSelectedPairLl, mPairActionLl;
    private ImageView mAction1Iv, mAction2Iv, mAction3Iv, mAction4Iv;
    private DropdownView mNameDeviceDv, mNameConnectionDv;
    private Button mExitBtn, mExitPairBtn, mPairBtn;

    private Device mDevice; // device wanted to pair
    private List<Device> mMyDevices;
    /**
     * Partner side of a request: set by the picker dropdowns, or overwritten from the stored pair
     * when unpairing.
     */
    private String mDevicePairId;
    private String mDeviceWantedPairId;
    /**
     * Position in the partner device's connection list chosen in the picker, or the stored pair
     * index when unpairing.
     */
    private int mConnectionPairIndex;
    /**
     * Row index 0 to 3 of the clicked action icon, which is also the position in mDevice's
     * connection list.
     */
    private int mConnectionWantPairIndex;

    private BaseActivity.OnClickViewListener mOnClickViewListener;
    /**
     * Owned subset of mMyDevices in their original order, so a device-dropdown position i refers
     * to mOwnerDevices.get(i).
     */
    private List<Device> mOwnerDevices;
    /**
     * Owned devices keyed by id, used to name the partner of a paired connection; a partner that
     * is not owned is not found here.
     */
    private Map<String, Device> mapMyDevices;
    private Device mCurrentDevicePair;
    /**
     * Row index to paired flag, written while rows are filled and read by onClick to choose
     * between unpairing and opening the picker.
     */
    private Map<Integer, Boolean> mMapStatusPairedConnection = new HashMap<>();

    /**
     * Both values go through the Bundle as Serializable so they survive fragment recreation, which
     * is why the list parameter is an ArrayList rather than a List.
     */
    public static PairDeviceDialog newInstance(Device device, ArrayList<Device> myDevices) {
        PairDeviceDialog pairDeviceDialog = new PairDeviceDialog();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        args.putSerializable("myDevices", myDevices);
        pairDeviceDialog.setArguments(args);
        return pairDeviceDialog;
    }

    /**
     * Receives every pair and unpair request; while it is null, those requests are built and then
     * dropped.
     */
    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        mOnClickViewListener = onClickViewListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_pair;
    }

    @Override
    protected void initDialog(View v) {
        mNameDeviceTv = (TextView) v.findViewById(R.id.name_device_tv);
        mConnection1Ll = (LinearLayout) v.findViewById(R.id.connection1_ll);
        mName1Tv = (TextView) v.findViewById(R.id.name_connection1_tv);
        mStatus1Tv = (TextView) v.findViewById(R.id.status_connection1_tv);
        mAction1Iv = (ImageView) v.findViewById(R.id.action_connection1_iv);
        mAction1Iv.setOnClickListener(this);

        mConnection2Ll = (LinearLayout) v.findViewById(R.id.connection2_ll);
        mName2Tv = (TextView) v.findViewById(R.id.name_connection2_tv);
        mStatus2Tv = (TextView) v.findViewById(R.id.status_connection2_tv);
        mAction2Iv = (ImageView) v.findViewById(R.id.action_connection2_iv);
        mAction2Iv.setOnClickListener(this);

        mConnection3Ll = (LinearLayout) v.findViewById(R.id.connection3_ll);
        mName3Tv = (TextView) v.findViewById(R.id.name_connection3_tv);
        mStatus3Tv = (TextView) v.findViewById(R.id.status_connection3_tv);
        mAction3Iv = (ImageView) v.findViewById(R.id.action_connection3_iv);
        mAction3Iv.setOnClickListener(this);

        mConnection4Ll = (LinearLayout) v.findViewById(R.id.connection4_ll);
        mName4Tv = (TextView) v.findViewById(R.id.name_connection4_tv);
        mStatus4Tv = (TextView) v.findViewById(R.id.status_connection4_tv);
        mAction4Iv = (ImageView) v.findViewById(R.id.action_connection4_iv);
        mAction4Iv.setOnClickListener(this);

        mSelectedPairLl = (LinearLayout) v.findViewById(R.id.select_pair_ll);
        mNameDeviceDv = (DropdownView) v.findViewById(R.id.name_device_ddv);
        mNameConnectionDv = (DropdownView) v.findViewById(R.id.name_connection_ddv);
        // The dropdown passes the selected position as data; choosing a device reloads the
        // connection dropdown and resets the partner slot to 0.
        mNameDeviceDv.setOnClickViewListener(new BaseActivity.OnClickViewListener() {
            @Override
            public void OnRegisterListenerView(View view, String serial, int index) {

            }

            @Override
            public <T> void OnClickView(View view, T data, int type) {
                Log.d(TAG, "device. Select index: " + data);
                Integer indexSelect = (Integer) data;
                if (indexSelect != null) {
                    bindNameConnectionNp(indexSelect);
                }
            }
        });

        // Stores the chosen position directly as the partner connection index used by pair().
        mNameConnectionDv.setOnClickViewListener(new BaseActivity.OnClickViewListener() {
            @Override
            public void OnRegisterListenerView(View view, String serial, int index) {

            }

            @Override
            public <T> void OnClickView(View view, T data, int type) {
                Log.d(TAG, "connection. Select name: " + data);
                Integer indexSelect = (Integer) data;
                if (indexSelect != null) {
                    mConnectionPairIndex = indexSelect;
                }
            }
        });
        mExitBtn = (Button) v.findViewById(R.id.exit_btn);
        mExitBtn.setOnClickListener(this);

        mPairActionLl = (LinearLayout) v.findViewById(R.id.pair_action_ll);
        mExitPairBtn = (Button) v.findViewById(R.id.exit_show_device_pair_btn);
        mExitPairBtn.setOnClickListener(this);
        mPairBtn = (Button) v.findViewById(R.id.pair_btn);
        mPairBtn.setOnClickListener(this);

        // getArgs must run first because bindData reads mDevice and getNameConnectionPair reads
        // the map built from the arguments.
        getArgs();
        bindData();

    }

    private void getArgs() {
        mDevice = (Device) getArguments().getSerializable("device");
        // getId is called here before bindData's null check, so the "device" argument must be
        // present.
        mDeviceWantedPairId = mDevice.getId();
        mMyDevices = (ArrayList<Device>) getArguments().getSerializable("myDevices");
        handleData();
    }

    /**
     * Filled once per dialog. If two owned devices share an id, the later one replaces the earlier
     * one in the map, but both stay in the list.
     */
    private void handleData() {
        if (mMyDevices != null) {
            if (mOwnerDevices == null) mOwnerDevices = new ArrayList<>();
            for (Device device : mMyDevices) {
                if (device.isOwner()) {
                    mOwnerDevices.add(device);
                }
            }

            if (mapMyDevices == null) mapMyDevices = new HashMap<>();
            for (Device device : mOwnerDevices) {
                mapMyDevices.put(device.getId(), device);
            }
        }
    }

    private void bindData() {
        if (mDevice != null) {
            bindConnection();
        }
    }


    private void bindConnection() {
        mNameDeviceTv.setText(mDevice.getName());
        // Requires a non-null connection list; its size alone decides which rows are shown and
        // filled.
        int numConnections = mDevice.getConnections().size();
        showConnectionView(numConnections);
        showInfoConnection(numConnections);
    }

    /**
     * Opening the picker always preselects the first owned device and lists that device's
     * connections. With no owned device the picker stays empty.
     */
    private void bindPairDevice() {
        if (mOwnerDevices != null && !mOwnerDevices.isEmpty()) {
            bindNameDeviceNp(0);
            bindNameConnectionNp(0);
        }
    }

    /**
     * Fills names in mOwnerDevices order, which keeps dropdown positions aligned with the list
     * that bindNameConnectionNp indexes.
     */
    private void bindNameDeviceNp(int indexDevice) {
        String[] nameDevicesDisplay = new String[mOwnerDevices.size()];
        for (int i = 0; i < mOwnerDevices.size(); i++) {
            Device device = mOwnerDevices.get(i);
            nameDevicesDisplay[i] = device.getName();
        }
        mNameDeviceDv.setData(nameDevicesDisplay);
    }

    /**
     * The partner device and mDevicePairId are set even when the device has no connection list,
     * and the partner slot goes back to the first one, which the list preselects. The list is
     * cleared first so names from a previously chosen device don't linger.
     */
    private void bindNameConnectionNp(int indexDevice) {
        // update connections
        Device device = mOwnerDevices.get(indexDevice);
        mCurrentDevicePair = device;
        mDevicePairId = device.getId();
        mConnectionPairIndex = 0;
        List<Connection> connections = device.getConnections();
        if (connections != null) {
            String[] nameConnectionsDisplay = new String[connections.size()];
            for (int i = 0; i < connections.size(); i++) {
                nameConnectionsDisplay[i] = connections.get(i).getName();
            }

            mNameConnectionDv.clear();
            mNameConnectionDv.setData(nameConnectionsDisplay);
        }
    }

    /**
     * Returns the position of the first connection with an equal name, or null if no partner
     * device has been chosen or nothing matches.
     */
    private Integer getConnectionPairIndex(String nameConnection) {
        if (mCurrentDevicePair != null) {
            List<Connection> connections = mCurrentDevicePair.getConnections();
            for (int i = 0; i < connections.size(); i++) {
                Connection connection = connections.get(i);
                if (nameConnection.equals(connection.getName())) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Counts outside 1 to 4 leave every row and every paired flag untouched.
     */
    private void showInfoConnection(int numConnections) {
        if (numConnections == 1) {
            showInfoConnection1(mDevice.getConnections().get(0));

        } else if (numConnections == 2) {
            showInfoConnection1(mDevice.getConnections().get(0));
            showInfoConnection2(mDevice.getConnections().get(1));

        } else if (numConnections == 3) {
            showInfoConnection1(mDevice.getConnections().get(0));
            showInfoConnection2(mDevice.getConnections().get(1));
            showInfoConnection3(mDevice.getConnections().get(2));
        } else if (numConnections == 4) {
            showInfoConnection1(mDevice.getConnections().get(0));
            showInfoConnection2(mDevice.getConnections().get(1));
            showInfoConnection3(mDevice.getConnections().get(2));
            showInfoConnection4(mDevice.getConnections().get(3));
        }
    }

    /**
     * A paired row shows its partner's name and a delete icon, and a free row shows the not-paired
     * label and a pair icon. Rows 2 to 4 do the same for indexes 1 to 3.
     */
    private void showInfoConnection1(Connection connection1) {
        mName1Tv.setText(connection1.getName());
        if (connection1.getPairConnection() != null) {
            String nameConnectionPaired = getNameConnectionPair(connection1);
            mStatus1Tv.setText(nameConnectionPaired);
            mAction1Iv.setImageResource(R.mipmap.vg_ic_delete);
            mMapStatusPairedConnection.put(0, true);
        } else {
            mStatus1Tv.setText(mContext.getString(R.string.status_not_pair_label));
            mAction1Iv.setImageResource(R.mipmap.vg_ic_pair);
            mMapStatusPairedConnection.put(0, false);
        }

    }

    private void showInfoConnection2(Connection connection2) {
        mName2Tv.setText(connection2.getName());
        if (connection2.getPairConnection() != null) {
            String nameConnectionPaired = getNameConnectionPair(connection2);
            mStatus2Tv.setText(nameConnectionPaired);
            mAction2Iv.setImageResource(R.mipmap.vg_ic_delete);
            mMapStatusPairedConnection.put(1, true);
        } else {
            mStatus2Tv.setText(mContext.getString(R.string.status_not_pair_label));
            mAction2Iv.setImageResource(R.mipmap.vg_ic_pair);
            mMapStatusPairedConnection.put(1, false);
        }
    }

    private void showInfoConnection3(Connection connection3) {
        mName3Tv.setText(connection3.getName());
        if (connection3.getPairConnection() != null) {
            String nameConnectionPaired = getNameConnectionPair(connection3);
            mStatus3Tv.setText(nameConnectionPaired);
            mAction3Iv.setImageResource(R.mipmap.vg_ic_delete);
            mMapStatusPairedConnection.put(2, true);
        } else {
            mStatus3Tv.setText(mContext.getString(R.string.status_not_pair_label));
            mAction3Iv.setImageResource(R.mipmap.vg_ic_pair);
            mMapStatusPairedConnection.put(2, false);
        }
    }

    private void showInfoConnection4(Connection connection4) {
        mName4Tv.setText(connection4.getName());
        if (connection4.getPairConnection() != null) {
            String nameConnectionPaired = getNameConnectionPair(connection4);
            mStatus4Tv.setText(nameConnectionPaired);
            mAction4Iv.setImageResource(R.mipmap.vg_ic_delete);
            mMapStatusPairedConnection.put(3, true);
        } else {
            mStatus4Tv.setText(mContext.getString(R.string.status_not_pair_label));
            mAction4Iv.setImageResource(R.mipmap.vg_ic_pair);
            mMapStatusPairedConnection.put(3, false);
        }
    }

    /**
     * Matches the stored pair index against each connection's own getIndex, not its list position.
     * For example, a pair (deviceId "d2", index 3), with owned d2 named "Kitchen" whose connection
     * of index 3 is named "Light", gives "Kitchen" + SPACE + "Light". An unowned partner gives
     * null, and a missing index gives just the device name.
     */
    private String getNameConnectionPair(Connection connectionDevice) {
        String nameConnectionPaired = null;

        PairConnection pairConnection = connectionDevice.getPairConnection();
        String deviceId = pairConnection.getDeviceId();
        int index = pairConnection.getIndex();

        Device devicePaired = mapMyDevices.get(deviceId);

        if (devicePaired != null) {
            nameConnectionPaired = devicePaired.getName();
            List<Connection> connections = devicePaired.getConnections();

            Connection connectionPair = null;
            for (Connection connection : connections) {
                if (connection.getIndex() == index) {
                    connectionPair = connection;
                    break;
                }
            }

            if (connectionPair != null) {
                nameConnectionPaired += Constants.SPACE + connectionPair.getName();
            }

        }
        return nameConnectionPaired;
    }

    /**
     * INVISIBLE keeps the space of unused rows, so the visible rows keep their positions; other
     * counts leave the layout's own visibility.
     */
    private void showConnectionView(int numConnections) {
        if (numConnections == 1) {
            mConnection1Ll.setVisibility(View.VISIBLE);
            mConnection2Ll.setVisibility(View.INVISIBLE);
            mConnection3Ll.setVisibility(View.INVISIBLE);
            mConnection4Ll.setVisibility(View.INVISIBLE);
        } else if (numConnections == 2) {
            mConnection1Ll.setVisibility(View.VISIBLE);
            mConnection2Ll.setVisibility(View.VISIBLE);
            mConnection3Ll.setVisibility(View.INVISIBLE);
            mConnection4Ll.setVisibility(View.INVISIBLE);
        } else if (numConnections == 3) {
            mConnection1Ll.setVisibility(View.VISIBLE);
            mConnection2Ll.setVisibility(View.VISIBLE);
            mConnection3Ll.setVisibility(View.VISIBLE);
            mConnection4Ll.setVisibility(View.INVISIBLE);
        } else if (numConnections == 4) {
            mConnection1Ll.setVisibility(View.VISIBLE);
            mConnection2Ll.setVisibility(View.VISIBLE);
            mConnection3Ll.setVisibility(View.VISIBLE);
            mConnection4Ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The row index is stored before branching because unpair() and pair() read it later, not
        // at this click.
        if (v == mAction1Iv) {

            mConnectionWantPairIndex = 0;
            if (mMapStatusPairedConnection.get(0)) {
                unpair();
            } else {
                // show dialog pair
                showPairView();
                // Each opening resets the picker to the first owned device and its first
                // connection, discarding any earlier choice.
                bindPairDevice();
            }

        } else if (v == mAction2Iv) {
            mConnectionWantPairIndex = 1;
            if (mMapStatusPairedConnection.get(1)) {
                unpair();
            } else {
                // show dialog pair
                showPairView();
                bindPairDevice();
            }
        } else if (v == mAction3Iv) {
            mConnectionWantPairIndex = 2;
            if (mMapStatusPairedConnection.get(2)) {
                unpair();
            } else {
                // show dialog pair
                showPairView();
                bindPairDevice();
            }
        } else if (v == mAction4Iv) {
            mConnectionWantPairIndex = 3;
            if (mMapStatusPairedConnection.get(3)) {
                unpair();
            } else {
                // show dialog pair
                showPairView();
                bindPairDevice();
            }
        } else if (v == mExitBtn) {

            dismiss();
        } else if (v == mExitPairBtn) {

            // Only hides the picker; the partner fields keep their last values until the picker is
            // opened again.
            hidePairView();
        } else if (v == mPairBtn) {

            pair();
        }
    }

    private void unpair() {
        // The partner comes from the connection's stored pair, and overwriting the picker fields
        // here means a later pair() starts from these values unless the picker resets them.
        Connection connection = mDevice.getConnections().get(mConnectionWantPairIndex);
        PairConnection pairConnection = connection.getPairConnection();
        if (pairConnection != null) {
            mDevicePairId = pairConnection.getDeviceId();
            mConnectionPairIndex = pairConnection.getIndex();

            PairInfo pairInfo = new PairInfo(
                    mDeviceWantedPairId,
                    mConnectionWantPairIndex,
                    mDevicePairId,
                    mConnectionPairIndex);

            if (mOnClickViewListener != null) {
                // The view is null, and the type constant is what separates unpair from pair
                // requests for the listener.
                mOnClickViewListener.OnClickView(null, pairInfo, Constants.TYPE_UNPAIR_DEVICE);
            }

        }
    }

    private void pair() {
        // Rejects pairing a connection with itself. For example, device "A" row 2 with partner "A"
        // position 2 shows a message, while "A" row 2 with "A" position 3 is sent.
        if (mDeviceWantedPairId.equals(mDevicePairId) && mConnectionPairIndex == mConnectionWantPairIndex) {
            showMessage(mContext.getString(R.string.msg_not_pair_same_index), false);
        } else {
            PairInfo pairInfo = new PairInfo(
                    mDeviceWantedPairId,
                    mConnectionWantPairIndex,
                    mDevicePairId,
                    mConnectionPairIndex);

            if (mOnClickViewListener != null) {
                mOnClickViewListener.OnClickView(null, pairInfo, Constants.TYPE_PAIR_DEVICE);
            }
        }
    }

    /**
     * Hides the main exit button while picking, so the user leaves through the exit-pair button;
     * hidePairView reverses all three changes.
     */
    private void showPairView() {
        mSelectedPairLl.setVisibility(View.VISIBLE);
        mPairActionLl.setVisibility(View.VISIBLE);
        mExitBtn.setVisibility(View.GONE);
    }

    private void hidePairView() {
        mSelectedPairLl.setVisibility(View.GONE);
        mPairActionLl.setVisibility(View.GONE);
        mExitBtn.setVisibility(View.VISIBLE);
    }
}
