/*
 * Shows the current user's custom devices (groups of device nodes) and lets the user add, edit,
 * delete and switch each group on or off. request() fetches the device list and the group list
 * through ApiHelper, and onResponse sends each answer by its request id to the matching handler.
 * The group handler fills mapControlDevice, and turnDevice later reads that map to send socket
 * messages. Rows and dialogs report taps through mOnClickViewListener, which records the tapped
 * group in mCurrentCustomDeviceRespone for the popup menu's edit and delete steps. Adding,
 * updating or deleting a group reloads both lists.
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
import com.jalvivo.smarthome.adapters.ListCustomDevicesAdapter;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.dialogs.AddCustomDeviceDialog;
import com.jalvivo.smarthome.dialogs.UpdateCustomDeviceDialog;
import com.jalvivo.smarthome.message.MessageControl;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.CustomConnection;
import com.jalvivo.smarthome.models.CustomDevice;
import com.jalvivo.smarthome.models.CustomDeviceRespone;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.DevicesResponse;
import com.jalvivo.smarthome.models.ListCustomDeviceResponse;
import com.jalvivo.smarthome.models.SelectDevice;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.services.VGSocket;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.utils.Utils;
import com.jalvivo.smarthome.views.AddView;
import com.jalvivo.smarthome.views.AlertDialogConfirm;
import com.jalvivo.smarthome.views.BackView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomDeviceScreen extends Screen implements  PopupMenu.OnMenuItemClickListener{

    /**
     * Request ids are passed to ApiHelper and handed back in onResponse and onFailure to tell
     * which call answered, so the five values must stay distinct.
     */
    private final int GET_CUSTOM_DEVICES = 0;
    private final int ADD_CUSTOM_DEVICE_REQUEST = 1;
    private final int DELETE_CUSTOM_DEVICE_REQUEST = 2;
    private final int UPDATE_CUSTOM_DEVICE_REQUEST = 3;
    private final int GET_DEVICES_REQUEST = 4;

    private RecyclerView mListCustomDeviceRv;
    private ListCustomDevicesAdapter mListCustomDevicesAdapter;
    /**
     * Holds only devices owned by the current user once handleDevices() has filtered them; it
     * stays null until a successful devices response, and the add and edit dialogs do nothing
     * while it is null.
     */
    private List<Device> mDevices;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Maps a group id to the connections that turnDevice messages, after whole devices have been
     * collapsed; it is null until the first non-empty group list arrives, and turnDevice does
     * nothing while it is null.
     */
    private Map<String,List<CustomConnection>> mapControlDevice;
    /**
     * The group the user last acted on from a row; the popup menu's edit and delete read it, so it
     * is set before the menu is shown.
     */
    private CustomDeviceRespone mCurrentCustomDeviceRespone;
    private PopupMenu mSettingDeviceMenu;
    private AddView mAddView;
    private BackView mBackView;
    public CustomDeviceScreen() {
    }

    public static CustomDeviceScreen newInstance() {
        return new CustomDeviceScreen();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.custom_device_screen;
    }

    /**
     * Keeps only devices whose user id equals Prefs.getOwnedUser(), in their original order, and
     * replaces mDevices with the new list; e.g. devices owned by A, B, A with owned user A leave
     * two devices.
     */
    private void handleDevices() {
        if (mDevices != null){
            ArrayList<Device> devices = new ArrayList<>();
            for (int i = 0; i<mDevices.size(); i++){
                Device device = mDevices.get(i);
                if (Prefs.getOwnedUser().equals(device.getUser().getId())){
                    devices.add(device);
                }
            }
            mDevices = devices;
        }
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {
        // Existing header buttons are removed before these are added, so building the header again
        // does not stack duplicates; both buttons route to this screen's onClick, which tells them
        // apart by view identity.
        mHeaderBar.setVisibility(View.VISIBLE);
        mHeaderBar.removeAllNavBtn();
        mHeaderBar.removeAllActionBtn();
        mAddView = new AddView(mContext);
        mAddView.setOnClickListener(this);
        mHeaderBar.addBtnAction(mAddView);

        mBackView = new BackView(mContext);
        mBackView.setOnClickListener(this);
        mHeaderBar.addBtnNav(mBackView);

        mHeaderBar.setTitle(mContext.getString(R.string.custom_screen_title));
        mContext.getMainMenu().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView(View v) {
        mListCustomDeviceRv = (RecyclerView) v.findViewById(R.id.list_custom_device_rv);
        mListCustomDeviceRv.setHasFixedSize(true);
        mListCustomDeviceRv.setLayoutManager(new LinearLayoutManager(mContext));

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        // Pull-to-refresh reloads both lists; the spinner is stopped in handleCustomDevice
        // whatever the group list's outcome.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
    }

    /**
     * Both lists are requested at once, and their responses may arrive in either order. The add
     * and edit dialogs copy mDevices, so they open only once the devices response has arrived. The
     * no-data text is shown here and hidden only when a non-empty list comes back.
     */
    @Override
    protected void request() {
        mLoading.setVisibility(View.VISIBLE);
        mNoDataTv.setVisibility(View.VISIBLE);
        ApiHelper.getDevices(Prefs.getAccessToken(),this,GET_DEVICES_REQUEST);
        ApiHelper.getCustomDevices(Prefs.getAccessToken(),this, GET_CUSTOM_DEVICES);
        // The socket is checked here because turnDevice sends nothing while it is disconnected.
        VGSocket.getInstance().checkAndReconnect();
    }

    /**
     * Stores the device list and filters it to owned devices on success; otherwise it shows the
     * list-failure message. onResponse calls it only for successful responses.
     */
    private void handleDevices(DevicesResponse devicesResponse) {
        Log.d(TAG,"Response: "+devicesResponse.toString());
        if (devicesResponse != null && devicesResponse.isSuccess()){
            mDevices = devicesResponse.getDevices();
            handleDevices();
        }
        else {
            showMessage(mContext.getString(R.string.msg_get_list_device_fail),false);
        }
    }

    /**
     * Shared by the list adapter and both dialogs; type picks the action. Add and update come from
     * dialogs with a CustomDevice, while setting, on and off come from rows with a
     * CustomDeviceRespone. The setting case anchors a popup menu on the tapped view, with this
     * screen as its item listener.
     */
    private BaseActivity.OnClickViewListener mOnClickViewListener = new BaseActivity.OnClickViewListener() {
        @Override
        public <T> void OnClickView(View v, T data,int type) {
            if (type== Constants.TYPE_ADD_CUSTOME_DEVICE){
                addCustomDevice( (CustomDevice) data);
            }
            else if (type == Constants.TYPE_SETTING_CUSTOM_DEVICE){
                mCurrentCustomDeviceRespone = (CustomDeviceRespone) data;
                mSettingDeviceMenu = new PopupMenu(mContext, v);
                mSettingDeviceMenu.inflate(R.menu.setting_custom_device_menu);
                mSettingDeviceMenu.setOnMenuItemClickListener(CustomDeviceScreen.this);
                mSettingDeviceMenu.show();
            }
            else if (type == Constants.TYPE_ON_CUSTOM_DEVICE){
                mCurrentCustomDeviceRespone = (CustomDeviceRespone) data;
                turnDevice(mCurrentCustomDeviceRespone, Config.ON);
            }
            else if (type == Constants.TYPE_OFF_CUSTOM_DEVICE){
                mCurrentCustomDeviceRespone = (CustomDeviceRespone) data;
                turnDevice(mCurrentCustomDeviceRespone, Config.OFF);
            }
            else if (type == Constants.TYPE_UPDATE_CUSTOME_DEVICE){
                CustomDevice customDevice = (CustomDevice) data;
                updateCustomDevice(customDevice);
            }
        }

        @Override
        public void OnRegisterListenerView(View v,String deviceSerial,int nodeIndex) {
            //No using
        }
    };

    /**
     * The refresh spinner is stopped first, so it ends on success, empty list, server failure and
     * network failure alike. A non-empty list hides the no-data text, builds the control map
     * before the adapter is attached, then shows the rows; an empty or failed list clears the
     * adapter and leaves the no-data text that request() showed.
     */
    private void handleCustomDevice(ListCustomDeviceResponse customDeviceResponse) {
        if (mSwipeRefreshLayout.isRefreshing()){
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (customDeviceResponse != null && customDeviceResponse.isSuccess()){
            if (customDeviceResponse.getCustomDevice() != null && customDeviceResponse.getCustomDevice().size()>0){
                mNoDataTv.setVisibility(View.GONE);
                buildControlConnections(customDeviceResponse.getCustomDevice());
                mListCustomDevicesAdapter = new ListCustomDevicesAdapter(mContext,customDeviceResponse.getCustomDevice(),mOnClickViewListener);
                mListCustomDeviceRv.setAdapter(mListCustomDevicesAdapter);
            }
            else {
                mListCustomDeviceRv.setAdapter(null);
            }
        }
        else {
            mListCustomDeviceRv.setAdapter(null);
        }
    }

    // A device whose nodes are all selected is controlled once, with node index -1 (all nodes)
    private void buildControlConnections(List<CustomDeviceRespone> customDeviceRespones) {
        // A new map is made on each call, so groups removed on the server lose their entries.
        mapControlDevice = new HashMap<String, List<CustomConnection>>();
        if (customDeviceRespones != null){
            for (CustomDeviceRespone customDeviceRespone : customDeviceRespones){

                Map<String,Device> mapDevices = new HashMap<>();
                // Counts how many nodes of each device this group lists; e.g. connections d1#0,
                // d1#1, d2#0 give d1 → 2 and d2 → 1.
                Map<String,Integer> mapNumIndexOfDevices = new HashMap<>();
                List<CustomConnection> customConnections = customDeviceRespone.getCustomConnections();
                for (CustomConnection customConnection : customConnections){
                    Device device = customConnection.getDevice();
                    // An entry whose device is gone is skipped here and below, as turnDevice does.
                    if (device == null){
                        continue;
                    }
                    String id = device.getId();
                    if (!mapDevices.containsKey(id)){
                        mapDevices.put(id,device);
                    }
                    if (!mapNumIndexOfDevices.containsKey(id)){
                        mapNumIndexOfDevices.put(id,1);
                    }
                    else {
                        int numIndex = mapNumIndexOfDevices.get(id);
                        mapNumIndexOfDevices.put(id,++numIndex);
                    }
                }
                // Example: d1 has 2 connections in total and d2 has 3. For the group d1#0, d1#1,
                // d2#0 the first d1 entry adds a full-index entry, the second is skipped, and d2's
                // count of 1 is not 3, so d2#0 is kept, giving [d1 full, d2#0].
                List<String> deviceIdFullIndex = new ArrayList<>();
                List<CustomConnection> connections = new ArrayList<>();
                for (CustomConnection customConnection : customConnections){
                    Device device = customConnection.getDevice();
                    if (device == null){
                        continue;
                    }
                    String deviceId = device.getId();
                    // The size of getConnections() is taken as the device's total node count. When
                    // every node is listed, one new entry stands for the whole device and the
                    // listed ones are skipped, so only one message is sent.
                    if (device.getConnections().size() == mapNumIndexOfDevices.get(deviceId) && !deviceIdFullIndex.contains(deviceId)){
                        deviceIdFullIndex.add(deviceId);
                        CustomConnection fullConnection = new CustomConnection();
                        fullConnection.setDevice(device);
                        fullConnection.setNodeIndex(CustomConnection.FULL_INDEX);
                        connections.add(fullConnection);
                    }
                    else if (device.getConnections().size() == mapNumIndexOfDevices.get(deviceId) && deviceIdFullIndex.contains(deviceId)){
                        continue;
                    }
                    else {
                        connections.add(customConnection);
                    }
                }
                mapControlDevice.put(customDeviceRespone.getId(),connections);
            }
            Log.d(TAG,"Map control device: "+mapControlDevice);
        }
    }

    /**
     * Sends one control message per connection of the tapped group; a group missing from the map,
     * or a map not yet built, sends nothing. When confirmation is on, each connection opens its
     * own dialog, and vibration happens at the tap rather than at confirm. When the socket is
     * down, the wait message is shown once per connection.
     */
    private void turnDevice(CustomDeviceRespone customDeviceRespone, int value) {
        if (mapControlDevice != null){
            List<CustomConnection> connections = mapControlDevice.get(customDeviceRespone.getId());
            if (connections != null){
                for (int i = 0; i< connections.size(); i++) {
                    CustomConnection connection = connections.get(i);
                    if (connection.getDevice() != null){
                        // The node index is sent as text, and the full-index marker is swapped for
                        // Config.FULL_INDEX so that one message addresses the whole device.
                        String strIndex = String.valueOf(connection.getNodeIndex());
                        if (connection.getNodeIndex() == CustomConnection.FULL_INDEX){
                            strIndex = Config.FULL_INDEX;
                        }
                        // The message carries the device serial, the node index text, the "custom"
                        // source tag and the on/off value, plus the token and owned user.
                        final MessageControl message = MessageControl.build(Prefs.getAccessToken(),Prefs.getOwnedUser(), connection.getDevice().getSerialNumber(), strIndex, "custom", value);
                        Log.d(TAG,"Pulish message: "+message.toString());
                        if (VGSocket.getInstance().connected){
                            if (!Prefs.isConfirm()){
                                VGSocket.getInstance().sendMessage(new Gson().toJson(message));
                            }
                            else {
                                AlertDialogConfirm.showDialogConfirm(mContext, mContext.getString(R.string.msg_control_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        VGSocket.getInstance().sendMessage(new Gson().toJson(message));
                                    }
                                });
                            }
                            if (Prefs.isVibrate()){
                                Utils.vibrate(mContext);
                            }
                        }
                        else {
                            showMessage(mContext.getString(R.string.msg_wait_connect),false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void reload() {
        mListCustomDevicesAdapter = null;
        request();
    }

    /**
     * The selected nodes go as a JSON string in "connections", not as a nested object, and
     * owned_user ties the new group to the current user. The ADD response case closes the dialog
     * and reloads.
     */
    private void addCustomDevice(CustomDevice customDevice){
        Map<String,Object> params = new HashMap<>();
        params.put("name",customDevice.getName());
        params.put("owned_user",Prefs.getOwnedUser());
        params.put("connections",new Gson().toJson(customDevice.getSelectDevices()));
        params.put("token",Prefs.getAccessToken());
        Log.d(TAG,"params add custom device: "+params.toString());
        ApiHelper.addCustomDevice(params,this,ADD_CUSTOM_DEVICE_REQUEST);
    }
    /**
     * Sends the same fields as add except owned_user; the group id is passed separately to
     * ApiHelper.
     */
    private void updateCustomDevice(CustomDevice customDevice){
        Map<String,Object> params = new HashMap<>();
        params.put("connections",new Gson().toJson(customDevice.getSelectDevices()));
        params.put("token",Prefs.getAccessToken());
        params.put("name",customDevice.getName());
        Log.d(TAG,"params update custom device: "+params.toString());
        ApiHelper.updateCustomDevice(customDevice.getId(),params,this,UPDATE_CUSTOM_DEVICE_REQUEST);
    }
    /**
     * Puts the group name into the confirm text; nothing is deleted unless the user confirms.
     */
    private void showConfirmDeleteDevice(){
        String msg = String.format(mContext.getString(R.string.msg_confirm_delete_custom_device),mCurrentCustomDeviceRespone.getName());
        AlertDialogConfirm.showDialogConfirm(mContext,msg,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteCustomDevice();
            }
        });
    }
    /**
     * Reads mCurrentCustomDeviceRespone when the user confirms, so it deletes whichever group was
     * last tapped from a row.
     */
    private void deleteCustomDevice(){
        ApiHelper.deleteCustomDevice(Prefs.getAccessToken(),mCurrentCustomDeviceRespone.getId(),this,DELETE_CUSTOM_DEVICE_REQUEST);
    }
    /**
     * Returns quietly before the devices have loaded; otherwise it gives the dialog a copy of
     * mDevices plus the group's current selection, so the dialog can show existing choices.
     */
    private void showEditCustomDeviceDialog(CustomDeviceRespone customDeviceRespone){
        if (mDevices == null){
            return;
        }
        HashMap<String,ArrayList<SelectDevice>> mapIdSelectDevice = handleCustomDevice(customDeviceRespone);
        UpdateCustomDeviceDialog updateCustomDeviceDialog = UpdateCustomDeviceDialog.newInstance(customDeviceRespone.getId(),customDeviceRespone.getName(),new ArrayList<Device>(mDevices),mapIdSelectDevice);
        updateCustomDeviceDialog.setOnClickViewListener(mOnClickViewListener);
        showDialog(updateCustomDeviceDialog);
    }

    /**
     * Groups the group's connections by device id into SelectDevice lists with their stored node
     * indices, not the collapsed full-index form; e.g. d1#0, d1#1, d2#0 give {d1: [0, 1], d2:
     * [0]}. Connections without a device are left out.
     */
    private HashMap<String,ArrayList<SelectDevice>> handleCustomDevice(CustomDeviceRespone customDeviceRespone) {
        HashMap<String,ArrayList<SelectDevice>> mapIdSelectDevice = new HashMap<>();
        List<CustomConnection> customConnections = customDeviceRespone.getCustomConnections();
        for (int i = 0 ; i < customConnections.size(); i++){
            CustomConnection customConnection = customConnections.get(i);
            if (customConnection.getDevice() != null){
                String deviceId = customConnection.getDevice().getId();
                SelectDevice selectDevice = new SelectDevice();
                selectDevice.setDeviceId(deviceId);
                selectDevice.setNodeIndex(customConnection.getNodeIndex());
                if ( mapIdSelectDevice.get(deviceId) == null ){
                    ArrayList<SelectDevice> selectDevices = new ArrayList<>();
                    selectDevices.add(selectDevice);
                    mapIdSelectDevice.put(deviceId,selectDevices);
                }
                else {
                    List<SelectDevice> selectDevices =  mapIdSelectDevice.get(deviceId);
                    selectDevices.add(selectDevice);
                }
            }
        }
        return mapIdSelectDevice;
    }


    @Override
    public void onClick(View v) {
        // The add dialog opens only after the devices have loaded; tapping add before that does
        // nothing.
        if (v == mAddView && mDevices != null){
            AddCustomDeviceDialog addCustomDeviceDialog = AddCustomDeviceDialog.newInstance(new ArrayList<Device>(mDevices));
            addCustomDeviceDialog.setOnClickViewListener(mOnClickViewListener);
            showDialog(addCustomDeviceDialog);
        }
        else if (v == mBackView){
            mContext.back();
        }
    }

    @Override
    public <T> void onResponse(boolean result, T objectData, int idRequest) {
        mLoading.setVisibility(View.GONE);
        // Every response model is cast to BaseResponse, so each one passed here must extend it.
        if (objectData != null && ((BaseResponse)objectData).isSuccess()){
            if (idRequest == GET_DEVICES_REQUEST){
                Log.d(TAG,"Get list device response: "+objectData.toString());
                handleDevices((DevicesResponse)objectData);
            }
            else if (idRequest == ADD_CUSTOM_DEVICE_REQUEST){
                Log.d(TAG,"Add custom device response: "+objectData.toString());
                // The dialog is closed only after the server accepts the group, so a refused add
                // leaves the dialog open with its input.
                hideDialog(AddCustomDeviceDialog.class.getSimpleName());
                reload();
            }
            else if (idRequest == GET_CUSTOM_DEVICES){
                Log.d(TAG,"Get custom devices response: "+objectData.toString());
                handleCustomDevice((ListCustomDeviceResponse) objectData);
            }
            else if (idRequest == DELETE_CUSTOM_DEVICE_REQUEST){
                Log.d(TAG,"Delete custom devices response: "+objectData.toString());
                reload();
            }
            else if (idRequest == UPDATE_CUSTOM_DEVICE_REQUEST){
                Log.d(TAG,"Update custom device response: "+objectData.toString());
                hideDialog(UpdateCustomDeviceDialog.class.getSimpleName());
                reload();
            }
        }
        else if ( objectData != null && ((BaseResponse)objectData).isTokenExpired()){
            showLoginScreen();
        }
        else {
            Log.d(TAG,"Request fail. Response: "+objectData);
            BaseResponse baseResponse = ((BaseResponse)objectData);
            if (baseResponse != null && baseResponse.getMessage() != null){
                // The shown text comes from the response code through MessageUtil; the server's
                // own message only decides whether anything is shown.
                showMessage(MessageUtil.getMessage(baseResponse.getCode()),false);
            }
            // A refused list is handled as a failed one, which also ends the refresh spinner.
            if (idRequest == GET_CUSTOM_DEVICES){
                handleCustomDevice((ListCustomDeviceResponse) objectData);
            }
        }
    }

    /**
     * Network failures log and hide the loader; a failed custom device list also stops the refresh
     * spinner.
     */
    @Override
    public void onFailure(Throwable t, int idRequest) {
        mLoading.setVisibility(View.GONE);
        if (idRequest == ADD_CUSTOM_DEVICE_REQUEST){
            Log.d(TAG,"Add custom device fail: "+t.getMessage());
        }
        else if (idRequest == GET_CUSTOM_DEVICES){
            Log.d(TAG,"Get custom devices fail: "+t.getMessage());
            handleCustomDevice((ListCustomDeviceResponse) null);
        }
        else if (idRequest == DELETE_CUSTOM_DEVICE_REQUEST){
            Log.d(TAG,"Delete custom devices fail: "+t.getMessage());
        }
        else if (idRequest == UPDATE_CUSTOM_DEVICE_REQUEST){
            Log.d(TAG,"Update custom devices fail: "+t.getMessage());
        }
        else if (idRequest == GET_DEVICES_REQUEST){
            Log.d(TAG,"Get list devices fail. Message " +t.getMessage());
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_edit_device){
            Log.d(TAG,"Edit custom device");
            showEditCustomDeviceDialog(mCurrentCustomDeviceRespone);
        }
        else if (item.getItemId() == R.id.action_delete_device){
            Log.d(TAG,"Delete custom device");
            showConfirmDeleteDevice();
        }
        return true;
    }


}
