/*
 * Shows each Group in a GroupView built in code. When a separate shared group is given, it adds
 * one extra row at the end for it. The item count becomes groups.size() + 1 in that case, and
 * binding sends any position past the group list to the shared group. A null group list is
 * replaced with an empty one in the constructor, so later code can call size() on it.
 */
package com.jalvivo.smarthome.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.Group;
import com.jalvivo.smarthome.views.GroupView;

import java.util.ArrayList;
import java.util.List;

public class ListGroupAdapter extends RecyclerView.Adapter<ListGroupAdapter.GroupHolder> {
    private final String TAG = ListGroupAdapter.class.getSimpleName();
    private Context mContext;
    private List<Group> mGroups;
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    private Group mSharedGroup;

    public ListGroupAdapter(Context context, List<Group> groups, Group sharedGroup,
                            BaseActivity.OnClickViewListener onClickViewListener) {
        mContext = context;
        mGroups = groups;
        mSharedGroup = sharedGroup;
        mOnClickViewListener = onClickViewListener;
        // Replacing null here lets getItemCount and onBindViewHolder call mGroups.size() without a
        // check.
        if (mGroups == null) {
            mGroups = new ArrayList<>();
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupView groupView = new GroupView(mContext);
        GroupHolder groupHolder = new GroupHolder(groupView);
        return groupHolder;
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        View itemView = holder.itemView;
        // For example, with 3 groups and a shared group the count is 4, so positions 0 to 2 bind
        // groups and position 3 binds the shared group.
        if (position < mGroups.size()) {
            Group group = mGroups.get(position);
            ((GroupView) itemView).bindData(group, mOnClickViewListener);
        } else {
            ((GroupView) itemView).bindData(mSharedGroup, mOnClickViewListener);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row exists only when mSharedGroup is non-null, so a null shared group is never
        // bound.
        return mSharedGroup == null ? mGroups.size() : mGroups.size() + 1;
    }

    public class GroupHolder extends RecyclerView.ViewHolder {

        public GroupHolder(View view) {
            super(view);
        }
    }
}
