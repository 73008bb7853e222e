/*
 * Side menu view showing the signed-in user's avatar, name and email, a server status icon, and
 * six menu items. On construction it fills the user header from values cached in Prefs. updateData
 * later replaces those values from a User and writes them back to Prefs, and onResponse feeds a
 * profile response into updateData or sends the user to the login screen. Item taps are routed
 * through the OnClickItemMenu callback set by the host, which opens screens and dialogs, logs out
 * or starts a password change.
 */
package com.jalvivo.smarthome.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.dialogs.ProfileDialog;
import com.jalvivo.smarthome.dialogs.SettingsDialog;
import com.jalvivo.smarthome.models.ProfileResponse;
import com.jalvivo.smarthome.models.User;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.screens.CustomDeviceScreen;
import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.screens.LoginScreen;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.NotificationView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainMenu extends LinearLayout implements View.OnClickListener, ApiHelper.OnRequestCompleted {

    /**
     * Last user passed to setUser or updateData; null until then, and handed as is to
     * ProfileDialog.newInstance.
     */
    private User mUser;
    private String TAG = MainMenu.class.getSimpleName();

    private CircleImageView mAvatar;
    private TextView mUserName;
    private TextView mMailUser;
    private RelativeLayout mHomeItem;
    private RelativeLayout mCustomDeviceItem;
    private RelativeLayout mProfileItem;
    private RelativeLayout mChangePassItem;
    private RelativeLayout mSettingItem;
    private RelativeLayout mLogoutItem;
    private ImageView mStatusIv;

    public MainMenu(Context context) {
        super(context);
        initView(context);
    }

    public MainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public MainMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    private void initView(Context context) {
        // Inflated with attachToRoot true, so the menu layout's views become children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.main_menu, this, true);
        findView();
        bindListener();
        // Runs during construction, so the header shows cached Prefs values before any profile
        // response arrives.
        showUserInfo();
    }

    private void findView() {
        mAvatar = (CircleImageView) this.findViewById(R.id.img_avatar);
        mUserName = (TextView) this.findViewById(R.id.name_user);
        mMailUser = (TextView) this.findViewById(R.id.mail_user);
        mHomeItem = (RelativeLayout) this.findViewById(R.id.home_item);
        mCustomDeviceItem = (RelativeLayout) this.findViewById(R.id.custom_device_item);
        mChangePassItem = (RelativeLayout) this.findViewById(R.id.change_pass_item);
        mProfileItem = (RelativeLayout) this.findViewById(R.id.profile_item);
        mSettingItem = (RelativeLayout) this.findViewById(R.id.setting_item);
        mLogoutItem = (RelativeLayout) this.findViewById(R.id.logout_item);
        mStatusIv = (ImageView) this.findViewById(R.id.status_iv);
    }

    private void bindListener() {
        // Making the menu clickable lets it consume taps on its own empty area, so they do not
        // fall through to views beneath it.
        setClickable(true);
        mHomeItem.setOnClickListener(this);
        mCustomDeviceItem.setOnClickListener(this);
        mChangePassItem.setOnClickListener(this);
        mProfileItem.setOnClickListener(this);
        mSettingItem.setOnClickListener(this);
        mLogoutItem.setOnClickListener(this);
     }

    private void showUserInfo() {
        // A null or empty stored avatar falls back to the bundled avatar_default image.
        if ((Prefs.getAvatar() != null) && (!Prefs.getAvatar().isEmpty())) {
            Picasso.with(getContext()).load(Prefs.getAvatar()).into(mAvatar);
        } else {
            Picasso.with(getContext()).load(R.mipmap.avatar_default).into(mAvatar);
        }

        // With no stored name or email, the text from the layout is left as it is.
        if(Prefs.getUserName() != null) {
            mUserName.setText(Prefs.getUserName());
        }
        if(Prefs.getEmail() != null)
        mMailUser.setText(Prefs.getEmail());
    }

    /**
     * A null user is ignored entirely. Shown values are copied into Prefs so the next showUserInfo
     * sees them, but an empty avatar shows the default and leaves the stored Prefs avatar
     * unchanged.
     */
    public void updateData(User user) {
        Log.d(TAG, "user: " + user);
        if (user != null) {
            mUser = user;
            if ((user.getAvatar() != null) && (!mUser.getAvatar().isEmpty())) {
                Picasso.with(getContext()).load(mUser.getAvatar()).into(mAvatar);
                Prefs.setAvatar(user.getAvatar());
            } else {
                Picasso.with(getContext()).load(R.mipmap.avatar_default).into(mAvatar);
            }

            if (user.getName() != null) {
                mUserName.setText(user.getName());
                Prefs.setUserName(user.getName());
            }
            if (user.getEmail() != null) {
                mMailUser.setText(user.getEmail());
                Prefs.setEmail(user.getEmail());
            }

            // The owned user id is saved on every non-null update, whether or not the other fields
            // were present.
            Prefs.setOwnedUser(mUser.getId());
        }
    }

    @Override
    public void onClick(View v) {
        // Items are matched by view identity. Home opens without a back stack entry, while
        // the custom device screen is added to the back stack.
        if (v == mHomeItem) {
            HomeScreen homeScreen = new HomeScreen();
            onClickItemMenu.showScreenFromMenu(homeScreen, false);
        } else if (v == mCustomDeviceItem) {
            CustomDeviceScreen customDeviceScreen = CustomDeviceScreen.newInstance();
            onClickItemMenu.showScreenFromMenu(customDeviceScreen, true);
        } else if (v == mProfileItem) {
            Log.d(TAG, "show profile item");
            if (onClickItemMenu != null) {
                ProfileDialog profileDialog = ProfileDialog.newInstance(mUser);
                onClickItemMenu.showDialogFromMenu(profileDialog);
            }
        } else if (v == mLogoutItem) {
            if (onClickItemMenu != null) {
                onClickItemMenu.logout();
            }
        } else if (v == mChangePassItem) {
            Log.d(TAG, "change pass item");
            if (onClickItemMenu != null) {
                // When Prefs reports a Facebook login, a notification explains that the password
                // cannot be changed instead of starting the change flow.
                if (!Prefs.isLoginFacebook()) {
                    onClickItemMenu.changePass();
                } else {

                    Context context = getContext();
                    NotificationView notificationView = new NotificationView(context,
                            context.getString(R.string.msg_cant_change_pass_facebook), false);
                    notificationView.show();
                }
            }
        }else if (v == mSettingItem){
            Log.d(TAG, "setting item");
            // The dialog is created before the null check but shown only when a callback is set.
            SettingsDialog settingsDialog = new SettingsDialog();
            if (onClickItemMenu != null) {
                onClickItemMenu.showDialogFromMenu(settingsDialog);
            }
        }
    }

    @Override
    public <T> void onResponse(boolean success, T objectData, int flag) {
        ProfileResponse response = (ProfileResponse) objectData;
        if (success && (response != null) && (response.isSuccess())) {
            Log.d(TAG, "Get user info successful");
            updateData(response.getUser());
        } else {
            Log.d(TAG, "Get userinfo fail. Token expired. Please relogin");
            LoginScreen loginScreen = new LoginScreen();
            onClickItemMenu.showScreenFromMenu(loginScreen, false);
        }
    }

    @Override
    public void onFailure(Throwable t, int id) {

    }

    /**
     * true shows ic_server_on and false shows ic_server_off.
     */
    public void setStatus(boolean isOnline) {
        Log.d(TAG, "Update status: " + isOnline);
        if (isOnline) {
            mStatusIv.setImageResource(R.mipmap.ic_server_on);
        } else {
            mStatusIv.setImageResource(R.mipmap.ic_server_off);
        }
    }

    /**
     * Must be set before the home or custom device items are tapped or a profile response
     * arrives, because those paths call it directly.
     */
    private OnClickItemMenu onClickItemMenu;

    public void setOnClickItemMenu(OnClickItemMenu onClickItemMenu) {
        this.onClickItemMenu = onClickItemMenu;
    }

    /**
     * Implemented by the host so the menu can navigate without knowing how screens and dialogs are
     * shown.
     */
    public interface OnClickItemMenu {
        void showScreenFromMenu(Screen screen, boolean isAddToBackStack);
        void logout();
        void changePass();
        void showDialogFromMenu(BaseDialog dialog);
    }
}
