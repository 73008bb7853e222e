/*
 * Gson and Serializable model of one entry in a Device's "share_users" list. It holds the User the
 * device is shared with, a role number, the entry's own id and the sharing time as a raw string.
 * EditShareInfo carries one of these alongside a separate role.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SharedUser implements Serializable {
    @SerializedName("user")
    private User mUser;
    /**
     * A primitive int, so a missing "role" key reads as 0.
     */
    @SerializedName("role")
    private int mRole;
    @SerializedName("_id")
    private String mId;
    @SerializedName("shared_at")
    private String mSharedAt;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getSharedAt() {
        return mSharedAt;
    }

    public void setSharedAt(String sharedAt) {
        mSharedAt = sharedAt;
    }

    @Override
    public String toString() {
        return "SharedUser{" +
                "mUser=" + mUser +
                ", mRole=" + mRole +
                ", mId='" + mId + '\'' +
                ", mSharedAt='" + mSharedAt + '\'' +
                '}';
    }
}
