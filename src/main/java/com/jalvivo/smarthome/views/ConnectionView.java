/*
 * Inflates view_connection into itself and shows one connection as a status icon, a label and a
 * time icon. Each constructor inflates the layout and looks up the three children, so the fields
 * are set once construction ends. bindData drives the display: it picks the icon through
 * turnConnection, then fills the label and shows or hides the time icon by type.
 */
package com.jalvivo.smarthome.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.utils.Config;

public class ConnectionView extends RelativeLayout {

    public ImageView statusIv;
    private TextView mNameConnectionTv;
    public ImageView timeIv;

    public ConnectionView(Context context) {
        super(context);
        initView(context);
    }

    public ConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ConnectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context c){
        // With attachToRoot true the layout's children are added to this view and the returned
        // root is this view, so findView searches this view's own children.
        View view = LayoutInflater.from(c).inflate(R.layout.view_connection,this, true);
        findView(view);
    }

    private void findView(View v){
        statusIv = (ImageView) v.findViewById(R.id.status_iv);
        mNameConnectionTv = (TextView)v.findViewById(R.id.name_connection_tv);
        timeIv = (ImageView) v.findViewById(R.id.time_iv);
    }

    /**
     * Sockets and switches show the name and the time icon, and a null name keeps the previous
     * text. Other types hide the time icon and show the raw reading, e.g. 23.5f shows "23.5". The
     * icon gets the value cut to an int, so 0.9f counts as off.
     */
    public void bindData(String type, float value, String name, boolean isPair){
        turnConnection(type, (int) value, isPair);
        if ("socket".equals(type)||"switch".equals(type)){
            timeIv.setVisibility(View.VISIBLE);
            if (name != null) mNameConnectionTv.setText(name);
        } else {
            timeIv.setVisibility(View.INVISIBLE);
            mNameConnectionTv.setText(String.valueOf(value));
        }
    }

    /**
     * Socket and switch choose one of four icons from the pairing flag and whether value equals
     * Config.ON; any value other than Config.ON, for example 2, shows the off icon. Humidity and
     * temperature get a fixed icon whatever the value. Any other type, null included, leaves the
     * previous icon in place. It is public, so a caller can update the icon alone without touching
     * the label.
     */
    public void turnConnection(String type, int value, boolean isPair) {
        if ("socket".equals(type)) {
            if (!isPair) {
                if (Config.ON == value) {
                    statusIv.setImageResource(R.mipmap.ic_socket);
                } else {
                    statusIv.setImageResource(R.mipmap.ic_socket_off);
                }
            } else {
                if (Config.ON == value) {
                    statusIv.setImageResource(R.mipmap.vg_device_socket_on_paired);
                } else {
                    statusIv.setImageResource(R.mipmap.vg_device_socket_off_paired);
                }
            }
        } else if ("switch".equals(type)) {
            if (!isPair) {
                if (Config.ON == value) {
                    statusIv.setImageResource(R.mipmap.ic_switch);
                } else {
                    statusIv.setImageResource(R.mipmap.ic_switch_off);
                }
            } else {
                if (Config.ON == value) {
                    statusIv.setImageResource(R.mipmap.vg_device_switch_on_paired);
                } else {
                    statusIv.setImageResource(R.mipmap.vg_device_switch_off_paired);
                }
            }
        } else if ("humidity".equals(type)) {
            statusIv.setImageResource(R.mipmap.ic_humid);
        } else if ("temperature".equals(type)) {
            statusIv.setImageResource(R.mipmap.ic_temp);
        }
    }

}
