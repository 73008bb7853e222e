/*
 * Gson and Serializable model of the "pair" object inside a Connection. It holds a device id and
 * an index that name the connection this one is paired with.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PairConnection implements Serializable {
    @SerializedName("device_id")
    private String mDeviceId;
    @SerializedName("index")
    private int mIndex;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    @Override
    public String toString() {
        // The int index is wrapped in quotes in the output, as if it were text.
        return "PairConnection{" +
                "mDeviceId='" + mDeviceId + '\'' +
                ", mIndex='" + mIndex + '\'' +
                '}';
    }
}
