/*
 * Gson fills this from a control response, and isSuccess reads its one flag, which stays false
 * when the key is absent.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of vg:control:response.
 */
public class DataControlResponse {
    @SerializedName("success")
    private boolean mSuccess;

    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public String toString() {
        return "DataControlResponse{" +
                "mSuccess=" + mSuccess +
                '}';
    }
}
