/*
 * Robolectric tests that drive the home screen of the real app against the replacement cloud that
 * AppRun shares across the JVM. Most tests begin with ownerWithLamp, which signs in a fresh owner,
 * registers online hardware and adds "Lamp" with sockets "Left" and "Right". Tests act through
 * taps, dialogs and menu items handed straight to HomeScreen.onMenuItemClick. They check both the
 * cards' icons and texts and the cloud's own list, read back through ApiHelper with the current
 * token. Several tests switch accounts with signIn, which clears the token and starts a new
 * activity, to see a share from the other side. Tests that make the cloud fail undo it in finally,
 * because every later test uses the same cloud.
 */
package com.jalvivo.smarthome;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.smarthome.cloud.Cloud;
import com.jalvivo.smarthome.dialogs.AddGroupDialog;
import com.jalvivo.smarthome.dialogs.EditDeviceDialog;
import com.jalvivo.smarthome.dialogs.InfoDeviceDialog;
import com.jalvivo.smarthome.dialogs.InfoSharedDeviceDialog;
import com.jalvivo.smarthome.dialogs.PairDeviceDialog;
import com.jalvivo.smarthome.dialogs.ShareDeviceDialog;
import com.jalvivo.smarthome.dialogs.UpdateGroupDialog;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.ConnectionView;
import com.jalvivo.smarthome.views.SocketView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.jalvivo.smarthome.AppRun.CLOUD;
import static com.jalvivo.smarthome.AppRun.click;
import static com.jalvivo.smarthome.AppRun.icon;
import static com.jalvivo.smarthome.AppRun.type;
import static com.jalvivo.smarthome.AppRun.waitForMessage;
import static com.jalvivo.smarthome.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The same tall screen as the other job tests, so lists lay out their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeJobsTest {
    @Rule
    public final AppRun app = new AppRun();

    /**
     * An unchecked cast of the current screen, valid only while home is the screen shown.
     */
    private HomeScreen home() {
        return app.screen();
    }

    /** A signed-in user with an online device "Lamp" of two sockets; returns its serial. */
    private String ownerWithLamp() throws Exception {
        app.signIn();
        String serial = AppRun.serial();
        CLOUD.addHardware(serial, true);
        AppRun.addDevice(serial, "Lamp", null, "Left", "Right");
        // The device was added through the API after home had loaded, so a pull-to-refresh is
        // needed before its card can appear.
        app.pullToRefresh();
        return serial;
    }

    /**
     * Walks the view tree depth-first and appends the text of every shown group title to the given
     * list. Hidden views are skipped, but their children are still visited.
     */
    private static List<String> groupNames(View view, List<String> names) {
        if (view.getId() == R.id.name_group_tv && view.isShown()) {
            names.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                groupNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
        return names;
    }

    /**
     * Only creates the account; the caller decides when to sign in with it.
     */
    private String newAccount(String name) {
        String email = AppRun.unique(name) + "@home.test";
        CLOUD.addAccount(name, email, "pw");
        return email;
    }

    @Test
    public void listShowsOwnGroupsTheNoGroupGroupAndTheSharedGroup() throws Exception {
        String myEmail = AppRun.unique("me") + "@home.test";
        // The id is kept so that Fred can share with this account later. With no devices yet, the
        // empty placeholder must show.
        String myId = CLOUD.addAccount("Me", myEmail, "pw");
        app.signIn(myEmail);
        waitUntil(() -> app.find(R.id.no_data_text).getVisibility() == View.VISIBLE);
        String kitchen = AppRun.addGroup("Kitchen");
        // Kettle goes into the new Kitchen group, and Desk gets no group.
        AppRun.addDevice(AppRun.serial(), "Kettle", kitchen, "Pot");
        AppRun.addDevice(AppRun.serial(), "Desk", null, "Lamp");
        app.pullToRefresh();
        assertEquals(View.VISIBLE, app.find(R.id.list_group_rv).getVisibility());
        assertEquals(View.GONE, app.find(R.id.no_data_text).getVisibility());
        app.deviceView("Kettle");
        app.deviceView("Desk");

        // Fred shares Heater with role 1. Signing back in as the first user then shows it under
        // "Shared with me".
        app.signIn(newAccount("Fred"));
        AppRun.addDevice(AppRun.serial(), "Heater", null, "Coil");
        AppRun.share("Heater", myId, 1);
        app.signIn(myEmail);
        app.deviceView("Heater");
        List<String> names = groupNames(app.activity.getWindow().getDecorView(), new ArrayList<String>());
        // containsAll ignores order and extra groups, and the message prints every title found.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Kitchen", "No group", "Shared with me")));
    }

    @Test
    public void tappingAConnectionSwitchesItThroughTheCloudAndAsksFirstWhenSetTo() throws Exception {
        ownerWithLamp();
        // The socket starts off. A tap goes to the cloud, and the icon changes only once its reply
        // arrives.
        ConnectionView left = app.deviceView("Lamp").findViewById(R.id.connection1_cv);
        assertEquals(R.mipmap.ic_socket_off, icon(left.statusIv));
        click(left.statusIv);
        waitUntil(() -> icon(left.statusIv) == R.mipmap.ic_socket);

        // With confirmation on, the same tap raises an alert first. Only the positive answer
        // switches the socket back off.
        Prefs.setConfirm(true);
        click(left.statusIv);
        AppRun.answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> icon(left.statusIv) == R.mipmap.ic_socket_off);
    }

    @Test
    public void controlIsRefusedForAnOfflineDeviceAndAViewOnlyShare() throws Exception {
        String myEmail = AppRun.unique("viewer") + "@home.test";
        // This viewer receives the online lamp with role 0. The lamp gets no hardware entry, and
        // the lamp that follows is never registered as hardware.
        String myId = CLOUD.addAccount("Viewer", myEmail, "pw");
        app.signIn();
        String online = AppRun.serial();
        CLOUD.addHardware(online, true);
        AppRun.addDevice(online, "Shared lamp", null, "One");
        AppRun.share("Shared lamp", myId, 0);
        AppRun.addDevice(AppRun.serial(), "Offline lamp", null, "One");
        app.pullToRefresh();
        ConnectionView offline = app.deviceView("Offline lamp").findViewById(R.id.connection1_cv);
        // Tapping a socket of the unregistered device ends in the offline message instead of a
        // switch.
        click(offline.statusIv);
        waitForMessage(app.activity.getString(R.string.msg_device_offline));

        app.signIn(myEmail);
        SocketView shared = app.deviceView("Shared lamp");
        // Role 0 shows the view label on the card, and a tap on its socket is refused with the
        // no-permission message.
        assertEquals(app.activity.getString(R.string.view_label), ((TextView) shared.findViewById(R.id.action_tv)).getText().toString());
        click(((ConnectionView) shared.findViewById(R.id.connection1_cv)).statusIv);
        waitForMessage(app.activity.getString(R.string.msg_havent_permission_control));
    }

    @Test
    public void onlinePushChangesTheWifiIconWithAMessage() throws Exception {
        String serial = ownerWithLamp();
        ImageView online = app.deviceView("Lamp").findViewById(R.id.online_iv);
        assertEquals(R.mipmap.vg_ic_wifi, icon(online));
        // Taking the hardware offline in the cloud reaches the open screen with no refresh. The
        // wifi icon flips, and a status message is shown.
        CLOUD.setOnline(serial, false);
        waitUntil(() -> icon(online) == R.mipmap.vg_ic_wifi_off);
        waitForMessage(app.activity.getString(R.string.msg_notify_change_status));
    }

    @Test
    public void enableIconDisablesTheDeviceThroughTheCloudsPush() throws Exception {
        ownerWithLamp();
        ImageView enable = app.deviceView("Lamp").findViewById(R.id.enable_iv);
        // An enabled device shows vg_disable. After the click the icon is vg_enable, and the
        // cloud's list reports the device as not enabled.
        assertEquals(R.mipmap.vg_disable, icon(enable));
        click(enable);
        waitUntil(() -> icon(enable) == R.mipmap.vg_enable);
        assertFalse(AppRun.device("Lamp").isEnable());
    }

    @Test
    public void groupsAreAddedRenamedAndDeleted() throws Exception {
        app.signIn();
        // The add-group item comes from add_menu and goes straight to the home screen's listener.
        home().onMenuItemClick(app.menuItem(R.menu.add_menu, R.id.action_add_group));
        AddGroupDialog add = app.waitForDialog(AddGroupDialog.class);
        type(add.getView(), R.id.group_name_et, "Garden");
        click(add.getView().findViewById(R.id.add_group_btn));
        waitUntil(() -> groupNames(app.activity.getWindow().getDecorView(), new ArrayList<String>()).contains("Garden"));

        View garden = app.findGroup("Garden");
        // The group's setting icon is tapped before the edit item is handed on, as with a real
        // popup.
        click(garden.findViewById(R.id.setting_iv));
        home().onMenuItemClick(app.menuItem(R.menu.setting_group_menu, R.id.action_edit_group));
        UpdateGroupDialog rename = app.waitForDialog(UpdateGroupDialog.class);
        type(rename.getView(), R.id.group_name_et, "Yard");
        click(rename.getView().findViewById(R.id.update_group_btn));
        waitForMessage(app.activity.getString(R.string.msg_update_group_success));
        waitUntil(() -> app.findGroup("Yard") != null);

        // Deleting asks through an alert first. The group's view then disappears from the screen.
        click(app.findGroup("Yard").findViewById(R.id.setting_iv));
        home().onMenuItemClick(app.menuItem(R.menu.setting_group_menu, R.id.action_delete_group));
        AppRun.answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitForMessage(app.activity.getString(R.string.msg_delete_group_success));
        waitUntil(() -> app.findGroup("Yard") == null);
    }

    /** Opens the device menu of a card and picks an item, as the popup hands it on. */
    private void deviceMenu(String name, int item) {
        // The card's more icon is tapped before the chosen item from the device menu is handed to
        // the home screen.
        click(app.deviceView(name).findViewById(R.id.more_iv));
        home().onMenuItemClick(app.menuItem(R.menu.setting_device_menu, item));
    }

    @Test
    public void infoThenEditRenamesTheDevice() throws Exception {
        ownerWithLamp();
        // The edit item opens the info dialog first; its edit button leads on to EditDeviceDialog.
        deviceMenu("Lamp", R.id.action_edit_device);
        InfoDeviceDialog info = app.waitForDialog(InfoDeviceDialog.class);
        assertEquals("Lamp", ((TextView) info.getView().findViewById(R.id.name_device_tv)).getText().toString());
        click(info.getView().findViewById(R.id.edit_device_btn));
        EditDeviceDialog edit = app.waitForDialog(EditDeviceDialog.class);
        type(edit.getView(), R.id.name_device_et, "Desk lamp");
        // name_2_et renames the second connection, which the cloud then lists at index 1 as
        // "Back".
        type(edit.getView(), R.id.name_2_et, "Back");
        click(edit.getView().findViewById(R.id.save_device_btn));
        waitForMessage(app.activity.getString(R.string.msg_update_device_success));
        app.deviceView("Desk lamp");
        assertEquals("Back", AppRun.device("Desk lamp").getConnections().get(1).getName());
    }

    @Test
    public void editChangesASharedUsersRoleAndUnsharesThem() throws Exception {
        // Both accounts are only created, never signed in. Fay gets role 0 and Kai role 1.
        String friendId = CLOUD.addAccount("Fay", AppRun.unique("fay") + "@home.test", "pw");
        String otherId = CLOUD.addAccount("Kai", AppRun.unique("kai") + "@home.test", "pw");
        ownerWithLamp();
        AppRun.share("Lamp", friendId, 0);
        AppRun.share("Lamp", otherId, 1);
        app.pullToRefresh();
        // The cloud counts requests across the whole JVM, so the test takes a baseline instead of
        // expecting zero.
        int roleChanges = CLOUD.requests("/changeRoleToUser");
        deviceMenu("Lamp", R.id.action_edit_device);
        click(app.waitForDialog(InfoDeviceDialog.class).getView().findViewById(R.id.edit_device_btn));
        EditDeviceDialog edit = app.waitForDialog(EditDeviceDialog.class);
        RecyclerView users = edit.getView().findViewById(R.id.list_user_shared_rv);
        waitUntil(() -> users.getChildCount() == 2);
        // Showing the rows' roles changes none of them.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(roleChanges, CLOUD.requests("/changeRoleToUser"));
        assertEquals("Fay", ((TextView) users.getChildAt(0).findViewById(R.id.name_shared_tv)).getText().toString());
        Spinner role = users.getChildAt(0).findViewById(R.id.action_shared_sp);
        // Choosing position 1 on Fay's row sends one change, and the cloud's first shared user
        // then has role 1.
        role.setSelection(1);
        waitUntil(() -> AppRun.device("Lamp").getSharedUser().get(0).getRole() == 1);
        // The delete icon on the second row, Kai's, unshares that user and leaves one row.
        click(users.getChildAt(1).findViewById(R.id.delete_iv));
        waitForMessage(app.activity.getString(R.string.msg_delete_share_device_success));
        waitUntil(() -> users.getChildCount() == 1);
        // The redrawn row keeps the chosen role, and so does the cloud.
        assertEquals(1, ((Spinner) users.getChildAt(0).findViewById(R.id.action_shared_sp)).getSelectedItemPosition());
        assertEquals(1, AppRun.device("Lamp").getSharedUser().size());
        assertEquals(1, AppRun.device("Lamp").getSharedUser().get(0).getRole());
        // Exactly one role change was sent, by the spinner choice above, even after the list was
        // redrawn.
        assertEquals(roleChanges + 1, CLOUD.requests("/changeRoleToUser"));
    }

    @Test
    public void aRefusedOrLostListStillEndsTheRefreshAndShowsWhatCame() throws Exception {
        ownerWithLamp();
        // With a bad device list, the refresh still ends, since pullToRefresh waits for it, and
        // the failure message shows. Next the groups request is failed instead, with 0, and Lamp's
        // card must still appear.
        CLOUD.fail("api/devices", Cloud.BAD_DATA);
        try {
            app.pullToRefresh();
            waitForMessage(app.activity.getString(R.string.msg_get_list_device_fail));
            CLOUD.fail("api/devices", null);
            CLOUD.fail("api/groups", 0);
            app.pullToRefresh();
            app.deviceView("Lamp");
        } finally {
            CLOUD.fail("api/devices", null);
            CLOUD.fail("api/groups", null);
        }
    }

    @Test
    public void deleteAsksThenRemovesTheDevice() throws Exception {
        ownerWithLamp();
        deviceMenu("Lamp", R.id.action_delete_device);
        AppRun.answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitForMessage(app.activity.getString(R.string.msg_delete_device_success));
        // After the confirmed delete, the cloud's list no longer has "Lamp", so device returns
        // null.
        assertNull(AppRun.device("Lamp"));
    }

    @Test
    public void pairJoinsTwoConnectionsAndUnpairSeparatesThem() throws Exception {
        ownerWithLamp();
        deviceMenu("Lamp", R.id.action_pair_device);
        PairDeviceDialog pair = app.waitForDialog(PairDeviceDialog.class);
        // Choosing connection 2 in the pair dialog shows the pairing choices before pair_btn is
        // tapped.
        click(pair.getView().findViewById(R.id.action_connection2_iv));
        assertEquals(View.VISIBLE, pair.getView().findViewById(R.id.select_pair_ll).getVisibility());
        click(pair.getView().findViewById(R.id.pair_btn));
        waitForMessage(app.activity.getString(R.string.msg_pair_success));
        Device lamp = AppRun.device("Lamp");
        // Pairing is recorded both ways: connection 1 points to index 0 and connection 0 to index
        // 1. The card then shows the right socket's paired-off icon.
        assertEquals(0, lamp.getConnections().get(1).getPairConnection().getIndex());
        assertEquals(1, lamp.getConnections().get(0).getPairConnection().getIndex());
        ConnectionView right = app.deviceView("Lamp").findViewById(R.id.connection2_cv);
        waitUntil(() -> icon(right.statusIv) == R.mipmap.vg_device_socket_off_paired);

        deviceMenu("Lamp", R.id.action_pair_device);
        PairDeviceDialog again = app.waitForDialog(PairDeviceDialog.class);
        // Once connection 2 is paired, tapping it again unpairs at once, with no pair button, and
        // the cloud drops its pair.
        click(again.getView().findViewById(R.id.action_connection2_iv));
        waitForMessage(app.activity.getString(R.string.msg_unpair_success));
        assertNull(AppRun.device("Lamp").getConnections().get(1).getPairConnection());
    }

    @Test
    public void pairRefusesAConnectionWithItself() throws Exception {
        ownerWithLamp();
        deviceMenu("Lamp", R.id.action_pair_device);
        PairDeviceDialog pair = app.waitForDialog(PairDeviceDialog.class);
        // Picking connection 1 and pressing pair ends in the same-index message.
        click(pair.getView().findViewById(R.id.action_connection1_iv));
        click(pair.getView().findViewById(R.id.pair_btn));
        waitForMessage(app.activity.getString(R.string.msg_not_pair_same_index));
    }

    @Test
    public void shareBySearchedEmailThenTheFriendSeesItAndLeaves() throws Exception {
        String friend = AppRun.unique("pal") + "@home.test";
        CLOUD.addAccount("Pal", friend, "pw");
        ownerWithLamp();
        click(app.deviceView("Lamp").findViewById(R.id.share_iv));
        ShareDeviceDialog share = app.waitForDialog(ShareDeviceDialog.class);
        // The friend is found by e-mail, and the single result row is tapped to choose them before
        // rule position 1 is set.
        type(share.getView(), R.id.email_et, friend);
        click(share.getView().findViewById(R.id.check_btn));
        RecyclerView users = share.getView().findViewById(R.id.list_device_rv);
        waitUntil(() -> users.getChildCount() == 1);
        click(users.getChildAt(0));
        ((Spinner) share.getView().findViewById(R.id.rule_sp)).setSelection(1);
        click(share.getView().findViewById(R.id.share_btn));
        waitForMessage(app.activity.getString(R.string.msg_share_device_success));

        // Signed in as the friend, the card shows the control label. Leaving the share through the
        // info dialog removes Lamp from the friend's own device list.
        app.signIn(friend);
        SocketView lamp = app.deviceView("Lamp");
        assertEquals(app.activity.getString(R.string.control_label), ((TextView) lamp.findViewById(R.id.action_tv)).getText().toString());
        click(lamp.findViewById(R.id.info_iv));
        InfoSharedDeviceDialog info = app.waitForDialog(InfoSharedDeviceDialog.class);
        click(info.getView().findViewById(R.id.delete_shared_btn));
        waitForMessage(app.activity.getString(R.string.msg_unshare_device_shared_user_success));
        assertNull(AppRun.device("Lamp"));
    }
}
