/*
 * Shows a list of RepeatTypeInfo rows, each with a label and a check icon that is visible only
 * when the entry is selected. The adapter keeps a reference to the caller's list rather than
 * copying it, so the caller changes the selected flags and calls notifyDataSetChanged to redraw.
 * Each row tap reports the entry and the adapter's typeDetail tag to one OnClickViewListener.
 */
package com.jalvivo.smarthome.modules.time.dialogs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.modules.time.models.RepeatTypeInfo;

import java.util.List;

public class ListRepeatTypeAdapter extends RecyclerView.Adapter<ListRepeatTypeAdapter.RepeatTypeHolder>  {

    private final String TAG = ListRepeatTypeAdapter.class.getSimpleName();
    private Context mContext;
    private List<RepeatTypeInfo> mRepeatTypeInfos;
    private BaseActivity.OnClickViewListener mOnClickViewListener;
    /**
     * Sent back with every tap so one listener can serve several adapters and tell them apart.
     */
    private int mTypeDetail;

    public ListRepeatTypeAdapter(Context context, List<RepeatTypeInfo> repeatTypeInfos, BaseActivity.OnClickViewListener onClickViewListener, int typeDetail) {
        this.mContext = context;
        this.mRepeatTypeInfos = repeatTypeInfos;
        this.mOnClickViewListener = onClickViewListener;
        this.mTypeDetail = typeDetail;
    }

    @Override
    public RepeatTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_repeat_type_item, parent, false);
        return new RepeatTypeHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RepeatTypeHolder holder, int position) {
        // The final local holds the entry for this position, so the click listener reports the
        // item shown at bind time.
        final RepeatTypeInfo repeatTypeInfo = mRepeatTypeInfos.get(position);
        holder.nameTv.setText(repeatTypeInfo.getNameType());
        if(repeatTypeInfo.isSelected()) {
            holder.selectIv.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or
            // not a row is selected.
            holder.selectIv.setVisibility(View.INVISIBLE);
        }

        // A new listener is attached on every bind, replacing the one from the row's previous use
        // so a recycled view reports its current entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickViewListener != null)
                    mOnClickViewListener.OnClickView(v, repeatTypeInfo, mTypeDetail);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception; the size is logged on every call.
        int size = 0;
        if(mRepeatTypeInfos != null){
            Log.d(TAG, "Size: "+ mRepeatTypeInfos.size());
            size = mRepeatTypeInfos.size();
        }
        return size;
    }

    /**
     * Looks up the label and check icon once per created row so binding can reuse them.
     */
    public class RepeatTypeHolder extends RecyclerView.ViewHolder {

        private TextView nameTv;
        private ImageView selectIv;

        public RepeatTypeHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name_repeat_type_tv);
            selectIv = (ImageView) itemView.findViewById(R.id.selected_iv);
        }
    }
}
