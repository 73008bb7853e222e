/*
 * Adds no field to BaseResponse; only the shared flags are parsed, and toString wraps the
 * parent's.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

public class AddDeviceResponse extends BaseResponse {

    @Override
    public String toString() {
        return "AddDeviceResponse{" +
                "" + super.toString() +
                '}';
    }
}
