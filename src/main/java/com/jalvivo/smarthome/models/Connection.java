/*
 * Gson and Serializable model of one entry in a Device's "connections" list. Each entry has an
 * index, power, value, name and type, plus an optional "pair" object that names a linked
 * connection by device id and index. Device.hasSocket scans these entries by their type.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Connection implements Serializable {
    @SerializedName("index")
    private int mIndex;
    @SerializedName("_id")
    private String mId;
    @SerializedName("power")
    private int mPower;
    @SerializedName("value")
    private float mValue;
    @SerializedName("name")
    private String mName;
    /**
     * Device.hasSocket compares this with "socket" case-sensitively, so only that exact spelling
     * counts as a socket.
     */
    @SerializedName("type")
    private String mType;
    /**
     * Stays null when the JSON has no "pair" object; isPair depends on that null.
     */
    @SerializedName("pair")
    private PairConnection mPairConnection;

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getPower() {
        return mPower;
    }

    public void setPower(int power) {
        mPower = power;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public PairConnection getPairConnection() {
        return mPairConnection;
    }

    public void setPairConnection(PairConnection pairConnection) {
        mPairConnection = pairConnection;
    }

    /**
     * Only the presence of the pair object decides this; its device id and index are not checked.
     * An empty "pair": {} still gives true, because Gson builds an object with null fields.
     */
    public boolean isPair() {
        return mPairConnection != null;
    }

    @Override
    public String toString() {
        return "Connection{" +
                "mIndex=" + mIndex +
                ", mId='" + mId + '\'' +
                ", mPower=" + mPower +
                ", mValue=" + mValue +
                ", mName='" + mName + '\'' +
                ", mType='" + mType + '\'' +
                ", mPairConnection='" + mPairConnection + '\'' +
                '}';
    }
}
