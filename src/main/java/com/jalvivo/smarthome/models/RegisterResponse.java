/*
 * Gson reads the token under the access_token key, along with the BaseResponse flags.
 * getAccessToken returns null when the reply carries no token.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends BaseResponse {
    @SerializedName("access_token")
    private String mAccessToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "RegisterResponse{" +
                "" + super.toString() +
                ", mAccessToken='" + mAccessToken + '\'' +
                '}';
    }
}
