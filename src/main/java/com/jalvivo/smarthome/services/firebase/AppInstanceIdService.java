/*
 * Keeps the latest FCM registration token in Prefs and records whether it changed. On each refresh
 * the token is compared with the stored one: a different token is saved and flagged new, an equal
 * one is flagged not new, and a null token leaves both prefs untouched. The request callbacks only
 * write log output.
 */
package com.jalvivo.smarthome.services.firebase;

import android.util.Log;

import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.Prefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppInstanceIdService extends FirebaseInstanceIdService implements ApiHelper.OnRequestCompleted {

    private static final String TAG = AppInstanceIdService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        // A null token means none is available yet; the stored token and the new-token flag keep
        // their previous values.
        if (refreshedToken != null) {
            if (!refreshedToken.equals(Prefs.getFcmsToken())) {
                //new token get
                Log.d(TAG, "new token");
                Prefs.setFcmsToken(refreshedToken);
                Prefs.setNewToken(true);
            } else {
                Log.d(TAG, "old token");
                Prefs.setNewToken(false);
            }
        }
    }

    @Override
    public <T> void onResponse(boolean success, T objectData, int idRequest) {
        Log.d(TAG, "Send fcm token response: " + objectData);
    }

    @Override
    public void onFailure(Throwable t, int idRequest) {
        Log.d(TAG, "Send fcm token fail: " + t.getMessage());
    }
}
