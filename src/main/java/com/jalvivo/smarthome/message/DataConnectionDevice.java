/*
 * Gson payload of a connection message, wrapped by MessageConnectionDevice under "data". Each
 * field maps to a JSON key through @SerializedName, so renaming a Java field leaves the wire
 * format unchanged, while editing an annotation changes it. Apart from accessors, it only offers a
 * toString for logging.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataConnectionDevice {
    /**
     * Holds a list of user ids, unlike DataControl's single "uid".
     */
    @SerializedName("user_id")
    private List<String> mUserId;
    @SerializedName("serial_number")
    private String mSerialNumber;
    @SerializedName("deviceid")
    private String mDeviceId;
    /**
     * An int here, while DataControl keeps the same "nodeindex" key as a String.
     */
    @SerializedName("nodeindex")
    private int mNodeIndex;
    @SerializedName("property")
    private String mProperty;
    /**
     * An int value, whereas DataStatusDevice reads the same key as a boolean.
     */
    @SerializedName("value")
    private int mValue;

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

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return "DataConnectionDevice{" +
                "mUserId=" + mUserId +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mNodeIndex='" + mNodeIndex + '\'' +
                ", mProperty='" + mProperty + '\'' +
                ", mValue=" + mValue +
                '}';
    }
}
