/*
 * Base of the message classes: it holds only the JSON "type" string, which each subclass pairs
 * with a typed "data" object. It also defines the type names, the property name and a success code
 * used as shared constants.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

public class Message {

    public static final String TYPE_CONTROL = "vg:control";
    public static final String TYPE_CONNECTION_UPDATED = "connection-updated";
    public static final String TYPE_DEVICE_UPDATED = "device-updated";
    public static final String TYPE_CONTROL_RESPONSE = "vg:control:response";
    public static final String TYPE_CONNECTION = "connection";

    public static final String PROPERTY_VALUE = "value";

    public static final int CODE_SUCCESS = 1;

    /**
     * Protected so that subclasses and MessageControl.build can set it; the static constants above
     * are not serialized by Gson.
     */
    @SerializedName("type")
    protected String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Message{" +
                "type='" + type + '\'' +
                '}';
    }
}
