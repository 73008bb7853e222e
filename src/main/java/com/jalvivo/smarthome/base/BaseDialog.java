package com.jalvivo.smarthome.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.jalvivo.smarthome.MainActivity;
import com.jalvivo.smarthome.views.NotificationView;

/**
 * Base of the app's dialogs, shown by MainActivity.showDialog under getDialogId. The host must be
 * MainActivity, because the context is cast to it, as in Screen.
 */
public abstract class BaseDialog extends DialogFragment implements View.OnClickListener {

    public String TAG = getClass().getSimpleName();
    protected MainActivity mContext;

    protected abstract int getLayoutResourceId();

    protected abstract void initDialog(View view);

    /**
     * A window animation style, or 0 for none.
     */
    protected abstract int getAnimation();

    /**
     * Callers hide a dialog by X.class.getSimpleName(), so that is its id.
     */
    public String getDialogId() {
        return getClass().getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mContext = (MainActivity) getContext();
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (getAnimation() != 0) {
            window.getAttributes().windowAnimations = getAnimation();
        }
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        initDialog(view);
        return view;
    }

    protected void showMessage(String msg, boolean isSuccess) {
        new NotificationView(mContext, msg, isSuccess).show();
    }

    /**
     * The focused field is in the dialog's own window, so its token is used here.
     */
    protected void hideKeyboard() {
        View v = getDialog() != null ? getDialog().getCurrentFocus() : null;
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
