package com.jalvivo.smarthome;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.cloud.Cloud;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds, as replies arrive from the cloud. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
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
