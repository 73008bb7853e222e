/*
 * Shows one switch device with up to four connection cells, its name, an online icon, and either
 * the owner's action icons or a role label for a shared user. bindData stores the device, works
 * out the user's role, shows as many cells as there are connections, draws each connection, and
 * records it in a map by its index. A click on a cell checks the online status and the role, then
 * builds a MessageControl that flips that cell's stored value and passes it to the listener. The
 * share, more and info icons pass the whole device to the listener with a type constant. subscribe
 * and updateOnlineMode apply live changes and read state that bindData sets up, so bindData must
 * run first.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.message.MessageControl;
import com.jalvivo.smarthome.models.Connection;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.SharedUser;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.Prefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchView extends AbstractDeviceView {

    private TextView mNameDeviceTv;
    private ConnectionView mConnection1Cv;
    private ConnectionView mConnection2Cv;
    private ConnectionView mConnection3Cv;
    private ConnectionView mConnection4Cv;
    private ImageView mOnlineIv;
    private RelativeLayout mActionRl;
    private ImageView mShareIv;
    private ImageView mMoreIv;
    private ImageView mInfoIv;
    private TextView mActionTv;
    /**
     * Role that gates cell clicks: ACTION_CONTROL for the owner, otherwise the role from the
     * shared-user list.
     */
    private int mRole;
    private List<Connection> mConnections;
    /**
     * Maps a connection's own index (0 to 3) to its Connection. It is rebuilt on every bindData,
     * and both the click handler and subscribe look cells up through it.
     */
    private Map<Integer,Connection> mMapConnectionsIndex;


    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context c) {

        // With attachToRoot true, inflate returns this view, so findView searches the inflated
        // children.
        View root = LayoutInflater.from(c).inflate(R.layout.view_switch_device, this, true);
        findView(root);

    }

    private void findView(View v) {
        mNameDeviceTv = (TextView) v.findViewById(R.id.name_device_tv);
        mActionRl = (RelativeLayout) v.findViewById(R.id.action_rl);
        mShareIv = (ImageView) v.findViewById(R.id.share_iv);
        // This view is the click listener for the three icons and four cells. The name, online
        // icon and role label take no clicks.
        mShareIv.setOnClickListener(this);
        mMoreIv = (ImageView) v.findViewById(R.id.more_iv);
        mMoreIv.setOnClickListener(this);
        mInfoIv = (ImageView) v.findViewById(R.id.info_iv);
        mInfoIv.setOnClickListener(this);
        mConnection1Cv = (ConnectionView) v.findViewById(R.id.connection1_cv);
        mConnection1Cv.setOnClickListener(this);
        mConnection2Cv = (ConnectionView) v.findViewById(R.id.connection2_cv);
        mConnection2Cv.setOnClickListener(this);
        mConnection3Cv = (ConnectionView) v.findViewById(R.id.connection3_cv);
        mConnection3Cv.setOnClickListener(this);
        mConnection4Cv = (ConnectionView) v.findViewById(R.id.connection4_cv);
        mConnection4Cv.setOnClickListener(this);
        mOnlineIv = (ImageView) v.findViewById(R.id.online_iv);
        mActionTv = (TextView) v.findViewById(R.id.action_tv);

    }

    @Override
    public void bindData(Device device) {
        if (device == null)
            return;

        mDevice = device;

        mNameDeviceTv.setText(device.getName());

        // Owner test: the stored owned-user id must equal the device user's id. For example,
        // matching ids give the control role, show the action row and hide the info icon and role
        // label. A null device user or null stored id takes the shared path.
        if (device.getUser() != null && Prefs.getOwnedUser() != null && Prefs.getOwnedUser().equals(device.getUser().getId())) {
            mRole = Config.ACTION_CONTROL;
            mActionRl.setVisibility(VISIBLE);
            mInfoIv.setVisibility(GONE);
            mActionTv.setVisibility(GONE);
        } else {
            mActionRl.setVisibility(GONE);
            mInfoIv.setVisibility(VISIBLE);
            mActionTv.setVisibility(VISIBLE);
            showPermissionShare();
        }

        // Example: 3 connections show cells 1 to 3 and hide cell 4. A count of 0 or above 4
        // matches no branch and leaves each cell's visibility as it was.
        int numConnect = device.getConnections().size();
        if (numConnect == 1) {
            mConnection1Cv.setVisibility(VISIBLE);
            mConnection2Cv.setVisibility(GONE);
            mConnection3Cv.setVisibility(GONE);
            mConnection4Cv.setVisibility(GONE);
        } else if (numConnect == 2) {
            mConnection1Cv.setVisibility(VISIBLE);
            mConnection2Cv.setVisibility(VISIBLE);
            mConnection3Cv.setVisibility(GONE);
            mConnection4Cv.setVisibility(GONE);
        } else if (numConnect == 3) {
            mConnection1Cv.setVisibility(VISIBLE);
            mConnection2Cv.setVisibility(VISIBLE);
            mConnection3Cv.setVisibility(VISIBLE);
            mConnection4Cv.setVisibility(GONE);
        } else if (numConnect == 4) {
            mConnection1Cv.setVisibility(VISIBLE);
            mConnection2Cv.setVisibility(VISIBLE);
            mConnection3Cv.setVisibility(VISIBLE);
            mConnection4Cv.setVisibility(VISIBLE);
        }

        mConnections = device.getConnections();
        mMapConnectionsIndex = new HashMap<>();

        // Each connection is drawn into the cell for its own index, not its list position. A
        // connection with index 2 at position 0 fills the third cell. If two connections share an
        // index, the later one replaces the earlier one in the map.
        for (int i = 0; i < mConnections.size(); i++) {
            Connection connection = mConnections.get(i);
            turnConnection(connection.getIndex(), connection.getType(), (int) connection.getValue(), connection.getName(),connection.isPair());
            mMapConnectionsIndex.put(connection.getIndex(),connection);
            registerListenerView(connection.getIndex(),device.getSerialNumber());
        }
        // Copies the device status into mDevice and sets the wifi icon, so later clicks see the
        // same status.
        updateOnlineMode(device.isStatus());
    }

    /**
     * Runs only for non-owners. It sets mRole from the shared-user list and shows the matching
     * label.
     */
    private void showPermissionShare() {
        List<SharedUser> sharedUsers = mDevice.getSharedUser();
        // With no entry for the current user, the role is 0, view only.
        mRole = Config.ACTION_VIEW;
        if (sharedUsers != null) {
            // The first entry whose user id matches the stored owned-user id decides the role. The
            // loop stops there.
            for (SharedUser sharedUser : sharedUsers) {
                if (sharedUser.getUser().getId().equals(Prefs.getOwnedUser())) {
                    mRole = sharedUser.getRole();
                    break;
                }
            }
        }
        Context c = getContext();
        // A role that is neither control nor view leaves the label text as it was.
        if (mRole == Config.ACTION_CONTROL) {
            mActionTv.setText(c.getString(R.string.control_label));
        } else if (mRole == Config.ACTION_VIEW) {
            mActionTv.setText(c.getString(R.string.view_label));
        }
    }

    /**
     * Asks the listener to register this view for the given device serial and connection index.
     * Only indexes 0 to 3 are passed on, and nothing happens without a listener.
     */
    private void registerListenerView(int index, String serial){
        if (mOnClickViewListener == null) return;
        if (index ==0){
            mOnClickViewListener.OnRegisterListenerView(this,serial,index);
        }else if (index ==1){
            mOnClickViewListener.OnRegisterListenerView(this,serial,index);
        }else if (index ==2){
            mOnClickViewListener.OnRegisterListenerView(this,serial,index);
        }else if (index ==3){
            mOnClickViewListener.OnRegisterListenerView(this,serial,index);
        }
    }

    private void turnConnection(int index, String type, int value, String name, boolean isPair) {

        // Index 0 to 3 picks cells 1 to 4. Any other index falls to the first cell.
        ConnectionView connection = mConnection1Cv;
        if (index == 0) {
            connection = mConnection1Cv;
        } else if (index == 1) {
            connection = mConnection2Cv;
        } else if (index == 2) {
            connection = mConnection3Cv;
        } else if (index == 3) {
            connection = mConnection4Cv;
        }

        // A non-null name means a full bind with the label. subscribe passes null so only the
        // type, value and pair state are redrawn and the shown name stays.
        if (name != null) {
            connection.bindData(type, value,name,isPair);
        } else {
            connection.turnConnection(type, value,isPair);
        }
    }

    /**
     * Each cell branch is the same apart from its index.
     */
    @Override
    protected void OnClickOnDevice(View view) {

        Context c = getContext();

        if (view == mConnection1Cv) {
            // Offline is checked first, so even the owner gets the offline message and nothing is
            // sent.
            if (!mDevice.isStatus()) {
                showMessage(c.getString(R.string.msg_device_offline), false);
                return;
            }
            // Without a listener, or with any role other than control, the user sees the
            // no-permission message instead.
            if (mOnClickViewListener != null && mRole == Config.ACTION_CONTROL) {
                Connection connection = mMapConnectionsIndex.get(0);
                int payload;
                // Toggle rule: a stored value equal to Config.ON sends PAYLOAD_OFF, and any other
                // value sends PAYLOAD_ON. The stored value is not changed here; it changes only
                // when subscribe or a new bindData supplies it.
                if (Config.ON == (int) connection.getValue()){
                    payload = Config.PAYLOAD_OFF;
                }else {
                    payload = Config.PAYLOAD_ON;
                }
                // The message carries the access token, the owned-user id, the device serial, the
                // index as the text "0", the field name "value", and the payload.
                MessageControl message = MessageControl.build(Prefs.getAccessToken(), Prefs.getOwnedUser(), mDevice.getSerialNumber(), String.valueOf(0), "value", payload);
                mOnClickViewListener.OnClickView(this, message, Constants.TYPE_CONNECTION);
            } else {
                showMessage(c.getString(R.string.msg_havent_permission_control), false);
            }
        } else if (view == mConnection2Cv) {

            if (!mDevice.isStatus()) {
                showMessage(c.getString(R.string.msg_device_offline), false);
                return;
            }
            if (mOnClickViewListener != null && mRole == Config.ACTION_CONTROL) {
                Connection connection = mMapConnectionsIndex.get(1);
                int payload;
                if (Config.ON == (int) connection.getValue()){
                    payload = Config.PAYLOAD_OFF;
                }else {
                    payload = Config.PAYLOAD_ON;
                }
                MessageControl message = MessageControl.build(Prefs.getAccessToken(), Prefs.getOwnedUser(), mDevice.getSerialNumber(), String.valueOf(1),"value", payload);
                mOnClickViewListener.OnClickView(this, message, Constants.TYPE_CONNECTION);
            } else {
                showMessage(c.getString(R.string.msg_havent_permission_control), false);
            }
        } else if (view == mConnection3Cv) {
            if (!mDevice.isStatus()) {
                showMessage(c.getString(R.string.msg_device_offline), false);
                return;
            }
            if (mOnClickViewListener != null && mRole == Config.ACTION_CONTROL) {
                Connection connection = mMapConnectionsIndex.get(2);
                int payload;
                if (Config.ON == (int) connection.getValue()){
                    payload = Config.PAYLOAD_OFF;
                }else {
                    payload = Config.PAYLOAD_ON;
                }
                MessageControl message = MessageControl.build(Prefs.getAccessToken(), Prefs.getOwnedUser(), mDevice.getSerialNumber(), String.valueOf(2), "value", payload);
                mOnClickViewListener.OnClickView(this, message, Constants.TYPE_CONNECTION);
            } else {
                showMessage(c.getString(R.string.msg_havent_permission_control), false);
            }
        } else if (view == mConnection4Cv) {

            if (!mDevice.isStatus()) {
                showMessage(c.getString(R.string.msg_device_offline), false);
                return;
            }
            if (mOnClickViewListener != null && mRole == Config.ACTION_CONTROL) {
                Connection connection = mMapConnectionsIndex.get(3);
                int payload;
                if (Config.ON == (int) connection.getValue()){
                    payload = Config.PAYLOAD_OFF;
                }else {
                    payload = Config.PAYLOAD_ON;
                }
                MessageControl message = MessageControl.build(Prefs.getAccessToken(), Prefs.getOwnedUser(), mDevice.getSerialNumber(), String.valueOf(3), "value", payload);
                mOnClickViewListener.OnClickView(this, message, Constants.TYPE_CONNECTION);
            } else {
                showMessage(c.getString(R.string.msg_havent_permission_control), false);
            }
        } else if (view == mShareIv) {
            if (mOnClickViewListener != null) {
                // The icon itself is passed as the view, together with the device and the popup
                // type.
                mOnClickViewListener.OnClickView(mShareIv, mDevice, Constants.TYPE_SHOW_SHARE_POPUP);
            }
        } else if (view == mMoreIv) {
            if (mOnClickViewListener != null) {
                mOnClickViewListener.OnClickView(mMoreIv, mDevice, Constants.TYPE_SETTING_DEVICE);
            }
        } else if (view == mInfoIv) {
            if (mOnClickViewListener != null) {
                mOnClickViewListener.OnClickView(mInfoIv, mDevice, Constants.TYPE_SHOW_SHARED_DEVICE);
            }
        }

    }

    /**
     * Applies a pushed value to the connection with this index. Storing it first means the next
     * click toggles from the new state. The cell is then redrawn without a name, so its label
     * stays.
     */
    public void subscribe(int index, int value) {
        try {
           Connection connection = mMapConnectionsIndex.get(index);
            if (connection != null){
                connection.setValue(value);
            }

            Log.d("SwitchView","New Status : "+value);
            turnConnection(connection.getIndex(), connection.getType(), value, null,connection.isPair());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the status into mDevice, which the click handler reads, so bindData must have set
     * mDevice before this is called.
     */
    public void updateOnlineMode(boolean isOnline){
        mDevice.setStatus(isOnline);
        if (isOnline) {
            mOnlineIv.setImageResource(R.mipmap.vg_ic_wifi);
        }else {
            mOnlineIv.setImageResource(R.mipmap.vg_ic_wifi_off);
        }
    }
}
