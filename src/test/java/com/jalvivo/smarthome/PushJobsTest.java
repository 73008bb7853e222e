/*
 * Checks the app's push handling by playing the part of the push service: `deliver` starts
 * whichever service the app's manifest declares for a Firebase action, and the tests then look at
 * `Prefs`, the tokens the cloud keeps per account, and the notifications that were posted. The
 * first test follows one token through delivery, sign-in, logout and a second sign-in. The second
 * test checks that a message becomes a notification that opens `MainActivity`.
 */
package com.jalvivo.smarthome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.screens.LoginScreen;
import com.jalvivo.smarthome.utils.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static com.jalvivo.smarthome.AppRun.CLOUD;
import static com.jalvivo.smarthome.AppRun.click;
import static com.jalvivo.smarthome.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @Rule
    public final AppRun app = new AppRun();

    /** Plays the push service: Android starts the service that the manifest declares for the action. */
    @SuppressWarnings("unchecked")
    private static void deliver(Intent intent) throws Exception {
        // Restricting the intent to the app's own package makes the query below return only
        // services that this app declares for the action.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
        // Exactly one service must answer the action. None, or more than one, would leave the
        // choice of service open, so the test fails here instead.
        assertEquals(1, services.size());
        // The manifest gives the service's fully qualified class name, which is loaded by
        // reflection. The cast cannot be checked, hence the suppression on the method.
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        // Runs one whole start as Android would: onCreate, a single onStartCommand with flags 0
        // and start id 1, then onDestroy. Its effects are in place by the time `deliver` returns.
        Robolectric.buildService(type, intent).create().startCommand(0, 1).destroy();
    }

    @Test
    public void aNewTokenIsKeptSentFromHomeUnregisteredAtLogoutAndSentAgainAtTheNextSignIn() throws Exception {
        // Gives the phone a fresh Android ID for this run, so that the token registered below
        // belongs to a phone no other run has used.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, AppRun.unique("phone"));
        String token = AppRun.unique("fcm-token");
        // A token arrives before anyone is signed in. It must be stored and flagged as new, so
        // that it can be sent later.
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", token));
        assertEquals(token, Prefs.getFcmsToken());
        assertTrue(Prefs.isNewToken());

        String email = app.signIn();
        // The upload happens in the background, so the test waits. Comparing with a one-element
        // list also rules out a duplicate or stale token on the account.
        waitUntil(() -> CLOUD.fcmTokensOf(email).equals(Collections.singletonList(token)));
        assertFalse(Prefs.isNewToken());

        app.tapNavButton();
        click(app.activity.findViewById(R.id.logout_item));
        // Logging out asks for confirmation; the positive button confirms it.
        AppRun.answerAlert(DialogInterface.BUTTON_POSITIVE);
        app.waitForScreen(LoginScreen.class);
        // After logout the cloud must keep no token for this account.
        waitUntil(() -> CLOUD.fcmTokensOf(email).isEmpty());

        // Signing in again sends the phone's token once more.
        app.login(email, "pw");
        app.waitForScreen(HomeScreen.class);
        waitUntil(() -> CLOUD.fcmTokensOf(email).equals(Collections.singletonList(token)));
    }

    @Test
    public void aMessagePostsANotificationThatOpensTheApp() throws Exception {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Lamp").putExtra("body", "Lamp went offline"));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The shadow lists every notification posted so far, and this message must have produced
        // exactly one.
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Lamp", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Lamp went offline", shadowOf(posted.get(0)).getContentText().toString());
        // The content intent is a `PendingIntent`. Its shadow gives back the wrapped `Intent`,
        // whose target component must be the app's main activity.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
