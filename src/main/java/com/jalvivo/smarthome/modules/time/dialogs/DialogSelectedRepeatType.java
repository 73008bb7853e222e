/*
 * Builds and drives a dialog for choosing when a timed action repeats, using two RecyclerViews.
 * The first list offers exclusive presets, including an "other" entry, and the second lists the
 * seven week days as toggles. Both adapters send item taps to the shared clickViewListener, which
 * changes the selected flags in the lists this dialog owns and then asks the adapters to redraw.
 * Pressing the add button turns the selections into one RepeatTypeInfo and hands it to the
 * listener set through setOnClickViewListener.
 */
package com.jalvivo.smarthome.modules.time.dialogs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.BaseDialog;
import com.jalvivo.smarthome.modules.time.models.RepeatTypeInfo;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class DialogSelectedRepeatType extends BaseDialog {

    /**
     * Tags passed to each adapter as its typeDetail so the shared click callback can tell which
     * list was tapped; these ints are separate from the string Config.OTHER_TYPE.
     */
    private static int REPEAT_TYPE = 0;
    private static int OTHER_TYPE = 1;
    private Button mAddBtn;
    private ListRepeatTypeAdapter mRepeatTypeAdapter;
    private ListRepeatTypeAdapter mOtherTypeAdapter;
    List<RepeatTypeInfo> mRepeatTypeList;
    List<RepeatTypeInfo> mOtherTypeList;
    private RecyclerView mRepeatTypeRv;
    private RecyclerView mOtherTypeRv;
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_selected_repeat_type;
    }

    @Override
    protected void initDialog(View view) {
        mRepeatTypeRv  = (RecyclerView) view.findViewById(R.id.repeat_type_rv);
        mRepeatTypeRv.setHasFixedSize(true);
        mRepeatTypeRv.setLayoutManager(new LinearLayoutManager(getContext()));

        mOtherTypeRv  = (RecyclerView) view.findViewById(R.id.other_type_rv);
        mOtherTypeRv.setHasFixedSize(true);
        mOtherTypeRv.setLayoutManager(new LinearLayoutManager(getContext()));

        mAddBtn = (Button) view.findViewById(R.id.add_type_btn);
        mAddBtn.setOnClickListener(this);
        // buildData must run before bindData, because the adapters are built over mRepeatTypeList
        // and mOtherTypeList and keep those same list objects.
        buildData();
        bindData();
    }

    /**
     * Fills both lists in display order, with every entry starting unselected, so no preset or day
     * is chosen until the user taps one.
     */
    private void buildData(){
        mRepeatTypeList = new ArrayList<>();
        RepeatTypeInfo onceInfo = new RepeatTypeInfo(Config.ONCE_REPEAT_TYPE,
                        mContext.getString(R.string.action_in_once_label),
                        false,
                        false);
        RepeatTypeInfo allInfo = new RepeatTypeInfo(Config.ALL_DAY_TYPE,
                mContext.getString(R.string.action_in_all_label),
                false,
                true);
        RepeatTypeInfo inWeekInfo = new RepeatTypeInfo(Config.DAY_IN_WEEK_TYPE,
                mContext.getString(R.string.action_in_week_label),
                false,
                true);
        RepeatTypeInfo weekendInfo = new RepeatTypeInfo(Config.WEEKEND_TYPE,
                mContext.getString(R.string.action_end_week_label),
                false,
                true);
        //"#" marks the custom selection of week days
        RepeatTypeInfo otherInfo = new RepeatTypeInfo(Config.OTHER_TYPE,
                mContext.getString(R.string.action_other_label),
                false,
                true);

        mRepeatTypeList.add(onceInfo);
        mRepeatTypeList.add(allInfo);
        mRepeatTypeList.add(inWeekInfo);
        mRepeatTypeList.add(weekendInfo);
        mRepeatTypeList.add(otherInfo);

        //build data for other type
        mOtherTypeList = new ArrayList<>();
        RepeatTypeInfo monInfo = new RepeatTypeInfo(Config.MON_TYPE,
                mContext.getString(R.string.time_monday_label),
                false,
                true);
        RepeatTypeInfo tuesInfo = new RepeatTypeInfo(Config.TUES_TYPE,
                mContext.getString(R.string.time_tues_label),
                false,
                true);
        RepeatTypeInfo wedInfo = new RepeatTypeInfo(Config.WED_TYPE,
                mContext.getString(R.string.time_wed_label),
                false,
                true);
        RepeatTypeInfo thusInfo = new RepeatTypeInfo(Config.THUS_TYPE,
                mContext.getString(R.string.time_thurs_label),
                false,
                true);
        RepeatTypeInfo friInfo = new RepeatTypeInfo(Config.FRI_TYPE,
                mContext.getString(R.string.time_fri_label),
                false,
                true);
        RepeatTypeInfo satInfo = new RepeatTypeInfo(Config.SAT_TYPE,
                mContext.getString(R.string.time_sat_label),
                false,
                true);
        RepeatTypeInfo sunInfo = new RepeatTypeInfo(Config.SUN_TYPE,
                mContext.getString(R.string.time_sun_label),
                false,
                true);

        mOtherTypeList.add(monInfo);
        mOtherTypeList.add(tuesInfo);
        mOtherTypeList.add(wedInfo);
        mOtherTypeList.add(thusInfo);
        mOtherTypeList.add(friInfo);
        mOtherTypeList.add(satInfo);
        mOtherTypeList.add(sunInfo);
    }
    /**
     * Gives each RecyclerView its own adapter over the shared list, tagged REPEAT_TYPE or
     * OTHER_TYPE.
     */
    public void bindData() {
        mRepeatTypeAdapter =  new ListRepeatTypeAdapter(mContext, mRepeatTypeList, clickViewListener, REPEAT_TYPE);
        mRepeatTypeRv.setAdapter(mRepeatTypeAdapter);

        mOtherTypeAdapter =  new ListRepeatTypeAdapter(mContext, mOtherTypeList, clickViewListener, OTHER_TYPE);
        mOtherTypeRv.setAdapter(mOtherTypeAdapter);

    }

    /**
     * A single callback for both adapters: the type argument is the tag given to the adapter that
     * reported the tap, and data is the tapped list entry.
     */
    private BaseActivity.OnClickViewListener clickViewListener = new BaseActivity.OnClickViewListener() {
        @Override
        public <T> void OnClickView(View v, T data, int type) {
            RepeatTypeInfo repeatTypeInfo = (RepeatTypeInfo) data;
            // Presets behave like radio buttons, and only choosing "other" shows the day list.
            if(type == REPEAT_TYPE) {
                updateSelectedRepeatType(repeatTypeInfo);
                if(Config.OTHER_TYPE.equals(repeatTypeInfo.getNameTypeId())){
                    mOtherTypeRv.setVisibility(View.VISIBLE);
                }else{
                    // Leaving "other" hides the days and clears their flags, so the day list
                    // starts empty if "other" is chosen again.
                    mOtherTypeRv.setVisibility(View.GONE);
                    resetOtherTypeList();
                    mOtherTypeAdapter.notifyDataSetChanged();
                }
                mRepeatTypeAdapter.notifyDataSetChanged();
            }else{
                //handle with other type
                updateSelectedOtherType(repeatTypeInfo);
                mOtherTypeAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void OnRegisterListenerView(View v, String serial, int index) {

        }

    };

    /**
     * Selects every preset whose label equals the tapped one and clears the rest, so one tap
     * replaces any earlier choice; matching is by display label, not by id.
     */
    private void updateSelectedRepeatType(RepeatTypeInfo repeatTypeSelected) {
        for(RepeatTypeInfo repeatType: mRepeatTypeList){
            if(repeatType.getNameType().equals(repeatTypeSelected.getNameType()))
                repeatType.setSelected(true);
            else
                repeatType.setSelected(false);
        }
    }

    /**
     * Flips the selected flag of the first day whose label matches and stops there, so tapping
     * Monday twice leaves it unselected again.
     */
    private void updateSelectedOtherType(RepeatTypeInfo otherTypeSelected) {
        for(RepeatTypeInfo repeatType: mOtherTypeList){
            if(repeatType.getNameType().equals(otherTypeSelected.getNameType())) {
                if(repeatType.isSelected())
                    repeatType.setSelected(false);
                else
                    repeatType.setSelected(true);
                break;
            }
        }
    }
    private void resetOtherTypeList() {
        for(RepeatTypeInfo info : mOtherTypeList){
            info.setSelected(false);
        }
    }
    /**
     * Returns the first selected preset as it stands, or null if none is selected. For "other" it
     * returns a new entry that joins the selected days' ids and labels with commas in list order.
     * For example, Monday and Friday give the ids of those two days with one comma between them.
     * If "other" has no day selected, the result is null.
     */
    private RepeatTypeInfo getDataSelected(){
        RepeatTypeInfo repeatTypeInfoSelected = null;
        for(RepeatTypeInfo repeatTypeInfo: mRepeatTypeList){
            if(repeatTypeInfo.isSelected()){
                repeatTypeInfoSelected = repeatTypeInfo;
                break;
            }
        }

        if(repeatTypeInfoSelected != null){
            //case other type
            if(repeatTypeInfoSelected.getNameTypeId().equals(Config.OTHER_TYPE)){
                String nameTypeId = Constants.BLANK;
                String nameType = Constants.BLANK;
                // Each selected day adds its text plus a trailing comma. If nameTypeId still
                // equals its starting value, no day was added; otherwise substring drops the final
                // comma from both strings.
                for(RepeatTypeInfo repeatTypeInfo: mOtherTypeList){
                    if(repeatTypeInfo.isSelected()){
                        nameTypeId = nameTypeId + repeatTypeInfo.getNameTypeId() + ",";
                        nameType = nameType + repeatTypeInfo.getNameType() + ",";
                    }
                }
                //make format nametypeid
                if(nameTypeId.equals(Constants.BLANK)){
                    repeatTypeInfoSelected = null;
                }else {
                    //cut last character
                    nameTypeId = nameTypeId.substring(0, nameTypeId.length() - 1);
                    nameType = nameType.substring(0, nameType.length() - 1);
                    repeatTypeInfoSelected = new RepeatTypeInfo(nameTypeId,
                            nameType,
                            true,
                            true);
                }
            }

        }
        return repeatTypeInfoSelected;
    }

    /**
     * Treats null, meaning no preset or "other" with no days, as invalid and shows a message
     * instead of passing anything on.
     */
    private boolean validate(RepeatTypeInfo repeatTypeInfoSelected){
        boolean isValid = true;
        if(repeatTypeInfoSelected == null){
            isValid = false;
            showMessage(mContext.getString(R.string.msg_selected_repeat_type), false);
        }
        return isValid;
    }

    @Override
    protected int getAnimation() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled; taps on list rows go through clickViewListener instead.
        if(v == mAddBtn){
            RepeatTypeInfo repeatTypeInfo = getDataSelected();
            if(validate(repeatTypeInfo)){
                Log.d(TAG, "RepeatTypeInfo: "+ repeatTypeInfo.toString());
                if(mOnClickViewListener != null){
                    // Passes the built selection to the registered listener with type 0; if no
                    // listener is set, a valid selection is only logged.
                    mOnClickViewListener.OnClickView(mAddBtn, repeatTypeInfo, 0);
                }
            }
        }
    }

    /**
     * Registers the receiver for the final selection; it may stay null, and onClick checks for
     * that.
     */
    public void setOnClickViewListener(BaseActivity.OnClickViewListener onClickViewListener){
        this.mOnClickViewListener = onClickViewListener;
    }
}
