/*
 * Robolectric tests that drive MainActivity through account flows against the static CLOUD held by
 * AppRun: login, register, Facebook, forgotten and changed passwords, language, drawer, settings,
 * logout and expired tokens. CLOUD lives across tests, so e-mails are made unique with
 * AppRun.unique. Tests start the app or call signIn, then wait for screens, dialogs and messages
 * instead of asserting at once, because cloud replies arrive later.
 */
package com.jalvivo.smarthome;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvivo.smarthome.cloud.Cloud;
import com.jalvivo.smarthome.dialogs.ChangePassDialog;
import com.jalvivo.smarthome.dialogs.NewPasswordDialog;
import com.jalvivo.smarthome.dialogs.ProfileDialog;
import com.jalvivo.smarthome.dialogs.SettingsDialog;
import com.jalvivo.smarthome.screens.CustomDeviceScreen;
import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.screens.LoginScreen;
import com.jalvivo.smarthome.screens.RegisterScreen;
import com.jalvivo.smarthome.utils.Prefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.jalvivo.smarthome.AppRun.CLOUD;
import static com.jalvivo.smarthome.AppRun.click;
import static com.jalvivo.smarthome.AppRun.type;
import static com.jalvivo.smarthome.AppRun.waitForMessage;
import static com.jalvivo.smarthome.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets a fresh AppRun and
     * activity.
     */
    @Rule
    public final AppRun app = new AppRun();


    @Test
    public void loginShowsTheUserInTheDrawerAndOpensHome() {
        // A unique prefix keeps the account new, since CLOUD keeps accounts from earlier tests.
        String email = AppRun.unique("ann") + "@home.test";
        CLOUD.addAccount("Ann", email, "secret1");
        app.start();
        app.login(email, "secret1");
        app.waitForScreen(HomeScreen.class);
        // The drawer header shows the name and e-mail of the signed-in account.
        assertEquals("Ann", ((TextView) app.activity.findViewById(R.id.name_user)).getText().toString());
        assertEquals(email, ((TextView) app.activity.findViewById(R.id.mail_user)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheCloudsMessage() {
        String email = AppRun.unique("bob") + "@home.test";
        CLOUD.addAccount("Bob", email, "right");
        app.start();
        app.login(email, "wrong");
        // The text comes from the cloud's refusal code, turned into English by the message
        // properties.
        waitForMessage("Wrong e-mail or password");
        // A refused login leaves the login screen in place.
        assertTrue(app.screen() instanceof LoginScreen);
    }

    @Test
    public void startWithATokenOpensHomeAndWithAnExpiredOneLogin() {
        app.signIn();
        // With a token stored by signIn, start goes to Home without asking for a password.
        app.start();
        app.waitForScreen(HomeScreen.class);
        // Once CLOUD refuses the old tokens, the next start falls back to login.
        CLOUD.expireTokens();
        app.start();
        app.waitForScreen(LoginScreen.class);
    }

    @Test
    public void aProfileThatCantBeReadAtStartOpensLogin() {
        app.signIn();
        try {
            // Each failure set on the profile call must land on login, never on Home.
            CLOUD.fail("api/accounts/getUser", Cloud.BAD_DATA);
            app.start();
            app.waitForScreen(LoginScreen.class);
            CLOUD.fail("api/accounts/getUser", 0);
            app.start();
            app.waitForScreen(LoginScreen.class);
        } finally {
            // null clears the failure; it runs in finally, so later tests get a working profile
            // call even after a failed assertion.
            CLOUD.fail("api/accounts/getUser", null);
        }
    }

    @Test
    public void noNetworkAtStartShowsAPopupWhoseOkClosesTheApp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, hasNetworkConnection is false when the app starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.start();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.activity.getString(R.string.msg_no_connection), message.getText().toString());
        AppRun.answerAlert(DialogInterface.BUTTON_POSITIVE);
        // The positive button of that popup finishes the activity.
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void facebookLoginOpensHomeAndRefusesAPasswordChange() {
        String email = AppRun.unique("fb") + "@home.test";
        // System properties supply the profile that the Facebook login returns in this run.
        System.setProperty("simplefb.profile.id", AppRun.unique("fbid"));
        System.setProperty("simplefb.profile.name", "Fay");
        System.setProperty("simplefb.profile.email", email);
        app.start();
        app.waitForScreen(LoginScreen.class);
        click(app.find(R.id.login_face_btn));
        app.waitForScreen(HomeScreen.class);
        assertEquals("Fay", ((TextView) app.activity.findViewById(R.id.name_user)).getText().toString());
        // For a Facebook sign-in this item only shows a message, and no ChangePassDialog opens.
        click(app.activity.findViewById(R.id.change_pass_item));
        waitForMessage(app.activity.getString(R.string.msg_cant_change_pass_facebook));
        assertFalse(app.dialogShown(ChangePassDialog.class));
    }

    @Test
    public void aResultReachingARecreatedActivityBeforeItResumesIsTaken() {
        // Created and started but not resumed, so the result arrives before the activity resumes.
        // There is no assertion: the test passes if nothing throws through the whole lifecycle.
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).create().start();
        shadowOf(run.get()).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        run.resume().pause().stop().destroy();
    }

    @Test
    public void registerOpensHomeAndAnExpiredSessionThenBringsLoginBack() {
        app.start();
        app.waitForScreen(LoginScreen.class);
        click(app.find(R.id.register_btn));
        // waitForScreen returns the screen instance, whose view holds the form fields.
        RegisterScreen register = app.waitForScreen(RegisterScreen.class);
        String email = AppRun.unique("new") + "@home.test";
        type(register.getView(), R.id.fullname_et, "Neo");
        type(register.getView(), R.id.email_et, email);
        type(register.getView(), R.id.pass_et, "pw1");
        type(register.getView(), R.id.repass_et, "pw1");
        // The same id, now found on the register screen, submits the form.
        click(app.find(R.id.register_btn));
        app.waitForScreen(HomeScreen.class);
        assertEquals("Neo", ((TextView) app.activity.findViewById(R.id.name_user)).getText().toString());
        assertEquals(email, ((TextView) app.activity.findViewById(R.id.mail_user)).getText().toString());
        // Login still lies under the register screen, and comes back up.
        CLOUD.expireTokens();
        ((HomeScreen) app.screen()).reload();
        // reload makes a cloud call that reports the expired token.
        app.waitForScreen(LoginScreen.class);
        // isShown proves the login view is visible on top, not only kept below.
        assertTrue(app.find(R.id.login_btn).isShown());
        // The new account signs in with its password.
        app.start();
        // A token after the restart means the stored e-mail and password were accepted.
        assertTrue(Prefs.getAccessToken() != null);
    }

    @Test
    public void forgotPasswordSendsANewOneAndClosesTheDialog() {
        String email = AppRun.unique("lost") + "@home.test";
        CLOUD.addAccount("Lou", email, "old");
        app.start();
        app.waitForScreen(LoginScreen.class);
        click(app.find(R.id.lose_pass_tv));
        // waitForDialog returns the fragment, and its view holds the e-mail field.
        NewPasswordDialog dialog = app.waitForDialog(NewPasswordDialog.class);
        type(dialog.getView(), R.id.email_et, email);
        click(dialog.getView().findViewById(R.id.send_btn));
        waitForMessage(app.activity.getString(R.string.msg_send_new_password_request_success));
        // A successful request closes the dialog.
        assertFalse(app.dialogShown(NewPasswordDialog.class));

        NewPasswordDialog again = null;
        click(app.find(R.id.lose_pass_tv));
        // The first dialog was dismissed, so the link opens a new one.
        again = app.waitForDialog(NewPasswordDialog.class);
        type(again.getView(), R.id.email_et, "nobody@home.test");
        click(again.getView().findViewById(R.id.send_btn));
        // An unknown e-mail gets the cloud's refusal text.
        waitForMessage("No account with this e-mail");
    }

    @Test
    public void languageSwitchesScreensAndCloudMessages() {
        app.start();
        app.waitForScreen(LoginScreen.class);
        click(app.find(R.id.vietnam_tv));
        // The choice takes effect in a recreated activity, so the test follows the new instance
        // before reading texts.
        app.restarted();
        app.waitForScreen(LoginScreen.class);
        assertEquals("Đăng nhập", ((TextView) app.find(R.id.login_btn)).getText().toString());
        type(app.screen().getView(), R.id.email_et, "nobody@home.test");
        type(app.screen().getView(), R.id.pass_et, "x");
        click(app.find(R.id.login_btn));
        // Cloud messages follow the saved language as well, here in Vietnamese.
        waitForMessage("Sai e-mail hoặc mật khẩu");

        app.signIn();
        app.tapNavButton();
        click(app.activity.findViewById(R.id.setting_item));
        SettingsDialog settings = app.waitForDialog(SettingsDialog.class);
        // The settings radio shows the language chosen earlier on the login screen.
        assertTrue(((RadioButton) settings.getView().findViewById(R.id.vietnam_rb)).isChecked());
        click(settings.getView().findViewById(R.id.eng_rb));
        app.restarted();
        app.waitForScreen(HomeScreen.class);
        // Back in English, the header title reads Home.
        assertEquals("Home", app.activity.getHeaderBar().<TextView>findViewById(R.id.title_tv).getText().toString());
    }

    @Test
    public void drawerOpensFromTheHeaderAndShowsTheServerStatus() {
        app.signIn();
        DrawerLayout drawer = app.activity.findViewById(R.id.drawer_layout);
        // The drawer starts closed.
        assertFalse(drawer.isDrawerOpen(app.activity.getMainMenu()));
        app.tapNavButton();
        // Frames are drawn until the open animation ends and the drawer reports open.
        waitUntil(() -> app.drawFrame() && drawer.isDrawerOpen(app.activity.getMainMenu()));
        ImageView status = app.activity.findViewById(R.id.status_iv);
        // The status icon changes to the on state once the server is reached.
        waitUntil(() -> AppRun.icon(status) == R.mipmap.ic_server_on);
        click(app.activity.findViewById(R.id.profile_item));
        ProfileDialog profile = app.waitForDialog(ProfileDialog.class);
        // The profile dialog shows the e-mail kept in Prefs.
        assertEquals(Prefs.getEmail(), ((TextView) profile.getView().findViewById(R.id.email_tv)).getText().toString());
    }

    @Test
    public void changePasswordNeedsMatchingFieldsThenTheCloudTakesIt() {
        String email = app.signIn();
        app.tapNavButton();
        click(app.activity.findViewById(R.id.change_pass_item));
        ChangePassDialog dialog = app.waitForDialog(ChangePassDialog.class);
        type(dialog.getView(), R.id.old_pass_et, "pw");
        type(dialog.getView(), R.id.new_pass_et, "pw2");
        type(dialog.getView(), R.id.confirm_new_pass_et, "pw3");
        click(dialog.getView().findViewById(R.id.change_pass_btn));
        // New and confirm fields that differ are refused with an app string.
        waitForMessage(app.activity.getString(R.string.msg_pass_not_same));
        // Only the confirm field is retyped; the other fields keep their text.
        type(dialog.getView(), R.id.confirm_new_pass_et, "pw2");
        click(dialog.getView().findViewById(R.id.change_pass_btn));
        waitForMessage(app.activity.getString(R.string.msg_change_pass_success));
        // The cloud accepts the change and the dialog closes.
        assertFalse(app.dialogShown(ChangePassDialog.class));
    }

    @Test
    public void logoutAsksThenOpensLogin() {
        app.signIn();
        app.tapNavButton();
        click(app.activity.findViewById(R.id.logout_item));
        // Logout asks for confirmation first; the positive button confirms it.
        AppRun.answerAlert(DialogInterface.BUTTON_POSITIVE);
        app.waitForScreen(LoginScreen.class);
        waitForMessage(app.activity.getString(R.string.msg_logout_success));
        // The session token is cleared.
        assertEquals(null, Prefs.getAccessToken());
        // The password typed at sign-in is forgotten.
        assertEquals(null, Prefs.getPassword());
        // The login form's password field is empty as well.
        assertEquals("", ((TextView) app.find(R.id.pass_et)).getText().toString());
    }

    @Test
    public void settingsShowTheVersionAndKeepTheToggles() {
        app.signIn();
        app.tapNavButton();
        click(app.activity.findViewById(R.id.setting_item));
        SettingsDialog settings = app.waitForDialog(SettingsDialog.class);
        // The version name of the test build, as Utils.getAppVersionName reads it.
        assertEquals("1.0", ((TextView) settings.getView().findViewById(R.id.version_tv)).getText().toString());
        ToggleButton confirm = settings.getView().findViewById(R.id.confirm_before_control_tb);
        // Confirm-before-control starts off, while vibrate starts on, as its toggle below turns it
        // off.
        assertFalse(confirm.isChecked());
        click(confirm);
        // Each toggle writes to Prefs at once, with no save step.
        assertTrue(Prefs.isConfirm());
        click(settings.getView().findViewById(R.id.vibrate_when_control_tb));
        assertFalse(Prefs.isVibrate());
        // The reconnect row only has to take the click without error.
        click(settings.getView().findViewById(R.id.reconnect_rl));
    }

    @Test
    public void anExpiredTokenOnACallOpensLoginWithItsMessageEvenInTheBackground() {
        app.signIn();
        app.tapNavButton();
        click(app.activity.findViewById(R.id.custom_device_item));
        CustomDeviceScreen inner = app.waitForScreen(CustomDeviceScreen.class);
        CLOUD.expireTokens();
        // Paused and stopped, the activity is in the background when the expired reply arrives.
        app.controller().pause().stop();
        inner.reload();
        // The message still shows while the activity is in the background.
        waitForMessage(app.activity.getString(R.string.msg_token_expired));
        app.controller().restart().resume();
        // Login opens once the activity comes back to the front.
        app.waitForScreen(LoginScreen.class);
    }
}
