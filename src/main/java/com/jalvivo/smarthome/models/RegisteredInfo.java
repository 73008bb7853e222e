/*
 * Gson model of the "data" object in a CheckRegisterResponse, telling whether a serial number is
 * registered and whether it is owned. DeviceInfo holds matching registered and owner flags.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

public class RegisteredInfo {
    /**
     * Both booleans here are primitive, so a missing "owner" or "registered" key reads as false.
     */
    @SerializedName("owner")
    private boolean mOwner;
    @SerializedName("serial_number")
    private String mSerialNumber;
    @SerializedName("registered")
    private boolean isRegistered;

    public boolean isOwner() {
        return mOwner;
    }

    public void setOwner(boolean owner) {
        mOwner = owner;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    @Override
    public String toString() {
        return "RegisteredInfo{" +
                "mOwner=" + mOwner +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                ", isRegistered=" + isRegistered +
                '}';
    }
}
