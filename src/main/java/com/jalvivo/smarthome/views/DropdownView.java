/*
 * Shows a spinner with a bordered background, filled from either a string-array resource or a
 * String array. It forwards each selected position to an OnClickViewListener, passing 0 as the
 * third argument. setData(String[]) keeps the array and adapter so that clear() can empty the list
 * later. The resource overload leaves mAdapter untouched. mSelectItem is read by getSelectItem and
 * is written only through SelectedContent.setSelectItem.
 */
package com.jalvivo.smarthome.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;

public class DropdownView extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public String getSelectItem() {
        return mSelectItem;
    }

    private String mSelectItem;
    private String[] mData;
    private ArrayAdapter<String> mAdapter;

    /**
     * Inner, non-static class, so each instance belongs to one DropdownView and its setter writes
     * that view's mSelectItem. The display text and index are fixed by the constructor.
     */
    public class SelectedContent {

        public void setSelectItem(String selectItem) {
            DropdownView.this.mSelectItem = selectItem;
        }

        public String getDisplaySelectedItem() {
            return mDisplaySelectedItem;
        }

        public int getSelectedIndex() {
            return mSelectedIndex;
        }

        private String mDisplaySelectedItem;
        private int mSelectedIndex;

        public SelectedContent(String displaySelectedItem, int selectedIndex) {
            this.mDisplaySelectedItem = displaySelectedItem;
            this.mSelectedIndex = selectedIndex;
        }
    }

    public DropdownView(Context context) {
        super(context);
        init(context);
    }

    public DropdownView(Context context, int mode) {
        super(context, mode);
        init(context);
    }

    public DropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DropdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DropdownView(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init(context);
    }

    private void init(Context context) {
        setBackgroundResource(R.drawable.border_spinner);
    }

    public void setData(int arrayResource) {
        // The items come straight from the resource, so neither mData nor mAdapter is changed by
        // this overload.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), arrayResource, R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);

        setSelection(0);
        setOnItemSelectedListener(this);
    }

    public void setData(String[] arrayString) {
        mData = arrayString;
        mAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, mData);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(mAdapter);
        // Here the listener is attached before selecting position 0, while the resource overload
        // selects position 0 first and attaches the listener afterwards.
        setOnItemSelectedListener(this);
        setSelection(0);
    }

    /**
     * mAdapter is null until setData(String[]) has run; after that the spinner gets an empty
     * adapter, since the old one holds its own copy of the items.
     */
    public void clear() {
        mData = new String[0];
        if (mAdapter != null) {
            mAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, mData);
            setAdapter(mAdapter);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mOnClickViewListener != null) {
            // Only the position is passed on. A receiver that needs the text must look it up
            // itself, for example through getSelectedItem.
            mOnClickViewListener.OnClickView(this, position, 0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener) {
        this.mOnClickViewListener = onClickViewListener;
    }

}
