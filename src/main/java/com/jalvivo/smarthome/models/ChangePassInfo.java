/*
 * Plain holder that keeps an old and a new password together as one value. It has no serialization
 * annotations, so if Gson serializes it, the JSON keys are the field names mOldPass and mNewPass.
 */
package com.jalvivo.smarthome.models;

public class ChangePassInfo {
    private String mOldPass;
    private String mNewPass;

    public String getOldPass() {
        return mOldPass;
    }

    public void setOldPass(String oldPass) {
        mOldPass = oldPass;
    }

    public String getNewPass() {
        return mNewPass;
    }

    public void setNewPass(String newPass) {
        mNewPass = newPass;
    }

    @Override
    public String toString() {
        return "ChangePassInfo{" +
                "mOldPass='" + mOldPass + '\'' +
                ", mNewPass='" + mNewPass + '\'' +
                '}';
    }
}
