/*
 * Drives sign-in for the app: email/password login, Facebook login, a forgot-password dialog, and
 * a switch between Vietnamese and English. Each network call goes through ApiHelper with this
 * screen as callback and one of four request ids, and onResponse and onFailure branch on that id.
 * A successful login stores the returned access token in Prefs and then requests the profile with
 * that token. Only a successful profile response moves on: the user is pushed to the main menu and
 * HomeScreen is loaded. Facebook login first chains through the SDK login and profile listeners
 * before reaching the same server login path.
 */
package com.jalvivo.smarthome.screens;

import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.dialogs.NewPasswordDialog;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.LoginResponse;
import com.jalvivo.smarthome.models.ProfileResponse;
import com.jalvivo.smarthome.models.User;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.LocaleHelper;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginScreen extends Screen {
    private EditText mEmailEt, mPassEt;
    /**
     * Snapshot of the two input fields taken by validate(); login() sends these copies, not the
     * live EditText text.
     */
    private String mEmail, mPass;

    private Button mLoginBtn;
    private Button mLoginFaceBtn;
    private Button mRegisterBtn;

    private TextView mLosePassTv;

    private CheckBox mShowPassCb;

    private TextView mVietnamTv;
    private TextView mEnglishTv;

    /**
     * Request ids handed to ApiHelper and passed back to onResponse and onFailure, which route on
     * them; they must stay distinct within this screen.
     */
    private final int LOGIN_REQUEST = 0;
    private final int LOGIN_FACEBOOK_REQUEST = 1;
    private final int GET_PROFILE_REQUEST = 2;
    private final int FORGOT_PASSWORD_REQUEST = 3;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.login_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {
        mHeaderBar.setVisibility(View.VISIBLE);
        mHeaderBar.removeAllNavBtn();
        mHeaderBar.removeAllActionBtn();

        mHeaderBar.setTitle(mContext.getString(R.string.login_screen_title));
    }

    @Override
    protected void initView(View v) {
        // The main menu stays hidden on this screen and only receives user data through updateData
        // once the profile has loaded.
        mContext.getMainMenu().setVisibility(View.GONE);

        mEmailEt = (EditText) v.findViewById(R.id.email_et);
        mPassEt = (EditText) v.findViewById(R.id.pass_et);

        mLoginBtn = (Button) v.findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        mLoginFaceBtn = (Button) v.findViewById(R.id.login_face_btn);
        mLoginFaceBtn.setOnClickListener(this);
        mRegisterBtn = (Button) v.findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(this);

        mLosePassTv = (TextView) v.findViewById(R.id.lose_pass_tv);
        mLosePassTv.setOnClickListener(this);

        mShowPassCb = (CheckBox) v.findViewById(R.id.show_pass_cb);
        // A null transformation shows the password as plain text; unchecking puts a new
        // PasswordTransformationMethod back to mask it again.
        mShowPassCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPassEt.setTransformationMethod(null);
                } else {
                    mPassEt.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        mVietnamTv = (TextView) v.findViewById(R.id.vietnam_tv);
        mVietnamTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The locale is saved before the activity restarts, so the screens rebuilt by the
                // restart can use it.
                LocaleHelper.setLocale(mContext, "vn");
                mContext.restartActivity();
            }
        });

        mEnglishTv = (TextView) v.findViewById(R.id.english_tv);
        mEnglishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(mContext, "en");
                mContext.restartActivity();
            }
        });

        initData();
    }

    /**
     * Prefills the fields from values saved by an earlier validate(); a null stored value leaves
     * that field as laid out.
     */
    private void initData() {
        if (Prefs.getEmail() != null) {
            mEmailEt.setText(Prefs.getEmail());
        }
        if (Prefs.getPassword() != null) {
            mPassEt.setText(Prefs.getPassword());
        }
    }

    @Override
    protected void request() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");
    }

    /**
     * Reads both fields into mEmail and mPass, which login() then sends.
     */
    private boolean validate() {
        mEmail = mEmailEt.getText().toString();
        mPass = mPassEt.getText().toString();

        // Saving here lets initData refill the fields the next time this screen is built.
        Prefs.setEmail(mEmail);
        Prefs.setPassword(mPass);

        return true;
    }

    private void login() {
        if (validate()) {
            hideKeyboard();

            // The spinner shown here is hidden by hideLoading at the top of onResponse and
            // onFailure, whichever one the request ends in.
            showLoading();

            Log.d(TAG, "Login: " + mEmail);
            ApiHelper.login(mEmail, mPass, this, LOGIN_REQUEST);
        }
    }

    /**
     * Starts a chain of callbacks: SDK login, then onLoginListener, then mOnProfileListener, then
     * loginFB, and finally onResponse with LOGIN_FACEBOOK_REQUEST.
     */
    private void loginFacebook() {

        hideKeyboard();

        SimpleFacebook simpleFacebook = mContext.getSimpleFacebook();
        simpleFacebook.login(onLoginListener);
    }

    /**
     * Builds the server login parameters from the Facebook profile; fbtoken is read from Prefs,
     * where onLogin stored it before the profile was requested.
     */
    private void loginFB(String fbName, String fbId, String email) {
        Map<String, String> params = new HashMap<>();
        params.put("fbName", fbName);
        params.put("fbid", fbId);
        params.put("fbtoken", Prefs.getAccessTokenFB());
        params.put("email", email);

        Log.d(TAG, "Login FB param: fbName=" + fbName + ", fbid=" + fbId + ", email=" + email);

        ApiHelper.loginFB(params, this, LOGIN_FACEBOOK_REQUEST);
    }

    /**
     * Facebook resource
     */
    private OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
            Log.i(TAG, "Logged in facebook");
            // Must run before getProfile, because loginFB reads this token back from Prefs once
            // the profile arrives.
            Prefs.setAccessTokenFB(accessToken);

            // Asks only for id, name and email, the three profile values that loginFB forwards to
            // the server.
            Profile.Properties properties = new Profile.Properties.Builder()
                    .add("id")
                    .add("name")
                    .add("email")
                    .build();
            SimpleFacebook simpleFacebook = mContext.getSimpleFacebook();
            simpleFacebook.getProfile(properties, mOnProfileListener);

            Log.i(TAG, "Get profile");
        }

        // A cancelled Facebook login is only logged; unlike failures, the user sees no message.
        @Override
        public void onCancel() {
            Log.d(TAG, "On cancel");
        }

        @Override
        public void onFail(String reason) {
            Log.d(TAG, "Failed to login. Reason: " + reason);
            showMessage(mContext.getString(R.string.msg_login_fb_fail), false);
        }

        @Override
        public void onException(Throwable throwable) {
            Log.d(TAG, "Exception: " + throwable.getMessage());
            showMessage(mContext.getString(R.string.msg_login_fb_fail), false);
        }
    };

    private OnProfileListener mOnProfileListener = new OnProfileListener() {
        @Override
        public void onComplete(Profile response) {
            Log.i(TAG, "My profile: name: " + response.getName() + ", fb id: " + response.getId() + ", email: " + response.getEmail());

            // The SDK profile values go to the server unchanged; a profile without email passes
            // null as the email parameter.
            loginFB(response.getName(), response.getId(), response.getEmail());
        }

        @Override
        public void onException(Throwable throwable) {
            Log.d(TAG, "Get profile Exception: " + throwable.getMessage());
            showMessage(mContext.getString(R.string.msg_login_fb_fail), false);
        }

        @Override
        public void onFail(String reason) {
            Log.d(TAG, "Failed to get profile. Reason: " + reason);
            showMessage(mContext.getString(R.string.msg_login_fb_fail), false);
        }

        @Override
        public void onThinking() {
            Log.d(TAG, "onThinking");
        }
    };

    private void loadRegisterScreen() {
        mContext.loadScreen(new RegisterScreen(), true);
    }

    /**
     * The dialog reports back through mOnClickViewListener, which starts the forgot-password
     * request.
     */
    private void showLossPassPopup() {
        NewPasswordDialog dialog = new NewPasswordDialog();
        dialog.setOnClickViewListener(mOnClickViewListener);
        showDialog(dialog);
    }

    /**
     * Get user info
     */
    public void getUserInfo() {
        Log.d(TAG, "Get user info");
        // Uses the token that handleLogin saved just before; the reply returns with
        // GET_PROFILE_REQUEST.
        ApiHelper.getProfile(Prefs.getAccessToken(), this, GET_PROFILE_REQUEST);
    }

    /**
     * Lấy lại mật khẩu
     */
    public void forgotPassword(String email) {
        Log.d(TAG, "Forgot password");
        ApiHelper.forgotPassword(email, this, FORGOT_PASSWORD_REQUEST);
    }

    private void handleLogin(LoginResponse response) {
        if (response != null && response.isSuccess()) {
            // The token is stored before getUserInfo because the profile request reads it from
            // Prefs.
            Prefs.setAccessToken(response.getAccessToken());

            getUserInfo();

            showMessage(mContext.getString(R.string.login_success), true);
        } else {
            showMessage(mContext.getString(R.string.login_fail), false);
        }
    }

    private void loadHomeScreen() {
        loadScreen(new HomeScreen(), false);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity, so only the four views registered with this listener in
        // initView trigger an action.
        if (v == mLoginBtn) {
            login();
        } else if (v == mLoginFaceBtn) {
            loginFacebook();
        } else if (v == mRegisterBtn) {
            loadRegisterScreen();
        } else if (v == mLosePassTv) {
            showLossPassPopup();
        }
    }

    /**
     * Final step of every successful login: the menu gets the user, then HomeScreen replaces this
     * screen.
     */
    public void updateData(User user) {
        mContext.getMainMenu().updateData(user);
        loadHomeScreen();
    }

    private BaseActivity.OnClickViewListener mOnClickViewListener = new BaseActivity.OnClickViewListener() {
        @Override
        public <T> void OnClickView(View v, T data, int type) {
            // Only the new-password type is handled, and for it data is expected to be the entered
            // email as a String.
            if (type == Constants.TYPE_REQUIRED_NEW_PASS) {
                String email = (String) data;

                hideKeyboard();

                forgotPassword(email);
            }
        }

        @Override
        public void OnRegisterListenerView(View v, String serial, int index) {

        }
    };

    /**
     * The shared callback for all four requests. Every response is cast to BaseResponse first, so
     * each response type must extend it. Branches on success, then on an expired token, and
     * otherwise shows the server's error message.
     */
    @Override
    public <T> void onResponse(boolean result, T objectData, int idRequest) {
        hideLoading();

        if (objectData != null && ((BaseResponse) objectData).isSuccess()) {
            if (idRequest == LOGIN_REQUEST) {
                Log.d(TAG, "Login result: " + objectData.toString());

                handleLogin((LoginResponse) objectData);

                // Records the login kind only after handleLogin has stored the token and requested
                // the profile.
                Prefs.setLoginFacebook(false);

            } else if (idRequest == LOGIN_FACEBOOK_REQUEST) {
                Log.d(TAG, "Login facebook result: " + objectData.toString());

                handleLogin((LoginResponse) objectData);
                Prefs.setLoginFacebook(true);

            } else if (idRequest == GET_PROFILE_REQUEST) {
                ProfileResponse response = (ProfileResponse) objectData;
                // The profile branch also requires the transport result flag; if the check fails,
                // nothing is shown and the screen stays as it is.
                if (result && response != null && response.isSuccess()) {
                    Log.d(TAG, "Get user info successful");
                    updateData(response.getUser());
                }
            } else if (idRequest == FORGOT_PASSWORD_REQUEST) {
                BaseResponse response = (BaseResponse) objectData;
                if (response != null && response.isSuccess()) {
                    // Closes the forgot-password dialog, looked up by the simple class name of
                    // NewPasswordDialog.
                    hideDialog(NewPasswordDialog.class.getSimpleName());
                    showMessage(mContext.getString(R.string.msg_send_new_password_request_success), true);
                } else {
                    showMessage(mContext.getString(R.string.msg_send_new_password_request_fail), false);
                }
            }
        } else if (objectData != null && ((BaseResponse) objectData).isTokenExpired()) {
            showLoginScreen();
        } else {
            Log.d(TAG, "Request fail. Response: " + objectData);

            // A failed reply shows a text chosen by MessageUtil from the reply's code, but only
            // when the reply also carries a message; a null reply only gets logged.
            BaseResponse baseResponse = (BaseResponse) objectData;
            if (baseResponse != null && baseResponse.getMessage() != null) {
                showMessage(MessageUtil.getMessage(baseResponse.getCode()), false);
            }
        }


    }

    @Override
    public void onFailure(Throwable t, int idRequest) {
        // Transport failures still hide the spinner, then show a message matched to the request
        // that failed.
        hideLoading();

        if (idRequest == LOGIN_REQUEST) {
            Log.d(TAG, "Login fail. Message " + t.getMessage());

            showMessage(mContext.getString(R.string.login_fail), false);
        } else if (idRequest == LOGIN_FACEBOOK_REQUEST) {

            Log.d(TAG, "Login fail. Message " + t.getMessage());

            showMessage(mContext.getString(R.string.msg_login_fb_fail), false);

        } else if (idRequest == FORGOT_PASSWORD_REQUEST) {
            showMessage(mContext.getString(R.string.msg_send_new_password_request_fail), false);
        } else if (idRequest == GET_PROFILE_REQUEST) {
            // A failed profile fetch is reported as a failed login, because the user never reaches
            // HomeScreen without the profile.
            showMessage(mContext.getString(R.string.login_fail), false);
        }
    }

}
