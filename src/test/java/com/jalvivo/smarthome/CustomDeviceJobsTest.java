/*
 * Robolectric tests that drive the custom-device screen through the real app, against the single
 * replacement cloud that AppRun holds for the whole JVM. Each test starts with openCustomDevices,
 * which signs in a fresh account, gives it two online two-socket devices and opens the custom
 * screen. Most then call addMixed to build "Mixed" through the add dialog. Results are checked
 * both in the cloud, by reading connection values back through value, and on screen, through row.
 * Both kinds of check poll with waitUntil, because replies only land while the main looper is let
 * run.
 */
package com.jalvivo.smarthome;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvivo.smarthome.cloud.Cloud;
import com.jalvivo.smarthome.dialogs.AddCustomDeviceDialog;
import com.jalvivo.smarthome.dialogs.UpdateCustomDeviceDialog;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.Connection;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.screens.CustomDeviceScreen;
import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.ConnectionView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static com.jalvivo.smarthome.AppRun.CLOUD;
import static com.jalvivo.smarthome.AppRun.click;
import static com.jalvivo.smarthome.AppRun.icon;
import static com.jalvivo.smarthome.AppRun.type;
import static com.jalvivo.smarthome.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The 1600dp-high screen leaves room for many rows; row searches only the child views the
 * RecyclerView has actually created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomDeviceJobsTest {
    /**
     * The rule's after() lets pending replies land, then destroys every activity the test started,
     * including those from repeated sign-ins.
     */
    @Rule
    public final AppRun app = new AppRun();

    /** A user with online devices Lamp (two sockets) and Fan (two sockets), on the custom screen. */
    private CustomDeviceScreen openCustomDevices() {
        // A new account per test keeps devices from other tests, all in the shared cloud, off this
        // user's lists.
        app.signIn();
        for (String name : new String[]{"Lamp", "Fan"}) {
            // The serial is registered with the cloud as online hardware before the user claims
            // it, with sockets "Lamp 1" and "Lamp 2" at indexes 0 and 1.
            String serial = AppRun.serial();
            CLOUD.addHardware(serial, true);
            AppRun.addDevice(serial, name, null, name + " 1", name + " 2");
        }
        // On the home screen the nav button opens the navigation drawer, where the custom-device
        // entry is.
        app.tapNavButton();
        click(app.activity.findViewById(R.id.custom_device_item));
        CustomDeviceScreen screen = app.waitForScreen(CustomDeviceScreen.class);
        // The add dialog lists the devices once the screen has loaded them.
        waitUntil(() -> ReflectionHelpers.getField(screen, "mDevices") != null);
        return screen;
    }

    /** The row of a list (custom devices, or devices in a dialog) whose name_tv shows this name. */
    private static View row(View list, String name) {
        // Polls for up to ten seconds until a child row's name_tv matches, and returns the first
        // such row. If none appears, waitUntil fails the test. The one-element array carries the
        // row out of the lambda.
        RecyclerView rv = (RecyclerView) list;
        final View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (name.equals(((TextView) rv.getChildAt(i).findViewById(R.id.name_tv)).getText().toString())) {
                    found[0] = rv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Adds "Mixed": all of Lamp, and the second socket of Fan. */
    private void addMixed() {
        // The first child of the header's action layout is the button that opens
        // AddCustomDeviceDialog on this screen.
        click(((ViewGroup) app.activity.findViewById(R.id.layoutActionBtn)).getChildAt(0));
        AddCustomDeviceDialog add = app.waitForDialog(AddCustomDeviceDialog.class);
        type(add.getView(), R.id.name_et, "Mixed");
        View list = add.getView().findViewById(R.id.list_device_rv);
        // select_cb on Lamp's row takes the whole device, while select_2_cb on Fan's row takes
        // only its second socket.
        click(row(list, "Lamp").findViewById(R.id.select_cb));
        click(row(list, "Fan").findViewById(R.id.select_2_cb));
        click(add.getView().findViewById(R.id.add_custom_device_btn));
        // Waiting for the new row means callers can use "Mixed" as soon as this returns.
        row(app.find(R.id.list_custom_device_rv), "Mixed");
    }

    /** Picks an item of the setting menu of the custom device "Mixed". */
    private void menu(CustomDeviceScreen screen, int item) {
        // The setting icon is tapped first, as a user would. The menu item is then built from the
        // menu resource and handed straight to onMenuItemClick, not through a shown popup.
        click(row(app.find(R.id.list_custom_device_rv), "Mixed").findViewById(R.id.setting_iv));
        screen.onMenuItemClick(app.menuItem(R.menu.setting_custom_device_menu, item));
    }

    private static float value(String device, int index) {
        // Reads the state from the cloud's device list, not from the screen. It throws if no
        // device has that name or the index is out of range.
        Connection c = AppRun.device(device).getConnections().get(index);
        return c.getValue();
    }

    @Test
    public void addListsTheNewCustomDevice() {
        openCustomDevices();
        // With no custom devices, the placeholder text shows; once one is added, it is hidden.
        assertEquals(View.VISIBLE, app.find(R.id.no_data_text).getVisibility());
        addMixed();
        assertEquals(View.GONE, app.find(R.id.no_data_text).getVisibility());
    }

    @Test
    public void onAndOffSwitchAWholeDeviceAndSingleConnectionsThenHomeShowsThem() {
        openCustomDevices();
        addMixed();
        // Switching "Mixed" on sets Lamp 0, Lamp 1 and Fan 1 to 1. Fan 0 is not a member, so it
        // must stay at 0.
        click(row(app.find(R.id.list_custom_device_rv), "Mixed").findViewById(R.id.on_iv));
        waitUntil(() -> value("Lamp", 0) == 1 && value("Lamp", 1) == 1 && value("Fan", 1) == 1);
        assertEquals(0, value("Fan", 0), 0);

        // On inner screens the nav button is the back view, so this returns to home. There Fan's
        // second socket shows as on and its first as off.
        app.tapNavButton();
        HomeScreen home = app.waitForScreen(HomeScreen.class);
        ConnectionView fan2 = app.deviceView("Fan").findViewById(R.id.connection2_cv);
        ConnectionView fan1 = app.deviceView("Fan").findViewById(R.id.connection1_cv);
        assertEquals(R.mipmap.ic_socket, icon(fan2.statusIv));
        assertEquals(R.mipmap.ic_socket_off, icon(fan1.statusIv));

        // The drawer is opened again to return, and off_iv turns the same three connections back
        // to 0.
        app.tapNavButton();
        click(app.activity.findViewById(R.id.custom_device_item));
        app.waitForScreen(CustomDeviceScreen.class);
        click(row(app.find(R.id.list_custom_device_rv), "Mixed").findViewById(R.id.off_iv));
        waitUntil(() -> value("Lamp", 0) == 0 && value("Lamp", 1) == 0 && value("Fan", 1) == 0);
    }

    @Test
    public void editShowsTheKeptSelectionAndSavesANewNameAndMembers() {
        CustomDeviceScreen screen = openCustomDevices();
        addMixed();
        menu(screen, R.id.action_edit_device);
        UpdateCustomDeviceDialog edit = app.waitForDialog(UpdateCustomDeviceDialog.class);
        View list = edit.getView().findViewById(R.id.list_device_rv);
        View fan = row(list, "Fan");
        // The dialog shows a whole-device selection as both of Lamp's sockets ticked.
        assertTrue(((CheckBox) row(list, "Lamp").findViewById(R.id.select_1_cb)).isChecked());
        assertTrue(((CheckBox) row(list, "Lamp").findViewById(R.id.select_2_cb)).isChecked());
        assertTrue(!((CheckBox) fan.findViewById(R.id.select_1_cb)).isChecked());
        assertTrue(((CheckBox) fan.findViewById(R.id.select_2_cb)).isChecked());
        // Ticking Fan's first socket makes all four connections members. Switching on then sets
        // Lamp 0, Fan 0 and Fan 1.
        click(fan.findViewById(R.id.select_1_cb));
        type(edit.getView(), R.id.name_et, "Everything");
        click(edit.getView().findViewById(R.id.update_custom_device_btn));
        row(app.find(R.id.list_custom_device_rv), "Everything");
        click(row(app.find(R.id.list_custom_device_rv), "Everything").findViewById(R.id.on_iv));
        waitUntil(() -> value("Lamp", 0) == 1 && value("Fan", 0) == 1 && value("Fan", 1) == 1);
    }

    @Test
    public void aMemberWhoseDeviceIsGoneIsLeftOutOfTheControl() {
        CustomDeviceScreen screen = openCustomDevices();
        addMixed();
        // Fan is deleted behind the screen's back, through the API, and the screen reloads its
        // data. A non-null adapter marks that the reload has ended.
        BaseResponse deleted = AppRun.call(l -> ApiHelper.deleteDevice(Prefs.getAccessToken(), AppRun.device("Fan").getId(), l, 0));
        assertTrue(deleted.isSuccess());
        screen.reload();
        waitUntil(() -> ((RecyclerView) app.find(R.id.list_custom_device_rv)).getAdapter() != null);
        // Switching on still reaches Lamp's sockets. Fan is not read, since value would find no
        // device "Fan" any more.
        click(row(app.find(R.id.list_custom_device_rv), "Mixed").findViewById(R.id.on_iv));
        waitUntil(() -> value("Lamp", 0) == 1 && value("Lamp", 1) == 1);
    }

    @Test
    public void withoutTheDeviceListAddAndEditWait() {
        openCustomDevices();
        addMixed();
        app.tapNavButton();
        app.waitForScreen(HomeScreen.class);
        try {
            // The shared cloud answers the device list with bad data until the finally block
            // clears it, so later tests get normal replies.
            CLOUD.fail("api/devices", Cloud.BAD_DATA);
            app.tapNavButton();
            click(app.activity.findViewById(R.id.custom_device_item));
            CustomDeviceScreen screen = app.waitForScreen(CustomDeviceScreen.class);
            // With no device list loaded, neither the edit item nor the add button may open its
            // dialog. idle() runs any posted work before the checks.
            menu(screen, R.id.action_edit_device);
            click(((ViewGroup) app.activity.findViewById(R.id.layoutActionBtn)).getChildAt(0));
            AppRun.idle();
            assertFalse(app.dialogShown(UpdateCustomDeviceDialog.class));
            assertFalse(app.dialogShown(AddCustomDeviceDialog.class));
        } finally {
            CLOUD.fail("api/devices", null);
        }
    }

    @Test
    public void deleteAsksThenEmptiesTheList() {
        CustomDeviceScreen screen = openCustomDevices();
        addMixed();
        menu(screen, R.id.action_delete_device);
        // The positive answer confirms the delete. The list then has no adapter, and the
        // placeholder shows again.
        AppRun.answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ((RecyclerView) app.find(R.id.list_custom_device_rv)).getAdapter() == null);
        assertEquals(View.VISIBLE, app.find(R.id.no_data_text).getVisibility());
    }
}
