/*
 * Holds static helpers for the network check, the signature hash, the version name, a short
 * vibration, build details and a display format. Nothing here keeps state: each call reads the
 * system service, package data or Build field it needs anew.
 */
package com.jalvivo.smarthome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    private static final long VIBRATE_MILLIS = 100;

    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The Base64 SHA-1 of the app's signature, as Facebook asks for it; empty when the package has
     * none.
     */
    public static String printKeyHash(Activity activity) {
        StringBuilder keyHash = new StringBuilder();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // A package that returns no signatures leaves the builder empty, so the method returns
            // empty text.
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // A new digest for each signature, so the bytes of one signature never mix
                    // into the hash of the next.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // With several signatures the hashes are joined with no separator. NO_WRAP
                    // keeps line breaks out of each one.
                    keyHash.append(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // A failed lookup or a missing SHA algorithm gives the same empty text as a package
            // without signatures.
            return "";
        }
        return keyHash.toString();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty text rather than null, so callers can show the result directly.
            return "";
        }
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for VIBRATE_MILLIS, 100 ms; on a device without a vibrator nothing happens.
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }

    public static String getDeviceMan() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "name (deviceId)", the way a discovered device is listed.
     */
    public static String formatNameDevice(String name, String deviceId) {
        // Example: name "Lamp" and id "AB12" give "Lamp (AB12)". A null name turns into the text
        // "null" through string concatenation.
        return name + Constants.SPACE + Constants.BRACKET_OPEN + deviceId + Constants.BRACKET_CLOSE;
    }
}
