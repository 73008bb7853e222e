/*
 * Gson model for a reply that lists custom devices. It adds the "devices" array, parsed into
 * CustomDeviceRespone entries, to the BaseResponse fields.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListCustomDeviceResponse extends BaseResponse {
    /**
     * Null when the reply has no "devices" key, because no empty list is assigned.
     */
    @SerializedName("devices")
    private List<CustomDeviceRespone> mCustomDevice;

    public List<CustomDeviceRespone> getCustomDevice() {
        return mCustomDevice;
    }

    public void setCustomDevice(List<CustomDeviceRespone> customDevice) {
        mCustomDevice = customDevice;
    }

    @Override
    public String toString() {
        return "ListCustomDeviceResponse{" +
                "" + super.toString() +
                ", mCustomDevice=" + mCustomDevice +
                '}';
    }
}
