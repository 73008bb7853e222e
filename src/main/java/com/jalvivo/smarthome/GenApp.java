package com.jalvivo.smarthome;

import android.app.Application;
import android.content.Context;

import com.jalvivo.smarthome.utils.FacebookShare;
import com.jalvivo.smarthome.utils.Prefs;

/**
 * Starts what every part of the app reads before any screen shows: Prefs and the Facebook
 * configuration.
 */
public class GenApp extends Application {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        new Prefs(this);
        FacebookShare.configureFacebook(this);
    }
}
