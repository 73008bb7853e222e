/*
 * Keeps the user's session data and settings as key-value pairs in the private shared preferences
 * file "prefs", behind static getters and setters. The static preferences handle is only assigned
 * by the constructor, so a Prefs must be constructed before any static accessor runs. Setters
 * write with apply(), which updates the in-memory values at once and saves to disk in the
 * background. String getters default to null, and each boolean getter has its own default.
 */
package com.jalvivo.smarthome.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    /**
     * Static even though it is set through this, so every Prefs instance shares one handle and
     * each new construction reassigns it.
     */
    static SharedPreferences prefs;
    Context context;

    /**
     * These key strings name values already saved on the device; renaming one makes its getter
     * return the default instead of the stored value.
     */
    private static String KEY_ACCESS_TOKEN = "token";
    private static String KEY_OWNED_USER = "owned_user";
    private static String KEY_ACCESS_TOKEN_FACEBOOK = "accessTokenFB";
    private static String KEY_EMAIL = "email";
    private static String KEY_PASSWORD = "password";
    private static String KEY_USER_NAME = "username";
    private static String KEY_PHONE = "phone";
    private static String KEY_AVATAR = "avatar";
    private static String KEY_LOGIN_FACEBOOK = "login_facebook";
    private static String KEY_NOTIFY = "notify";
    private static String KEY_AUTO_UPDATE = "auto_update";
    private static String KEY_CONFIRM = "confirm";
    private static String KEY_VIBRATE = "vibrate";
    private static String KEY_FCMS_TOKEN = "fcms_token";
    private static String KEY_NEW_FCM_TOKEN = "new_fcms_token";
    private static String KEY_NETWORK_PASSWORD = "network_password";

    public Prefs(Context context) {
        // Within one process the same file name and mode give back the same SharedPreferences
        // instance, so repeated construction sees the same data.
        this.prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.context = context.getApplicationContext();
    }

    public static String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public static void setAccessToken(String accessToken) {
        // Passing null removes the key, so getAccessToken then returns its default of null.
        prefs.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public static boolean isLoginFacebook() {
        return prefs.getBoolean(KEY_LOGIN_FACEBOOK, false);
    }

    public static void setLoginFacebook(boolean isLoginFacebook) {
        prefs.edit().putBoolean(KEY_LOGIN_FACEBOOK, isLoginFacebook).apply();
    }

    public static String getEmail() {
        return prefs.getString(KEY_EMAIL, null);
    }

    public static void setEmail(String email) {
        prefs.edit().putString(KEY_EMAIL, email).apply();
    }

    public static String getPassword() {
        return prefs.getString(KEY_PASSWORD, null);
    }

    public static void setPassword(String password) {
        prefs.edit().putString(KEY_PASSWORD, password).apply();
    }

    public static String getUserName() {
        return prefs.getString(KEY_USER_NAME, null);
    }

    public static void setUserName(String userName) {
        prefs.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public static String getPhone() {
        return prefs.getString(KEY_PHONE, null);
    }

    public static void setPhone(String phone) {
        prefs.edit().putString(KEY_PHONE, phone).apply();
    }

    public static String getAvatar() {
        return prefs.getString(KEY_AVATAR, null);
    }

    public static void setAvatar(String avatarUrl) {
        prefs.edit().putString(KEY_AVATAR, avatarUrl).apply();
    }

    public static String getOwnedUser() {
        return prefs.getString(KEY_OWNED_USER, null);
    }

    public static void setOwnedUser(String userOwner) {
        prefs.edit().putString(KEY_OWNED_USER, userOwner).apply();
    }

    public static String getAccessTokenFB() {
        return prefs.getString(KEY_ACCESS_TOKEN_FACEBOOK, null);
    }

    public static void setAccessTokenFB(String accessToken) {
        prefs.edit().putString(KEY_ACCESS_TOKEN_FACEBOOK, accessToken).apply();
    }

    public static boolean isNotify() {
        // Defaults to true until a value is stored; auto update and vibrate also default to true,
        // while login_facebook, confirm and the new-token flag default to false.
        return prefs.getBoolean(KEY_NOTIFY, true);
    }

    public static void setNotify(boolean isNotify) {
        prefs.edit().putBoolean(KEY_NOTIFY, isNotify).apply();
    }

    public static boolean isAutoUpdate() {
        return prefs.getBoolean(KEY_AUTO_UPDATE, true);
    }

    public static void setAutoUpdate(boolean isAutoUpdate) {
        prefs.edit().putBoolean(KEY_AUTO_UPDATE, isAutoUpdate).apply();
    }

    public static boolean isConfirm() {
        return prefs.getBoolean(KEY_CONFIRM, false);
    }

    public static void setConfirm(boolean isConfirm) {
        prefs.edit().putBoolean(KEY_CONFIRM, isConfirm).apply();
    }

    public static boolean isVibrate() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    public static void setVibrate(boolean isVibrate) {
        prefs.edit().putBoolean(KEY_VIBRATE, isVibrate).apply();
    }

    public static String getFcmsToken() {
        return prefs.getString(KEY_FCMS_TOKEN, null);
    }

    public static void setFcmsToken(String fcmToken) {
        // Only stores the token; the new_fcms_token flag is kept separately and has to be updated
        // through setNewToken on its own.
        prefs.edit().putString(KEY_FCMS_TOKEN, fcmToken).apply();
    }

    public static boolean isNewToken() {
        return prefs.getBoolean(KEY_NEW_FCM_TOKEN, false);
    }

    public static void setNewToken(boolean isNewToken) {
        prefs.edit().putBoolean(KEY_NEW_FCM_TOKEN, isNewToken).apply();
    }

    public static String getNetworkPassword() {
        return prefs.getString(KEY_NETWORK_PASSWORD, null);
    }

    public static void setNetworkPassword(String networkPassword) {
        prefs.edit().putString(KEY_NETWORK_PASSWORD, networkPassword).apply();
    }

    /** Signing out also forgets the password that the login screen keeps. */
    public static void resetInfoUser() {
        // Each setter applies its own edit, so the three keys are cleared in three separate
        // commits rather than one; email, phone, the Facebook token and the other keys keep their
        // values.
        setAccessToken(null);
        setAvatar(null);
        setPassword(null);
    }
}
