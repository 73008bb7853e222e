package com.jalvivo.smarthome;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.screens.LoginScreen;
import com.jalvivo.smarthome.cloud.Cloud;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the manifest starts it, against one replacement cloud for the whole JVM, and
 * drives it as a user would.
 */
public class AppRun {
    public static final Cloud CLOUD = new Cloud();
    private static int sequence;

    static {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        if (System.getProperty("smarthome.host") == null) {
            try {
                CLOUD.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("smarthome.host", CLOUD.host());
        }
    }

    public MainActivity activity;

    /** A name no other test uses, for e-mails and serial numbers. */
    public static synchronized String unique(String prefix) {
        return prefix + System.nanoTime() % 100000 + (sequence++);
    }

    public AppRun start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return this;
    }

    /** A new account in the cloud, signed in through the login screen; the home screen shows. */
    public String signIn() {
        String email = unique("user") + "@home.test";
        CLOUD.addAccount("User " + email.substring(0, 4), email, "pw");
        start();
        LoginScreen login = waitForScreen(LoginScreen.class);
        type(login.getView(), R.id.email_et, email);
        type(login.getView(), R.id.pass_et, "pw");
        click(find(R.id.login_btn));
        waitForScreen(HomeScreen.class);
        return email;
    }

    /** The activity that restartActivity started, once it has replaced this one. */
    public AppRun restarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseDialog> T waitForDialog(final Class<T> type) {
        waitUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
            return f != null && f.getView() != null && f.isVisible();
        });
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    public boolean dialogShown(Class<? extends BaseDialog> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return f != null && f.isAdded();
    }

    /** Taps the header's NavigationView. */
    public void openDrawer() {
        click(((ViewGroup) activity.findViewById(R.id.navButton)).getChildAt(0));
    }

    /** Draws the window once, which is what moves the drawer's slide on. */
    public boolean drawFrame() {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Presses a button of the AlertDialog that shows now. */
    public static void answerAlert(int which) {
        ShadowDialog.getLatestDialog().findViewById(which == DialogInterface.BUTTON_POSITIVE
                ? android.R.id.button1 : android.R.id.button2).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, as replies arrive from the cloud. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("Timed out waiting");
    }

    @SuppressWarnings("unchecked")
    public <T extends Screen> T screen() {
        return (T) activity.getCurrentScreen();
    }

    public <T extends Screen> T waitForScreen(final Class<T> type) {
        waitUntil(() -> type.isInstance(activity.getCurrentScreen()) && activity.getCurrentScreen().getView() != null);
        return type.cast(activity.getCurrentScreen());
    }

    public View find(int id) {
        return activity.getCurrentScreen().getView().findViewById(id);
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The text of the latest NotificationView, or null. */
    public static String lastMessage() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView());
    }

    public static String waitForMessage(final String expected) {
        waitUntil(() -> expected.equals(lastMessage()));
        return lastMessage();
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
