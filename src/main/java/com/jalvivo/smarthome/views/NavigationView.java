/*
 * Image view drawing the menu icon, padded on all sides in the same way as BackView. It has only
 * the code constructor, so it is built in code and not inflated from a layout.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.widget.ImageView;

import com.jalvivo.smarthome.R;

/**
 * The header's button that opens the drawer menu.
 */
public class NavigationView extends ImageView {
    public NavigationView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.setImageResource(R.mipmap.ic_menu);
        // Pixels from the dimension resource, with the fraction dropped by the cast.
        int padding = (int) context.getResources().getDimension(R.dimen.margin_8);
        this.setPadding(padding, padding, padding, padding);
    }
}
