/*
 * Shows one group as a card with its name, a list of its devices and a setting icon. bindData
 * stores the group and the listener, fills in the name, and builds a device adapter when the group
 * has devices. It hides the setting icon for groups without an id or with id
 * Constants.WITHOUT_GROUP. Tapping the icon reports the group to the listener with
 * Constants.TYPE_SETTING_GROUP.
 */
package com.jalvivo.smarthome.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.adapters.ListDevicesAdapter;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.Group;
import com.jalvivo.smarthome.utils.Constants;

public class GroupView extends RelativeLayout implements View.OnClickListener {

    private TextView mNameGroupTv;
    private RecyclerView mListDeviceRv;
    private ListDevicesAdapter mDevicesAdapter;
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    private ImageView mSettingIv;
    private Group mGroup;

    public GroupView(Context context) {
        super(context);
        initView(context);
    }

    public GroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GroupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context c){
        View root = LayoutInflater.from(c).inflate(R.layout.view_group, this, true);
        findView(root);
    }

    private void findView(View v){
        mNameGroupTv = (TextView) v.findViewById(R.id.name_group_tv);
        mListDeviceRv = (RecyclerView) v.findViewById(R.id.list_device_rv);
        // The layout manager is set once here, so each bindData call only has to swap the adapter.
        mListDeviceRv.setHasFixedSize(true);
        mListDeviceRv.setLayoutManager(new LinearLayoutManager(this.getContext()));
        mSettingIv = (ImageView) v.findViewById(R.id.setting_iv);
        mSettingIv.setOnClickListener(this);
    }

    public void bindData(Group group, BaseActivity.OnClickViewListener onClickViewListener){
        // A null group is ignored, and the name, list and listener from any earlier binding stay
        // in place.
        if (group != null) {
            mGroup = group;
            mOnClickViewListener = onClickViewListener;
            mNameGroupTv.setText(mGroup.getName());
            // If the group's device list is null, the adapter from an earlier binding, if any,
            // remains attached.
            if (group.getDevices() != null){
                mDevicesAdapter = new ListDevicesAdapter(getContext(), group.getDevices(), onClickViewListener);
                mListDeviceRv.setAdapter(mDevicesAdapter);
            }
            // Nothing in this class sets the setting icon back to visible. A view that once bound
            // a group hidden here keeps the icon hidden for later groups.
            if (group.getId() == null) mSettingIv.setVisibility(View.GONE);
            // Calling equals on the constant keeps this check working when the id is null.
            if (Constants.WITHOUT_GROUP.equals(mGroup.getId())){
                mSettingIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Needs a listener, which only bindData with a non-null group sets. A tap before such a
        // binding does nothing.
        if (v == mSettingIv && mOnClickViewListener != null){
            mOnClickViewListener.OnClickView(mSettingIv, mGroup, Constants.TYPE_SETTING_GROUP);
        }
    }
}
