/*
 * Robolectric tests of finding and adding devices. Discovery marks each found device as registered
 * to this user, owned by another account, or addable. The hotspot flow passes Wi-Fi details to a
 * device, and the add form checks names and groups. Helpers fake the phone's Wi-Fi address and
 * network, find a device's row in the discovery list and pick a group by name.
 */
package com.jalvivo.smarthome;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.smarthome.screens.AddDeviceScreen;
import com.jalvivo.smarthome.screens.DiscoverDeviceScreen;
import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.screens.ScanHotspotScreen;
import com.jalvivo.smarthome.utils.Prefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static com.jalvivo.smarthome.AppRun.CLOUD;
import static com.jalvivo.smarthome.AppRun.click;
import static com.jalvivo.smarthome.AppRun.type;
import static com.jalvivo.smarthome.AppRun.waitForMessage;
import static com.jalvivo.smarthome.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AddDeviceJobsTest {
    @Rule
    public final AppRun app = new AppRun();

    /** The phone's Wi-Fi address, which the app binds mDNS to: 127.0.0.1, or none. */
    private static void wifiAddress(String address) throws Exception {
        // When null is passed, the info keeps no address at all.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (address != null) {
            shadowOf(info).setInetAddress(InetAddress.getByName(address));
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** The phone joins a Wi-Fi network, as Android reports it. */
    private static void joinWifi(String ssid) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        // Android reports the SSID in quotes, so the fake does the same.
        shadowOf(info).setExtraInfo("\"" + ssid + "\"");
        shadowOf(cm).setActiveNetworkInfo(info);
        // Every registered callback is told a network is available, as Android does on a switch.
        // The network id comes from the SSID's hash, so each SSID gets its own.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(ssid.hashCode()));
        }
    }

    private DiscoverDeviceScreen openDiscover() {
        HomeScreen home = app.screen();
        // Opens discovery through the home screen's add menu item, just as a tap would.
        home.onMenuItemClick(app.menuItem(R.menu.add_menu, R.id.action_add_device));
        return app.waitForScreen(DiscoverDeviceScreen.class);
    }

    /** The discovered row of a serial number, scrolled into view; devices of other tests are listed too. */
    private View row(String serial) {
        RecyclerView list = (RecyclerView) app.find(R.id.list_device_rv);
        // A one-element array lets the lambda hand the found view back out.
        final View[] found = new View[1];
        waitUntil(() -> {
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                // Each position is scrolled to and laid out, so its view holder exists before it
                // is read.
                list.scrollToPosition(i);
                AppRun.idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                TextView name = holder == null ? null : holder.itemView.findViewById(R.id.name_device_tv);
                // Rows read "name (serial)", the form built by Utils.formatNameDevice.
                if (name != null && name.getText().toString().contains("(" + serial + ")")) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        }, 30000);
        return found[0];
    }

    /** Whether of the row's three state views only this one shows. */
    private static boolean shows(View row, int id) {
        int[] states = {R.id.registed_tv, R.id.not_owner_iv, R.id.add_iv};
        for (int state : states) {
            // A state fails when it is visible but not the wanted one, or is the wanted one but
            // hidden. Example: for add_iv, registed_tv and not_owner_iv must be hidden and add_iv
            // visible.
            if ((row.findViewById(state).getVisibility() == View.VISIBLE) != (state == id)) {
                return false;
            }
        }
        return true;
    }

    /** Picks the group list's entry of this name. */
    private void choose(String group) {
        Spinner groups = (Spinner) app.find(R.id.group_sp);
        for (int i = 0; i < groups.getCount(); i++) {
            // There is no break, so if names repeat, the last match is selected; the assert then
            // checks the pick.
            if (group.equals(groups.getItemAtPosition(i))) {
                groups.setSelection(i);
            }
        }
        assertEquals(group, groups.getSelectedItem());
    }

    @Before
    public void onWifi() throws Exception {
        // Each test starts with a loopback Wi-Fi address for discovery to bind to.
        wifiAddress("127.0.0.1");
    }

    @Test
    public void discoverListsDevicesAsRegisteredNotYoursOrAddable() throws Exception {
        String theirs = AppRun.serial();
        app.signIn();
        // The first signIn account owns this device. The second signIn switches to another
        // account, so here the device belongs to someone else.
        CLOUD.addHardware(theirs, true);
        AppRun.addDevice(theirs, "Theirs", null, "One");
        String mine = AppRun.serial();
        String free = AppRun.serial();
        app.signIn();
        CLOUD.addHardware(mine, true);
        CLOUD.addHardware(free, true);
        AppRun.addDevice(mine, "Mine", null, "One");
        openDiscover();
        // Rows are rebound as more devices are checked, so each is read as it stands now.
        waitUntil(() -> shows(row(mine), R.id.registed_tv), 30000);
        waitUntil(() -> shows(row(theirs), R.id.not_owner_iv), 30000);
        waitUntil(() -> shows(row(free), R.id.add_iv), 30000);
    }

    @Test
    public void discoverShowsNoDeviceWhenProbesFindNothing() throws Exception {
        // With no Wi-Fi address, the probes find nothing.
        wifiAddress(null);
        app.signIn();
        openDiscover();
        waitUntil(() -> app.find(R.id.no_device_tv).getVisibility() == View.VISIBLE, 30000);
        // The loading view is hidden once the empty state shows.
        assertEquals(View.GONE, app.find(R.id.loading).getVisibility());
    }

    @Test
    public void hotspotSendsTheWifiToTheDeviceWhichThenShowsUp() throws Exception {
        String serial = AppRun.serial();
        // Added with false, unlike in the discovery tests; the device is listed only after the
        // hotspot step.
        CLOUD.addHardware(serial, false);
        app.signIn();
        joinWifi("HomeNet");
        openDiscover();
        click(app.find(R.id.next_btn));
        app.waitForScreen(ScanHotspotScreen.class);
        // The Wi-Fi panel appears once the joined network has been read.
        waitUntil(() -> app.find(R.id.wifi_info_rl).getVisibility() == View.VISIBLE);
        assertEquals("HomeNet", ((TextView) app.find(R.id.name_wifi_tv)).getText().toString());
        // A password may hold any character, those that mean something in a URL among them.
        type(app.screen().getView(), R.id.pass_wifi_et, "my s&c=t#1%");
        click(app.find(R.id.connect_device_to_wifi_btn));
        assertEquals(View.VISIBLE, app.find(R.id.hotspot_rl).getVisibility());
        // The password is kept in Prefs exactly as typed.
        assertEquals("my s&c=t#1%", Prefs.getNetworkPassword());

        // Joining the network named VG- plus the serial starts the sending of the Wi-Fi details.
        joinWifi("VG-" + serial);
        waitForMessage(app.activity.getString(R.string.msg_connect_mobile_to_wifi_success));
        // CLOUD records ssid/password as the device got them, with the URL-special characters
        // intact.
        assertEquals("HomeNet/my s&c=t#1%", CLOUD.wifiOf(serial));
        // Two taps on the header button go back to Home, where discovery then lists the device.
        app.tapNavButton();
        app.waitForScreen(DiscoverDeviceScreen.class);
        app.tapNavButton();
        app.waitForScreen(HomeScreen.class);
        openDiscover();
        row(serial);
    }

    @Test
    public void addNeedsANameForTheDeviceAndEachConnectionThenHomeListsIt() throws Exception {
        String serial = AppRun.serial(), shed = AppRun.serial();
        CLOUD.addHardware(serial, true);
        CLOUD.addHardware(shed, true);
        app.signIn();
        AppRun.addGroup("Hall");
        AppRun.addDevice(AppRun.serial(), "Garage", null, "Door");
        ((HomeScreen) app.screen()).reload();
        // Waits until Home lists the new group, so the add form's group list includes it.
        waitUntil(() -> app.findGroup("Hall") != null);
        openDiscover();
        click(row(serial).findViewById(R.id.add_iv));
        AddDeviceScreen add = app.waitForScreen(AddDeviceScreen.class);
        assertEquals(serial, ((TextView) app.find(R.id.serial_number_tv)).getText().toString());
        // An empty form fails on the device name first, then on the connection name.
        click(app.find(R.id.add_device_btn));
        waitForMessage(app.activity.getString(R.string.msg_name_device_required));
        type(add.getView(), R.id.name_et, "Porch light");
        click(app.find(R.id.add_device_btn));
        waitForMessage(app.activity.getString(R.string.msg_name_connection_required));
        type(add.getView(), R.id.name_1_et, "Bulb");
        choose("Hall");
        click(app.find(R.id.add_device_btn));
        waitForMessage(app.activity.getString(R.string.msg_add_new_device_success));
        app.waitForScreen(HomeScreen.class);
        app.deviceView("Porch light");
        // The saved device carries the Hall group.
        assertEquals("Hall", AppRun.device("Porch light").getGroup().getName());

        // The home list's no-group entry adds the device without a group.
        openDiscover();
        click(row(shed).findViewById(R.id.add_iv));
        add = app.waitForScreen(AddDeviceScreen.class);
        type(add.getView(), R.id.name_et, "Shed");
        type(add.getView(), R.id.name_1_et, "Mower");
        // The no-group label comes from resources, so it matches the current language.
        choose(app.activity.getString(R.string.no_group_label));
        click(app.find(R.id.add_device_btn));
        waitForMessage(app.activity.getString(R.string.msg_add_new_device_success));
        app.waitForScreen(HomeScreen.class);
        // A device added without a group comes back with a null group.
        assertEquals(null, AppRun.device("Shed").getGroup());
    }
}
