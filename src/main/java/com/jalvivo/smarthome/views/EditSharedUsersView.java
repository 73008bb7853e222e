/*
 * Shows a device's shared users in a RecyclerView inside an inflated layout. bindData creates the
 * list adapter only when the device has at least one shared user, and hands it the click listener.
 * Until that has happened, removeSharedUser does nothing.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.adapters.ListEditSharedUsersAdapter;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.SharedUser;

public class EditSharedUsersView extends RelativeLayout {

    private RecyclerView mListUserRv;
    private ListEditSharedUsersAdapter mListEditSharedUsersAdapter;

    public EditSharedUsersView(Context context) {
        super(context);
        initView(context);
    }

    public EditSharedUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditSharedUsersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context c){
        View root = LayoutInflater.from(c).inflate(R.layout.view_shared_users, this, true);
        findView(root);
    }

    private void findView(View v){
        mListUserRv = (RecyclerView) v.findViewById(R.id.list_user_shared_rv);
    }



    public void bindData(Device device, BaseActivity.OnClickViewListener onClickViewListener){
        // device must be non-null. If its shared-user list is null or empty, no adapter is created
        // and the list keeps whatever adapter it had before.
        if (device.getSharedUser()!= null && device.getSharedUser().size() > 0) {
            // Each qualifying call builds a new adapter and replaces the previous one, so
            // removeSharedUser always acts on the latest binding.
            mListEditSharedUsersAdapter = new ListEditSharedUsersAdapter(getContext(), device, onClickViewListener);
            mListUserRv.setHasFixedSize(true);
            mListUserRv.setLayoutManager(new LinearLayoutManager(this.getContext()));
            mListUserRv.setAdapter(mListEditSharedUsersAdapter);
        }
    }

    /**
     * Removal is delegated to the adapter, which owns the list contents.
     */
    public void removeSharedUser(SharedUser sharedUser){
        if (mListEditSharedUsersAdapter != null){
            mListEditSharedUsersAdapter.removeSharedUser(sharedUser);
        }
    }

}
