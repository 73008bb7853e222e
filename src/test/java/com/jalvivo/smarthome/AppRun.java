package com.jalvivo.smarthome;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.AddGroupResponse;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.ConnectionAdd;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.DevicesResponse;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.GroupView;
import com.jalvivo.smarthome.views.SocketView;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.screens.LoginScreen;
import com.jalvivo.smarthome.cloud.Cloud;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the manifest starts it, against one replacement cloud for the whole JVM, and
 * drives it as a user would.
 */
public class AppRun extends ExternalResource {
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
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Lets replies still on their way land while this test's screens are there to take them. */
    @Override
    protected void after() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Closes this test's activities, so that no screen of theirs (discovery's probes among
        // them) acts during the next test.
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** A name no other test uses, for e-mails and serial numbers. */
    public static synchronized String unique(String prefix) {
        return prefix + System.nanoTime() % 100000 + (sequence++);
    }

    /** An eight-character serial number no other test uses, as devices announce it. */
    public static synchronized String serial() {
        return String.format("S%07d", (System.nanoTime() / 1000 + sequence++) % 10000000);
    }

    public AppRun start() {
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        activity = started.get(started.size() - 1).get();
        idle();
        return this;
    }

    /** A new account in the cloud, signed in through the login screen; the home screen shows. */
    public String signIn() {
        String email = unique("user") + "@home.test";
        CLOUD.addAccount("User " + email.substring(0, 4), email, "pw");
        signIn(email);
        return email;
    }

    /** Signs in through the login screen with the password "pw", from a signed-out start. */
    public void signIn(String email) {
        Prefs.setAccessToken(null);
        start();
        login(email, "pw");
        waitForScreen(HomeScreen.class);
    }

    /** Types the e-mail and password into the login screen and taps login. */
    public void login(String email, String password) {
        LoginScreen login = waitForScreen(LoginScreen.class);
        type(login.getView(), R.id.email_et, email);
        type(login.getView(), R.id.pass_et, password);
        click(find(R.id.login_btn));
    }

    /** Waits for the reply to a request that the app's ApiHelper sends. */
    @SuppressWarnings("unchecked")
    public static <T> T call(Consumer<ApiHelper.OnRequestCompleted> request) {
        final Object[] result = new Object[1];
        request.accept(new ApiHelper.OnRequestCompleted() {
            @Override
            public <R> void onResponse(boolean success, R data, int id) {
                result[0] = data;
            }

            @Override
            public void onFailure(Throwable t, int id) {
                result[0] = t;
            }
        });
        waitUntil(() -> result[0] != null);
        return (T) result[0];
    }

    public static String addGroup(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Prefs.getAccessToken());
        params.put("name", name);
        AddGroupResponse r = call(l -> ApiHelper.addGroup(Prefs.getAccessToken(), params, l, 0));
        return r.getGroupId();
    }

    /** Adds a device with socket connections of these names for the signed-in user. */
    public static void addDevice(String serial, String name, String groupId, String... connections) {
        ConnectionAdd[] list = new ConnectionAdd[connections.length];
        for (int i = 0; i < connections.length; i++) {
            list[i] = new ConnectionAdd();
            list[i].setIndex(i);
            list[i].setName(connections[i]);
            list[i].setType("socket");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("serial_number", serial);
        params.put("name", name);
        if (groupId != null) {
            params.put("group", groupId);
        }
        params.put("owned_user", Prefs.getOwnedUser());
        params.put("connections", new Gson().toJson(list));
        BaseResponse r = call(l -> ApiHelper.addDevice(Prefs.getAccessToken(), params, l));
        assertTrue(r.isSuccess());
    }

    /** The id of the signed-in user's device with this name, from the cloud's list. */
    public static Device device(String name) {
        DevicesResponse r = call(l -> ApiHelper.getDevices(Prefs.getAccessToken(), l, 0));
        for (Device d : r.getDevices()) {
            if (d.getName().equals(name)) {
                return d;
            }
        }
        return null;
    }

    public static void share(String deviceName, String userId, int role) {
        Map<String, Object> params = new HashMap<>();
        params.put("role", role);
        params.put("user_id", userId);
        BaseResponse r = call(l -> ApiHelper.shareDevice(device(deviceName).getId(), Prefs.getAccessToken(), params, l, 0));
        assertTrue(r.isSuccess());
    }

    /** An item of a menu resource, as the popup that shows it hands it to its listener. */
    public MenuItem menuItem(int menu, int item) {
        PopupMenu popup = new PopupMenu(activity, activity.getMainMenu());
        popup.inflate(menu);
        return popup.getMenu().findItem(item);
    }

    /** The card that the home screen shows for the device with this name. */
    public SocketView deviceView(String name) {
        final SocketView[] found = new SocketView[1];
        waitUntil(() -> (found[0] = findNamed(activity.getWindow().getDecorView(), SocketView.class, R.id.name_device_tv, name)) != null);
        return found[0];
    }

    /** The home screen's view of the group with this name, or null. */
    public View findGroup(String name) {
        return findNamed(activity.getWindow().getDecorView(), GroupView.class, R.id.name_group_tv, name);
    }

    /** The shown view of this type whose child textId reads name, or null. */
    private static <V extends View> V findNamed(View view, Class<V> type, int textId, String name) {
        if (type.isInstance(view) && view.isShown()
                && name.equals(((TextView) view.findViewById(textId)).getText().toString())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findNamed(((ViewGroup) view).getChildAt(i), type, textId, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The running activity's controller, to move it through its lifecycle. */
    public ActivityController<MainActivity> controller() {
        return started.get(started.size() - 1);
    }

    /** Pulls the current screen's list down, as a user refreshes it, and waits for the end. */
    public void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) find(R.id.swipeContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
    }

    /** The activity that restartActivity started, once it has replaced this one. */
    public AppRun restarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        started.add(Robolectric.buildActivity(MainActivity.class, next).setup());
        activity = started.get(started.size() - 1).get();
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

    /** Taps the header's nav button: the NavigationView, or the BackView on inner screens. */
    public void tapNavButton() {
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
        waitUntil(condition, 10000);
    }

    public static void waitUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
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

    /**
     * Waits until a NotificationView with this text has been shown in this test; a later message
     * (from discovery, say) may already cover it.
     */
    public static void waitForMessage(final String expected) {
        waitUntil(() -> {
            for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                if (expected.equals(text(toast.getView()))) {
                    return true;
                }
            }
            return false;
        });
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
