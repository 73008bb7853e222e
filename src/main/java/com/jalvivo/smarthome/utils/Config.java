/*
 * Central constants: server endpoints chosen once from smarthome.host, the hotspot name prefix,
 * MQTT settings, request parameter keys, device property and type names, and the codes for
 * schedules and statuses. Endpoints are fixed when the class loads, so setting the property later
 * has no effect.
 */
package com.jalvivo.smarthome.utils;

public class Config {

    /**
     * The system property smarthome.host (host:port, e.g. 127.0.0.1:8080) points the cloud and the
     * device's wifisave at that machine; without it the values below apply.
     */
    private static final String HOST                = System.getProperty("smarthome.host");
    public static final String SOCKET_URL           = HOST != null ? "ws://" + HOST + "/" : "wss://cloud.vendor.example:8089/";
    public static final String BASE_URL             = HOST != null ? "http://" + HOST : "https://cloud.vendor.example";
    /**
     * WifiService treats any network whose extra info contains this text as a device hotspot.
     */
    public static final String START_HOTSPOT        = "VG-";
    public static final String WIFI_SAVE            = HOST != null ? "http://" + HOST + "/wifisave?s=%s&p=%s" : "http://192.168.1.1/wifisave?s=%s&p=%s";
    public static final int PAGE_SIZE               = 20;
    public static final String TOPIC_SUBSCRIBE      = "vigreen-sub";

    //Mqtt
    public static String CLIENT_ID                  = "hitech";

    /**
     * Int codes for the two MQTT operations.
     */
    public static final int SUBCRIBE                = 0;
    public static final int PUBLISH                 = 1;

    //Key
    public static final int NUM_CHARACTER_SERINUM   = 8;
    /**
     * Same "*" text as ALL_DAY_TYPE and ONCE_REPEAT_TYPE.
     */
    public static final String FULL_INDEX           = "*";

    //Mqtt And Etc
    public static final String PROPERTY_VALUE       = "value";
    public static final String PROPERTY_ONLINE      = "online";
    public static final String PROPERTY_CUSTOM      = "custom";
    public static final String ENABLE_PROPERTY      = "enable";

    public static final String TYPE_SWITCH          = "switch";
    public static final String TYPE_TEMPERATURE     = "temperature";
    public static final String TYPE_HUMIDITY        = "humidity";
    public static final String TYPE_SOCKET          = "socket";

    public static final int OFF                     = 0;
    public static final int ON                      = 1;

    public static final int TYPE_SWITCH_MESSAGE     = 0;
    public static final int TYPE_SOCKET_MESSAGE     = 1;

    public static final int PAYLOAD_OFF             = 0;
    public static final int PAYLOAD_ON              = 1;

    //API PARAM
    public static final String NAME_DEVICE_PARAM    = "name";
    public static final String TAGS_PARAM           = "tags";
    public static final String GROUP_ID_PARAM       = "group_id";
    public static final String TYPE_PARAM           = "type";
    public static final String SERIAL_PARAM         = "serial";
    public static final String SOURCE_PARAM         = "source";
    public static final String SOURCE_VALUE         = "app";
    public static final String CONNECTION_NUMBER_PARAM = "connection_number";
    /**
     * Group keys share text with device keys: NAME_GROUP_PARAM equals NAME_DEVICE_PARAM and
     * TYPE_GROUP_PARAM equals TYPE_PARAM.
     */
    public static final String NAME_GROUP_PARAM     = "name";
    public static final String TYPE_GROUP_PARAM     = "type";
    public static final String DESC_GROUP_PARAM     = "desc";
    public static final String CONNECTION_PARAM     = "connection";


    //Condition time
    public static final Integer TYPE_CONDITION_TIME = 0;
    public static final Integer TYPE_RULE_DEVICE    = 1;

    /**
     * Day codes run from "0" for Sunday to "6" for Saturday. WEEKEND_TYPE joins SAT_TYPE and
     * SUN_TYPE with a comma, and DAY_IN_WEEK_TYPE lists Monday to Friday. ONCE_REPEAT_TYPE has the
     * same "*" as ALL_DAY_TYPE, so the string alone cannot tell them apart.
     */
    public static final String ALL_DAY_TYPE         = "*";
    public static final String SUN_TYPE             = "0";
    public static final String MON_TYPE             = "1";
    public static final String TUES_TYPE            = "2";
    public static final String WED_TYPE             = "3";
    public static final String THUS_TYPE            = "4";
    public static final String FRI_TYPE             = "5";
    public static final String SAT_TYPE             = "6";
    public static final String OTHER_TYPE           = "#";
    public static final String ONCE_REPEAT_TYPE     = "*";

    public static final String WEEKEND_TYPE         = "6,0";
    public static final String DAY_IN_WEEK_TYPE     = "1,2,3,4,5";

    public static final int ACTION_VIEW             = 0;
    public static final int ACTION_CONTROL          = 1;

    public static final int DISABLE_STATUS          = 0;
    public static final int ENABLE_STATUS           = 1;

    /*
     * Avatar
     */
    public static final int AVATAR_SIZE             = 256;
}
