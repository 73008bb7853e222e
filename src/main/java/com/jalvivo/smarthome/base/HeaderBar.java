/*
 * Top bar view that inflates header_bar into itself and exposes a title plus two button
 * containers, one for navigation and one for actions. Callers fill it with setTitle, addBtnNav and
 * addBtnAction, and resetHeaderbar empties both containers so the next screen can rebuild it.
 * Screen hands the activity's bar to each screen's buildHeader, so the same instance is reused
 * across screens.
 */
package com.jalvivo.smarthome.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;

public class HeaderBar extends RelativeLayout implements View.OnClickListener {

    private LinearLayout mLayoutNavBtn;
    private LinearLayout mLayoutActionBtn;
    private TextView mTvTitle;
    private NavBarButtonClickListener mItemClickListener;

    public HeaderBar(Context context) {
        super(context);
        init();
    }

    public HeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument super constructor only exists from API 21, hence the annotation.
     */
    @TargetApi(21)
    public HeaderBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor funnels here, so the child views are found whichever constructor layout
     * inflation uses.
     */
    private void init() {
        // attachToRoot is true, so the inflated children become children of this bar and findView
        // can look them up on this.
        LayoutInflater.from(getContext()).inflate(R.layout.header_bar, this, true);
        findView();
        bindListener();
    }

    private void findView() {
        mLayoutNavBtn = (LinearLayout) this.findViewById(R.id.navButton);
        mLayoutActionBtn = (LinearLayout) this.findViewById(R.id.layoutActionBtn);
        mTvTitle = (TextView) this.findViewById(R.id.title_tv);
    }

    private void bindListener() {

    }

    /**
     * The navigation slot holds one button at a time. Adding a menu button and then a back button
     * leaves only the back button.
     */
    public void addBtnNav(View btnNav) {
        removeAllNavBtn();
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutNavBtn.addView(btnNav, btnParam);
    }

    public void removeAllNavBtn() {
        mLayoutNavBtn.removeAllViews();
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Action buttons accumulate and are laid out in call order until removeAllActionBtn or
     * resetHeaderbar clears them.
     */
    public void addBtnAction(View btnAction) {
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutActionBtn.addView(btnAction, btnParam);
    }

    public void removeBtnAction(View btnAction) {

    }

    public void removeAllActionBtn() {
        mLayoutActionBtn.removeAllViews();
    }

    @Override
    public void onClick(View v) {

    }

    public void setLogo(String logoPath) {

    }

    /**
     * Only this bar's own background changes; child views keep theirs.
     */
    public void setTransparent() {
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public void resetHeaderbar() {
        removeAllNavBtn();
        removeAllActionBtn();
    }

    /**
     * Only stored here; holders of the bar fetch it through getItemClickListener.
     */
    public void setNavBarButtonClickListener(
            NavBarButtonClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public NavBarButtonClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public static interface NavBarButtonClickListener {
        void onNavigationButtonClick(View v);

        void onNavigationBackButtonClick(View v);
    }
}
