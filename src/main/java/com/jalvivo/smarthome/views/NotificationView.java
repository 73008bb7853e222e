/*
 * Builds a toast whose content is a padded box with a background drawable, holding one centred
 * line of text that is white on success and red on failure. All layout happens in the constructor,
 * so callers only create it and call the inherited show().
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvivo.smarthome.R;

public class NotificationView extends Toast {

    private Context mContext;
    private String mMsg;
    private boolean isSuccess;

    public NotificationView(Context context, String message,boolean isSuccess) {
        super(context);
        mContext = context;
        mMsg = message;
        this.isSuccess = isSuccess;
        initView();
    }

    private void initView() {
        // The bottom-margin dimension serves both as the horizontal padding and as the toast's
        // distance from the bottom edge.
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_bottom_notification_view);
        int padding = (int) mContext.getResources().getDimension(R.dimen.margin_8);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setPadding(margin, padding, margin, padding);
        layout.setBackgroundResource(R.drawable.bg_notification);

        TextView tv = new TextView(mContext);

        if (isSuccess){
            tv.setTextColor(0xFFFFFFFF);
        }else{
            tv.setTextColor(0xFFff0000);
        }

        // getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX; the int cast drops
        // any fraction, so 14.6 becomes 14.
        float sizeText = (int) mContext.getResources().getDimension(R.dimen.text_size_14);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeText);
        tv.setGravity(Gravity.CENTER);
        tv.setText(mMsg);
        layout.addView(tv);

        setView(layout);
        setGravity(Gravity.BOTTOM, 0, margin);
    }
}
