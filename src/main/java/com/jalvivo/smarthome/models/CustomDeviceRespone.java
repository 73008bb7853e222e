/*
 * Gson and Serializable model of one user-defined device, as returned in
 * ListCustomDeviceResponse's "devices" list. It gathers CustomConnection entries, each referring
 * to a Device and a node index, under one id and name. It also carries a nested owner, raw
 * timestamp strings and a status flag.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CustomDeviceRespone implements Serializable {
    @SerializedName("_id")
    private String mId;
    /**
     * The timestamps are kept as the raw strings from the JSON and are never parsed in this class.
     */
    @SerializedName("updated_at")
    private String mUpdatedAt;
    @SerializedName("name")
    private String mName;
    /**
     * The owner is a nested User object here, while DeviceAdd carries its owner as a plain String.
     */
    @SerializedName("owned_user")
    private User mOwnedUser;
    /**
     * Read as a String here, though Device and Group map the same "__v" key to an int. Gson's
     * String handling also accepts a JSON number and stores its text.
     */
    @SerializedName("__v")
    private String mV;
    @SerializedName("created_at")
    private String mCreatedAt;
    /**
     * Null when the key is absent, because no default list is assigned.
     */
    @SerializedName("connections")
    private List<CustomConnection> mCustomConnections;
    /**
     * A primitive boolean, so a missing "status" key reads as false.
     */
    @SerializedName("status")
    private boolean mStatus;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public User getOwnedUser() {
        return mOwnedUser;
    }

    public void setOwnedUser(User ownedUser) {
        mOwnedUser = ownedUser;
    }

    public String getV() {
        return mV;
    }

    public void setV(String v) {
        mV = v;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public List<CustomConnection> getCustomConnections() {
        return mCustomConnections;
    }

    public void setCustomConnections(List<CustomConnection> customConnections) {
        mCustomConnections = customConnections;
    }

    public boolean isStatus() {
        return mStatus;
    }

    public void setStatus(boolean status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        return "CustomDeviceRespone{" +
                "mId='" + mId + '\'' +
                ", mUpdatedAt='" + mUpdatedAt + '\'' +
                ", mName='" + mName + '\'' +
                ", mOwnedUser=" + mOwnedUser +
                ", mV='" + mV + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mCustomConnections=" + mCustomConnections +
                ", mStatus=" + mStatus +
                '}';
    }
}
