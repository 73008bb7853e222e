/*
 * Holds a device edit as four plain strings under the Gson keys _id, name, group and connections.
 * The dialog fills it through the setters and the screen reads it back through the getters.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

/**
 * What EditDeviceDialog hands to HomeScreen: the connections are already a JSON string.
 */
public class UpdateDeviceInfo {
    @SerializedName("_id")
    private String mId;
    @SerializedName("name")
    private String mName;
    /**
     * The group travels as its id string, not as a group object; null stands for no group.
     */
    @SerializedName("group")
    private String mGroupId;
    /**
     * Already serialized, so when this object is itself written by Gson the connections go out as
     * one quoted string value, not as a nested array.
     */
    @SerializedName("connections")
    private String mConnections;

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

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getConnections() {
        return mConnections;
    }

    public void setConnections(String connections) {
        mConnections = connections;
    }

    @Override
    public String toString() {
        return "UpdateDeviceInfo{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mGroupId='" + mGroupId + '\'' +
                ", mConnections='" + mConnections + '\'' +
                '}';
    }
}
