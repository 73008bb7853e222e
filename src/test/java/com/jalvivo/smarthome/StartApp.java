/*
 * Runs the app once, from the splash screen to the first screen it settles on, optionally with an
 * account already signed in or with an expired session, and saves that screen as an image.
 */
package com.jalvivo.smarthome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.screens.SplashScreen;
import com.jalvivo.smarthome.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host: mvn test -Dtest=StartApp. The splash decides between login and
 * home; -Dstart.account=name:email:password signs that account in first (made in the cloud that
 * this run starts), and -Dstart.expired=true lets its token expire. Prints the screen shown and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String account = System.getProperty("start.account");
        if (account != null) {
            // The property must hold exactly three colon-separated parts, name then e-mail then
            // password. Fewer parts fail on the array index, and a password containing a colon is
            // cut short.
            String[] parts = account.split(":");
            AppRun.CLOUD.addAccount(parts[0], parts[1], parts[2]);
            // `Prefs` is created over the Robolectric application before the static `Prefs` calls
            // below, because `AppRun` has not started the app yet.
            new Prefs(org.robolectric.RuntimeEnvironment.getApplication());
            ApiHelper.login(parts[1], parts[2], new ApiHelper.OnRequestCompleted() {
                @Override
                public <T> void onResponse(boolean success, T data, int id) {
                    // The login answers asynchronously, and only this callback stores the token.
                    // `onFailure` does nothing, so a failed login leaves the token unset and the
                    // wait below is never satisfied.
                    Prefs.setAccessToken(((com.jalvivo.smarthome.models.LoginResponse) data).getAccessToken());
                }

                @Override
                public void onFailure(Throwable t, int id) {
                }
            }, 0);
            AppRun.waitUntil(() -> Prefs.getAccessToken() != null);
            if (Boolean.getBoolean("start.expired")) {
                // Expiring the tokens after one has been saved means the app starts with a stored
                // token that the cloud no longer accepts.
                AppRun.CLOUD.expireTokens();
            }
        }
        AppRun app = new AppRun().start();
        AppRun.waitUntil(() -> !(app.activity.getCurrentScreen() instanceof SplashScreen));
        // After the splash hands over, the chosen screen is given a second and then an idle pass
        // to finish loading before the capture.
        Thread.sleep(1000);
        AppRun.idle();
        System.out.println("Screen shown: " + app.activity.getCurrentScreen().getClass().getSimpleName());
        View root = app.activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view. The native graphics mode on the class makes
        // `draw` produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
