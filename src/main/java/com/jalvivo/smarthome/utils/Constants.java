/*
 * Shared punctuation strings, the OS name, int codes that tell apart item and action kinds, gender
 * filter values and the labels for items without a group. Unlike those in Config, none of these
 * fields is final, so an assignment anywhere changes the value for every reader.
 */
package com.jalvivo.smarthome.utils;

public class Constants {
    public static String OS = "android";

    public static String COLON    = ":";
    public static String COMMA    = ",";
    public static String HASH     = "#";
    public static String DASH     = "-";
    public static String SLASH    = "/";
    public static String BLANK    = "";
    public static String SPACE    = " ";
    public static String BRACKET_OPEN = "(";
    public static String BRACKET_CLOSE = ")";

    /**
     * Codes run from 0 to 31 in declaration order, each distinct, so switch cases on them cannot
     * collide; a new code should take 32 to keep that true.
     */
    public static int TYPE_SHOW_CONSOLE = 0;
    public static int TYPE_ADD_NEW_DEVICE = 1;
    public static int TYPE_ADD_NEW_GROUP = 2;
    public static int TYPE_DEVICE = 3;
    public static int TYPE_LABEL = 4;
    public static int TYPE_SETTING_DEVICE = 5;
    public static int TYPE_DROP_TYPE_DEVICE_VIEW = 6;
    public static int TYPE_CONNECTION = 7;
    public static int TYPE_SETTING_GROUP = 8;
    public static int TYPE_SHARE_DEVICE = 9;
    public static int TYPE_SHOW_CUSTOME_POPUP = 10;
    public static int TYPE_ADD_CUSTOME_DEVICE = 11;
    public static int TYPE_ON_CUSTOM_DEVICE = 12;
    public static int TYPE_OFF_CUSTOM_DEVICE = 13;
    public static int TYPE_SETTING_CUSTOM_DEVICE = 14;
    public static int TYPE_UPDATE_CUSTOME_DEVICE = 15;
    public static int TYPE_REQUIRED_NEW_PASS = 16;
    public static int TYPE_UPDATE_GROUP = 17;
    public static int TYPE_SHOW_SHARE_POPUP = 18;
    public static int TYPE_CHECK_EMAIL = 19;
    public static int TYPE_SELECTED_USER = 20;
    public static int TYPE_SHOW_SHARED_DEVICE = 21;
    public static int TYPE_SHOW_EDIT_DEVICE_POPUP = 22;
    public static int TYPE_UNSHARED = 23;
    public static int TYPE_CHANGE_ROLE = 24;
    public static int TYPE_UPDATE_DEVICE = 25;
    public static int TYPE_DELETE_SHARED_DEVICE = 26;
    public static int TYPE_CHANGE_PASS = 27;
    public static int TYPE_PAIR_DEVICE = 28;
    public static int TYPE_UNPAIR_DEVICE = 29;
    public static int TYPE_ENABLE_DEVICE = 30;
    public static int TYPE_TIME_DEVICE = 31;

    /**
     * Gender filter values, with SEX_ALL meaning no filter by its wording.
     */
    public static String SEX_ALL = "all";
    public static String SEX_MALE = "male";
    public static String SEX_FEMALE = "female";

    /**
     * WITHOUT_GROUP is the name of the no-group entry, and WITHOUT_GROUP_LABEL is the text shown
     * when nothing is selected.
     */
    public static String WITHOUT_GROUP = "Without Group";
    public static String WITHOUT_GROUP_LABEL = "No Select";
}
