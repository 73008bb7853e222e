/*
 * Shows a list of users in a RecyclerView, one row per User with avatar, name and email. Rows are
 * inflated once per holder and then rebound as they scroll into view. Each bind sets the text,
 * loads or clears the avatar through Picasso, attaches a click callback that passes that row's
 * User to the shared listener with TYPE_SELECTED_USER, and applies an alternating background.
 */
package com.jalvivo.smarthome.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.User;
import com.jalvivo.smarthome.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListUsersAdapter extends RecyclerView.Adapter<ListUsersAdapter.UserHolder> {
    private Context mContext;
    /**
     * Held by reference. A null list is tolerated because getItemCount then reports zero rows, so
     * onBindViewHolder is never reached.
     */
    private List<User> mUsers;
    private final String TAG = ListUsersAdapter.class.getSimpleName();
    /**
     * May be null, in which case row taps are ignored.
     */
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public ListUsersAdapter(Context context, List<User> users, BaseActivity.OnClickViewListener onClickViewListener) {
        this.mContext = context;
        this.mUsers = users;
        this.mOnClickViewListener = onClickViewListener;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params of the XML root apply.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_item_user, parent, false);
        return new UserHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        // Declared final so the anonymous listener can capture it. Each bind replaces the
        // listener, so a recycled row reports its current user, not a previous one.
        final User user = mUsers.get(position);
        holder.nameTv.setText(user.getName());
        holder.emailTv.setText(user.getEmail());

        // Picasso is asked to load an image only when an avatar is set; otherwise a reused row's
        // image and any load still on its way for it are cleared.
        if (user.getAvatar() != null) {
            Picasso.with(mContext).load(user.getAvatar()).into(holder.mAvatarIv);
        } else {
            Picasso.with(mContext).cancelRequest(holder.mAvatarIv);
            holder.mAvatarIv.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickViewListener != null) {
                    mOnClickViewListener.OnClickView(v, user, Constants.TYPE_SELECTED_USER);
                }
            }
        });

        // Zebra striping: positions 0, 2, 4 get colorBGScreen and positions 1, 3 are transparent.
        // Both branches set a colour, so a recycled row never keeps the background of its old
        // position.
        if (position%2 == 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBGScreen));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return (mUsers != null) ? mUsers.size() : 0;
    }

    /**
     * Looks up the row's three views once per holder so binds do not repeat findViewById.
     */
    public class UserHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private TextView emailTv;
        private ImageView mAvatarIv;

        public UserHolder(View itemView) {
            super(itemView);
            mAvatarIv = (ImageView) itemView.findViewById(R.id.img_avatar);
            nameTv = (TextView) itemView.findViewById(R.id.name_user);
            emailTv = (TextView) itemView.findViewById(R.id.mail_user);
        }
    }
}
