/*
 * Gson reads one account under the user key, along with the BaseResponse flags. getUser is null
 * when the key is absent.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends BaseResponse {
    @SerializedName("user")
    private User mUser;

    public User getUser() {
        return mUser;
    }

    @Override
    public String toString() {
        return "ProfileResponse{" +
                "" + super.toString() +
                ", mUser=" + mUser +
                '}';
    }
}
