/*
 * Gson and Serializable model that names one device by an id string together with a node index. It
 * uses the same "device" and "nodeIndex" keys as CustomConnection, but "device" here holds only an
 * id instead of a full Device object.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectDevice implements Serializable {
    @SerializedName("device")
    private String mDeviceId;
    @SerializedName("nodeIndex")
    private int mNodeIndex;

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

    @Override
    public String toString() {
        return "SelectDevice{" +
                "mDeviceId='" + mDeviceId + '\'' +
                ", mNodeIndex=" + mNodeIndex +
                '}';
    }
}
