/*
 * Message whose "data" object is parsed into a DataControlResponse; its toString prepends the base
 * type output.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

public class MessageControlResponse extends Message {

    @SerializedName("data")
    private DataControlResponse mResponse;

    public DataControlResponse getResponse() {
        return mResponse;
    }

    public void setResponse(DataControlResponse response) {
        this.mResponse = response;
    }

    @Override
    public String toString() {
        return "MessageControlResponse{" +
                super.toString() +
                ", mResponse=" + mResponse +
                '}';
    }
}
