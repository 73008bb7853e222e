/*
 * Adds no field to BaseResponse, so only the shared flags are parsed, and toString wraps the
 * parent's text.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

public class AddCustomDeviceResponse extends BaseResponse {

    @Override
    public String toString() {
        return "AddCustomDeviceResponse{" +
                "" + super.toString() +
                '}';
    }
}
