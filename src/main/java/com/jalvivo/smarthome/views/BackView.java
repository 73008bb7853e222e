/*
 * Image view drawing the back icon, with the same padding on all four sides. Both constructors run
 * the same setup, so a view built in code looks like one inflated from a layout.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvivo.smarthome.R;

/**
 * The header's back button.
 */
public class BackView extends ImageView {
    public BackView(Context context) {
        super(context);
        initView(context);
    }

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.setImageResource(R.mipmap.ic_back);
        // getDimension returns pixels as a float for the current screen density, and the cast
        // drops the fraction.
        int padding = (int) context.getResources().getDimension(R.dimen.margin_8);
        this.setPadding(padding, padding, padding, padding);
    }
}
