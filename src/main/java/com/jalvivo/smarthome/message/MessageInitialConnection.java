/*
 * Message whose "data" object is parsed into a DataInitialConnection; it adds only accessors and a
 * toString that includes the type.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

public class MessageInitialConnection extends Message {

    @SerializedName("data")
    private DataInitialConnection mData;

    public DataInitialConnection getData() {
        return mData;
    }

    public void setData(DataInitialConnection data) {
        this.mData = data;
    }

    @Override
    public String toString() {
        return "MessageInitialConnection{" +
                super.toString() +
                ", mData=" + mData +
                '}';
    }
}
