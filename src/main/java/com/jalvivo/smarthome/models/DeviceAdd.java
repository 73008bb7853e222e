/*
 * Plain holder for the data needed to add a device: serial number, name, owner id and a list of
 * ConnectionAdd entries. It has no serialization annotations, so if Gson serializes it, the JSON
 * keys are the Java field names, such as mSerialNumber.
 */
package com.jalvivo.smarthome.models;

import java.util.List;

public class DeviceAdd {
    private String mSerialNumber;
    private String mName;
    /**
     * The owner is a plain id string here, unlike the nested User objects in Device and
     * CustomDeviceRespone.
     */
    private String mOwnedUser;
    private List<ConnectionAdd> mConnectionAdds;

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getOwnedUser() {
        return mOwnedUser;
    }

    public void setOwnedUser(String ownedUser) {
        mOwnedUser = ownedUser;
    }

    public List<ConnectionAdd> getConnectionAdds() {
        return mConnectionAdds;
    }

    public void setConnectionAdds(List<ConnectionAdd> connectionAdds) {
        mConnectionAdds = connectionAdds;
    }

    @Override
    public String toString() {
        return "DeviceAdd{" +
                "mSerialNumber='" + mSerialNumber + '\'' +
                ", mName='" + mName + '\'' +
                ", mOwnedUser='" + mOwnedUser + '\'' +
                ", mConnectionAdds=" + mConnectionAdds +
                '}';
    }
}
