/*
 * Gson and Serializable model of a device group read from JSON. It holds the id, name,
 * description, owner id, version and creation time, plus a device list that has no annotated key.
 * Device holds its Group under the "group" key, so a group and its devices can refer to each
 * other.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {
    @SerializedName("_id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDesc;
    /**
     * The owner is a plain id string under "user_owned", whereas Device's owner is a nested User
     * under "owned_user".
     */
    @SerializedName("user_owned")
    private String mUserOwned;
    @SerializedName("__v")
    private int mV;
    @SerializedName("created_at")
    private String mCreatedAt;
    /**
     * Starts as an empty list, so getDevices is non-null unless setDevices is given null. It has
     * no annotation, so Gson would map it under the key "mDevices".
     */
    private List<Device> mDevices = new ArrayList<>();

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getUserOwned() {
        return mUserOwned;
    }

    public void setUserOwned(String userOwned) {
        mUserOwned = userOwned;
    }

    public int getV() {
        return mV;
    }

    public void setV(int v) {
        mV = v;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public List<Device> getDevices() {
        return mDevices;
    }

    public void setDevices(List<Device> devices) {
        mDevices = devices;
    }

    @Override
    public String toString() {
        // Devices are left out. Printing them would call Device.toString, which prints its Group
        // again, and that could recurse without end.
        return "Group{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mDesc='" + mDesc + '\'' +
                ", mUserOwned='" + mUserOwned + '\'' +
                ", mV=" + mV +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                '}';
    }
}
