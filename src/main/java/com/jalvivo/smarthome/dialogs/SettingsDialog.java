/*
 * Settings screen: four toggles are written to Prefs as soon as they change, and two language
 * radio buttons store a locale and restart the host activity. It also shows the app version and
 * has a row that asks the VGSocket singleton to check and reconnect. initDialog registers the
 * listeners first and then restores the saved state into the views.
 */
package com.jalvivo.smarthome.dialogs;

import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.services.VGSocket;
import com.jalvivo.smarthome.utils.LocaleHelper;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.utils.Utils;

public class SettingsDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener {

    private ToggleButton mNotifyTb, mAutoUpdateTb, mConfirmTb, mVibrateTb;
    private TextView mVersionTv;
    private RelativeLayout mReconnectServerRl;
    private RadioButton mVietnamRb, mEngRb;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_settings;
    }

    @Override
    protected void initDialog(View v) {
        mVersionTv = (TextView) v.findViewById(R.id.version_tv);
        mReconnectServerRl = (RelativeLayout) v.findViewById(R.id.reconnect_rl);
        mReconnectServerRl.setOnClickListener(this);
        mNotifyTb = (ToggleButton) v.findViewById(R.id.notify_change_status_tb);
        mNotifyTb.setOnCheckedChangeListener(this);
        mAutoUpdateTb = (ToggleButton) v.findViewById(R.id.auto_update_firmware_tb);
        mAutoUpdateTb.setOnCheckedChangeListener(this);
        mConfirmTb = (ToggleButton) v.findViewById(R.id.confirm_before_control_tb);
        mConfirmTb.setOnCheckedChangeListener(this);
        mVibrateTb = (ToggleButton) v.findViewById(R.id.vibrate_when_control_tb);
        mVibrateTb.setOnCheckedChangeListener(this);
        mVietnamRb = (RadioButton) v.findViewById(R.id.vietnam_rb);
        mVietnamRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when the click leaves this button checked; the locale is saved before
                // the restart so the restarted activity uses it.
                if (mVietnamRb.isChecked()) {
                    LocaleHelper.setLocale(mContext, "vn");
                    mContext.restartActivity();
                }
            }
        });
        mEngRb = (RadioButton) v.findViewById(R.id.eng_rb);
        mEngRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEngRb.isChecked()) {
                    LocaleHelper.setLocale(mContext, "en");
                    mContext.restartActivity();
                }
            }
        });

        String lang = LocaleHelper.getLanguage(mContext);
        Log.d(TAG, "lang: " + lang);
        // Any stored language other than "vn", including null, selects English. setChecked does
        // not fire the click listeners, so restoring the state here does not restart the activity.
        if (lang != null && lang.equals("vn")) {
            mVietnamRb.setChecked(true);
        } else {
            mEngRb.setChecked(true);
        }
        mVersionTv.setText(Utils.getAppVersionName(getContext()));

        // The change listeners are already registered, so a toggle whose saved value differs from
        // its layout default fires onCheckedChanged and writes that same value back to Prefs.
        mNotifyTb.setChecked(Prefs.isNotify());
        mAutoUpdateTb.setChecked(Prefs.isAutoUpdate());
        mConfirmTb.setChecked(Prefs.isConfirm());
        mVibrateTb.setChecked(Prefs.isVibrate());
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v == mReconnectServerRl) {
            VGSocket.getInstance().checkAndReconnect();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mNotifyTb) {
            Prefs.setNotify(isChecked);
        } else if (buttonView == mAutoUpdateTb) {
            Prefs.setAutoUpdate(isChecked);
        } else if (buttonView == mConfirmTb) {
            Prefs.setConfirm(isChecked);
        } else if (buttonView == mVibrateTb) {
            Prefs.setVibrate(isChecked);
        }
    }
}
