/*
 * Serializable holder for a device's name, address, decoded id and its registered and owner flags.
 * Nothing here is read through Gson annotations, and setDeviceId is the only setter that
 * transforms its input instead of storing it.
 */
package com.jalvivo.smarthome.models;

import android.util.Base64;

import com.jalvivo.smarthome.utils.Config;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private String mName;
    private String mAddress;
    private String mDeviceId;
    private boolean isRegistered;
    private boolean isOwner;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    // Stores the first 8 characters of the Base64-decoded id
    public void setDeviceId(String deviceId) {
        try {
            // Android's Base64.DEFAULT expects standard Base64. Invalid input throws
            // IllegalArgumentException, and a null id throws too; the catch below swallows both.
            byte[] data = Base64.decode(deviceId, Base64.DEFAULT);
            // The decoded bytes become text using the platform default charset.
            String text = new String(data);
            if (text != null) {
                // If the decoded text is shorter than Config.NUM_CHARACTER_SERINUM, substring
                // throws. Like a decode failure, this is caught and mDeviceId keeps its previous
                // value, which is null if it was never set.
                mDeviceId = text.substring(0, Config.NUM_CHARACTER_SERINUM);
            }
        } catch (Exception e) {
            // Failures are only printed, so a caller can notice one only because getDeviceId
            // returns an unchanged value.
            e.printStackTrace();
        }
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "mName='" + mName + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", isRegistered='" + isRegistered + '\'' +
                ", isOwner='" + isOwner + '\'' +
                '}';
    }
}
