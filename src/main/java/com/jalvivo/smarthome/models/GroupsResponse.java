/*
 * Gson reads the group list under the groups key, along with the BaseResponse flags. getGroups
 * returns null when the key is absent.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class GroupsResponse extends BaseResponse {
    @SerializedName("groups")
    private List<Group> mGroups;

    public List<Group> getGroups() {
        return mGroups;
    }

    @Override
    public String toString() {
        return "GroupsResponse{" +
                "" + super.toString() +
                ", mGroups=" + mGroups +
                '}';
    }
}
