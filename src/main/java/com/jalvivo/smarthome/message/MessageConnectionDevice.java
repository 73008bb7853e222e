/*
 * Message whose "data" object is parsed into a DataConnectionDevice; its toString shows only the
 * payload, not the inherited type.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

public class MessageConnectionDevice extends Message {
    @SerializedName("data")
    private DataConnectionDevice mDataConnectionDevice;

    public DataConnectionDevice getDataConnectionDevice() {
        return mDataConnectionDevice;
    }

    public void setDataConnectionDevice(DataConnectionDevice dataConnectionDevice) {
        this.mDataConnectionDevice = dataConnectionDevice;
    }

    @Override
    public String toString() {
        return "MessageConnectionDevice{" +
                "mDataConnectionDevice=" + mDataConnectionDevice +
                '}';
    }
}
