/*
 * Plain holder for sharing a Device with a User under a role, with no serialization annotations.
 */
package com.jalvivo.smarthome.models;

public class ShareInfo {
    private Device mDevice;
    private User mUser;
    /**
     * A boxed Integer, so getRole returns null until setRole is called, and unboxing that null to
     * an int throws NullPointerException. setRole takes an int, so it can never set the role back
     * to null.
     */
    private Integer mRole;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public Integer getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    @Override
    public String toString() {
        return "ShareInfo{" +
                "mUser=" + mUser +
                ", mRole=" + mRole +
                ", mDevice=" + mDevice +
                '}';
    }
}
