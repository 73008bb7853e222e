/*
 * Gson maps the _id, name and connections keys of a custom device, and the connections key holds
 * SelectDevice entries. The setters let the add and update dialogs fill it in field by field.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

/**
 * A custom device as the add and update dialogs fill it in.
 */
public class CustomDevice {
    @SerializedName("_id")
    private String mId;
    @SerializedName("name")
    private String mName;
    /**
     * The getter returns the very array the setter stored, with no copy, so a caller's changes to
     * its items show through here.
     */
    @SerializedName("connections")
    private SelectDevice[] mSelectDevices;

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

    public SelectDevice[] getSelectDevices() {
        return mSelectDevices;
    }

    public void setSelectDevices(SelectDevice[] selectDevices) {
        mSelectDevices = selectDevices;
    }

    @Override
    public String toString() {
        return "CustomDevice{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mSelectDevices=" + mSelectDevices +
                '}';
    }
}
