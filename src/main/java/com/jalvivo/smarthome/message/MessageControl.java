/*
 * Control message that nests a DataControl under "data"; build is the only method here that sets
 * the type, and it uses TYPE_CONTROL.
 */
package com.jalvivo.smarthome.message;

import com.google.gson.annotations.SerializedName;

public class MessageControl extends Message {

    @SerializedName("data")
    private DataControl mDataCtrl;

    public DataControl getDataCtrl() {
        return mDataCtrl;
    }

    public void setDataCtrl(DataControl dataCtrl) {
        this.mDataCtrl = dataCtrl;
    }

    @Override
    public String toString() {
        return "MessageControl{" +
                super.toString() +
                ", mDataCtrl=" + mDataCtrl +
                '}';
    }

    /**
     * Builds a ready-to-send message: serialNumber becomes DataControl's deviceId, and the other
     * arguments pass through unchanged.
     */
    public static MessageControl build(String token, String userId, String serialNumber,
                                       String index, String property, int value){
        MessageControl messageControl = new MessageControl();
        DataControl dataControl = new DataControl(token, userId,serialNumber,index,property,value);
        messageControl.setType(TYPE_CONTROL);
        messageControl.setDataCtrl(dataControl);
        return messageControl;
    }
}
