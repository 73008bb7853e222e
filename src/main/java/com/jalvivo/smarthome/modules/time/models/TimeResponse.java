/*
 * Models the JSON reply that lists rules, parsed by Gson through @SerializedName keys, on top of
 * whatever BaseResponse adds. Each Rule carries its metadata plus lists of Action and Condition
 * objects, and those carry their payloads in a_data and c_data as raw strings. ValueData, and
 * DataCondition with its ValueCondition, match the shapes such strings can hold, so a second parse
 * of the string yields the number or the day, hour and minute. Every field uses a reference type,
 * so a key missing from the reply stays null instead of becoming 0 or false.
 */
package com.jalvivo.smarthome.modules.time.models;

import com.jalvivo.smarthome.models.BaseResponse;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class TimeResponse extends BaseResponse {

    /**
     * Null when the reply has no "rules" key. Gson builds the Rule list from the field's generic
     * type, so an empty array gives an empty list.
     */
    @SerializedName("rules")
    private List<TimeResponse.Rule> mRules;

    public List<Rule> getRules() {
        return mRules;
    }

    public void setRules(List<Rule> rules) {
        mRules = rules;
    }

    /**
     * Does not call super.toString(), so fields inherited from BaseResponse don't appear in the
     * output.
     */
    @Override
    public String toString() {
        return "TimeResponse{" +
                "mRules=" + mRules +
                '}';
    }

    /**
     * Read side of TimeRequest.TimeValue with the same d, h and m keys, but with Integer hour and
     * minute so an absent key is null; callers must check before unboxing into an int.
     */
    public static class ValueCondition {

        @SerializedName("d")
        private String mDay;

        @SerializedName("h")
        private Integer mHour;

        @SerializedName("m")
        private Integer mMinute;


        public String getDay() {
            return mDay;
        }

        public void setDay(String day) {
            mDay = day;
        }

        public Integer getHour() {
            return mHour;
        }

        public void setHour(Integer hour) {
            mHour = hour;
        }

        public Integer getMinute() {
            return mMinute;
        }

        public void setMinute(Integer minute) {
            mMinute = minute;
        }

        @Override
        public String toString() {
            return "ValueCondition{" +
                    "mDay='" + mDay + '\'' +
                    ", mHour='" + mHour + '\'' +
                    ", mMinute='" + mMinute + '\'' +
                    '}';
        }
    }

    /**
     * Wraps a ValueCondition under "value", the layout that c_data text has when parsed on its
     * own; {"value":{"h":7,"m":30}} gives hour 7, minute 30 and a null day.
     */
    public static class DataCondition {

        @SerializedName("value")
        private ValueCondition mValueCondition;

        public ValueCondition getValueCondition() {
            return mValueCondition;
        }

        public void setValueCondition(ValueCondition valueCondition) {
            mValueCondition = valueCondition;
        }

        @Override
        public String toString() {
            return "DataCondition{" +
                    "mValueCondition='" + mValueCondition + '\'' +
                    '}';
        }
    }

    /**
     * Shares its simple name with TimeRequest.Condition, so code that uses both must qualify one
     * of them. This one adds the _id, c_index, node_index and finished keys that the request form
     * lacks.
     */
    public static class Condition {
        @SerializedName("c_type")
        private Integer mTypeCondition;

        /**
         * Gson's String adapter accepts a JSON string or primitive here; if the reply put an
         * object under c_data, parsing the whole response would fail rather than fill this field.
         */
        @SerializedName("c_data")
        private String mDataCondition;

        @SerializedName("c_index")
        private Integer mIndex;

        @SerializedName("_id")
        private String mId;

        @SerializedName("node_index")
        private Integer[] mNodeIndex;

        /**
         * Boolean rather than boolean, so there are three states: true, false, or null when the
         * key is absent.
         */
        @SerializedName("finished")
        private Boolean isFinished;

        public Integer getTypeCondition() {
            return mTypeCondition;
        }

        public void setTypeCondition(Integer typeCondition) {
            mTypeCondition = typeCondition;
        }

        public String getDataCondition() {
            return mDataCondition;
        }

        public void setDataCondition(String dataCondition) {
            mDataCondition = dataCondition;
        }

        public Integer getIndex() {
            return mIndex;
        }

        public void setIndex(Integer index) {
            mIndex = index;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public Integer[] getNodeIndex() {
            return mNodeIndex;
        }

        public void setNodeIndex(Integer[] nodeIndex) {
            mNodeIndex = nodeIndex;
        }

        public Boolean getFinished() {
            return isFinished;
        }

        public void setFinished(Boolean finished) {
            isFinished = finished;
        }

        @Override
        public String toString() {
            return "Condition{" +
                    "mTypeCondition=" + mTypeCondition +
                    ", mDataCondition='" + mDataCondition + '\'' +
                    ", mIndex=" + mIndex +
                    ", mId='" + mId + '\'' +
                    ", mNodeIndex=" + Arrays.toString(mNodeIndex) +
                    ", isFinished=" + isFinished +
                    '}';
        }
    }

    /**
     * Read side of a payload holding one number under "value", the same layout
     * TimeRequest.ValueAction writes; parsing an a_data string such as {"value":1} gives 1.
     */
    public static class ValueData {

        @SerializedName("value")
        private Integer mValue;

        public Integer getValue() {
            return mValue;
        }

        public void setValue(Integer value) {
            mValue = value;
        }

        @Override
        public String toString() {
            return "ValueData{" +
                    "mValue='" + mValue + '\'' +
                    '}';
        }

    }

    /**
     * Shares its simple name with TimeRequest.Action and adds _id and success. mData stays raw
     * text that must be parsed again, for example into ValueData, before its number can be used.
     */
    public static class Action {

        @SerializedName("a_type")
        private Integer mTypeAction;

        @SerializedName("device_id")
        private String mDeviceId;

        @SerializedName("a_data")
        private String mData;

        @SerializedName("_id")
        private String mId;

        /**
         * Null when the key is missing, so unboxing it into a boolean without a check throws
         * NullPointerException.
         */
        @SerializedName("success")
        private Boolean isSuccess;

        @SerializedName("node_index")
        private Integer[] mNodeIndex;

        public Integer getTypeAction() {
            return mTypeAction;
        }

        public void setTypeAction(Integer typeAction) {
            mTypeAction = typeAction;
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public String getData() {
            return mData;
        }

        public void setData(String data) {
            mData = data;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public Boolean getSuccess() {
            return isSuccess;
        }

        public void setSuccess(Boolean success) {
            isSuccess = success;
        }

        public Integer[] getNodeIndex() {
            return mNodeIndex;
        }

        public void setNodeIndex(Integer[] nodeIndex) {
            mNodeIndex = nodeIndex;
        }

        @Override
        public String toString() {
            return "Action{" +
                    "mTypeAction=" + mTypeAction +
                    ", mDeviceId='" + mDeviceId + '\'' +
                    ", mData='" + mData + '\'' +
                    ", mId='" + mId + '\'' +
                    ", isSuccess=" + isSuccess +
                    ", mNodeIndex=" + Arrays.toString(mNodeIndex) +
                    '}';
        }
    }

    /**
     * The updated_at and created_at timestamps stay as the raw strings received, so comparing or
     * formatting them needs a parse step. The list fields are null, not empty, when their keys are
     * absent.
     */
    public static class Rule {

        @SerializedName("_id")
        private String mId;

        @SerializedName("updated_at")
        private String mUpdatedAt;

        /**
         * Boxed Boolean: a reply without "repeat" leaves it null, which is neither true nor false
         * to callers that test it.
         */
        @SerializedName("repeat")
        private Boolean mRepeat;

        @SerializedName("name")
        private String mName;

        @SerializedName("owner")
        private String mOwner;

        @SerializedName("__v")
        private Integer mVersion;

        @SerializedName("created_at")
        private String mCreatedAt;

        @SerializedName("actions")
        private List<Action> mActions;

        @SerializedName("conditions")
        private List<Condition> mConditions;

        @SerializedName("status")
        private Integer mStatus;

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getUpdatedAt() {
            return mUpdatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            mUpdatedAt = updatedAt;
        }

        public Boolean getRepeat() {
            return mRepeat;
        }

        public void setRepeat(Boolean repeat) {
            mRepeat = repeat;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getOwner() {
            return mOwner;
        }

        public void setOwner(String owner) {
            mOwner = owner;
        }

        public Integer getVersion() {
            return mVersion;
        }

        public void setVersion(Integer version) {
            mVersion = version;
        }

        public String getCreatedAt() {
            return mCreatedAt;
        }

        public void setCreatedAt(String createdAt) {
            mCreatedAt = createdAt;
        }

        public List<Action> getActions() {
            return mActions;
        }

        public void setActions(List<Action> actions) {
            mActions = actions;
        }

        public List<Condition> getConditions() {
            return mConditions;
        }

        public void setConditions(List<Condition> conditions) {
            mConditions = conditions;
        }

        public Integer getStatus() {
            return mStatus;
        }

        public void setStatus(Integer status) {
            mStatus = status;
        }

        /**
         * The lists' toString calls each nested Action and Condition toString, so one call prints
         * the whole rule tree.
         */
        @Override
        public String toString() {
            return "Rule{" +
                    "mId='" + mId + '\'' +
                    ", mUpdatedAt='" + mUpdatedAt + '\'' +
                    ", mRepeat=" + mRepeat +
                    ", mName='" + mName + '\'' +
                    ", mOwner='" + mOwner + '\'' +
                    ", mVersion=" + mVersion +
                    ", mCreatedAt='" + mCreatedAt + '\'' +
                    ", mActions=" + mActions +
                    ", mConditions=" + mConditions +
                    ", mStatus=" + mStatus +
                    '}';
        }
    }
}
