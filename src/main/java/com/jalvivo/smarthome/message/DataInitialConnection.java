package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of the connection message: the user that the socket belongs to.
 */
public class DataInitialConnection {
    @SerializedName("user_id")
    private String mUserId;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public String toString() {
        return "DataInitialConnection{" +
                "mUserId='" + mUserId + '\'' +
                '}';
    }
}
