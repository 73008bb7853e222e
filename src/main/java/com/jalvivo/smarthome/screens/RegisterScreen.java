/*
 * Creates an account from full name, email and password, then signs the new user in. register()
 * sends the fields through ApiHelper with REGISTER_REQUEST. On success, handleRegister stores the
 * returned token and fetches the profile with GET_PROFILE_REQUEST. A successful profile updates
 * the main menu and loads HomeScreen. Any transport failure shows the same register-failed
 * message.
 */
package com.jalvivo.smarthome.screens;

import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.models.ProfileResponse;
import com.jalvivo.smarthome.models.RegisterResponse;
import com.jalvivo.smarthome.models.User;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.BackView;

public class RegisterScreen extends Screen {
    private EditText mFullNameEt;
    private EditText mEmailEt;
    private EditText mPassEt;
    private EditText mRePassEt;

    private BackView mBackView;

    private Button mRegisterBtn;

    private CheckBox mShowPassCb;

    private String mFullName;
    private String mEmail;
    private String mPass;
    private String mRePass;

    /**
     * Request ids used to route onResponse and onFailure; they only need to differ from each other
     * within this screen.
     */
    private final int REGISTER_REQUEST = 0;
    private final int GET_PROFILE_REQUEST = 1;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.register_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {

        mHeaderBar.setVisibility(View.VISIBLE);

        mHeaderBar.removeAllNavBtn();

        mHeaderBar.removeAllActionBtn();

        mHeaderBar.setTitle(mContext.getString(R.string.register_screen_title));

        // The back button lives in the header, and it is built here so that onClick can compare
        // clicks against this same instance.
        mBackView = new BackView(mContext);
        mBackView.setOnClickListener(this);
        mHeaderBar.addBtnNav(mBackView);
    }

    @Override
    protected void initView(View v) {

        mFullNameEt = (EditText) v.findViewById(R.id.fullname_et);
        mEmailEt = (EditText) v.findViewById(R.id.email_et);
        mPassEt = (EditText) v.findViewById(R.id.pass_et);
        mRePassEt = (EditText) v.findViewById(R.id.repass_et);

        mShowPassCb = (CheckBox) v.findViewById(R.id.show_pass_cb);
        // Shows or masks both password fields together so they always look the same.
        mShowPassCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPassEt.setTransformationMethod(null);
                    mRePassEt.setTransformationMethod(null);
                } else {
                    mPassEt.setTransformationMethod(new PasswordTransformationMethod());
                    mRePassEt.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        mRegisterBtn = (Button) v.findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    protected void request() {

    }

    @Override
    public void reload() {

    }

    /**
     * Copies the field texts into members; register() sends the name, email and password from
     * them.
     */
    private boolean validate() {

        mFullName = mFullNameEt.getText().toString();
        mEmail = mEmailEt.getText().toString();
        mPass = mPassEt.getText().toString();
        mRePass = mRePassEt.getText().toString();

        return true;
    }

    private void register() {
        if (validate()) {

            showLoading();

            // The reply comes back to onResponse with REGISTER_REQUEST, which hides the spinner
            // shown just above.
            ApiHelper.register(mFullName, mEmail, mPass, this, REGISTER_REQUEST);
        }
    }

    private void handleRegister(RegisterResponse response) {
        if (response != null && response.isSuccess()) {
            // Stored before getUserInfo, which reads the token from Prefs for the profile request.
            Prefs.setAccessToken(response.getAccessToken());

            showMessage(mContext.getString(R.string.register_success), true);

            getUserInfo();
        } else {
            showMessage(mContext.getString(R.string.register_fail), false);
        }
    }

    public void getUserInfo() {
        Log.d(TAG, "Get user info");
        ApiHelper.getProfile(Prefs.getAccessToken(), this, GET_PROFILE_REQUEST);
    }

    /**
     * The last step after registration: the menu gets the new user, then HomeScreen replaces this
     * screen.
     */
    public void updateData(User user) {
        mContext.getMainMenu().updateData(user);

        loadHomeScreen();
    }

    private void loadHomeScreen() {
        loadScreen(new HomeScreen(), false);
    }

    @Override
    public void onClick(View v) {
        if (v == mRegisterBtn) {
            register();
        } else if (v == mBackView) {
            mContext.back();
        }
    }

    /**
     * Routes only on the request id without a BaseResponse check. A null or unsuccessful register
     * reply ends in handleRegister's failure message.
     */
    @Override
    public <T> void onResponse(boolean result, T objectData, int idRequest) {
        hideLoading();

        if (idRequest == REGISTER_REQUEST) {
            Log.d(TAG, "Register result: " + objectData);

            handleRegister((RegisterResponse) objectData);
        } else if (idRequest == GET_PROFILE_REQUEST) {
            ProfileResponse response = (ProfileResponse) objectData;
            // A profile reply that fails this check is silently dropped, which leaves the user on
            // this screen.
            if (result && response != null && response.isSuccess()) {
                Log.d(TAG, "Get user info successful");
                updateData(response.getUser());
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int idRequest) {
        // Any transport failure, including a failed profile fetch after a successful registration,
        // shows the register-failed message.
        hideLoading();

        if (idRequest == REGISTER_REQUEST) {
            Log.d(TAG, "Register fail. Message " + t.getMessage());
        } else if (idRequest == GET_PROFILE_REQUEST) {
            Log.d(TAG, "Get profile fail. Message " + t.getMessage());
        }
        showMessage(mContext.getString(R.string.register_fail), false);
    }
}
