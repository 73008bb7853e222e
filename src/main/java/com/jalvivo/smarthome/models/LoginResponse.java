/*
 * Gson model for a login reply: the BaseResponse fields plus an access token, the user's id and an
 * "isShortInfo" flag.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {
    @SerializedName("access_token")
    private String mAccessToken;
    @SerializedName("user_id")
    private String mUserId;
    /**
     * A primitive boolean, so a reply without "isShortInfo" reads as false.
     */
    @SerializedName("isShortInfo")
    private boolean isShortInfo;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public boolean isShortInfo() {
        return isShortInfo;
    }

    public void setShortInfo(boolean shortInfo) {
        isShortInfo = shortInfo;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public String toString() {
        // super.toString() comes first, and the access token appears in the output in full.
        return "LoginResponse{" +
                "" + super.toString() +
                ", mAccessToken='" + mAccessToken + '\'' +
                ", isShortInfo=" + isShortInfo +
                ", mUserId=" + mUserId +
                '}';
    }
}
