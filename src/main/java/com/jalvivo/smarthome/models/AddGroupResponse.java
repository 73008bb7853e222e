/*
 * Gson model for the reply to a group-creation request. It adds the new group's id, read from the
 * "group_id" key, to the fields inherited from BaseResponse.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;

public class AddGroupResponse extends BaseResponse {
    @SerializedName("group_id")
    private String mGroupId;

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    @Override
    public String toString() {
        // Puts the superclass's string first so inherited fields also appear in log output.
        return "AddGroupResponse{" +
                "" + super.toString() +
                ", mGroupId='" + mGroupId + '\'' +
                '}';
    }
}
