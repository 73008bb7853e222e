/*
 * Gson and Serializable model of one entry in a custom device's "connections" list. It points at a
 * whole Device object and carries a node index.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomConnection implements Serializable {
    public static final int FULL_INDEX = -1;
    /**
     * Here the "device" key is read as a full Device object, whereas SelectDevice reads a key of
     * the same name as a plain id string.
     */
    @SerializedName("device")
    private Device mDevice;
    @SerializedName("_id")
    private String mId;
    /**
     * A primitive int, so it is 0 when "nodeIndex" is missing from the JSON.
     */
    @SerializedName("nodeIndex")
    private int mNodeIndex;

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getNodeIndex() {
        return mNodeIndex;
    }

    public void setNodeIndex(int nodeIndex) {
        mNodeIndex = nodeIndex;
    }

    @Override
    public String toString() {
        return "CustomConnection{" +
                "mDevice=" + mDevice +
                ", mId='" + mId + '\'' +
                ", mNodeIndex=" + mNodeIndex +
                '}';
    }
}
