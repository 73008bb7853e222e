/*
 * Gson payload of an outgoing control request. It carries a token, user id, device id, node index,
 * property and an int value under short JSON keys. MessageControl.build fills it through the
 * constructor and nests it under "data".
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

public class DataControl {
    @SerializedName("tk")
    private String mToken;
    @SerializedName("uid")
    private String mUserId;
    @SerializedName("deviceid")
    private String mDeviceId;
    /**
     * A String here, while the connection and status payloads use an int for the same key.
     */
    @SerializedName("nodeindex")
    private String mNodeIndex;
    @SerializedName("property")
    private String mProperty;
    @SerializedName("value")
    private int mValue;

    /**
     * Argument order matters: MessageControl.build passes its serialNumber in the third position,
     * so that value is serialized under "deviceid".
     */
    public DataControl(String token, String userId, String deviceId,
                       String nodeIndex, String property, int value) {
        this.mToken = token;
        this.mUserId = userId;
        this.mDeviceId = deviceId;
        this.mNodeIndex = nodeIndex;
        this.mProperty = property;
        this.mValue = value;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getNodeIndex() {
        return mNodeIndex;
    }

    public void setNodeIndex(String nodeIndex) {
        this.mNodeIndex = nodeIndex;
    }

    public String getProperty() {
        return mProperty;
    }

    public void setProperty(String property) {
        this.mProperty = property;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "DataControl{" +
                "mToken='" + mToken + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mNodeIndex='" + mNodeIndex + '\'' +
                ", mProperty='" + mProperty + '\'' +
                ", mValue=" + mValue +
                '}';
    }
}
