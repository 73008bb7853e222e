/*
 * Finds devices on the local network with multicast DNS through JmDNS. The constructor seeds a
 * de-duplicated list of service types with VIGREEN_TYPE. startProbe binds a JmDNS instance to the
 * phone's Wi-Fi IPv4 address, holds a multicast lock and registers this object as the listener for
 * each listed type; stopProbe undoes all three. When a service resolves, its ServiceInfo is handed
 * to a main-looper Handler, which builds a DeviceInfo and passes it to OnDiscoverResult on the
 * main thread.
 */
package com.jalvivo.smarthome.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalvivo.smarthome.models.DeviceInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class DiscoverDeviceService implements ServiceListener {
    public final static String TAG = "DiscoverDeviceService";

    /* ===== START discover device ===== */
    public final static String VIGREEN_TYPE = "_vigreen._tcp.local.";

    /**
     * Non-null while a probe is running; startProbe and stopProbe check it to decide whether there
     * is anything to close.
     */
    private JmDNS mZeroConf;
    private WifiManager.MulticastLock mLock;

    private Context                 mContext;
    private OnDiscoverResult        mOnDiscoverResult;

    /* Device type that want to discover */
    private ArrayList<String> mServiceType;
    /* ===== END discover device ===== */

    public DiscoverDeviceService(Context context, OnDiscoverResult onDiscoverResult) {
        mContext = context;
        mOnDiscoverResult = onDiscoverResult;

        mServiceType = new ArrayList<>();
        addServiceType(VIGREEN_TYPE);
    }

    /**
     * Listeners are attached only in startProbe, so a type added while probing is picked up at the
     * next startProbe.
     */
    public void addServiceType(String serviceType){
        Log.d(TAG, "Add service type: " + serviceType);
        /* Find if exist a service type is equal serviceType */
        boolean isExist = false;

        // Exact, case-sensitive string match; a duplicate leaves the list unchanged.
        for ( int i = 0; i < mServiceType.size(); i++){
            if (mServiceType.get(i).equals(serviceType))
                isExist = true;
        }

        /* Add service type to list if serviceType isn't exist in list */
        if (isExist == false)
            mServiceType.add(serviceType);
    }

    public void removeServiceType(String serviceType){
        Log.d(TAG, "remove service type: " + serviceType);
        /* Find idx of service type equal serviceType in list service type */
        int removeIdx = -1;
        // addServiceType keeps entries unique, so at most one index matches; an unknown type
        // changes nothing.
        for ( int i = 0; i < mServiceType.size(); i++){
            if (mServiceType.get(i).equals(serviceType))
                removeIdx = i;
        }

        /* Remove service type from list if found */
        if (removeIdx >= 0)
            mServiceType.remove(removeIdx);
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        Log.d(TAG, "Service Added: " + event.getName());
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        Log.d(TAG, "Service Removed: " + event.getName());
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        Log.d(TAG, "Service Resolved: " + event.getName());

        ServiceInfo service = event.getInfo();
        // JmDNS calls this on its own thread, so the service is passed to the main-thread handler;
        // -1 is the message's what code, which the handler never reads.
        mUpdateHandler.sendMessage(Message.obtain(mUpdateHandler, -1, service));
    }

    @SuppressLint("HandlerLeak")
    private Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Messages without an object are ignored.
            if (msg.obj != null) {
                ServiceInfo service = (ServiceInfo) msg.obj;
                Log.d(TAG, "Service : " + service.toString());
                Log.d(TAG, "Key : " + service.getKey());
                Log.d(TAG, "Nice text : " + service.getNiceTextString());
                Log.d(TAG, "Device id : " + service.getPropertyString("device-id"));
                Log.d(TAG, "Qualified name : " + service.getQualifiedName());
                Log.d(TAG, "Qualified name map: " + service.getQualifiedNameMap());
                Log.d(TAG, "Address: " + service.getHostAddresses()[0]);
                Log.d(TAG, "Server: " + service.getServer());
                // DeviceInfo takes the service name, the first host address and the device-id TXT
                // property.
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setName(service.getName());
                deviceInfo.setAddress(service.getHostAddresses()[0]);
                deviceInfo.setDeviceId(service.getPropertyString("device-id"));
                if (mOnDiscoverResult != null && deviceInfo != null)
                    mOnDiscoverResult.OnResolved(deviceInfo);
            }
        }
    };

    /**
     * Calling it again restarts the probe: any running instance is stopped first.
     */
    public void startProbe() {
        Log.d(TAG, "Start Probe");
        /* Close if probe have been open */
        if (mZeroConf != null)
            stopProbe();

        /* Create wifi manager */
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifi.getConnectionInfo();
        int intaddr = wifiinfo.getIpAddress();
        // 0 means the phone has no Wi-Fi IPv4 address, and the probe is abandoned with only a log
        // line.
        if (intaddr != 0) {
            try {
                // getIpAddress packs the address low byte first, so the bytes are taken from the
                // lowest up: 0x0101A8C0 gives C0, A8, 01, 01, which is 192.168.1.1.
                byte[] byteaddr = new byte[]{ (byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
                        (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) };
                InetAddress addr = InetAddress.getByAddress(byteaddr);
                mLock = wifi.createMulticastLock("RobotConnect_lock");
                // With reference counting, each acquire needs its own release; stopProbe releases
                // once, matching the single acquire here.
                mLock.setReferenceCounted(true);
                // Multicast replies only reach the app while the lock is held.
                mLock.acquire();

                // Binds JmDNS to that Wi-Fi address with the given host name, so queries go out on
                // the Wi-Fi interface.
                mZeroConf = JmDNS.create(addr, "vigreen");

                /* Add listener for service type */
                for ( int i = 0; i < mServiceType.size(); i++){
                    mZeroConf.addServiceListener(mServiceType.get(i), this);
                }
            } catch (Exception e) {
                // Failures here are only logged; no callback reports them to the caller.
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "cannot get WiFi IP address! Abort.");
        }
    }

    public void stopProbe() {
        Log.d(TAG, "Stop Probe()");
        // Does nothing when no probe is running.
        if (mZeroConf != null){
            /* Remove listener for service type */
            for ( int i = 0; i < mServiceType.size(); i++){
                mZeroConf.removeServiceListener(mServiceType.get(i), this);
            }

            try {
                mZeroConf.close();
                mZeroConf = null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // isHeld guards the release, since releasing a reference-counted lock that is not held
            // throws.
            if (mLock.isHeld()) {
                mLock.release();
            }
            mLock = null;
        }
    }

    /**
     * Receives each resolved device on the main thread, once per resolve event.
     */
    public interface OnDiscoverResult {
        void OnResolved(DeviceInfo deviceInfo);
    }


}
