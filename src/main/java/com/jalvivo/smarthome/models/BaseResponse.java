/*
 * Gson fills the four flags of a cloud reply here, and each response model in this package extends
 * it to add its own payload. A key missing from the JSON keeps the Java default: success and
 * token_expired false, code 0 and message null. So an empty body reads as a failure with code 0.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

/**
 * Flags that every cloud answer carries. A refusal has success false and a code that
 * res/raw/message*.properties turns into text.
 */
public class BaseResponse {
    @SerializedName("success")
    private boolean mSuccess;
    @SerializedName("code")
    private int mCode;
    @SerializedName("message")
    private String mMessage;
    /**
     * Read apart from success, so a caller can tell an expired session from any other refusal.
     */
    @SerializedName("token_expired")
    private boolean mTokenExpired;

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isTokenExpired() {
        return mTokenExpired;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "mSuccess=" + mSuccess +
                ", mCode=" + mCode +
                ", mMessage='" + mMessage + '\'' +
                ", mTokenExpired=" + mTokenExpired +
                '}';
    }
}
