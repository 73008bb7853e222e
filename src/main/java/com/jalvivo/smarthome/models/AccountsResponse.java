/*
 * Gson reads the accounts under the users key on top of the BaseResponse flags. getUsers returns
 * that list as parsed, or null when the key is missing.
 */
package com.jalvivo.smarthome.models;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AccountsResponse extends BaseResponse {
    @SerializedName("users")
    private List<User> mUsers;

    public List<User> getUsers() {
        return mUsers;
    }

    @Override
    public String toString() {
        return "AccountsResponse{" +
                "" + super.toString() +
                ", mUsers=" + mUsers +
                '}';
    }
}
