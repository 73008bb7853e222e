/*
 * Base fragment for the app's screens, hosted by MainActivity. onCreateView inflates the subclass
 * layout and then runs a fixed sequence: shared setup, buildHeader with the activity's header bar,
 * initView, and finally request to start loading data. The remaining helpers forward navigation,
 * dialogs, back and menu access to the activity, and toggle a loading overlay when the layout has
 * one.
 */
package com.jalvivo.smarthome.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.MainActivity;
import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.screens.LoginScreen;
import com.jalvivo.smarthome.views.NotificationView;

public abstract class Screen extends Fragment implements ApiHelper.OnRequestCompleted, View.OnClickListener {

    /**
     * The full class name, the same value getScreenId returns.
     */
    public String TAG = getClass().getName();
    protected Bundle mArgs;
    protected MainActivity mContext;
    protected RelativeLayout mLoading;
    protected HeaderBar mHeaderBar;
    protected TextView mNoDataTv;

    /**
     * Derived from the class, so two instances of the same screen class share one id.
     */
    public String getScreenId() {
        return getClass().getName();
    }

    protected abstract int getLayoutResourceId();

    protected abstract void request();

    protected abstract void initView(View contentView);

    protected abstract void buildHeader(HeaderBar headerBar);

    public abstract void reload();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The order matters: init must run first because buildHeader, initView and request rely on
        // mContext, mHeaderBar and mLoading being set.
        int layoutId = getLayoutResourceId();
        View view = inflater.inflate(layoutId, container, false);
        init(view);
        buildHeader(mHeaderBar);
        initView(view);
        request();

        return view;
    }

    private void init(View contentView) {
        mArgs = getArguments();
        // The hosting activity must be a MainActivity, or this cast throws ClassCastException.
        mContext = (MainActivity) getContext();
        // Layouts without a loading or no_data_text view get null here; showLoading and
        // hideLoading check for null before touching the overlay.
        mLoading = (RelativeLayout) contentView.findViewById(R.id.loading);
        mHeaderBar = mContext.getHeaderBar();
        mNoDataTv = (TextView) contentView.findViewById(R.id.no_data_text);
        // The overlay starts hidden, so request or later code decides when to show it.
        hideLoading();
    }

    protected void showLoginScreen() {
        LoginScreen loginScreen = new LoginScreen();
        // The login screen replaces the current one as a main screen with no back stack entry, and
        // the token-expired message is shown after it.
        loadScreen(loginScreen, false, true);
        showMessage(mContext.getString(R.string.msg_token_expired), false);
    }

    protected void showMessage(String msg, boolean isSuccess) {
        NotificationView notificationView = new NotificationView(mContext, msg, isSuccess);
        notificationView.show();
    }

    protected void loadScreen(Screen screen, boolean isAddToBackStack) {
        mContext.loadScreen(screen, isAddToBackStack);
    }

    protected void loadScreen(Screen screen, boolean isAddToBackStack, boolean isMainScreen) {
        mContext.loadScreen(screen, isAddToBackStack, isMainScreen);
    }

    protected void showLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when some view has focus, because the window token comes from that view.
     */
    protected void hideKeyboard() {
        View v = mContext.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    protected void showDialog(BaseDialog baseDialog) {
        mContext.showDialog(baseDialog);
    }

    protected void hideDialog(String dialogTag) {
        mContext.hideDialog(dialogTag);
    }

    protected void back() {
        mContext.back();
    }

    protected MainMenu getMainMenu() {
        return mContext.getMainMenu();
    }
}
