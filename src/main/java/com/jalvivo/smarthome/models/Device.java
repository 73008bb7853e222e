/*
 * Gson and Serializable model of one device read from JSON. It holds identity, firmware, signal,
 * group, share list, tags and its list of Connection entries. isOwner and hasSocket compute their
 * answers instead of returning a mapped field. isOwner compares the nested owner's id with the
 * value from Prefs.getOwnedUser(). hasSocket scans the connections once for the type "socket" and
 * caches the answer in the unannotated hasSocket field.
 */
package com.jalvivo.smarthome.models;

import com.jalvivo.smarthome.utils.Prefs;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Device implements Serializable {
    @SerializedName("_id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("uptime")
    private String mUpTime;
    /**
     * The owner is a nested User, and isOwner reads its id.
     */
    @SerializedName("owned_user")
    private User mUser;
    @SerializedName("serial_number")
    private String mSerialNumber;
    /**
     * Mapped to an int here, while CustomDeviceRespone maps the same "__v" key to a String.
     */
    @SerializedName("__v")
    private int mV;
    @SerializedName("signal")
    private int mSignal;
    @SerializedName("fwname")
    private String mFwName;
    @SerializedName("fwversion")
    private String mFwVersion;
    /**
     * Group holds a list of Device, so a Device and its Group may refer to each other. Java
     * serialization handles such cycles, and toString stays finite only because Group.toString
     * leaves its devices out.
     */
    @SerializedName("group")
    private Group mGroup;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("share_users")
    private List<SharedUser> mSharedUser;
    @SerializedName("tags")
    private List<String> mTags;
    /**
     * Null when the JSON lacks "connections". hasSocket checks for this, and any other caller has
     * to as well.
     */
    @SerializedName("connections")
    private List<Connection> mConnections;
    /**
     * Like the other primitive fields, this stays false when the "enable" key is missing from the
     * JSON.
     */
    @SerializedName("enable")
    private boolean isEnable;
    @SerializedName("type")
    private int mType;
    @SerializedName("status")
    private boolean mStatus;
    @SerializedName("confirm_update")
    private boolean mConfirmUpdate;
    /**
     * Cache for hasSocket, where null means the answer has not been computed yet; that is why it
     * is a boxed Boolean. It has no annotation, so Gson uses the key "hasSocket" if that key
     * appears in the JSON and when serializing.
     */
    private Boolean hasSocket;


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getUpTime() {
        return mUpTime;
    }

    public void setUpTime(String upTime) {
        mUpTime = upTime;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public int getV() {
        return mV;
    }

    public void setV(int v) {
        mV = v;
    }

    public int getSignal() {
        return mSignal;
    }

    public void setSignal(int signal) {
        mSignal = signal;
    }

    public String getFwName() {
        return mFwName;
    }

    public void setFwName(String fwName) {
        mFwName = fwName;
    }

    public String getFwVersion() {
        return mFwVersion;
    }

    public void setFwVersion(String fwVersion) {
        mFwVersion = fwVersion;
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public List<SharedUser> getSharedUser() {
        return mSharedUser;
    }

    public void setSharedUser(List<SharedUser> sharedUser) {
        mSharedUser = sharedUser;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> tags) {
        mTags = tags;
    }

    public List<Connection> getConnections() {
        return mConnections;
    }

    public void setConnections(List<Connection> connections) {
        mConnections = connections;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isStatus() {
        return mStatus;
    }

    public void setStatus(boolean status) {
        mStatus = status;
    }

    public boolean isConfirmUpdate() {
        return mConfirmUpdate;
    }

    public void setConfirmUpdate(boolean confirmUpdate) {
        mConfirmUpdate = confirmUpdate;
    }

    /**
     * The two null checks run before equals, so a device with no owner, or no stored user id,
     * returns false instead of throwing. A null owner id also gives false, because equals(null)
     * returns false.
     */
    public boolean isOwner() {
        return mUser != null && Prefs.getOwnedUser() != null && Prefs.getOwnedUser().equals(mUser.getId());
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    /**
     * Computes the answer only on the first call and returns the cached value afterwards.
     * setConnections does not clear the cache, so later changes to the list are not reflected.
     * Example: types "light", "socket", "light" end the loop at the second entry and give true. A
     * null or empty list, or a type such as "Socket", gives false.
     */
    public boolean hasSocket(){
        if(hasSocket == null){
            // Set to false before the scan, so a null list, or a list with no socket, still caches
            // false.
            hasSocket = false;
            if(mConnections != null) {
                for (Connection c : mConnections) {
                    // Calling equals on the constant handles a connection whose type is null
                    // without throwing.
                    if ("socket".equals(c.getType())) {
                        hasSocket = true;
                        break;
                    }
                }
            }
        }
        return hasSocket;
    }

    @Override
    public String toString() {
        // hasSocket is left out because it is derived from mConnections.
        return "Device{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mUpTime='" + mUpTime + '\'' +
                ", mUser=" + mUser +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                ", mV=" + mV +
                ", mSignal=" + mSignal +
                ", mFwName='" + mFwName + '\'' +
                ", mFwVersion='" + mFwVersion + '\'' +
                ", mGroup=" + mGroup +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mSharedUser=" + mSharedUser +
                ", mTags=" + mTags +
                ", mConnections=" + mConnections +
                ", isEnable=" + isEnable +
                ", mType=" + mType +
                ", mStatus=" + mStatus +
                ", mConfirmUpdate=" + mConfirmUpdate +
                '}';
    }
}
