/*
 * Gson model for a registration-check reply. The payload under the "data" key becomes a
 * RegisteredInfo holding the owner flag, serial number and registered flag.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

public class CheckRegisterResponse extends BaseResponse {
    @SerializedName("data")
    private RegisteredInfo mRegisteredInfo;

    public RegisteredInfo getRegisteredInfo() {
        return mRegisteredInfo;
    }

    public void setRegisteredInfo(RegisteredInfo registeredInfo) {
        mRegisteredInfo = registeredInfo;
    }

    @Override
    public String toString() {
        // Unlike the other BaseResponse subclasses here, this toString leaves out
        // super.toString(), so inherited fields are missing from the output.
        return "CheckRegisterResponse{" +
                "mRegisteredInfo=" + mRegisteredInfo +
                '}';
    }
}
