/*
 * Shows the signed-in user's avatar, name and email on a screen without a header bar, returning
 * through its own back view. It is built by newInstance, which stores a User in the arguments, and
 * initView reads that User. The displayed values come from Prefs rather than from the stored User.
 */
package com.jalvivo.smarthome.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.models.User;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.BackView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileScreen extends Screen {
    private CircleImageView mAvatarCiv;
    private TextView mNameTv;
    private TextView mEmailTv;

    private BackView mBackView;

    private User mUser;

    /**
     * Wraps the User in a Bundle under the key "user"; it must be Serializable, and getArgs reads
     * it back under the same key.
     */
    public static ProfileScreen newInstance(User user) {

        ProfileScreen profileScreen = new ProfileScreen();

        Bundle args = new Bundle();
        args.putSerializable("user", user);
        profileScreen.setArguments(args);

        return profileScreen;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.profile_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {

        // The header is hidden because this layout has its own BackView, which is wired in
        // initView.
        mHeaderBar.setVisibility(View.GONE);

        mHeaderBar.removeAllNavBtn();

        mHeaderBar.removeAllActionBtn();

    }

    @Override
    protected void initView(View rootView) {

        mBackView = (BackView) rootView.findViewById(R.id.backView);
        mBackView.setOnClickListener(this);

        mAvatarCiv = (CircleImageView) rootView.findViewById(R.id.avatar_civ);
        mNameTv = (TextView) rootView.findViewById(R.id.name_user_tv);
        mEmailTv = (TextView) rootView.findViewById(R.id.email_tv);

        // Arguments are read before anything is displayed; showUserInfo itself draws only on
        // Prefs.
        getArgs();

        showUserInfo();
    }

    /**
     * Each value is shown only if Prefs holds it, and the avatar only if its URL is non-empty;
     * missing values leave the layout defaults in place.
     */
    private void showUserInfo() {
        if (Prefs.getAvatar() != null && !Prefs.getAvatar().isEmpty()) {
            Picasso.with(getContext()).load(Prefs.getAvatar()).into(mAvatarCiv);
        }

        if (Prefs.getUserName() != null) {
            mNameTv.setText(Prefs.getUserName());
        }

        if (Prefs.getEmail() != null) {
            mEmailTv.setText(Prefs.getEmail());
        }
    }

    private void getArgs() {
        // Assumes the screen came from newInstance; without arguments getArguments() returns null
        // and this call throws.
        mUser = (User) getArguments().getSerializable("user");
    }

    private void bindData() {
        if (mUser != null) {
            Log.d(TAG, "user name: " + mUser.toString());

            if (mUser.getAvatar() != null && !mUser.getAvatar().isEmpty()) {
                Picasso.with(mContext).load(mUser.getAvatar()).into(mAvatarCiv);
            }

            if (mUser.getName() != null) {
                mNameTv.setText(mUser.getName());
            }

            if (mUser.getEmail() != null) {
                mEmailTv.setText(mUser.getEmail());
            }
        }
    }

    @Override
    protected void request() {

    }

    @Override
    public void reload() {

    }

    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            // The back view is the only clickable view registered with this screen.
            back();
        }
    }

    @Override
    public <T> void onResponse(boolean result, T objectData, int idRequest) {

    }

    @Override
    public void onFailure(Throwable t, int idRequest) {

    }
}
