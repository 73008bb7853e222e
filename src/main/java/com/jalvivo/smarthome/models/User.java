/*
 * Gson fills this account record from the cloud's JSON. It has only getters, so its fields change
 * only through parsing. Being Serializable, a User can be put into a Bundle or an Intent extra.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * An account as the cloud sends it.
 */
public class User implements Serializable {
    /**
     * The cloud's _id key, kept as a string.
     */
    @SerializedName("_id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("email")
    private String mEmail;
    /**
     * Kept exactly as sent; no check of its form is made here.
     */
    @SerializedName("avatar")
    private String mAvatar;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String toString() {
        return "User{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mAvatar='" + mAvatar + '\'' +
                '}';
    }
}
