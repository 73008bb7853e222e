/*
 * Builds the home list of device groups and handles every device action started from it. request()
 * clears state and starts the device and group REST calls, and each answer comes back through
 * onResponse or onFailure with an integer request id. Once both lists have answered, handleData
 * sorts the devices into their groups, a no-group bucket and a shared bucket, and bindData puts
 * the result in the RecyclerView. Row and dialog events arrive through one OnClickViewListener
 * keyed by a type constant, and most of them start a REST call whose success calls reload(), which
 * fetches both lists again. A websocket listener pushes live node and device state into the row
 * views that registered themselves by serial number, and control messages from the rows go out
 * over the same socket.
 */
package com.jalvivo.smarthome.screens;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.adapters.ListGroupAdapter;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.dialogs.AddGroupDialog;
import com.jalvivo.smarthome.dialogs.EditDeviceDialog;
import com.jalvivo.smarthome.dialogs.InfoDeviceDialog;
import com.jalvivo.smarthome.dialogs.InfoSharedDeviceDialog;
import com.jalvivo.smarthome.dialogs.PairDeviceDialog;
import com.jalvivo.smarthome.dialogs.ShareDeviceDialog;
import com.jalvivo.smarthome.dialogs.UpdateGroupDialog;
import com.jalvivo.smarthome.message.DataConnectionDevice;
import com.jalvivo.smarthome.message.DataStatusDevice;
import com.jalvivo.smarthome.message.MessageConnectionDevice;
import com.jalvivo.smarthome.message.MessageControl;
import com.jalvivo.smarthome.message.MessageControlResponse;
import com.jalvivo.smarthome.message.MessageStatusDevice;
import com.jalvivo.smarthome.models.AccountsResponse;
import com.jalvivo.smarthome.models.AddDeviceResponse;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.DevicesResponse;
import com.jalvivo.smarthome.models.EditShareInfo;
import com.jalvivo.smarthome.models.Group;
import com.jalvivo.smarthome.models.GroupsResponse;
import com.jalvivo.smarthome.models.PairInfo;
import com.jalvivo.smarthome.models.ShareInfo;
import com.jalvivo.smarthome.models.UpdateDeviceInfo;
import com.jalvivo.smarthome.models.User;
import com.jalvivo.smarthome.modules.time.models.DeviceTimeInfo;
import com.jalvivo.smarthome.modules.time.screens.TimeScreen;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.services.VGSocket;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.utils.Utils;
import com.jalvivo.smarthome.views.AddView;
import com.jalvivo.smarthome.views.AlertDialogConfirm;
import com.jalvivo.smarthome.views.NavigationView;
import com.jalvivo.smarthome.views.SocketView;
import com.jalvivo.smarthome.views.SwitchView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the popup-menu listener for the add menu and for both the group and device setting
 * menus, and onMenuItemClick tells them apart only by menu item id.
 */
public class HomeScreen extends Screen implements PopupMenu.OnMenuItemClickListener {

    private RecyclerView mListGroupsRv;
    private ListGroupAdapter mGroupAdapter;
    /**
     * Devices from the last successful list response. It is null after resetData, and it stays
     * null if that request failed or was refused.
     */
    private List<Device> mDevices;
    /**
     * Starts as the server's group list. handleData then replaces it with the values of
     * mMapIdGroup, which adds the no-group bucket and any groups known only from devices.
     */
    private List<Group> mGroups;
    /**
     * Holds devices whose owner is not the signed-in user. Its id is never set here, so it never
     * enters mMapIdGroup or mGroups and reaches the adapter as a separate argument.
     */
    private Group mSharedGroup;
    /**
     * The device that a setting menu, dialog, enable click or time click was last opened for. Menu
     * handlers and deleteDevice read it later, and resetData clears it on every reload.
     */
    private Device mCurrentDevice;
    /**
     * Group whose setting menu was opened last. updateGroup, showConfirmDeleteGroup and
     * deleteGroup dereference it, so they rely on that menu having set it since the last reload.
     */
    private Group mCurrentGroup;
    /**
     * Last ShareDeviceDialog or EditDeviceDialog shown. handleAccounts and the TYPE_SELECTED_USER
     * branch cast it to ShareDeviceDialog, so those paths need the share dialog to be the latest
     * one stored here.
     */
    private BaseDialog mCurrentDialog;

    /**
     * Request ids passed to ApiHelper and handed back to onResponse and onFailure, which branch on
     * them, so each value must stay distinct.
     */
    private final int GET_DEVICES_REQUEST = 0;
    private final int DELETE_DEVICE_REQUEST = 1;
    private final int GET_GROUPS_REQUEST = 2;
    private final int ADD_GROUPS_REQUEST = 3;
    private final int DELETE_GROUP_REQUEST = 4;
    private final int UPDATE_GROUP_REQUEST = 5;
    private final int GET_ACCOUNTS_BY_EMAIL_REQUEST = 6;
    private final int SHARE_DEVICE_REQUEST = 7;
    private final int UNSHARE_DEVICE_REQUEST = 8;
    private final int CHANGE_ROLE_REQUEST = 9;
    private final int UPDATE_DEVICE_REQUEST = 10;
    private final int UNSHARE_SHARED_USER_DEVICE_REQUEST = 11;
    private final int PAIR_DEVICE_REQUEST = 12;
    private final int UNPAIR_DEVICE_REQUEST = 13;
    private final int SEND_FCMS_REQUEST = 14;
    private final int ENABLE_REQUEST = 15;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Maps group id to group and is rebuilt by handleData. The key Constants.WITHOUT_GROUP holds a
     * bucket built here for owned devices that have no group.
     */
    private Map<String, Group> mMapIdGroup;
    /**
     * Row views keyed by serial, then Constants.DASH, then node index, so each node of a device
     * has its own entry. OnRegisterListenerView fills it and the socket callbacks read it, passing
     * their view work to runOnUiThread, which is why the map is a synchronized wrapper.
     */
    private Map<String, View> mMapUpdateConnection = Collections.synchronizedMap(new HashMap<String, View>());
    /**
     * Row views keyed by serial alone, so a later registration for the same serial replaces the
     * earlier view.
     */
    private Map<String, View> mMapUpdateDevice = Collections.synchronizedMap(new HashMap<String, View>());
    /**
     * Counts answers to the two list requests since resetData. A success, a refusal and a failure
     * each add one, and the merge runs when the count reaches 2.
     */
    private int mTotalDataRequired = 0;

    private NavigationView mNavMv;
    private AddView mAddView;
    private PopupMenu mAddMenu;
    private PopupMenu mSettingGroupMenu;
    private PopupMenu mSettingDeviceMenu;

    /**
     * Share entry from the last unshare click. updateEditDialog uses it to remove that user from
     * the edit dialog once the server confirms.
     */
    private EditShareInfo mEditShareInfo;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.home_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {
        mHeaderBar.setVisibility(View.VISIBLE);
        mHeaderBar.removeAllNavBtn();
        mHeaderBar.removeAllActionBtn();
        mNavMv = new NavigationView(mContext);
        mNavMv.setOnClickListener(this);
        mHeaderBar.addBtnNav(mNavMv);
        mAddView = new AddView(mContext);
        mAddView.setOnClickListener(this);
        mHeaderBar.addBtnAction(mAddView);
        // The add menu is anchored to the add button and is shown from onClick.
        mAddMenu = new PopupMenu(mContext, mAddView);
        mAddMenu.inflate(R.menu.add_menu);
        mAddMenu.setOnMenuItemClickListener(this);

        mHeaderBar.setTitle(mContext.getString(R.string.home_screen_title));
        mContext.getMainMenu().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView(View v) {
        mListGroupsRv = (RecyclerView) v.findViewById(R.id.list_group_rv);
        mListGroupsRv.setHasFixedSize(true);
        mListGroupsRv.setLayoutManager(new LinearLayoutManager(getContext()));

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        // Pull-to-refresh runs the full reload, and mergeData turns the spinner off once both list
        // answers are in.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    @Override
    protected void request() {
        resetData();
        showLoading();
        ApiHelper.getDevices(Prefs.getAccessToken(), this, GET_DEVICES_REQUEST);
        ApiHelper.getGroups(Prefs.getAccessToken(), this, GET_GROUPS_REQUEST);

        // A socket is initialised on every request and reload, and the listener is set on the
        // instance that getInstance returns right afterwards.
        new VGSocket().init(mContext);
        VGSocket.getInstance().setOnWebsocketListener(mOnWebsocketListener);

        // Send Fcms token to server
        sendFcmsTokenToServer();
    }

    private void sendFcmsTokenToServer() {
        // Registers this phone's push token only when one exists and is marked new. The params
        // carry the access token, a device id, the OS name, the push token, the client id, maker
        // plus model joined by a space, and the OS version.
        if (Prefs.getFcmsToken() != null && Prefs.isNewToken()) {
            Map<String, String> params = new HashMap<>();
            params.put("token", Prefs.getAccessToken());
            params.put("device_id", com.jalvivo.smarthome.utils.Device.getDeviceID(mContext));
            params.put("os", "android");
            params.put("fcm_token", Prefs.getFcmsToken());
            params.put("client_id", Config.CLIENT_ID);
            params.put("model", Utils.getDeviceMan() + Constants.SPACE + Utils.getDeviceModel());
            params.put("version", Utils.getOsVersion());
            Log.d(TAG, "Send fcm token to server.");
            ApiHelper.fcms(params, this, SEND_FCMS_REQUEST);
            // The new-token flag is cleared as soon as the call is started, not on success.
            // onFailure only logs SEND_FCMS_REQUEST, so a failed send is not retried from here.
            Prefs.setNewToken(false);
        }
    }

    /**
     * Stores the devices on success; otherwise it shows a failure message and leaves mDevices as
     * it was, which is null after resetData. Either way it tries to merge, and the merge only
     * happens when the groups answer has already been counted.
     */
    private void handleDevices(DevicesResponse devicesResponse) {
        Log.d(TAG, "Response: " + devicesResponse);

        if (devicesResponse != null && devicesResponse.isSuccess()) {
            mDevices = devicesResponse.getDevices();
        } else {
            showMessage(mContext.getString(R.string.msg_get_list_device_fail), false);
        }

        if (checkGetDataFinish())
            mergeData();
    }

    /**
     * Same pattern as handleDevices, applied to the group list.
     */
    private void handleGroup(GroupsResponse groupsResponse) {
        if (groupsResponse != null && groupsResponse.isSuccess()) {
            mGroups = groupsResponse.getGroups();
        } else {
            showMessage(mContext.getString(R.string.msg_get_list_group_fail), false);
        }

        if (checkGetDataFinish())
            mergeData();
    }

    /**
     * True once both list requests have answered. For example, if devices answer first the count
     * is 1 and nothing merges; when groups answer the count is 2 and the merge runs.
     */
    private boolean checkGetDataFinish() {
        Log.d(TAG, "mTotalDataRequired: " + mTotalDataRequired);
        return (mTotalDataRequired >= 2);
    }

    /**
     * Runs only after both list answers, whatever their outcome, so a failed request leaves its
     * collection null while the other one is still shown.
     */
    private void mergeData() {
        handleData();
        bindData();

        // Stop refreshing
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sorts devices into groups. A device counts as owned only when its user and the stored owner
     * id are both present and equal; every other device, including one with no user, goes to the
     * shared bucket. Owned devices join their group's entry in mMapIdGroup, or the no-group bucket
     * when they have none.
     */
    private void handleData() {
        mMapIdGroup = new HashMap<>();
        mSharedGroup = new Group();
        mSharedGroup.setName(mContext.getString(R.string.shared_group_name));
        if (mGroups != null) {
            for (int i = 0; i < mGroups.size(); i++) {
                Group group = mGroups.get(i);
                // Server groups go in first. An owned device whose group id matches one of them is
                // therefore appended to that server group object, not to the group copy embedded
                // in the device.
                mMapIdGroup.put(group.getId(), group);
            }
        }

        if (mDevices != null) {
            for (int i = 0; i < mDevices.size(); i++) {
                Device device = mDevices.get(i);
                Group group = device.getGroup();
                Log.d(TAG, "group : " + group);
                if (device.getUser() != null && Prefs.getOwnedUser() != null && Prefs.getOwnedUser().equals(device.getUser().getId())) {
                    if (group == null) {
                        // The no-group bucket is created on the first ungrouped owned device and
                        // reused after that. For example, three ungrouped devices give one bucket
                        // holding three devices.
                        if (mMapIdGroup.get(Constants.WITHOUT_GROUP) == null) {
                            group = new Group();
                            group.setId(Constants.WITHOUT_GROUP);
                            group.setName(mContext.getString(R.string.no_group_label));
                            List<Device> devices = new ArrayList<>();
                            devices.add(device);
                            group.setDevices(devices);
                            mMapIdGroup.put(Constants.WITHOUT_GROUP, group);
                            Log.d(TAG, "without group : " + mMapIdGroup.toString());
                        } else {
                            group = mMapIdGroup.get(Constants.WITHOUT_GROUP);
                            if (group.getDevices() != null) {
                                group.getDevices().add(device);
                            } else {
                                List<Device> devices = new ArrayList<>();
                                devices.add(device);
                                group.setDevices(devices);
                            }
                        }
                    } else {
                        String groupId = group.getId();
                        // A group id missing from the server list is added using the device's own
                        // group object, with a new list holding just this device. Later devices
                        // with that id are appended to it.
                        if (mMapIdGroup.get(groupId) == null) {
                            List<Device> devices = new ArrayList<>();
                            devices.add(device);
                            group.setDevices(devices);
                            mMapIdGroup.put(groupId, group);
                        } else {
                            Group groupInMap = mMapIdGroup.get(groupId);
                            if (groupInMap.getDevices() != null) {
                                groupInMap.getDevices().add(device);
                            } else {
                                List<Device> devices = new ArrayList<>();
                                devices.add(device);
                                groupInMap.setDevices(devices);
                            }
                        }
                    }
                } else {
                    List<Device> devices = mSharedGroup.getDevices();
                    if (devices != null) {
                        devices.add(device);
                    } else {
                        devices = new ArrayList<>();
                        devices.add(device);
                        mSharedGroup.setDevices(devices);
                    }
                }
            }

            // mGroups is rebuilt only when mDevices is present; otherwise it keeps the server list
            // as fetched, without the no-group bucket. The order follows HashMap iteration, so it
            // need not match the server's order, and the no-group bucket can land anywhere.
            if (mMapIdGroup != null) {
                mGroups = new ArrayList<>();
                for (Map.Entry<String, Group> entry : mMapIdGroup.entrySet()) {
                    mGroups.add(entry.getValue());
                }
            } else {
                Log.d(TAG, "Dont have data. Please check connection");
            }
        }
    }

    /**
     * Shows the list when there is at least one group or the shared bucket holds a device, and
     * shows the empty-state text otherwise. A new adapter is built every time, so all rows are
     * recreated and register their views again.
     */
    private void bindData() {
        mLoading.setVisibility(View.GONE);

        // Because && binds tighter than ||, this reads as: groups non-empty, or the shared bucket
        // has devices.
        if (mGroups != null && mGroups.size() > 0 || (mSharedGroup != null && mSharedGroup.getDevices() != null && mSharedGroup.getDevices().size() > 0)) {
            mGroupAdapter = new ListGroupAdapter(getContext(), mGroups, mSharedGroup, mOnClickViewListener);
            mListGroupsRv.setAdapter(mGroupAdapter);
            mListGroupsRv.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "no data.");
            mListGroupsRv.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single callback for row and dialog events. The type constant picks the branch, and data is
     * cast to the type that branch expects, so a caller that pairs them wrongly gets a
     * ClassCastException.
     */
    private BaseActivity.OnClickViewListener mOnClickViewListener = new BaseActivity.OnClickViewListener() {
        @Override
        public <T> void OnClickView(View v, T data, int type) {
            // Group setting menu: the group is remembered for the edit and delete items handled in
            // onMenuItemClick.
            if (type == Constants.TYPE_SETTING_GROUP) {
                mCurrentGroup = (Group) data;
                mSettingGroupMenu = new PopupMenu(mContext, v);
                mSettingGroupMenu.inflate(R.menu.setting_group_menu);
                mSettingGroupMenu.setOnMenuItemClickListener(HomeScreen.this);
                mSettingGroupMenu.show();
            } else if (type == Constants.TYPE_CONNECTION) {
                // Control messages go out as Gson JSON over the socket, and only while it is
                // connected. Otherwise a wait message is shown and nothing is sent.
                final MessageControl message = (MessageControl) data;
                Log.d(TAG, "Publish message: " + message.toString());
                if (VGSocket.getInstance().connected) {
                    if (!Prefs.isConfirm()) {
                        VGSocket.getInstance().sendMessage(new Gson().toJson(message));
                    } else {
                        // With confirmation turned on, the message is sent only from the dialog's
                        // positive click.
                        AlertDialogConfirm.showDialogConfirm(mContext, mContext.getString(R.string.msg_control_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                VGSocket.getInstance().sendMessage(new Gson().toJson(message));
                            }
                        });
                    }

                    // Vibrate
                    if (Prefs.isVibrate()) {
                        // Vibration fires right after the send, or when the confirm dialog opens,
                        // before any confirm click.
                        Utils.vibrate(mContext);
                    }
                } else {
                    showMessage(mContext.getString(R.string.msg_wait_connect), false);
                }
            } else if (type == Constants.TYPE_SETTING_DEVICE) {
                // Device setting menu: the device is remembered for the edit, delete and pair
                // items in onMenuItemClick.
                mCurrentDevice = (Device) data;
                mSettingDeviceMenu = new PopupMenu(mContext, v);
                mSettingDeviceMenu.inflate(R.menu.setting_device_menu);
                mSettingDeviceMenu.setOnMenuItemClickListener(HomeScreen.this);
                mSettingDeviceMenu.show();
            } else if (type == Constants.TYPE_ADD_NEW_GROUP) {
                String name = (String) data;
                addGroup(name);
            } else if (type == Constants.TYPE_UPDATE_GROUP) {
                String name = (String) data;
                updateGroup(name);
            } else if (type == Constants.TYPE_SHOW_SHARE_POPUP) {
                mCurrentDevice = (Device) data;
                // The dialog gets this same listener, so its email check, user pick and share
                // confirm come back as TYPE_CHECK_EMAIL, TYPE_SELECTED_USER and TYPE_SHARE_DEVICE.
                ShareDeviceDialog shareDeviceDialog = ShareDeviceDialog.newInstance(mCurrentDevice);
                shareDeviceDialog.setOnClickViewListener(mOnClickViewListener);
                showDialog(shareDeviceDialog);
                // Kept so that later account results and user picks can reach this dialog.
                mCurrentDialog = shareDeviceDialog;
            } else if (type == Constants.TYPE_CHECK_EMAIL) {
                String email = (String) data;
                checkEmail(email);
            } else if (type == Constants.TYPE_SELECTED_USER) {
                // The user pick is passed to the latest stored dialog cast as a ShareDeviceDialog,
                // so it only fits while the share dialog is the one stored.
                User user = (User) data;
                ((ShareDeviceDialog) mCurrentDialog).bindSelectedUser(user);
            } else if (type == Constants.TYPE_SHARE_DEVICE) {
                ShareInfo shareInfo = (ShareInfo) data;
                shareDevice(shareInfo);
            } else if (type == Constants.TYPE_SHOW_SHARED_DEVICE) {
                mCurrentDevice = (Device) data;
                InfoSharedDeviceDialog infoDeviceDialog = InfoSharedDeviceDialog.newInstance(mCurrentDevice);
                infoDeviceDialog.setOnClickViewListener(mOnClickViewListener);
                showDialog(infoDeviceDialog);
            } else if (type == Constants.TYPE_SHOW_EDIT_DEVICE_POPUP) {
                mCurrentDevice = (Device) data;
                // The info dialog is closed before the edit dialog opens.
                hideDialog(InfoDeviceDialog.class.getSimpleName());
                ArrayList<Group> arrGroups = new ArrayList<>();
                if (mGroups != null) {
                    for (Group group : mGroups) {
                        // The no-group bucket exists only on this screen, so it is left out of the
                        // groups a device can be moved to.
                        if (!Constants.WITHOUT_GROUP.equals(group.getId())) {
                            arrGroups.add(group);
                        }
                    }
                }
                EditDeviceDialog editDeviceDialog = EditDeviceDialog.newInstance(mCurrentDevice, arrGroups);
                editDeviceDialog.setOnClickViewListener(mOnClickViewListener);
                showDialog(editDeviceDialog);
                mCurrentDialog = editDeviceDialog;
            } else if (type == Constants.TYPE_UNSHARED) {
                EditShareInfo editShareInfo = (EditShareInfo) data;
                unShare(editShareInfo);
                mEditShareInfo = editShareInfo;
            } else if (type == Constants.TYPE_CHANGE_ROLE) {
                EditShareInfo editShareInfo = (EditShareInfo) data;
                changeRole(editShareInfo);
            } else if (type == Constants.TYPE_UPDATE_DEVICE) {
                UpdateDeviceInfo updateDeviceInfo = (UpdateDeviceInfo) data;
                updateDevice(updateDeviceInfo);
            } else if (type == Constants.TYPE_DELETE_SHARED_DEVICE) {
                Device device = (Device) data;
                unshareForSharedUser(device);
            } else if (type == Constants.TYPE_PAIR_DEVICE) {
                PairInfo pairInfo = (PairInfo) data;
                pair(pairInfo);
            } else if (type == Constants.TYPE_UNPAIR_DEVICE) {
                PairInfo pairInfo = (PairInfo) data;
                unpair(pairInfo);
            } else if (type == Constants.TYPE_ENABLE_DEVICE) {
                Log.d(TAG, "enable device");
                // enable toggles from the flag this device object carries, which is the value held
                // since the list was last loaded.
                mCurrentDevice = (Device) data;
                enable(mCurrentDevice);
            } else if (type == Constants.TYPE_TIME_DEVICE) {
                DeviceTimeInfo deviceTimeInfo = (DeviceTimeInfo) data;
                // The device is remembered here, and the time info goes on to the new screen.
                mCurrentDevice = deviceTimeInfo.getDevice();
                TimeScreen timeScreen = TimeScreen.newInstance(deviceTimeInfo);
                mContext.loadScreen(timeScreen, true);
            }
        }

        @Override
        public void OnRegisterListenerView(View v, String serial, int index) {
            // Rows call this so that socket updates can reach them. For example, serial S and node
            // 2 give the key S + DASH + 2 in the connection map, while the device map holds S;
            // registering another node of S replaces that device entry with the new view.
            String key = serial + Constants.DASH + index;
            mMapUpdateConnection.put(key, v);
            mMapUpdateDevice.put(serial, v);
        }
    };

    /**
     * Sends the access token both as an argument and inside the params along with the name. On
     * success the add dialog closes and the screen reloads.
     */
    private void addGroup(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Prefs.getAccessToken());
        params.put("name", name);
        Log.d(TAG, "Add group name: " + name);
        ApiHelper.addGroup(Prefs.getAccessToken(), params, this, ADD_GROUPS_REQUEST);
    }

    /**
     * Renames mCurrentGroup, which was set when its setting menu opened. On success the update
     * dialog closes and the screen reloads.
     */
    private void updateGroup(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Prefs.getAccessToken());
        params.put("name", name);
        Log.d(TAG, "Update group name: " + name);
        ApiHelper.updateGroup(mCurrentGroup.getId(), Prefs.getAccessToken(), params, this, UPDATE_GROUP_REQUEST);
    }

    /**
     * Looks up accounts for the share dialog, and the result lands in handleAccounts.
     */
    private void checkEmail(String email) {
        ApiHelper.getAccountsByEmail(email, Prefs.getAccessToken(), this, GET_ACCOUNTS_BY_EMAIL_REQUEST);
    }

    /**
     * Passes the found users to the share dialog held in mCurrentDialog. A refusal here shows the
     * failure message.
     */
    private void handleAccounts(AccountsResponse accountsResponse) {
        if (accountsResponse != null && accountsResponse.isSuccess()) {
            Log.d(TAG, "Accounts: " + accountsResponse.toString());
            List<User> users = accountsResponse.getUsers();
            ((ShareDeviceDialog) mCurrentDialog).showUsers(users);
        } else {
            showMessage(mContext.getString(R.string.msg_get_account_fail), true);
        }
    }

    /**
     * Shares the device with the picked user at the chosen role. The device id is passed as its
     * own argument, and the role and user id go in the params.
     */
    private void shareDevice(ShareInfo shareInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("role", shareInfo.getRole());
        params.put("user_id", shareInfo.getUser().getId());
        Log.d(TAG, "Share params:" + params.toString());
        ApiHelper.shareDevice(shareInfo.getDevice().getId(), Prefs.getAccessToken(), params, this, SHARE_DEVICE_REQUEST);
    }

    /**
     * Removes one shared user from a device the current user owns. It needs the shared entry and
     * its user to be non-null.
     */
    private void unShare(EditShareInfo editShareInfo) {
        Log.d(TAG, "Unshare info: " + editShareInfo.toString());
        ApiHelper.unShare(editShareInfo.getDeviceId(), Prefs.getAccessToken(),
                editShareInfo.getSharedUser().getUser().getId(), this, UNSHARE_DEVICE_REQUEST);
    }

    /**
     * Used when the signed-in user drops a device that was shared with them. It sends the stored
     * owner id together with the id of the device's own user.
     */
    private void unshareForSharedUser(Device device) {
        Log.d(TAG, "Device info: " + device.toString());
        ApiHelper.unshareForSharedUser(device.getId(), Prefs.getAccessToken(),
                Prefs.getOwnedUser(), device.getUser().getId(),
                this, UNSHARE_SHARED_USER_DEVICE_REQUEST);
    }

    /**
     * Pair and unpair both close the pair dialog and reload on success.
     */
    private void pair(PairInfo pairInfo) {
        Log.d(TAG, "Pair info: " + pairInfo.toString());
        ApiHelper.pair(pairInfo, Prefs.getAccessToken(), this, PAIR_DEVICE_REQUEST);
    }

    private void unpair(PairInfo pairInfo) {
        Log.d(TAG, "Unpair info: " + pairInfo.toString());
        ApiHelper.unpair(pairInfo, Prefs.getAccessToken(), this, UNPAIR_DEVICE_REQUEST);
    }

    /**
     * Only acts while the edit dialog is the latest stored dialog. mEditShareInfo comes from the
     * TYPE_UNSHARED branch that started the request.
     */
    private void updateEditDialog() {
        if (mCurrentDialog != null && mCurrentDialog instanceof EditDeviceDialog) {
            ((EditDeviceDialog) mCurrentDialog).removeSharedUser(mEditShareInfo.getSharedUser());
        }
    }

    /**
     * Sends the role and the shared user's id under the key uid. On success it only reloads, with
     * no message.
     */
    private void changeRole(EditShareInfo editShareInfo) {
        Log.d(TAG, "Change role info: " + editShareInfo.toString());
        Map<String, Object> params = new HashMap<>();
        params.put("role", editShareInfo.getRole());
        params.put("uid", editShareInfo.getSharedUser().getUser().getId());
        ApiHelper.changeRole(editShareInfo.getDeviceId(), Prefs.getAccessToken(), params, this, CHANGE_ROLE_REQUEST);
    }

    /**
     * The group key is sent only when a group was chosen, so a null group id leaves it out instead
     * of sending null. Connections are passed as given.
     */
    private void updateDevice(UpdateDeviceInfo updateDeviceInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", updateDeviceInfo.getName());
        if (updateDeviceInfo.getGroupId() != null) {
            params.put("group", updateDeviceInfo.getGroupId());
        }
        params.put("connections", updateDeviceInfo.getConnections());
        Log.d(TAG, "params: " + params.toString());
        ApiHelper.updateDevice(updateDeviceInfo.getId(), Prefs.getAccessToken(), params, this, UPDATE_DEVICE_REQUEST);
    }

    /**
     * Sends the opposite of the device's current flag: an enabled device gets DISABLE_STATUS and a
     * disabled one gets ENABLE_STATUS. Success shows a message without reloading.
     */
    private void enable(Device device) {
        Integer enable = Config.ENABLE_STATUS;
        if (device.isEnable())
            enable = Config.DISABLE_STATUS;
        ApiHelper.enable(device.getId(), Prefs.getAccessToken(), enable, this, ENABLE_REQUEST);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "resume");
    }

    @Override
    public void reload() {
        Log.d(TAG, "reload");
        request();
    }

    /**
     * Clears the counter, every loaded collection, and the current group and device. The stored
     * dialog, the share entry and the registered view maps are left as they are.
     */
    private void resetData() {
        mTotalDataRequired = 0;
        mGroupAdapter = null;
        mDevices = null;
        mGroups = null;
        mMapIdGroup = null;
        mSharedGroup = null;
        mCurrentGroup = null;
        mCurrentDevice = null;
    }

    @Override
    public void onClick(View v) {
        // The nav button passes the click on to the header's item listener when one is set.
        if (v == mNavMv) {
            if (mHeaderBar.getItemClickListener() != null) {
                mHeaderBar.getItemClickListener().onNavigationButtonClick(mNavMv);
            }
        } else if (v == mAddView) {
            mAddMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_add_group) { // Add group
            Log.d(TAG, "Add group");
            AddGroupDialog addGroupDialog = new AddGroupDialog();
            addGroupDialog.setOnClickViewListener(mOnClickViewListener);
            showDialog(addGroupDialog);
        } else if (item.getItemId() == R.id.action_add_device) { // Add device
            // A null list becomes empty so the discover screen always receives a list.
            if (mGroups == null) {
                mGroups = new ArrayList<>();
            }
            // The screen gets a copy, so it cannot change this screen's list; the no-group entry
            // is included, and AddDeviceScreen sends no group for it.
            DiscoverDeviceScreen discoverDeviceScreen = DiscoverDeviceScreen.newInstance(new ArrayList<Group>(mGroups));
            loadScreen(discoverDeviceScreen, true);
        } else if (item.getItemId() == R.id.action_edit_device) { // show edit device dialog
            // Uses mCurrentDevice, set by the device setting menu.
            InfoDeviceDialog infoDeviceDialog = InfoDeviceDialog.newInstance(mCurrentDevice);
            infoDeviceDialog.setOnClickViewListener(mOnClickViewListener);
            showDialog(infoDeviceDialog);
        } else if (item.getItemId() == R.id.action_delete_device) { // show alert dialog confirm delete device
            showConfirmDeleteDevice();
        } else if (item.getItemId() == R.id.action_pair_device) { // Pair device
            Log.d(TAG, "Pair device");
            if (mDevices != null) {
                // The pair dialog gets the current device and a copy of all devices. When no
                // device list is loaded, nothing opens.
                PairDeviceDialog pairDeviceDialog = PairDeviceDialog.newInstance(mCurrentDevice, new ArrayList<>(mDevices));
                pairDeviceDialog.setOnClickViewListener(mOnClickViewListener);
                showDialog(pairDeviceDialog);
            }
        } else if (item.getItemId() == R.id.action_edit_group) { // Edit group
            UpdateGroupDialog updateGroupDialog = UpdateGroupDialog.newInstance(mCurrentGroup);
            updateGroupDialog.setOnClickViewListener(mOnClickViewListener);
            showDialog(updateGroupDialog);
        } else if (item.getItemId() == R.id.action_delete_group) { // Delete group
            showConfirmDeleteGroup();
        }

        return true;
    }

    private void showConfirmDeleteDevice() {
        // The message is the format string with the device name filled in.
        String msg = String.format(mContext.getString(R.string.msg_confirm_delete_device), mCurrentDevice.getName());
        AlertDialogConfirm.showDialogConfirm(mContext, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // deleteDevice reads mCurrentDevice at the moment the user confirms.
                deleteDevice();
            }
        });
    }

    private void deleteDevice() {
        // On success a message is shown and the screen reloads; onFailure shows the failure
        // message.
        ApiHelper.deleteDevice(Prefs.getAccessToken(), mCurrentDevice.getId(), this, DELETE_DEVICE_REQUEST);
    }

    private void showConfirmDeleteGroup() {
        // Same confirm flow as device deletion, using the name of mCurrentGroup.
        String msg = String.format(mContext.getString(R.string.msg_confirm_delete_group), mCurrentGroup.getName());
        AlertDialogConfirm.showDialogConfirm(mContext, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteGroup();
            }
        });
    }

    private void deleteGroup() {
        // On success a message is shown and the screen reloads.
        ApiHelper.deleteGroup(Prefs.getAccessToken(), mCurrentGroup.getId(), this, DELETE_GROUP_REQUEST);
    }

    @Override
    public <T> void onResponse(boolean result, T objectData, int idRequest) {
        hideLoading();
        // The cast assumes every response type extends BaseResponse, and a null body falls through
        // to the later branches.
        if (objectData != null && ((BaseResponse) objectData).isSuccess()) {
            if (idRequest == GET_DEVICES_REQUEST) { // Get list device
                // Counted before handling so that checkGetDataFinish inside handleDevices already
                // sees this answer.
                mTotalDataRequired++;
                Log.d(TAG, "Get list device response: " + objectData.toString());
                handleDevices((DevicesResponse) objectData);
            } else if (idRequest == GET_GROUPS_REQUEST) { // Get group
                mTotalDataRequired++;
                Log.d(TAG, "Get group response: " + objectData.toString());
                handleGroup((GroupsResponse) objectData);
            } else if (idRequest == DELETE_DEVICE_REQUEST) { // Delete device
                Log.d(TAG, "Delete device respone: " + objectData.toString());
                if (((AddDeviceResponse) objectData).isSuccess()) {
                    showMessage(mContext.getString(R.string.msg_delete_device_success), true);
                    reload();
                } else {
                    showMessage(mContext.getString(R.string.msg_delete_device_fail), false);
                }
            } else if (idRequest == ADD_GROUPS_REQUEST) { // Add group
                Log.d(TAG, "Add group response: " + objectData.toString());
                // The dialog is closed by class name, and the reload shows the new group.
                hideDialog(AddGroupDialog.class.getSimpleName());
                reload();
            } else if (idRequest == DELETE_GROUP_REQUEST) { // Delete group
                Log.d(TAG, "Delete group response: " + objectData.toString());
                showMessage(mContext.getString(R.string.msg_delete_group_success), true);
                reload();
            } else if (idRequest == UPDATE_GROUP_REQUEST) { // Update group
                Log.d(TAG, "Update group response: " + objectData.toString());
                showMessage(mContext.getString(R.string.msg_update_group_success), true);
                hideDialog(UpdateGroupDialog.class.getSimpleName());
                reload();
            } else if (idRequest == UPDATE_DEVICE_REQUEST) { // Update device
                Log.d(TAG, "Update device response: " + objectData.toString());
                hideDialog(EditDeviceDialog.class.getSimpleName());
                showMessage(mContext.getString(R.string.msg_update_device_success), true);
                reload();
            } else if (idRequest == GET_ACCOUNTS_BY_EMAIL_REQUEST) { // Get account by email
                Log.d(TAG, "Get account by response: " + objectData.toString());
                handleAccounts((AccountsResponse) objectData);
            } else if (idRequest == SHARE_DEVICE_REQUEST) { // Share device
                Log.d(TAG, "Share device response: " + objectData.toString());
                showMessage(mContext.getString(R.string.msg_share_device_success), true);
                hideDialog(ShareDeviceDialog.class.getSimpleName());
                reload();
            } else if (idRequest == UNSHARE_DEVICE_REQUEST) { // Unshare device
                Log.d(TAG, "Unshare device response: " + objectData.toString());
                showMessage(mContext.getString(R.string.msg_delete_share_device_success), true);
                // The open edit dialog drops the removed user right away, separately from the list
                // reload.
                updateEditDialog();
                reload();
            } else if (idRequest == CHANGE_ROLE_REQUEST) { // Change role
                Log.d(TAG, "Change role response: " + objectData.toString());
                // A role change shows no message and only reloads.
                reload();
            } else if (idRequest == UNSHARE_SHARED_USER_DEVICE_REQUEST) { // Unshare share device
                Log.d(TAG, "Unshare device for share used response: " + objectData.toString());
                hideDialog(InfoSharedDeviceDialog.class.getSimpleName());
                showMessage(mContext.getString(R.string.msg_unshare_device_shared_user_success), true);
                reload();
            } else if (idRequest == PAIR_DEVICE_REQUEST) { // Pair device
                Log.d(TAG, "Pair device response: " + objectData.toString());
                hideDialog(PairDeviceDialog.class.getSimpleName());
                showMessage(mContext.getString(R.string.msg_pair_success), true);
                reload();
            } else if (idRequest == UNPAIR_DEVICE_REQUEST) { // Unpair device
                Log.d(TAG, "Unpair device response: " + objectData.toString());
                hideDialog(PairDeviceDialog.class.getSimpleName());
                showMessage(mContext.getString(R.string.msg_unpair_success), true);
                reload();
            } else if (idRequest == SEND_FCMS_REQUEST) { // Send Fcms
                Log.d(TAG, "Send fcms response: " + objectData.toString());
            } else if (idRequest == ENABLE_REQUEST) { // Enable device
                Log.d(TAG, "enable response: " + objectData.toString());
                // Enable shows a message but does not reload the list.
                showMessage(mContext.getString(R.string.msg_enable_success), true);
            }
        } else if (objectData != null && ((BaseResponse) objectData).isTokenExpired()) {
            // An expired token sends the user to the login screen whatever the request was.
            showLoginScreen();
        } else if (idRequest == GET_DEVICES_REQUEST || idRequest == GET_GROUPS_REQUEST) {
            // A refused list still counts as an answer, and its handler shows the failure.
            mTotalDataRequired++;
            if (idRequest == GET_DEVICES_REQUEST) {
                handleDevices((DevicesResponse) objectData);
            } else {
                handleGroup((GroupsResponse) objectData);
            }
        } else {
            Log.d(TAG, "Request fail. Response: " + objectData);
            BaseResponse baseResponse = (BaseResponse) objectData;
            // Shows text looked up from the response code, but only when the response carries a
            // message; otherwise the refusal is just logged.
            if (baseResponse != null && baseResponse.getMessage() != null) {
                showMessage(MessageUtil.getMessage(baseResponse.getCode()), false);
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int idRequest) {
        hideLoading();
        if (idRequest == GET_DEVICES_REQUEST) { // Get list devices
            // A failed list request still counts as an answer, and merges what the other request
            // loaded when it is the second answer.
            mTotalDataRequired++;
            Log.d(TAG, "Get list devices fail. Message " + t.getMessage());
            // Merges whatever the other list request loaded when this is the second answer.
            if (checkGetDataFinish())
                mergeData();
        } else if (idRequest == GET_GROUPS_REQUEST) { // Get group fail
            mTotalDataRequired++;
            Log.d(TAG, "Get group fail. Message: " + t.getMessage());
            if (checkGetDataFinish())
                mergeData();
        } else if (idRequest == DELETE_DEVICE_REQUEST) { // Delete device fail
            Log.d(TAG, "Delete device fail. Message: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_delete_device_fail), false);
        } else if (idRequest == ADD_GROUPS_REQUEST) { // Add group fail
            Log.d(TAG, "Add group fail. Message: " + t.getMessage());
        } else if (idRequest == DELETE_GROUP_REQUEST) { // Delete group fail
            Log.d(TAG, "Delete group fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_delete_group_fail), false);
        } else if (idRequest == UPDATE_GROUP_REQUEST) { // Update group fail
            Log.d(TAG, "Update group fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_update_group_fail), false);
        } else if (idRequest == GET_ACCOUNTS_BY_EMAIL_REQUEST) { // Get account by email fail
            Log.d(TAG, "Get account by email fail. Message: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_get_account_fail), false);
        } else if (idRequest == SHARE_DEVICE_REQUEST) { // Share device fail
            Log.d(TAG, "Share device fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_share_device_fail), false);
        } else if (idRequest == UNSHARE_DEVICE_REQUEST) { // Unshare device fail
            Log.d(TAG, "Unshaare device fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_delete_share_device_fail), false);
        } else if (idRequest == CHANGE_ROLE_REQUEST) { // Change role fail
            Log.d(TAG, "Change role fail: " + t.getMessage());
        } else if (idRequest == UPDATE_DEVICE_REQUEST) { // Update device fail
            Log.d(TAG, "Update device fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_update_device_fail), false);
        } else if (idRequest == UNSHARE_SHARED_USER_DEVICE_REQUEST) { // Unshare share device fail
            Log.d(TAG, "Unshare device for shared user fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_unshare_device_shared_user_fail), false);
        } else if (idRequest == PAIR_DEVICE_REQUEST) { // Pair device fail
            Log.d(TAG, "Pair device fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_pair_fail), false);
        } else if (idRequest == UNPAIR_DEVICE_REQUEST) { // Unpair fail
            Log.d(TAG, "Unpair device fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_unpair_fail), false);
        } else if (idRequest == SEND_FCMS_REQUEST) { // Send fcms fail
            Log.d(TAG, "Send fcms fail: " + t.getMessage());
        } else if (idRequest == ENABLE_REQUEST) { // Enable device fail
            Log.d(TAG, "Enable device fail: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_enable_fail), false);
        }
    }

    /**
     * Socket callbacks use this to post their message to the UI thread.
     */
    private void showMessageOnUiThread(final String msg, final boolean isSuccess) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(msg, isSuccess);
            }
        });
    }

    /**
     * Handles three kinds of pushed message. Views are found in the two registration maps, and
     * view changes are posted to the UI thread.
     */
    private VGSocket.OnWebsocketListener mOnWebsocketListener = new VGSocket.OnWebsocketListener() {
        @Override
        public void onUpdateConnection(MessageConnectionDevice message) {
            Log.d("VGSocket", "Received message update connection: " + message);
            if (message != null) {
                final DataConnectionDevice data = message.getDataConnectionDevice();
                if (data != null) {
                    String serial = data.getSerialNumber();
                    final int index = data.getNodeIndex();
                    // Builds the same serial, DASH, node-index key as OnRegisterListenerView. When
                    // no view is registered under it, the message is dropped.
                    String key = serial + Constants.DASH + index;
                    final View view = mMapUpdateConnection.get(key);
                    Log.d(TAG, "View: " + view);
                    if (view != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only SocketView and SwitchView take node values, and other view
                                // types are ignored.
                                if (view instanceof SocketView) {
                                    ((SocketView) view).subscribe(index, data.getValue());
                                } else if (view instanceof SwitchView) {
                                    ((SwitchView) view).subscribe(index, data.getValue());
                                }
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onUpdateDevice(MessageStatusDevice message) {
            Log.d("VGSocket", "Received message update device: " + message);
            if (message != null) {
                final DataStatusDevice data = message.getDataStatusDevice();
                if (data != null) {
                    String serial = data.getSerialNumber();
                    // Device status is matched by serial only, so it reaches the last view
                    // registered for that serial.
                    final View view = mMapUpdateDevice.get(serial);
                    Log.d(TAG, "View: " + view);
                    if (view != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The enable property drives the enabled state, and any other
                                // property is treated as online state. Only SocketView reacts to
                                // either.
                                if (!Config.ENABLE_PROPERTY.equals(data.getProperty())) {
                                    if (view instanceof SocketView) {
                                        ((SocketView) view).updateOnlineMode(data.isValue());
                                    }
                                } else {
                                    if (view instanceof SocketView) {
                                        ((SocketView) view).updateEnableMode(data.isValue());
                                    }
                                }
                            }
                        });
                    }

                    // Notify, on the UI thread like the view update above
                    if (Prefs.isNotify()) {
                        // The notify message shows whenever notifications are on, even when no
                        // view matched the serial.
                        showMessageOnUiThread(mContext.getString(R.string.msg_notify_change_status), true);
                    }
                }
            }
        }

        @Override
        public void onControlResponse(MessageControlResponse message) {
            Log.d("VGSocket", "Received message control: " + message);

            if (message != null) {
                // Only failed control answers are shown; a successful one is just logged.
                if (!message.getResponse().isSuccess()) {
                    showMessageOnUiThread(mContext.getString(R.string.msg_control_fail), false);
                }
            }
        }
    };
}
