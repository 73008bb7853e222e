/*
 * Lists the users a device is shared with. Each row can change that user's role through a
 * two-entry spinner or remove the share, and both actions reach the listener as an EditShareInfo
 * that carries the device id. Rows come from the list returned by the device's getSharedUser. The
 * caller takes a row out with removeSharedUser, which removes it from that list and redraws every
 * row.
 */
package com.jalvivo.smarthome.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.models.EditShareInfo;
import com.jalvivo.smarthome.models.SharedUser;
import com.jalvivo.smarthome.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ListEditSharedUsersAdapter extends RecyclerView.Adapter<ListEditSharedUsersAdapter.EditSharedUserHolder> {
    private final String TAG = ListEditSharedUsersAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Kept for its id, which is written into every EditShareInfo this adapter sends.
     */
    private Device mDevice;
    private List<SharedUser> mSharedUsers;
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public ListEditSharedUsersAdapter(Context context, Device device,
                                      BaseActivity.OnClickViewListener onClickViewListener) {
        mContext = context;
        mDevice = device;
        // The device must be non-null here. A null shared-user list is allowed and shows as zero
        // rows through getItemCount.
        mSharedUsers = device.getSharedUser();
        mOnClickViewListener = onClickViewListener;
    }

    /**
     * List.remove(Object) removes the first element equal to sharedUser, if any.
     * notifyDataSetChanged then rebinds all rows, which also redoes the striping for the shifted
     * positions.
     */
    public void removeSharedUser(SharedUser sharedUser) {
        mSharedUsers.remove(sharedUser);
        notifyDataSetChanged();
    }

    @Override
    public EditSharedUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_edit_shared_user, parent, false);
        return new EditSharedUserHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EditSharedUserHolder holder, int position) {
        final SharedUser sharedUser = mSharedUsers.get(position);
        // Only rows that have a user get text, the spinner and the handlers; others are blanked.
        if (sharedUser.getUser() != null) {
            holder.nameTv.setText(sharedUser.getUser().getName());
            // The order is significant because spinner positions are used directly as role values:
            // position 0 is the view label and position 1 is the control label. Role values are
            // therefore expected to map 0 to view and 1 to control.
            List<String> roles = new ArrayList<>();
            roles.add(mContext.getString(R.string.view_label));
            roles.add(mContext.getString(R.string.control_label));
            // A new spinner adapter is built on every bind, so a reused holder never shows another
            // row's entries.
            ArrayAdapter<String> roleAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, roles);
            roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.actionSp.setAdapter(roleAdapter);
            holder.actionSp.setSelection(sharedUser.getRole());
            // The listener is attached after setSelection. It compares each reported position with
            // the user's stored role.
            holder.actionSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner also reports the role it was set to above; only a new role is
                    // sent.
                    if (mOnClickViewListener != null && position != sharedUser.getRole()) {
                        EditShareInfo editShareInfo = new EditShareInfo();
                        editShareInfo.setDeviceId(mDevice.getId());
                        editShareInfo.setSharedUser(sharedUser);
                        editShareInfo.setRole(position);
                        // The stored role is updated before the listener is called. For example,
                        // after a change from view (0) to control (1), a repeated report of
                        // position 1 matches the role and is ignored.
                        sharedUser.setRole(position);
                        mOnClickViewListener.OnClickView(view, editShareInfo, Constants.TYPE_CHANGE_ROLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickViewListener != null) {
                        // Unsharing sends only the device id and the user; no role is set on this
                        // EditShareInfo.
                        EditShareInfo editShareInfo = new EditShareInfo();
                        editShareInfo.setDeviceId(mDevice.getId());
                        editShareInfo.setSharedUser(sharedUser);
                        mOnClickViewListener.OnClickView(v, editShareInfo, Constants.TYPE_UNSHARED);
                    }
                }
            });

            // Even positions get colorBGScreen and odd positions get transparent, and both
            // branches set a colour so recycled rows are restriped.
            if (position % 2 == 0) {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBGScreen));
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            // A reused row must not keep the previous user's name or act for that user.
            holder.nameTv.setText(null);
            holder.actionSp.setOnItemSelectedListener(null);
            holder.deleteIv.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mSharedUsers != null ? mSharedUsers.size() : 0;
    }

    public class EditSharedUserHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private Spinner actionSp;
        private ImageView deleteIv;

        /**
         * Child views are looked up once per holder and reused on each bind.
         */
        public EditSharedUserHolder(View view) {
            super(view);
            nameTv = (TextView) view.findViewById(R.id.name_shared_tv);
            actionSp = (Spinner) view.findViewById(R.id.action_shared_sp);
            deleteIv = (ImageView) view.findViewById(R.id.delete_iv);
        }
    }
}
