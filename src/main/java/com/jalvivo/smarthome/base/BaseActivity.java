/*
 * Base activity that declares the callback interface views use to report clicks and registrations
 * upward.
 */
package com.jalvivo.smarthome.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity {

    public interface OnClickViewListener {
        <T> void OnClickView(View view, T data, int flag);
        void OnRegisterListenerView(View view, String deviceCode, int flag);
    }
}
