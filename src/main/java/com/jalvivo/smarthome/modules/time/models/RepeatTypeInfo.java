/*
 * Holds one option as an identifier, a display name and two boolean flags, all changeable through
 * setters. Implementing Serializable lets the whole object be stored or passed along, since every
 * field is a String or a primitive.
 */
package com.jalvivo.smarthome.modules.time.models;

import java.io.Serializable;

public class RepeatTypeInfo implements Serializable {
    private String mNameTypeId;
    private String mNameType;
    /**
     * Selected and repeated are separate flags, and setting one never changes the other, so any
     * rule tying them together has to be kept by callers.
     */
    private boolean isSelected;
    private boolean isRepeated;

    public String getNameTypeId() {
        return mNameTypeId;
    }

    public void setNameTypeId(String nameTypeId) {
        mNameTypeId = nameTypeId;
    }

    public String getNameType() {
        return mNameType;
    }

    public void setNameType(String nameType) {
        mNameType = nameType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isRepeated() {
        return isRepeated;
    }

    public void setRepeated(boolean repeated) {
        isRepeated = repeated;
    }

    public RepeatTypeInfo(String nameTypeId, String nameType, boolean isSelected, boolean isRepeated) {
        mNameTypeId = nameTypeId;
        mNameType = nameType;
        this.isSelected = isSelected;
        this.isRepeated = isRepeated;
    }

    @Override
    public String toString() {
        return "RepeatTypeInfo{" +
                "mNameTypeId='" + mNameTypeId + '\'' +
                ", mNameType='" + mNameType + '\'' +
                ", isSelected=" + isSelected +
                ", isRepeated=" + isRepeated +
                '}';
    }
}
