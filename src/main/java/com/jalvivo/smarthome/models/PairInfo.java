/*
 * Plain holder for one pairing request that names two connections, each by device id and index:
 * the one that wants to pair and the one it pairs with. The constructor fills all four fields at
 * once, and the setters can change them later. It has no serialization annotations, so Gson would
 * use the field names as keys.
 */
package com.jalvivo.smarthome.models;

public class PairInfo {
    private String mDeviceWantPairId;
    private int mConnectionWantPairIndex;
    private String mDevicePairId;
    private int mConnectionPairIndex;

    public String getDeviceWantPairId() {
        return mDeviceWantPairId;
    }

    public void setDeviceWantPairId(String deviceWantPairId) {
        mDeviceWantPairId = deviceWantPairId;
    }

    public int getConnectionWantPairIndex() {
        return mConnectionWantPairIndex;
    }

    public void setConnectionWantPairIndex(int connectionWantPairIndex) {
        mConnectionWantPairIndex = connectionWantPairIndex;
    }

    public String getDevicePairId() {
        return mDevicePairId;
    }

    public void setDevicePairId(String devicePairId) {
        mDevicePairId = devicePairId;
    }

    public int getConnectionPairIndex() {
        return mConnectionPairIndex;
    }

    public void setConnectionPairIndex(int connectionPairIndex) {
        mConnectionPairIndex = connectionPairIndex;
    }

    /**
     * The arguments come in this order: device, then index for the side wanting to pair, then
     * device, then index for its partner. Swapping the two String or the two int arguments still
     * compiles, so callers must keep this order themselves.
     */
    public PairInfo(String deviceWantPairId, int connectionWantPairIndex, String devicePairId, int connectionPairIndex) {
        mDeviceWantPairId = deviceWantPairId;
        mConnectionWantPairIndex = connectionWantPairIndex;
        mDevicePairId = devicePairId;
        mConnectionPairIndex = connectionPairIndex;
    }

    @Override
    public String toString() {
        return "PairInfo{" +
                "mDeviceWantPairId='" + mDeviceWantPairId + '\'' +
                ", mConnectionWantPairIndex=" + mConnectionWantPairIndex +
                ", mDevicePairId='" + mDevicePairId + '\'' +
                ", mConnectionPairIndex=" + mConnectionPairIndex +
                '}';
    }
}
