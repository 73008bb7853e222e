/*
 * Pairs a Device with an index into that device's connection list, so a chosen connection can be
 * carried around as one serializable value and resolved later through getConnectionSelected.
 */
package com.jalvivo.smarthome.modules.time.models;

import com.jalvivo.smarthome.models.Connection;
import com.jalvivo.smarthome.models.Device;

import java.io.Serializable;

public class DeviceTimeInfo implements Serializable {

    private Device mDevice;
    private int mIndexSelected;

    public int getIndexSelected() {
        return mIndexSelected;
    }

    public void setIndexSelected(int indexSelected) {
        mIndexSelected = indexSelected;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public DeviceTimeInfo(Device device, int indexSelected) {
        mDevice = device;
        mIndexSelected = indexSelected;
    }

    /**
     * Looks the connection up again on every call instead of caching it, so mDevice must be set
     * and mIndexSelected must be in range for the current list; index 2 on a device with two
     * connections is out of range.
     */
    public Connection getConnectionSelected(){
        return mDevice.getConnections().get(mIndexSelected);
    }

    @Override
    public String toString() {
        return "DeviceTimeInfo{" +
                "mDevice=" + mDevice +
                ", mIndexSelected=" + mIndexSelected +
                '}';
    }
}
