package com.jalvivo.smarthome.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.models.SharedUser;
import com.jalvivo.smarthome.utils.Config;

import java.util.List;

/**
 * Read-only list of the users a device is shared with, showing name, email and a role label.
 */
public class ListSharedUsersAdapter extends RecyclerView.Adapter<ListSharedUsersAdapter.SharedUserHolder> {
    private final String TAG = ListSharedUsersAdapter.class.getSimpleName();
    private Context mContext;
    private List<SharedUser> mSharedUsers;

    public ListSharedUsersAdapter(Context context, List<SharedUser> sharedUsers) {
        mContext = context;
        mSharedUsers = sharedUsers;
    }

    @Override
    public SharedUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_shared_user, parent, false);
        return new SharedUserHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ListSharedUsersAdapter.SharedUserHolder holder, int position) {
        SharedUser sharedUser = mSharedUsers.get(position);
        // A row whose user is null is blanked and gets only the background step below.
        if (sharedUser.getUser() != null) {
            holder.nameTv.setText(sharedUser.getUser().getName());
            String action = mContext.getString(R.string.view_label);
            // Role 1 shows the control label; any other value, including 0, shows the view label.
            if (sharedUser.getRole() == Config.ACTION_CONTROL) {
                action = mContext.getString(R.string.control_label);
            }
            holder.actionTv.setText(action);
            holder.emailTv.setText(sharedUser.getUser().getEmail());
        } else {
            holder.nameTv.setText(null);
            holder.actionTv.setText(null);
            holder.emailTv.setText(null);
        }
        // Only even rows get a colour; odd rows keep the layout's own background.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBGScreen));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return mSharedUsers != null ? mSharedUsers.size() : 0;
    }

    public class SharedUserHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView actionTv;
        private TextView emailTv;

        public SharedUserHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.name_shared_tv);
            actionTv = (TextView) view.findViewById(R.id.action_shared_tv);
            emailTv = (TextView) view.findViewById(R.id.email_shared_tv);
        }
    }
}
