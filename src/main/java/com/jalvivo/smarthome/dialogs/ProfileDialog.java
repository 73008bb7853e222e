/*
 * Shows the signed-in user's avatar, name and email, read from Prefs when the dialog is built. The
 * User argument is kept in mUser, and clicks do nothing.
 */
package com.jalvivo.smarthome.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.models.User;
import com.jalvivo.smarthome.utils.Prefs;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileDialog extends BaseDialog {
    private CircleImageView mAvatarCiv;
    private EditText mNameEt;
    private EditText mPhoneEt;
    private TextView mEmailTv;
    private User mUser;

    public static ProfileDialog newInstance(User user) {
        ProfileDialog dialog = new ProfileDialog();
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_profile;
    }

    @Override
    protected void initDialog(View v) {
        mAvatarCiv = (CircleImageView) v.findViewById(R.id.avatar_civ);
        mNameEt = (EditText) v.findViewById(R.id.name_et);
        mPhoneEt = (EditText) v.findViewById(R.id.phone_et);
        mEmailTv = (TextView) v.findViewById(R.id.email_tv);

        getArgs();
        showUserInfo();
    }

    private void showUserInfo() {
        // The avatar is requested only for a non-empty value; Picasso loads it asynchronously into
        // the circular view.
        if (Prefs.getAvatar() != null && !Prefs.getAvatar().isEmpty()) {
            Picasso.with(getContext()).load(Prefs.getAvatar()).into(mAvatarCiv);
        }
        // Each field is set only when its stored value is non-null, so otherwise the layout's
        // defaults stay.
        if (Prefs.getUserName() != null) {
            mNameEt.setText(Prefs.getUserName());
        }
        if (Prefs.getEmail() != null) {
            mEmailTv.setText(Prefs.getEmail());
        }
    }

    private void getArgs() {
        mUser = (User) getArguments().getSerializable("user");
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }
}
