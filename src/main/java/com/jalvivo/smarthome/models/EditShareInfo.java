/*
 * Plain holder that pairs a SharedUser with a device id and a role number. It has no serialization
 * annotations.
 */
package com.jalvivo.smarthome.models;

public class EditShareInfo {
    private SharedUser mSharedUser;
    private String mDeviceId;
    /**
     * Kept separate from the role inside mSharedUser: setting one does not change the other, and
     * toString prints this one beside the embedded user.
     */
    private int mRole;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public SharedUser getSharedUser() {
        return mSharedUser;
    }

    public void setSharedUser(SharedUser sharedUser) {
        mSharedUser = sharedUser;
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    @Override
    public String toString() {
        return "EditShareInfo{" +
                "mDeviceId='" + mDeviceId + '\'' +
                ", mSharedUser=" + mSharedUser +
                ", mRole=" + mRole +
                '}';
    }
}
