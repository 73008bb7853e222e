/*
 * Hosts the app's screens as fragments in one container, with a side drawer menu and a header bar
 * around them. onCreate applies the saved language, shows the splash screen, warns when there is
 * no network, and asks for location permission and settings. Screens go through loadScreen, which
 * records the current screen id that back, getCurrentScreen and popAllScreen read. The shared
 * mTrans field is begun when null and cleared after each use by loadScreen, showDialog and
 * hideDialog. Menu actions such as logout and password change send requests through ApiHelper, and
 * the replies come back to onResponse or onFailure, matched by request code.
 */
package com.jalvivo.smarthome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.MainMenu;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.dialogs.ChangePassDialog;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.ChangePassInfo;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.screens.LoginScreen;
import com.jalvivo.smarthome.screens.SplashScreen;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.Device;
import com.jalvivo.smarthome.utils.LocaleHelper;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.utils.Utils;
import com.jalvivo.smarthome.views.AlertDialogConfirm;
import com.jalvivo.smarthome.views.NotificationView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.sromku.simple.fb.SimpleFacebook;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseActivity implements MainMenu.OnClickItemMenu, DialogInterface.OnClickListener, ApiHelper.OnRequestCompleted {

    private final String TAG = "MainActivity";
    private DrawerLayout mDrawerLayout;
    private MainMenu mMainMenu;
    private HeaderBar headerBar;
    private RelativeLayout mMainContent;

    /**
     * Tag of the screen fragment last loaded or uncovered by back. It is also the name given to a
     * back stack entry when a later screen is pushed, which is how back and popAllScreen map
     * entries to fragments.
     */
    private String mCurrentScreenId;
    private FragmentManager mFm;
    /**
     * Pending transaction shared by the loaders and dialog helpers. Each begins it only if null
     * and resets it to null afterwards, so a committed transaction is never reused.
     */
    private FragmentTransaction mTrans;

    /**
     * Request codes are matched against the idRequest argument in onResponse and onFailure.
     * LOGOUT_FCMS is matched in neither, so its replies are only logged.
     */
    private final int LOGOUT_REQUEST = 0;
    private final int CHANGE_PASS_REQUEST = 1;
    private final int LOGOUT_FCMS = 2;
    private SimpleFacebook mSimpleFacebook;

    /**
     * Null until the first onResume or onActivityResult assigns it.
     */
    public SimpleFacebook getSimpleFacebook() {
        return mSimpleFacebook;
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before the rest of setup, so failures in the steps below are
        // captured.
        Fabric.with(this, new Crashlytics());
        // Runs before setContentView so the layouts inflated next use the chosen locale's
        // resources.
        changeLanguage();
        // Server messages follow the language just applied.
        new MessageUtil(this);
        setContentView(R.layout.activity_main);
        initView();
        // Must be set before any loadScreen call, since every loader reads mFm.
        mFm = getSupportFragmentManager();

        /*********** Load splashscreen **************/
        loadScreen(new SplashScreen(), false);

        // The splash screen stays loaded beneath this popup, and the popup's button finishes the
        // activity.
        if (!Utils.hasNetworkConnection(this)) {
            showPopupNotHasNetwork();
        }
        Log.d(TAG, "KeyHash: " + Utils.printKeyHash(this));
        // Wi-Fi names, which adding a device reads, need location.
        checkPermission();
        // The settings check is asynchronous; its outcome arrives in the callback built below.
        displayLocationSettingsRequest(this);
    }

    /**
     * Routes drawer item clicks to this activity's MainMenu callbacks. The header's nav button
     * toggles the drawer, and its back button behaves like the system back key.
     */
    private void initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mMainContent = (RelativeLayout) findViewById(R.id.content_layout);
        mMainMenu = (MainMenu) findViewById(R.id.left_menu);
        mMainMenu.setOnClickItemMenu(this);
        headerBar = (HeaderBar) findViewById(R.id.header_bar);
        headerBar.setNavBarButtonClickListener(new HeaderBar.NavBarButtonClickListener() {
            @Override
            public void onNavigationButtonClick(View btn) {
                if (mDrawerLayout.isDrawerOpen(mMainMenu))
                    mDrawerLayout.closeDrawer(mMainMenu);
                else
                    mDrawerLayout.openDrawer(mMainMenu);
            }

            @Override
            public void onNavigationBackButtonClick(View btn) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns null before any screen is loaded or when no fragment carries that tag; the cast
     * assumes the tagged fragment is a Screen.
     */
    public Screen getCurrentScreen() {
        return (mCurrentScreenId == null) ? null : (Screen) mFm.findFragmentByTag(mCurrentScreenId);
    }

    public void closeMenu() {
        if (mDrawerLayout.isDrawerOpen(mMainMenu)) {
            mDrawerLayout.closeDrawer(mMainMenu);
        }
    }

    /**
     * When root is true and a screen with the same id is already on the back stack, the stack is
     * unwound to it and reloaded, and sc is discarded. Like the variant below, it uses
     * commitAllowingStateLoss so it can be called after onSaveInstanceState; the stack can't be
     * unwound then, so sc goes on top of it.
     */
    public synchronized void loadScreen(Screen sc, boolean addToBackstack, boolean root) {
        if (root && !mFm.isStateSaved()) {
            boolean isHasInStack = popAllScreen(sc.getScreenId());
            if (isHasInStack) {
                return;
            }
        }
        String scId = sc.getScreenId();
        Log.d(TAG, "screen id :" + scId);
        if (mTrans == null) {
            mTrans = mFm.beginTransaction();
        }
        // The fragment is tagged with its screen id so findFragmentByTag can locate it later.
        mTrans.replace(R.id.screen_container, sc, scId);
        if (addToBackstack) {
            // The entry is named after the screen being replaced, not the new one. Going from
            // screen A to screen B gives an entry named A, and back reads that name to restore A
            // as current.
            String prevScreenId = mCurrentScreenId;
            mTrans.addToBackStack(prevScreenId);
        }
        mTrans.commitAllowingStateLoss();
        mTrans = null;
        mCurrentScreenId = scId;
    }

    /**
     * Loads sc in the same way as the three-argument variant but never unwinds the back stack. An
     * IllegalStateException from the commit is only printed, and scId still becomes the current
     * id.
     */
    public synchronized void loadScreen(Screen sc, boolean addToBackstack) {
        String scId = sc.getScreenId();
        Log.d(TAG, "screen id :" + scId);
        if (mTrans == null) {
            mTrans = mFm.beginTransaction();
        }
        mTrans.replace(R.id.screen_container, sc, scId);
        if (addToBackstack) {
            String prevScreenId = mCurrentScreenId;
            mTrans.addToBackStack(prevScreenId);
        }
        try {
            mTrans.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mTrans = null;
        mCurrentScreenId = scId;
    }

    /**
     * popBackStack only queues the pop, so the count read just after it still includes the entry
     * being popped. The index therefore points at that entry, whose name is the screen it
     * uncovers. With one entry named A while B is current, index is 0, the tag is A, and A becomes
     * current. Entries whose name does not tag a Screen leave the current id unchanged. With an
     * empty stack, the user is asked to confirm exiting.
     */
    public synchronized void back() {
        if (mFm.getBackStackEntryCount() > 0) {
            mFm.popBackStack();
            int index = mFm.getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry entry = mFm.getBackStackEntryAt(index);
            String tag = entry.getName();
            Fragment fragment = mFm.findFragmentByTag(tag);
            if (fragment instanceof Screen) {
                mCurrentScreenId = tag;
                Log.d(TAG, "screen top: " + tag);
            }
        } else {
            showConfirmExitApp();
        }
    }

    /**
     * Because each pop is only queued, the count stays fixed during the loop, so one pop is queued
     * per entry. The home screen then loads without a back stack entry.
     */
    public void showHomeScreen() {
        for (int i = 0; i < mFm.getBackStackEntryCount(); i++) {
            mFm.popBackStack();
        }
        loadScreen(new HomeScreen(), false);
    }

    /**
     * Walks the stack from the top down, popping entries until it reaches one whose tagged
     * fragment has screenId. That entry, which hid the screen, is popped too. Returns true with
     * that screen shown and reloaded, or false with the whole stack popped.
     */
    private boolean popAllScreen(String screenId) {
        boolean result = false;
        // Indexes stay valid because each pop is executed at once and always removes the current
        // top entry. With entries named A then B while C is current, asking for B pops the top
        // entry and shows B. Asking for A pops B's entry, then A's entry, and shows A.
        for (int i = mFm.getBackStackEntryCount() - 1; i >= 0; i--) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(i);
            String tag = entry.getName();
            Log.d(TAG, "screen top: " + tag);
            Fragment fragment = mFm.findFragmentByTag(tag);
            // The fragment looked up is the one the entry hid, so a match means popping this entry
            // uncovers the wanted screen.
            if (fragment instanceof Screen) {
                if (((Screen) fragment).getScreenId().equals(screenId)) {
                    getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().executePendingTransactions();
                    mCurrentScreenId = screenId;
                    ((Screen) fragment).reload();
                    result = true;
                    break;
                }
            }
            getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Executing at once keeps the next getBackStackEntryAt and findFragmentByTag reading
            // the updated stack.
            getSupportFragmentManager().executePendingTransactions();
        }
        return result;
    }

    /**
     * Only the confirm button's listener is given here, and it closes the activity.
     */
    private void showConfirmExitApp() {
        AlertDialogConfirm.showDialogConfirm(this, getString(R.string.msg_exit_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume");
        // Refreshed on every resume so the instance is bound to this activity.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login results are forwarded before the default handling. A recreated activity
        // gets its result before onResume, so the instance is bound here too.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "OnDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * The system back key goes through back, so leaving the app from an empty stack always needs
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "On Click item menu on activity");
        return super.onOptionsItemSelected(item);
    }

    public MainMenu getMainMenu() {
        return mMainMenu;
    }

    public HeaderBar getHeaderBar() {
        return headerBar;
    }

    /**
     * The drawer is closed first so the dialog is not shown under the open menu.
     */
    @Override
    public void showDialogFromMenu(BaseDialog dialog) {
        closeMenu();
        showDialog(dialog);
    }

    @Override
    public void showScreenFromMenu(Screen screen, boolean addToBackstack) {
        closeMenu();
        loadScreen(screen, addToBackstack);
    }

    @Override
    public void logout() {
        showConfirmLogout();
    }

    /**
     * The dialog's submit action reaches mOnClickViewListener, which sends the change request.
     */
    @Override
    public void changePass() {
        closeMenu();
        ChangePassDialog dialog = new ChangePassDialog();
        dialog.setOnClickViewListener(mOnClickViewListener);
        showDialog(dialog);
    }

    private OnClickViewListener mOnClickViewListener = new OnClickViewListener() {
        @Override
        public <T> void OnClickView(View v, T data, int type) {
            // Only the change-password type is handled, and its data is cast to ChangePassInfo.
            if (type == Constants.TYPE_CHANGE_PASS) {
                requestChangePass((ChangePassInfo) data);
            }
        }

        @Override
        public void OnRegisterListenerView(View v, String serial, int index) {

        }
    };

    /**
     * Builds the form from the dialog's old and new passwords plus the stored token and email. The
     * reply returns to onResponse or onFailure tagged CHANGE_PASS_REQUEST.
     */
    private void requestChangePass(ChangePassInfo changePassInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("oldpassword", changePassInfo.getOldPass());
        params.put("newpassword", changePassInfo.getNewPass());
        params.put("token", Prefs.getAccessToken());
        params.put("email", Prefs.getEmail());
        Log.d(TAG, "Change password request");
        ApiHelper.changePassword(params, this, CHANGE_PASS_REQUEST);
    }

    /**
     * This activity is the dialog's listener, so confirming runs onClick below.
     */
    public void showConfirmLogout() {
        closeMenu();
        AlertDialogConfirm.showDialogConfirm(this, getString(R.string.msg_logout_confirm), this);
    }


    /**
     * Both requests are sent without waiting on each other. Stored user info is reset only later,
     * in handleLogout, after a successful reply.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String accessToken = Prefs.getAccessToken();
        String deviceId = Device.getDeviceID(this);
        // Logout
        ApiHelper.logout(accessToken, this);

        // Unregister fcms
        ApiHelper.fcmsLogout(deviceId, accessToken, this, LOGOUT_FCMS);
        // The next sign-in sends the phone's token again.
        Prefs.setNewToken(true);
    }

    /**
     * Any dialog already shown under the same id is removed in the same transaction, so only one
     * copy appears. The entry is added with a null name, so popping it leaves the current screen
     * id unchanged. DialogFragment.show adds the dialog and commits the transaction, after which
     * mTrans is cleared.
     */
    public void showDialog(BaseDialog dialog) {
        if (mTrans == null) {
            mTrans = mFm.beginTransaction();
        }
        String dialogId = dialog.getDialogId();
        BaseDialog prev = (BaseDialog) mFm.findFragmentByTag(dialogId);
        if (prev != null) {
            mTrans.remove(prev);
        }
        mTrans.addToBackStack(null);
        dialog.show(mTrans, dialogId);
        mTrans = null;
    }

    /**
     * Finds the shown dialog by its id and dismisses it; if no dialog has that id, nothing is
     * closed.
     */
    public void hideDialog(String dialogId) {
        if (mTrans == null) {
            mTrans = mFm.beginTransaction();
        }
        BaseDialog prev = (BaseDialog) mFm.findFragmentByTag(dialogId);
        if (prev != null) {
            mTrans.remove(prev);
            prev.dismiss();
        }
        mTrans.addToBackStack(null);
        mTrans = null;
    }

    /**
     * On success it clears stored user info and shows the login screen without a back stack entry;
     * otherwise it shows a failure notice.
     */
    private void handleLogout(BaseResponse baseResult) {
        if (baseResult != null && baseResult.isSuccess()) {
            // Show notification

            new NotificationView(this, getString(R.string.msg_logout_success), true).show();
            // Reset token
            Prefs.resetInfoUser();
            // Load login view
            loadScreen(new LoginScreen(), false);

        } else {
            // Show notification fail
            new NotificationView(this, getString(R.string.msg_logout_fail), false).show();
        }
    }

    /**
     * Success replies are dispatched by request code. A token-expired reply to any request sends
     * the user to login, and anything else is only logged. objectData is cast to BaseResponse
     * whatever T is.
     */
    @Override
    public <T> void onResponse(boolean result, T objectData, int idRequest) {
        if (objectData != null && ((BaseResponse) objectData).isSuccess()) {
            if (idRequest == LOGOUT_REQUEST) {
                Log.d(TAG, "Logout finish. Result: " + result + ", object data: " + objectData);
                handleLogout((BaseResponse) objectData);
            } else if (idRequest == CHANGE_PASS_REQUEST) {
                new NotificationView(this, getString(R.string.msg_change_pass_success), true).show();
                // The dialog is found by its class's simple name, which must equal the id
                // ChangePassDialog returns from getDialogId.
                hideDialog(ChangePassDialog.class.getSimpleName());
            }
        } else if (objectData != null && ((BaseResponse) objectData).isTokenExpired()) {
            Screen screen = new LoginScreen();
            // Root loading unwinds to an existing login screen on the back stack instead of
            // stacking another one.
            loadScreen(screen, false, true);
            new NotificationView(this, getString(R.string.msg_token_expired), false).show();
        } else {
            // Request fail
            Log.d(TAG, "Request fail. Response: " + objectData);
        }
    }

    /**
     * On a failed change, the password dialog stays open so the user can retry.
     */
    @Override
    public void onFailure(Throwable t, int idRequest) {
        if (idRequest == LOGOUT_REQUEST) {
            Log.d(TAG, "Logout fail. Message: " + t);
            new NotificationView(this, getString(R.string.msg_logout_fail), false).show();
        } else if (idRequest == CHANGE_PASS_REQUEST) {
            new NotificationView(this, getString(R.string.msg_change_pass_fail), false).show();
        }
    }

    /**
     * Relaunches with the original intent, so the new instance runs onCreate again and re-applies
     * the language through changeLanguage.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Sets both the JVM default locale and the base context's resource configuration to the stored
     * language code.
     */
    private void changeLanguage() {
        String languageToLoad = LocaleHelper.getLanguage(this);
        Log.d(TAG, "languageToLoad: " + languageToLoad);
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * The popup's only action finishes the activity.
     */
    private void showPopupNotHasNetwork() {
        AlertDialogConfirm.showDialogInfor(this,
                getString(R.string.app_name),
                getString(R.string.msg_no_connection),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity.this.finish();
                    }
                });

    }

    /**
     * The runtime check applies from Android M on; earlier versions grant permissions at install.
     * Only coarse location is checked, but both coarse and fine are requested, with request code
     * 0.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 0);
        }
    }

    /**
     * Builds a high-accuracy request with a 10,000 ms interval and a 5,000 ms fastest interval,
     * used only to ask whether device settings can satisfy it. A resolvable shortfall shows the
     * system dialog with request code 1.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user a dialog.
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().. When this method is called, the system shows a dialog that lets the user enable location services
                            status.startResolutionForResult(MainActivity.this, 1);
                            } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no
                        // way to fix the settings so we won't show the dialog.
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * The permission outcome is not acted on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
