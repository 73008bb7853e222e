/*
 * Gson reads the device list under the devices key, along with the BaseResponse flags. getDevices
 * returns null when the key is absent.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DevicesResponse extends BaseResponse {
    @SerializedName("devices")
    private List<Device> mDevices;

    public List<Device> getDevices() {
        return mDevices;
    }

    @Override
    public String toString() {
        return "DevicesResponse{" +
                "" + super.toString() +
                ", mDevices=" + mDevices +
                '}';
    }
}
