/*
 * Message whose "data" object is parsed into a DataStatusDevice with its boolean value; its
 * toString prints the inherited type before the payload.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

public class MessageStatusDevice extends Message {

    @SerializedName("data")
    private DataStatusDevice mDataStatusDevice;

    public DataStatusDevice getDataStatusDevice() {
        return mDataStatusDevice;
    }

    public void setDataStatusDevice(DataStatusDevice dataStatusDevice) {
        this.mDataStatusDevice = dataStatusDevice;
    }

    @Override
    public String toString() {
        return "MessageStatusDevice{" +
                super.toString() +
                ", mDataStatusDevice=" + mDataStatusDevice +
                '}';
    }
}
