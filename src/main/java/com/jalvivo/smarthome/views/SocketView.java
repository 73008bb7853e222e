/*
 * Renders one socket device with up to four switchable connections and turns taps into requests
 * for a listener. bindData stores the device, works out the current user's role, shows one
 * ConnectionView per connection, keeps a map from connection index to connection and registers
 * each index with the listener. A tap on a status icon builds an on/off MessageControl from that
 * map, but only when the device is online and the role is control. subscribe, updateOnlineMode and
 * updateEnableMode apply later state changes to the map, the stored device and the icons.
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
import com.jalvivo.smarthome.modules.time.models.DeviceTimeInfo;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.Prefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocketView extends AbstractDeviceView {

    private TextView mNameDeviceTv;
    private TextView mActionTv;
    private ImageView mOnlineIv;
    private ImageView mEnableIv;
    private RelativeLayout mActionRl;
    private ConnectionView mConnection1Cv;
    private ConnectionView mConnection2Cv;
    private ConnectionView mConnection3Cv;
    private ConnectionView mConnection4Cv;
    /**
     * Keyed by Connection.getIndex(), not by list position. It is rebuilt on every bindData and
     * read by the status taps and by subscribe, so both need bindData to have run first.
     */
    private Map<Integer, Connection> mMapConnectionsIndex;
    private List<Connection> mConnections;
    private ImageView mInfoIv;
    private ImageView mShareIv;
    private ImageView mMoreIv;
    /**
     * Config.ACTION_CONTROL for the owner; otherwise the role from the matching shared-user entry,
     * or Config.ACTION_VIEW. Status taps send commands only when it is ACTION_CONTROL.
     */
    private int mRole;

    public SocketView(Context context) {
        super(context);
    }

    public SocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context c) {
        // Inflates with this as the attached parent, then caches the widgets and makes this view
        // the click listener of every icon that OnClickOnDevice compares against.
        View root = LayoutInflater.from(c).inflate(R.layout.view_socket_device, this, true);
        findView(root);
    }

    private void findView(View v) {
        mNameDeviceTv = (TextView) v.findViewById(R.id.name_device_tv);
        mActionRl = (RelativeLayout) v.findViewById(R.id.action_rl);
        mEnableIv = (ImageView) v.findViewById(R.id.enable_iv);
        mEnableIv.setOnClickListener(this);
        mShareIv = (ImageView) v.findViewById(R.id.share_iv);
        mShareIv.setOnClickListener(this);
        mMoreIv = (ImageView) v.findViewById(R.id.more_iv);
        mMoreIv.setOnClickListener(this);
        mInfoIv = (ImageView) v.findViewById(R.id.info_iv);
        mInfoIv.setOnClickListener(this);
        // Each ConnectionView exposes statusIv and timeIv, and both get this as their listener, so
        // all four slots share one dispatcher.
        mConnection1Cv = (ConnectionView) v.findViewById(R.id.connection1_cv);
        mConnection1Cv.statusIv.setOnClickListener(this);
        mConnection1Cv.timeIv.setOnClickListener(this);
        mConnection2Cv = (ConnectionView) v.findViewById(R.id.connection2_cv);
        mConnection2Cv.statusIv.setOnClickListener(this);
        mConnection2Cv.timeIv.setOnClickListener(this);
        mConnection3Cv = (ConnectionView) v.findViewById(R.id.connection3_cv);
        mConnection3Cv.statusIv.setOnClickListener(this);
        mConnection3Cv.timeIv.setOnClickListener(this);
        mConnection4Cv = (ConnectionView) v.findViewById(R.id.connection4_cv);
        mConnection4Cv.statusIv.setOnClickListener(this);
        mConnection4Cv.timeIv.setOnClickListener(this);
        mOnlineIv = (ImageView) v.findViewById(R.id.online_iv);
        mActionTv = (TextView) v.findViewById(R.id.action_tv);
    }

    @Override
    public void bindData(Device device) {
        Log.d("Socket view","Socketview");
        if (device != null) {
            mDevice = device;
            mNameDeviceTv.setText(device.getName());
            // The owner test needs the device's user and the stored user to both exist and their
            // ids to match. Anything else, including a missing stored user, takes the shared-user
            // path.
            if (device.getUser() != null && Prefs.getOwnedUser() != null && Prefs.getOwnedUser().equals(device.getUser().getId())) {
                mRole = Config.ACTION_CONTROL;
                // Owners see the action row and neither the info icon nor the role label; shared
                // users see the reverse.
                mActionRl.setVisibility(View.VISIBLE);
                mInfoIv.setVisibility(View.GONE);
                mActionTv.setVisibility(View.GONE);
            } else {
                mActionRl.setVisibility(View.GONE);
                mInfoIv.setVisibility(View.VISIBLE);
                mActionTv.setVisibility(View.VISIBLE);
                showPermissionShare();
            }

            // Counts from 1 to 4 show that many leading slots; any other count leaves slot
            // visibility as it was.
            int numConnect = device.getConnections().size();
            if (numConnect == 1) {
                mConnection1Cv.setVisibility(View.VISIBLE);
                mConnection2Cv.setVisibility(View.GONE);
                mConnection3Cv.setVisibility(View.GONE);
                mConnection4Cv.setVisibility(View.GONE);
            } else if (numConnect == 2) {
                mConnection1Cv.setVisibility(View.VISIBLE);
                mConnection2Cv.setVisibility(View.VISIBLE);
                mConnection3Cv.setVisibility(View.GONE);
                mConnection4Cv.setVisibility(View.GONE);
            } else if (numConnect == 3) {
                mConnection1Cv.setVisibility(View.VISIBLE);
                mConnection2Cv.setVisibility(View.VISIBLE);
                mConnection3Cv.setVisibility(View.VISIBLE);
                mConnection4Cv.setVisibility(View.GONE);
            } else if (numConnect == 4) {
                mConnection1Cv.setVisibility(View.VISIBLE);
                mConnection2Cv.setVisibility(View.VISIBLE);
                mConnection3Cv.setVisibility(View.VISIBLE);
                mConnection4Cv.setVisibility(View.VISIBLE);
            }

            mConnections = device.getConnections();
            mMapConnectionsIndex = new HashMap<Integer, Connection>();
            // For each connection the slot is drawn, the map entry is stored and the index is
            // registered. Two connections with the same index share one slot, and the later one
            // wins in the map.
            for (int i = 0; i < mConnections.size(); i++) {
                Connection connection = mConnections.get(i);
                turnConnection(connection.getIndex(), connection.getType(), connection.getValue(), connection.getName(),connection.isPair());
                mMapConnectionsIndex.put(connection.getIndex(),connection);
                registerListenerView(connection.getIndex(),device.getSerialNumber());
            }

            // Runs after the map is built and writes the status into mDevice, which the status
            // taps read to refuse commands while the device is offline.
            updateOnlineMode(device.isStatus());

            // Only devices with a socket reveal the enable icon and have their enable flag
            // applied.
            if(device.hasSocket()) {
                mEnableIv.setVisibility(View.VISIBLE);
                updateEnableMode(device.isEnable());
            }
        }
    }

    /**
     * Takes the role from the first shared-user entry matching the current user. With no match,
     * the role is 0, view only. Roles other than 0 and 1 leave the label text unchanged.
     */
    private void showPermissionShare() {
        List<SharedUser> sharedUsers = mDevice.getSharedUser();
        mRole = Config.ACTION_VIEW;
        if (sharedUsers != null) {
            for (SharedUser sharedUser : sharedUsers) {
                // If the stored user is null, equals returns false for every entry and the role
                // stays ACTION_VIEW.
                if (sharedUser.getUser().getId().equals(Prefs.getOwnedUser())) {
                    mRole = sharedUser.getRole();
                    break;
                }
            }
        }
        Context c = getContext();
        if (mRole == Config.ACTION_CONTROL)
            mActionTv.setText(c.getString(R.string.control_label));
        else if (mRole == Config.ACTION_VIEW)
            mActionTv.setText(c.getString(R.string.view_label));
    }

    /**
     * All four branches make the same call, so indices 0 to 3 are registered; any other index, or
     * a null listener, registers nothing.
     */
    private void registerListenerView(int index, String serial) {
        if (mOnClickViewListener != null) {
            if (index == 0) {
                mOnClickViewListener.OnRegisterListenerView(this, serial, index);
            } else if (index == 1) {
                mOnClickViewListener.OnRegisterListenerView(this, serial, index);
            } else if (index == 2) {
                mOnClickViewListener.OnRegisterListenerView(this, serial, index);
            } else if (index == 3) {
                mOnClickViewListener.OnRegisterListenerView(this, serial, index);
            }
        }
    }

    /**
     * Maps indices 0 to 3 onto slots 1 to 4. The slot starts as the first one, so any other index
     * draws into slot 1.
     */
    private void turnConnection(int index, String type, float value, String name, boolean isPair) {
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
        // A non-null name means a full bind of type, value, name and pairing. subscribe passes
        // null, so only the state is redrawn, with the value truncated to int: 1.7 becomes 1.
        if (name != null) {
            connection.bindData(type, value, name, isPair);
        } else
            connection.turnConnection(type, (int) value, isPair);
    }

    @Override
    protected void OnClickOnDevice(View view) {
        MessageControl message;
        Context c = getContext();
        if (view == mConnection1Cv.statusIv) {
            // The offline check comes first, so an offline device reports offline even to a user
            // without control rights.
            if (!mDevice.isStatus()) {
                showMessage(c.getString(R.string.msg_device_offline), false);
                return;
            }

            // A missing listener also leads to the no-permission message, because both conditions
            // share one else.
            if (mOnClickViewListener != null && mRole == Config.ACTION_CONTROL) {
                Connection connection = mMapConnectionsIndex.get(0);
                int payload;
                // Toggles from the stored value: if it truncates to Config.ON, the request is
                // PAYLOAD_OFF, otherwise PAYLOAD_ON; 0.9 truncates to 0. The stored value changes
                // only when subscribe reports the new state, not when the request is sent.
                if (Config.ON == (int) connection.getValue())
                    payload = Config.PAYLOAD_OFF;
                else payload = Config.PAYLOAD_ON;
                // Sends the connection index as a string, with "value" as the field and the
                // payload, together with the stored access token, the user id and the device
                // serial.
                message = MessageControl.build(Prefs.getAccessToken(), Prefs.getOwnedUser(), mDevice.getSerialNumber(), String.valueOf(0), "value", payload);
                mOnClickViewListener.OnClickView(this, message, Constants.TYPE_CONNECTION);
            } else
                showMessage(c.getString(R.string.msg_havent_permission_control), false);
        } else if (view == mConnection2Cv.statusIv) {
            if (!mDevice.isStatus()) {
                showMessage(c.getString(R.string.msg_device_offline), false);
                return;
            }
            if (mOnClickViewListener != null && mRole == Config.ACTION_CONTROL) {
                Connection connection = mMapConnectionsIndex.get(1);
                int payload;
                if (Config.ON == (int) connection.getValue())
                    payload = Config.PAYLOAD_OFF;
                else payload = Config.PAYLOAD_ON;
                message = MessageControl.build(Prefs.getAccessToken(), Prefs.getOwnedUser(), mDevice.getSerialNumber(), String.valueOf(1), "value", payload);
                mOnClickViewListener.OnClickView(this, message, Constants.TYPE_CONNECTION);
            } else
                showMessage(c.getString(R.string.msg_havent_permission_control), false);
        } else if (view == mConnection3Cv.statusIv) {
            if (!mDevice.isStatus()) {
                showMessage(c.getString(R.string.msg_device_offline), false);
                return;
            }

            if (mOnClickViewListener != null && mRole == Config.ACTION_CONTROL) {
                Connection connection = mMapConnectionsIndex.get(2);
                int payload;
                if (Config.ON == (int) connection.getValue())
                    payload = Config.PAYLOAD_OFF;
                else payload = Config.PAYLOAD_ON;
                message = MessageControl.build(Prefs.getAccessToken(), Prefs.getOwnedUser(), mDevice.getSerialNumber(), String.valueOf(2), "value", payload);
                mOnClickViewListener.OnClickView(this, message, Constants.TYPE_CONNECTION);
            } else
                showMessage(c.getString(R.string.msg_havent_permission_control), false);
        } else if (view == mConnection4Cv.statusIv) {
            if (!mDevice.isStatus()) {
                showMessage(c.getString(R.string.msg_device_offline), false);
                return;
            }

            if (mOnClickViewListener != null && mRole == Config.ACTION_CONTROL) {
                Connection connection = mMapConnectionsIndex.get(3);
                int payload;
                if (Config.ON == (int) connection.getValue())
                    payload = Config.PAYLOAD_OFF;
                else payload = Config.PAYLOAD_ON;
                message = MessageControl.build(Prefs.getAccessToken(), Prefs.getOwnedUser(), mDevice.getSerialNumber(), String.valueOf(3), "value", payload);
                mOnClickViewListener.OnClickView(this, message, Constants.TYPE_CONNECTION);
            } else
                showMessage(c.getString(R.string.msg_havent_permission_control), false);
        } else if (view == mShareIv) {
            // The share, more, info and enable icons pass the whole device along with a type code
            // that tells the listener which action to take.
            if (mOnClickViewListener != null) {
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
        else if (view == mEnableIv){
            if(mOnClickViewListener != null) {
                mOnClickViewListener.OnClickView(mEnableIv, mDevice, Constants.TYPE_ENABLE_DEVICE);
            }
        }
        else if(view == mConnection1Cv.timeIv) {
            if(mOnClickViewListener != null) {
                // The time request carries the device and the slot index, 0 here and 1 to 3 in the
                // branches that follow.
                DeviceTimeInfo deviceTimeInfo = new DeviceTimeInfo(mDevice, 0);
                mOnClickViewListener.OnClickView(mEnableIv, deviceTimeInfo, Constants.TYPE_TIME_DEVICE);
            }
        }
        else if(view == mConnection2Cv.timeIv) {
            if (mOnClickViewListener != null){
                DeviceTimeInfo deviceTimeInfo = new DeviceTimeInfo(mDevice,1);
                mOnClickViewListener.OnClickView(mEnableIv, deviceTimeInfo, Constants.TYPE_TIME_DEVICE);
            }
        }
        else if(view ==mConnection3Cv.timeIv) {
            if(mOnClickViewListener != null) {
                DeviceTimeInfo deviceTimeInfo = new DeviceTimeInfo(mDevice, 2);
                mOnClickViewListener.OnClickView(mEnableIv, deviceTimeInfo, Constants.TYPE_TIME_DEVICE);
            }
        }
        else if(view == mConnection4Cv.timeIv) {
            if(mOnClickViewListener != null) {
                DeviceTimeInfo deviceTimeInfo = new DeviceTimeInfo(mDevice, 3);
                mOnClickViewListener.OnClickView(mEnableIv, deviceTimeInfo, Constants.TYPE_TIME_DEVICE);
            }
        }
    }

    /**
     * Applies a pushed state for one connection index. It stores the value in the map entry so the
     * next tap toggles from it, then redraws the slot. For an index that is not in the map,
     * connection is null and the redraw throws; the catch only prints the stack trace, so nothing
     * changes.
     */
    public void subscribe(int index, int value) {

        try {
            Connection connection = mMapConnectionsIndex.get(index);
            if (connection != null) {
                connection.setValue(value);
            }
            Log.d("SocketView", "New Status : " + value);
            // Passes null as the name so that turnConnection takes the state-only redraw path.
            turnConnection(connection.getIndex(), connection.getType(), value, null,connection.isPair());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the status into mDevice before switching the wifi icon, so later status taps see the
     * new state.
     */
    public void updateOnlineMode(boolean isOnline) {
        mDevice.setStatus(isOnline);
        if (isOnline) mOnlineIv.setImageResource(R.mipmap.vg_ic_wifi);
        else mOnlineIv.setImageResource(R.mipmap.vg_ic_wifi_off);
    }

    /**
     * Stores the flag in mDevice, which the enable tap hands to the listener, then picks the icon:
     * an enabled device shows vg_disable and a disabled one shows vg_enable.
     */
    public void updateEnableMode(boolean isEnable) {
        mDevice.setEnable(isEnable);
        if(isEnable) mEnableIv.setImageResource(R.mipmap.vg_disable);
        else mEnableIv.setImageResource(R.mipmap.vg_enable);
    }
}
