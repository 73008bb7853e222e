/*
 * One connection, built with setters and written out by Gson as part of a request body. Only the
 * name can be read back, so the other fields can be set from outside but not read.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

/**
 * A connection as the app sends it when a device is added or edited; the keys are those of
 * Connection.
 */
public class ConnectionAdd {
    /**
     * Stays 0 until setIndex is called, and Gson writes primitives even at their default, so an
     * unset index goes out as 0.
     */
    @SerializedName("index")
    private int mIndex;
    @SerializedName("name")
    private String mName;
    @SerializedName("type")
    private String mType;
    /**
     * An int here, so the value is sent as a JSON number.
     */
    @SerializedName("value")
    private int mValue;
    /**
     * When no pair is set, the field stays null, and Gson leaves the key out under its default
     * settings.
     */
    @SerializedName("pair")
    private PairConnection mPairConnection;

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public void setPairConnection(PairConnection pairConnection) {
        mPairConnection = pairConnection;
    }

    @Override
    public String toString() {
        return "ConnectionAdd{" +
                "mIndex=" + mIndex +
                ", mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                ", mValue=" + mValue +
                ", mPairConnection=" + mPairConnection +
                '}';
    }
}
