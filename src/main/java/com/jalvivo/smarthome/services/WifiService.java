/*
 * Watches Wi-Fi connectivity and sorts each newly connected Wi-Fi network into either a device
 * hotspot (its extra info contains Config.START_HOTSPOT) or an ordinary network, keeping the
 * unquoted name in a static field. init must run first: it fills the static context, managers and
 * listener that every other method reads, turns Wi-Fi on if needed, and starts the reactive
 * subscription. That subscription reports each name to the listener on the main thread.
 * bindToNetwork registers a platform callback that records the same two names without calling the
 * listener. All state is static, so each init call replaces the listener for every path.
 */
package com.jalvivo.smarthome.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.jalvivo.smarthome.GenApp;
import com.jalvivo.smarthome.utils.Config;
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ConnectivityPredicate;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class WifiService {

    public static final String TAG = "WifiService";

    /**
     * Receives network names already stripped of surrounding quotes; both methods are called on
     * the main thread by observingNetwork.
     */
    public interface OnScanResult {
        void OnDeviceHotspotConnected(String name);
        void OnWifiConnected(String name);
    }

    /**
     * All fields are static and shared by the reactive subscription and the platform callback;
     * each path overwrites them with whatever network it saw last.
     */
    private static Context mContext;
    private static ConnectivityManager mConnectivityManager;
    private static WifiManager mWifi;
    /**
     * Last hotspot name seen; mWifiCurrentSsid below holds the last non-hotspot name.
     */
    private static String mSsid;
    private static String mWifiCurrentSsid;

    /**
     * Single listener; accept dereferences it without a null check, so init must have stored it
     * before any event arrives.
     */
    private static OnScanResult mOnScanResult;

    public static void init(OnScanResult onScanResult) {
        mContext = GenApp.getContext();
        mOnScanResult = onScanResult;

        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is only switched on when it is off; the toast is shown before the request is made.
        if (!mWifi.isWifiEnabled()) {
            Toast.makeText(mContext, "Wifi is disabled. Making it enabled", Toast.LENGTH_LONG).show();
            mWifi.setWifiEnabled(true);
        }

        // Started last because accept reads mContext and mOnScanResult, which are set above.
        observingNetwork();
    }

    private static void observingNetwork() {
        // Connectivity is observed on the io scheduler, reduced to CONNECTED events of TYPE_WIFI,
        // then delivered on the main thread so the listener may touch UI.
        ReactiveNetwork.observeNetworkConnectivity(mContext)
                .subscribeOn(Schedulers.io())
                .filter(ConnectivityPredicate.hasState(NetworkInfo.State.CONNECTED))
                .filter(ConnectivityPredicate.hasType(ConnectivityManager.TYPE_WIFI))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Connectivity>() {
                    @Override
                    public void accept(Connectivity connectivity) {
                        if (connectivity != null) {
                            String extraInfo = connectivity.getExtraInfo();
                            Log.d(TAG, "Network is Available. Network Info: " + extraInfo);
                            // Events whose extra info is null carry no network name and are
                            // dropped without calling the listener.
                            if (extraInfo == null) {
                                return;
                            }
                            // The check runs on the raw quoted text and matches the prefix
                            // anywhere, e.g. "\"VG-1234\"" contains "VG-" and is reported as
                            // VG-1234 to OnDeviceHotspotConnected.
                            if (extraInfo.contains(Config.START_HOTSPOT)) {
                                mSsid = trimQuotes(extraInfo);
                                mOnScanResult.OnDeviceHotspotConnected(mSsid);
                            } else {
                                mWifiCurrentSsid = trimQuotes(extraInfo);
                                mOnScanResult.OnWifiConnected(mWifiCurrentSsid);
                            }
                        }
                    }
                });
    }

    /**
     * Needs API 21; each call registers a new callback, so calling it twice gives two callbacks
     * writing the same fields.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void bindToNetwork() {
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        ConnectivityManager.NetworkCallback networkCallback = networkCallback();
        // registerNetworkCallback only observes matching Wi-Fi networks; nothing here makes the
        // process use one.
        mConnectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static ConnectivityManager.NetworkCallback networkCallback() {
        return new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {

                // getNetworkInfo can return null for a network that is already gone, hence the
                // guard before reading extra info.
                NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getExtraInfo() != null) {
                    Log.d(TAG, "Network is Available. Network Info: " + networkInfo.getExtraInfo());
                    if (networkInfo.getExtraInfo().contains(Config.START_HOTSPOT)) {
                        // The callback removes itself on the first hotspot, so later networks no
                        // longer update either field; ordinary Wi-Fi networks leave it registered.
                        mConnectivityManager.unregisterNetworkCallback(this);
                        mSsid = trimQuotes(networkInfo.getExtraInfo());
                    } else {
                        mWifiCurrentSsid = trimQuotes(networkInfo.getExtraInfo());
                    }
                }
            }
        };
    }

    /**
     * Inverse of trimQuotes: Home becomes "\"Home\"".
     */
    private static String formatSSID(String wifiSSID) {
        return String.format("\"%s\"", wifiSSID);
    }

    /**
     * Only leading and trailing runs of quotes go; inner ones stay, e.g. "\"\"My\"Net\"" becomes
     * My"Net. Null and empty input are returned unchanged.
     */
    private static String trimQuotes(String pWord) {
        if (pWord != null && !pWord.isEmpty()) {
            //Removing double quotes (") from the BEGINNING of the input string
            pWord = pWord.replaceAll("^\"*", "");
            //Removing double quotes (") from the END of the input string
            pWord = pWord.replaceAll("\"*$", "");
        }
        return pWord;
    }
}
