/*
 * Loads numeric-coded messages from a properties raw resource into a map shared by all instances,
 * picking the file by the app's language. Constructing a MessageUtil clears that map and refills
 * it. The static getMessage then looks codes up in it, so at least one instance must be built
 * before getMessage is called, because the map is null until then. Entries whose keys do not parse
 * as integers are logged and skipped.
 */
package com.jalvivo.smarthome.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.jalvivo.smarthome.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MessageUtil {
    public static String TAG = MessageUtil.class.getSimpleName();
    /**
     * Static and replaced on every constructor call, so the language of the most recently built
     * instance decides the messages every caller sees.
     */
    private static Map<Integer, String> mMapCodeMessage = null;
    private Context mContext = null;

    public MessageUtil(Context context) {
        mContext = context;
        mMapCodeMessage = new HashMap<>();
        readMessage(context);
    }

    /**
     * Returns null whatever happens; its work is the side effect of adding entries to the shared
     * map.
     */
    public String readMessage(Context context) {
        Resources resources = context.getResources();
        String language = null;
        try {
            language = LocaleHelper.getLanguage(mContext);
            InputStream rawResource;
            // Only the exact language code "vn" picks the default message file; any other value,
            // including null, falls back to the English one.
            if ("vn".equals(language)) {
                rawResource = resources
                        .openRawResource(R.raw.message);
            } else {
                rawResource = resources
                        .openRawResource(R.raw.message_en);
            }
            InputStreamReader inputStreamReader = new InputStreamReader(rawResource, "UTF-8");
            Properties properties = new Properties();
            properties.load(inputStreamReader);
            inputStreamReader.close();
            for (Map.Entry<Object, Object> messageEntry: properties.entrySet()) {
                try {
                    // A key such as "404" becomes code 404; a key like "abc" throws
                    // NumberFormatException, which is caught so the loop goes on with the next
                    // entry.
                    Integer code = Integer.valueOf((String)messageEntry.getKey());
                    String message = (String)messageEntry.getValue();
                    Log.d(TAG, "Code: " + code + ", Message: " + message);
                    mMapCodeMessage.put(code, message);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "Format code error: " + e.getMessage());
                }
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Unable to find the config file: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Failed to open config file.");
        }

        return null;
    }

    public static String getMessage(int code) {
        // Returns null for a code that has no entry.
        return mMapCodeMessage.get(code);
    }
}
