package com.jalvivo.smarthome.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;

/**
 * Some utility methods for getting device resolution
 *
 */
public class Device {

    private static Point sSize;
    private static String sID;

    /**
     * Get Screen size.
     *
     * @param context Context
     * @return Screen size
     */
    public static Point getScreenSize(Context context) {
        if(context instanceof Activity) {
            return getScreenSize((Activity)context);
        }
        return new Point();
    }

    /**
     * Get Screen size.
     *
     * @param activity Activity
     * @return Screen size
     */
    public static Point getScreenSize(Activity activity) {
        if(sSize == null) {
            final Display display = activity.getWindowManager().getDefaultDisplay();
            sSize = new Point();
            display.getSize(sSize);
        }
        return sSize;
    }

    /**
     * Get Device identifier.
     *
     * @param context Context
     * @return Device identifier
     */
    public static String getDeviceID(Context context) {
        if(sID == null) {
            sID = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return sID;
    }
}
