package com.jalvivo.smarthome.utils;

import android.content.Context;

/**
 * Keeps the chosen language ("vn" or "en") across restarts. MainActivity applies it in
 * changeLanguage, and MessageUtil picks its texts by it.
 */
public class LocaleHelper {
    private static final String PREFS_NAME = "locale";
    private static final String KEY_LANGUAGE = "language";
    private static final String DEFAULT_LANGUAGE = "en";

    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }

    public static void setLocale(Context context, String language) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_LANGUAGE, language).commit();
    }
}
