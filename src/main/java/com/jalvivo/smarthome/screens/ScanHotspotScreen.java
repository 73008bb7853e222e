/*
 * Walks the user through handing home Wi-Fi credentials to a device over the device's own hotspot.
 * request() registers callbacks with WifiService. When the phone is on a Wi-Fi network, showView
 * fills in that network's SSID and any stored password. Pressing connect saves the password and
 * switches to the hotspot panel, whose setup button opens the system Wi-Fi settings. When the
 * phone later joins a network whose SSID contains Config.START_HOTSPOT, the serial number is taken
 * from that SSID, and the SSID and password on screen are sent to the device by an HTTP request on
 * a background AsyncTask. Results reach the user as messages posted back to the UI thread.
 */
package com.jalvivo.smarthome.screens;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.services.WifiService;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.BackView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ScanHotspotScreen extends Screen {

    private BackView mBackView;
    private RelativeLayout mHotspotRl;
    private RelativeLayout mWifiRl;
    private TextView mNameWifiTv;
    private EditText mPassWifiEt;
    private Button mConnectBtn;
    private Button mSetupBtn;
    private TextView mWaitTv;

    /**
     * Second part of the device hotspot SSID after splitting on Constants.DASH, stored when that
     * hotspot is joined.
     */
    private String mSerialNumber;

    /**
     * Request code for the Wi-Fi settings activity; onActivityResult leaves this screen when a
     * result with this code comes back.
     */
    private static int REQUEST_SETTING_CODE = 1;

    /* Callbacks from WifiService */
    private WifiService.OnScanResult mOnScanResult = new WifiService.OnScanResult() {
        // Posted to the UI thread because showView changes views, and the thread this callback
        // arrives on is chosen by WifiService.
        @Override
        public void OnWifiConnected(final String wifiSsid) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showView(wifiSsid);
                }
            });
        }

        /*
           - This function will be callback when mobile connect an wifi netweork
           - If wifiNetworkSsid != null and contain "VG-" ==> wifi network is wifi network of device
             ==> Get second part of Ssid of device wifi network is serial number device
        */
        @Override
        public void OnDeviceHotspotConnected(String wifiNetworkSsid) {
            Log.d(TAG, "Wifi network: " + wifiNetworkSsid);
            if (wifiNetworkSsid != null && wifiNetworkSsid.contains(Config.START_HOTSPOT)) {
                // Taking index 1 needs the SSID to contain the Constants.DASH separator with text
                // after it; any further parts are dropped.
                String[] deviceInfo = wifiNetworkSsid.split(Constants.DASH);
                mSerialNumber = deviceInfo[1];
                // The SSID and password sent are read from the screen fields, so they are the ones
                // shown by showView and confirmed with the connect button.
                sendWifiInfoToDevice();
            }
        }
    };

    /* Request task */
    private String urlSave = null;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.scan_hotspot_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {
        mHeaderBar.setVisibility(View.VISIBLE);
        mHeaderBar.removeAllNavBtn();
        mHeaderBar.removeAllActionBtn();

        mBackView = new BackView(mContext);
        mBackView.setOnClickListener(this);
        mHeaderBar.addBtnNav(mBackView);
        mHeaderBar.setTitle(mContext.getString(R.string.add_device_screen_tile));

        mContext.getMainMenu().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView(View v) {
        mHotspotRl = (RelativeLayout) v.findViewById(R.id.hotspot_rl);
        mSetupBtn = (Button) v.findViewById(R.id.setup_btn);
        mSetupBtn.setOnClickListener(this);

        mWifiRl = (RelativeLayout) v.findViewById(R.id.wifi_info_rl);
        mNameWifiTv = (TextView) v.findViewById(R.id.name_wifi_tv);
        mPassWifiEt = (EditText) v.findViewById(R.id.pass_wifi_et);
        mConnectBtn = (Button) v.findViewById(R.id.connect_device_to_wifi_btn);
        mConnectBtn.setOnClickListener(this);
        mWaitTv = (TextView) v.findViewById(R.id.wait_tv);
    }

    @Override
    protected void request() {
        // Registers the scan callbacks; from here on, the OnWifiConnected callback decides when
        // the Wi-Fi panel is shown.
        WifiService.init(mOnScanResult);
    }

    @Override
    public void reload() {

    }

    @Override
    public void onClick(View v) {
        // Disabling the field freezes the password, so the value stored in Prefs matches what
        // sendWifiInfoToDevice later reads from the field; the view then swaps to the hotspot
        // panel.
        if (v == mConnectBtn) {
            hideKeyboard();
            mPassWifiEt.setEnabled(false);
            Prefs.setNetworkPassword(mPassWifiEt.getText().toString());
            mWifiRl.setVisibility(View.GONE);
            mHotspotRl.setVisibility(View.VISIBLE);
        } else if (v == mSetupBtn) {

            openSettingWifiActivity();
        } else if (v == mBackView) {
            mContext.back();
        }
    }

    private void showView(String wifiNetworkSsid) {

        // Shows the Wi-Fi panel with the current SSID; the password field is filled only when
        // Prefs holds a password, so a first run leaves it as laid out.
        mHotspotRl.setVisibility(View.GONE);
        mWifiRl.setVisibility(View.VISIBLE);
        mNameWifiTv.setText(wifiNetworkSsid);

        if (Prefs.getNetworkPassword() != null)
            mPassWifiEt.setText(Prefs.getNetworkPassword());
    }

    private void openSettingWifiActivity() {
        Intent settingIntent = new Intent(
                Settings.ACTION_WIFI_SETTINGS);
        // Started for a result so that onActivityResult fires when the user returns from the
        // system settings.
        startActivityForResult(settingIntent, REQUEST_SETTING_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult. Request code: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTING_CODE) {
            // Any result code with this request code, including a cancel, leaves this screen.
            back();
        }
    }

    private void sendWifiInfoToDevice() {

        // The SSID comes from the label set by showView, so this relies on OnWifiConnected having
        // run earlier.
        String ssid = mNameWifiTv.getText().toString();
        String pass = mPassWifiEt.getText().toString();
        // Both go into a query string, so they are encoded there.
        urlSave = String.format(
                Config.WIFI_SAVE, Uri.encode(ssid), Uri.encode(pass));

        Log.d(TAG, "Send wifi info to device. Ssid: " + ssid);

        // doInBackground opens the URL held in urlSave; the argument passed here holds the same
        // string.
        new RequestTask().execute(urlSave);
    }

    /**
     * Performs the save request off the UI thread and reports the outcome through
     * showResponseMessage; its String result is always null and onPostExecute adds nothing.
     */
    private class RequestTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            String responseString = null;

            try {
                URL url = new URL(urlSave);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the status code is read; getResponseCode sends the request and waits for
                // the reply before the connection is dropped.
                int code = conn.getResponseCode();
                conn.disconnect();

                // HTTP 200 counts as success; any other status shows the failure message.
                if (code == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "Ok connection");
                    showResponseMessage(mContext.getString(R.string.msg_connect_mobile_to_wifi_success), true);
                } else {
                    Log.d(TAG, "connecttion fail");
                    showResponseMessage(mContext.getString(R.string.msg_connect_mobile_to_wifi_fail), false);
                }
            } catch (IOException e) {
                // A network error shows no message to the user: it is only logged, and the screen
                // stays as it is.
                e.printStackTrace();
                Log.d(TAG, "Connection timeout to hotspot of device. Wait device connect to wifi.");
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public <T> void onResponse(boolean result, T objectData, int idRequest) {
    }

    @Override
    public void onFailure(Throwable t, int idRequest) {
    }

    /**
     * Called from doInBackground, so the message is posted to the UI thread before showMessage
     * runs.
     */
    private void showResponseMessage(final String message, final boolean isSuccess) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message, isSuccess);
            }
        });
    }

    @SuppressWarnings("unused")
    private void backToDiscoverDeviceScreen() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSerialNumber = null;
            }
        });
    }

    @SuppressWarnings("unused")
    private void killSettingActivity() {
        /* Kill activity */
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = taskList.get(0);
        String settingActivityName = runningTaskInfo.topActivity.getClassName();
        Log.d(TAG, "Current activity: " + settingActivityName);
        activityManager.killBackgroundProcesses(settingActivityName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
