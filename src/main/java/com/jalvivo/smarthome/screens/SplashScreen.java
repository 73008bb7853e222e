/*
 * Decides which screen follows launch. Without a stored access token it goes straight to
 * LoginScreen. Otherwise it checks the token with a profile request and routes on the reply: a
 * successful reply opens HomeScreen, while an expired token, an error reply, a missing reply or a
 * failed request each load LoginScreen.
 */
package com.jalvivo.smarthome.screens;

import android.util.Log;
import android.view.View;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;

public class SplashScreen extends Screen {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.splash_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {
        mHeaderBar.setVisibility(View.GONE);
    }

    @Override
    protected void initView(View v) {
        // The main menu is hidden while the splash is shown.
        mContext.getMainMenu().setVisibility(View.GONE);
    }

    @Override
    protected void request() {
        if (Prefs.getAccessToken() == null) {
            loadScreen(new LoginScreen(), false);
        } else {
            Log.d(TAG, "Verify token");
            getUserInfo();
        }
    }

    public void getUserInfo() {
        Log.d(TAG, "Get user info");
        // Request id 0; onResponse and onFailure ignore the id, since this is the only request
        // made here.
        ApiHelper.getProfile(Prefs.getAccessToken(), this, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume");
    }

    @Override
    public void reload() {

    }

    @Override
    public void onClick(View v) {

    }

    private void loadHomeScreen() {
        loadScreen(new HomeScreen(), false);
    }

    private void loadLoginScreen() {
        loadScreen(new LoginScreen(), false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void onResponse(boolean result, T objectData, int idRequest) {
        // The reply is cast straight to BaseResponse; a null reply falls through to the final
        // branch and goes to login.
        BaseResponse baseResponse = ((BaseResponse) objectData);
        if (baseResponse != null) {
            if (baseResponse.isSuccess()) {
                Log.d(TAG, "SUCCESS. Get user info response: " + baseResponse);
                loadHomeScreen();
            }
            else if (baseResponse.isTokenExpired()) {
                Log.d(TAG, "ERROR. Token expired. Relogin");
                loadLoginScreen();
            } else {
                Log.d(TAG, "ERROR. Get user info error: " + baseResponse);
                // The server message only decides whether a message is shown; the text itself is
                // looked up from the response code by MessageUtil.
                if (baseResponse.getMessage() != null)
                    showMessage(MessageUtil.getMessage(baseResponse.getCode()), false);
                loadLoginScreen();
            }
        } else {
            Log.d(TAG, "ERROR. Get user info error: " + baseResponse);
            loadLoginScreen();
        }
    }

    /**
     * The session could not be checked, so the user signs in again rather than wait on the splash.
     */
    @Override
    public void onFailure(Throwable t, int idRequest) {
        Log.d(TAG, "FAILURE. Get user info error: " + t.getMessage());
        loadLoginScreen();
    }
}
