/*
 * Base card for showing one device. Subclasses build their layout in initView, fill it in bindData
 * and handle taps in OnClickOnDevice, which onClick forwards to. Each constructor calls initView
 * from the superclass constructor, so a subclass's field initializers have not yet run when
 * initView executes.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.Device;

public abstract class AbstractDeviceView extends CardView implements View.OnClickListener {
    protected BaseActivity.OnClickViewListener mOnClickViewListener;

    protected Device mDevice;

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        this.mOnClickViewListener = onClickViewListener;
    }

    public AbstractDeviceView(Context context) {
        super(context);
        initView(context);
    }

    public AbstractDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbstractDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected abstract void initView(Context context);

    public abstract void bindData(Device device);

    /**
     * Builds a new NotificationView on each call and shows it at once, passing the success flag
     * through unchanged.
     */
    protected void showMessage(String message, boolean isSuccess) {
        NotificationView notificationView = new NotificationView(getContext(), message, isSuccess);
        notificationView.show();
    }

    @Override
    public void onClick(View view) {
        // Only fires for views that a subclass has registered with this object as their click
        // listener.
        OnClickOnDevice(view);
    }

    protected abstract void OnClickOnDevice(View view);
}
