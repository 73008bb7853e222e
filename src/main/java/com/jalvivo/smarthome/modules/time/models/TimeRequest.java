/*
 * Groups the JSON request pieces as static nested classes whose fields map to wire keys through
 * Gson @SerializedName annotations. An Action names an action type, a device id, node indexes and
 * a payload, and a Condition names a condition type and a payload. Both payloads are plain
 * strings. Objects such as ValueAction, or ValueData wrapping a TimeValue, therefore have to be
 * serialized to text first, and are then written as quoted strings inside the outer JSON.
 */
package com.jalvivo.smarthome.modules.time.models;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TimeRequest {


    /**
     * Has no getter: Gson reads and writes mValue by reflection, so the field alone defines the
     * {"value": n} shape.
     */
    public static class ValueAction {
        @SerializedName("value")
        private int mValue;

        public ValueAction(int value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return "ValueAction{" +
                    "mValue=" + mValue +
                    '}';
        }
    }

    public static class Action {
        @SerializedName("a_type")
        private int mType;

        @SerializedName("device_id")
        private String mDeviceId;

        /**
         * This is a boxed Integer array, so entries may be null, and under Gson's default settings
         * a null array is left out rather than written.
         */
        @SerializedName("node_index")
        private Integer[] mNodeIndexs;

        /**
         * Kept as a String, so Gson emits it as a JSON string; a structured payload such as a
         * ValueAction must already be serialized text when it is passed in.
         */
        @SerializedName("a_data")
        private String mValueAction;

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            mType = type;
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public Integer[] getNodeIndexs() {
            return mNodeIndexs;
        }

        public void setNodeIndexs(Integer[] nodeIndexs) {
            mNodeIndexs = nodeIndexs;
        }

        public String getValueAction() {
            return mValueAction;
        }

        public void setValueAction(String valueAction) {
            mValueAction = valueAction;
        }

        public Action(int type, String deviceId,
                      Integer[] nodeIndexs, String valueAction) {
            mType = type;
            mDeviceId = deviceId;
            mNodeIndexs = nodeIndexs;
            mValueAction = valueAction;
        }

        @Override
        public String toString() {
            // Uses Arrays.toString for the node indexes so the elements print, e.g. [1, 2],
            // instead of the array's type and identity hash.
            return "Action{" +
                    "mType=" + mType +
                    ", mDeviceId='" + mDeviceId + '\'' +
                    ", mNodeIndexs=" + Arrays.toString(mNodeIndexs) +
                    ", mValueAction=" + mValueAction +
                    '}';
        }
    }

    public static class TimeValue {
        @SerializedName("d")
        private String mDay;

        /**
         * Hour and minute are primitive ints, so they are always written, as 0 when never set,
         * while under Gson's default settings a null day is left out.
         */
        @SerializedName("h")
        private int mHour;

        @SerializedName("m")
        private int mMinute;

        public String getDay() {
            return mDay;
        }

        public void setDay(String day) {
            mDay = day;
        }

        public int getHour() {
            return mHour;
        }

        public void setHour(int hour) {
            mHour = hour;
        }

        public int getMinute() {
            return mMinute;
        }

        public void setMinute(int minute) {
            mMinute = minute;
        }

        public TimeValue(String day, int hour, int minute) {
            mDay = day;
            mHour = hour;
            mMinute = minute;
        }

        @Override
        public String toString() {
            return "TimeValue{" +
                    "mDay='" + mDay + '\'' +
                    ", mHour='" + mHour + '\'' +
                    ", mMinute='" + mMinute + '\'' +
                    '}';
        }
    }

    /**
     * Wraps a TimeValue under the "value" key, so it serializes as
     * {"value":{"d":...,"h":...,"m":...}}.
     */
    public static class ValueData {
        @SerializedName("value")
        private TimeValue mTimeValue;

        public TimeValue getTimeValue() {
            return mTimeValue;
        }

        public void setTimeValue(TimeValue timeValue) {
            mTimeValue = timeValue;
        }

        public ValueData(TimeValue timeValue) {
            mTimeValue = timeValue;
        }

        @Override
        public String toString() {
            return "ValueData{" +
                    "mTimeValue=" + mTimeValue +
                    '}';
        }
    }

    public static class Condition {
        @SerializedName("c_type")
        private int mType;

        @SerializedName("c_data")
        private String mValueData;

        public int getType() {
            return mType;
        }

        public void setType(int type) {
            mType = type;
        }

        public String getValueData() {
            return mValueData;
        }

        public void setValueData(String valueData) {
            mValueData = valueData;
        }

        public Condition(int type, String valueData) {
            mType = type;
            mValueData = valueData;
        }

        @Override
        public String toString() {
            return "Condition{" +
                    "mType=" + mType +
                    ", mValueData=" + mValueData +
                    '}';
        }
    }

}
