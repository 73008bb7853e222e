/*
 * Gson payload of a device status message, wrapped by MessageStatusDevice under "data". It matches
 * DataConnectionDevice key for key, except that "value" is read as a boolean rather than an int.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataStatusDevice {

    @SerializedName("user_id")
    private List<String> mUserId;
    @SerializedName("serial_number")
    private String mSerialNumber;
    @SerializedName("deviceid")
    private String mDeviceId;
    @SerializedName("nodeindex")
    private int mNodeIndex;
    @SerializedName("property")
    private String mProperty;
    /**
     * Read as a boolean, so the "value" key carries a different JSON type here than in the
     * connection payload.
     */
    @SerializedName("value")
    private boolean mValue;

    public List<String> getUserId() {
        return mUserId;
    }

    public void setUserId(List<String> userId) {
        mUserId = userId;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public int getNodeIndex() {
        return mNodeIndex;
    }

    public void setNodeIndex(int nodeIndex) {
        mNodeIndex = nodeIndex;
    }

    public String getProperty() {
        return mProperty;
    }

    public void setProperty(String property) {
        mProperty = property;
    }

    /**
     * The boolean getter uses the is prefix and returns the last value set or parsed.
     */
    public boolean isValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return "DataStatusDevice{" +
                "mUserId=" + mUserId +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mNodeIndex=" + mNodeIndex +
                ", mProperty='" + mProperty + '\'' +
                ", mValue=" + mValue +
                '}';
    }
}
