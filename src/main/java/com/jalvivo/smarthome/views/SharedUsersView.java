/*
 * Hosts a vertical list of the users a device is shared with. The constructors inflate the layout
 * into this view and find its RecyclerView, and bindData attaches a new adapter with a linear
 * layout manager for each non-empty list.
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
import com.jalvivo.smarthome.adapters.ListSharedUsersAdapter;
import com.jalvivo.smarthome.models.SharedUser;

import java.util.List;

public class SharedUsersView extends RelativeLayout {

    private RecyclerView mListUserRv;
    private ListSharedUsersAdapter mListSharedUsersAdapter;

    public SharedUsersView(Context context) {
        super(context);
        initView(context);
    }

    public SharedUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SharedUsersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context c) {
        View root = LayoutInflater.from(c).inflate(R.layout.view_shared_users, this, true);
        findView(root);
    }

    private void findView(View v) {
        mListUserRv = (RecyclerView) v.findViewById(R.id.list_user_shared_rv);
    }

    /**
     * A null or empty list returns without touching the RecyclerView, so rows from an earlier bind
     * stay on screen. Each non-empty call replaces both the adapter and the layout manager rather
     * than updating the old adapter.
     */
    public void bindData(List<SharedUser> users) {
        if (users != null && users.size() > 0) {
            mListSharedUsersAdapter = new ListSharedUsersAdapter(getContext(),users);
            // setHasFixedSize tells the RecyclerView that changes to the adapter's content do not
            // change its own size, so it can skip relayouting itself.
            mListUserRv.setHasFixedSize(true);
            mListUserRv.setLayoutManager(new LinearLayoutManager(getContext()));
            mListUserRv.setAdapter(mListSharedUsersAdapter);
        }
    }
}
