package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomConnection implements Serializable {
    public static final int FULL_INDEX = -1;
    /**
     * Here "device" is a full Device object, whereas SelectDevice maps the same key to an id
     * string.
     */
    @SerializedName("device")
    private Device mDevice;
    @SerializedName("_id")
    private String _mId;
    /**
     * An int, so a missing "nodeIndex" reads as 0.
     */
    @SerializedName("nodeIndex")
    private int mNodeIndex;

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public String get_mId() {
        return _mId;
    }

    public void set_mId(String _mId) {
        this._mId = _mId;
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
                ", _mId='" + _mId + '\'' +
                ", mNodeIndex=" + mNodeIndex +
                '}';
    }
}
