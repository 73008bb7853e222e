/*
 * Shows a list of time rules as rows, each with a name, an on/off switch, an action label, a time
 * and repeat text. Each bind reads the rule's status, parses the first action's data and the first
 * condition's data from JSON with Gson, and formats them through getTime and getRepeatStr.
 * Flipping a row's switch writes the new status into that rule and passes the rule to the listener
 * with type 0. The adapter keeps the list it was given and reads sizes and items from it directly.
 */
package com.jalvivo.smarthome.modules.time.screens;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.modules.time.models.TimeResponse;
import com.jalvivo.smarthome.utils.Config;
import com.jalvivo.smarthome.utils.Constants;
import com.google.gson.Gson;

import java.util.List;

public class ListTimeAdapter extends RecyclerView.Adapter<ListTimeAdapter.RuleHolder> {

    private final String TAG = ListTimeAdapter.class.getSimpleName();

    private Context mContext;
    private List<TimeResponse.Rule> mRules;
    /**
     * When the listener is null, switch changes neither update the rule's status nor get reported.
     */
    private BaseActivity.OnClickViewListener mOnClickViewListener;

    public ListTimeAdapter(Context context, List<TimeResponse.Rule> rules, BaseActivity.OnClickViewListener listener) {
        this.mContext = context;
        this.mRules = rules;
        this.mOnClickViewListener = listener;
    }

    @Override
    public RuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_time_detail, parent, false);
        return new RuleHolder(view);
    }

    /**
     * Returns null when there is no list; a position out of range throws from List.get.
     */
    public TimeResponse.Rule getRuleItem(int position) {
        return mRules != null ? mRules.get(position) : null;
    }

    @Override
    public void onBindViewHolder(RuleHolder holder, int position) {

        final TimeResponse.Rule rule = mRules.get(position);
        holder.nameTv.setText(rule.getName());

        // Detach the listener of a recycled holder so binding does not toggle its previous rule
        holder.onOffSw.setOnCheckedChangeListener(null);
        if (rule.getStatus() == Config.ENABLE_STATUS) {
            holder.onOffSw.setChecked(true);
        } else {
            holder.onOffSw.setChecked(false);
        }

        // Only the first action is used. Its data is a JSON string, and value 1 shows on while
        // anything else shows off. If there is no action, or the data parses to null, the label
        // stays empty.
        holder.actionNameTv.setText(null);
        List<TimeResponse.Action> actions = rule.getActions();
        if (actions != null && actions.size() > 0) {
            TimeResponse.Action action = actions.get(0);
            String dataActionStr = action.getData();
            // Gson returns null for a null string, which leaves the label empty; malformed JSON
            // throws JsonSyntaxException and stops the bind.
            TimeResponse.ValueData valueData = new Gson().fromJson(dataActionStr, TimeResponse.ValueData.class);
            if (valueData != null) {
                if (valueData.getValue() == Config.ON) {
                    holder.actionNameTv.setText(mContext.getString(R.string.on_label));
                } else {
                    holder.actionNameTv.setText(mContext.getString(R.string.off_label));
                }
            }
        }


        // If there is no condition or it parses to null, the time and repeat text stay empty.
        holder.timeTv.setText(null);
        holder.repeatTv.setText(null);
        List<TimeResponse.Condition> conditions = rule.getConditions();
        if (conditions != null && conditions.size() > 0) {

            TimeResponse.Condition condition = conditions.get(0);

            if (condition != null) {
                String dataConditionStr = condition.getDataCondition();
                // A null or malformed condition string behaves as with the action data above.
                TimeResponse.DataCondition dataCondition = new Gson().fromJson(dataConditionStr, TimeResponse.DataCondition.class);

                if (dataCondition != null) {

                    holder.timeTv.setText(getTime(dataCondition));

                    holder.repeatTv.setText(getRepeatStr(dataCondition, rule.getRepeat()));
                }
            }

        }

        // The listener is attached only after the switch state is set, so the setChecked calls
        // above never report a change.
        holder.onOffSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mOnClickViewListener != null) {
                    if (isChecked) {
                        rule.setStatus(Config.ENABLE_STATUS);
                    } else {
                        rule.setStatus(Config.DISABLE_STATUS);
                    }
                    mOnClickViewListener.OnClickView(compoundButton, rule, 0);
                }
            }
        });

    }

    /**
     * The day code and the repeat flag pick the text. The all-days code needs repeat true, and the
     * once code needs repeat null or false. The week and weekend codes ignore the flag. Any other
     * non-empty value is treated as a Constants.COMMA separated list of day codes, each known code
     * is mapped to its label, and unknown codes are skipped. A missing valueCondition or an empty
     * day string gives Constants.BLANK.
     */
    private String getRepeatStr(TimeResponse.DataCondition dataCondition, Boolean repeat) {

        String repeatStr = Constants.BLANK;
        TimeResponse.ValueCondition valueCondition = dataCondition.getValueCondition();
        if (valueCondition != null) {

            String dayOfWeek = valueCondition.getDay();

            if (Config.ALL_DAY_TYPE.equals(dayOfWeek) && repeat != null && repeat) {

                repeatStr = mContext.getString(R.string.action_in_all_label);

            } else if (Config.ONCE_REPEAT_TYPE.equals(dayOfWeek) && (repeat == null || !repeat)) {

                repeatStr = mContext.getString(R.string.action_in_once_label);

            } else if (Config.DAY_IN_WEEK_TYPE.equals(dayOfWeek)) {
                repeatStr = mContext.getString(R.string.action_in_week_label);
            } else if (Config.WEEKEND_TYPE.equals(dayOfWeek)) {
                repeatStr = mContext.getString(R.string.action_end_week_label);
            } else if (dayOfWeek != null && !dayOfWeek.isEmpty()) {
                String[] days = dayOfWeek.split(Constants.COMMA);
                repeatStr = Constants.BLANK;
                for (String day : days) {
                    if (Config.MON_TYPE.equals(day)) {
                        repeatStr += mContext.getString(R.string.time_monday_label) + Constants.COMMA;
                    } else if (Config.TUES_TYPE.equals(day)) {
                        repeatStr += mContext.getString(R.string.time_tues_label) + Constants.COMMA;
                    } else if (Config.WED_TYPE.equals(day)) {
                        repeatStr += mContext.getString(R.string.time_wed_label) + Constants.COMMA;
                    } else if (Config.THUS_TYPE.equals(day)) {
                        repeatStr += mContext.getString(R.string.time_thurs_label) + Constants.COMMA;
                    } else if (Config.FRI_TYPE.equals(day)) {
                        repeatStr += mContext.getString(R.string.time_fri_label) + Constants.COMMA;
                    } else if (Config.SAT_TYPE.equals(day)) {
                        repeatStr += mContext.getString(R.string.time_sat_label) + Constants.COMMA;
                    } else if (Config.SUN_TYPE.equals(day)) {
                        repeatStr += mContext.getString(R.string.time_sun_label) + Constants.COMMA;
                    }
                }

                // The separator added after the last label is cut off by dropping one character;
                // when no code matched, the text stays Constants.BLANK.
                if (!Constants.BLANK.equals(repeatStr)) {
                    repeatStr = repeatStr.substring(0, repeatStr.length() - 1);
                }
            }

        }

        return repeatStr;
    }

    /**
     * Hour and minute under 10 get a leading zero, so 7 and 5 become "07" and "05" joined by
     * Constants.COLON. A missing valueCondition gives Constants.BLANK.
     */
    private String getTime(TimeResponse.DataCondition dataCondition) {
        String timeStr = Constants.BLANK;
        TimeResponse.ValueCondition valueCondition = dataCondition.getValueCondition();
        if (valueCondition != null) {
            int hour = valueCondition.getHour();
            int minute = valueCondition.getMinute();

            String hourStr = Constants.BLANK + hour;
            if (hour < 10) {
                hourStr = "0" + hour;
            }

            String minuteStr = Constants.BLANK + minute;
            if (minute < 10) {
                minuteStr = "0" + minute;
            }
            timeStr = hourStr + Constants.COLON + minuteStr;
        }
        return timeStr;
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows; the size is logged on every call.
        int count = 0;
        if (mRules != null) {
            Log.d(TAG, "Size: " + mRules.size());
            count = mRules.size();
        }
        return count;
    }

    /**
     * Holds the row's views, looked up once when a row is inflated, so each bind reuses them
     * without searching the layout again.
     */
    public static class RuleHolder extends RecyclerView.ViewHolder {

        private TextView timeTv;
        private TextView repeatTv;
        private TextView actionNameTv;
        private TextView nameTv;


        private Switch onOffSw;

        public View backgroundView;
        public View foregroundView;

        public RuleHolder(View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.view_background);
            foregroundView = itemView.findViewById(R.id.view_foreground);
            nameTv = (TextView) itemView.findViewById(R.id.name_time_tv);
            onOffSw = (Switch) itemView.findViewById(R.id.turn_on_off_sw);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            actionNameTv = (TextView) itemView.findViewById(R.id.action_name_tv);
            repeatTv = (TextView) itemView.findViewById(R.id.repeat_tv);
        }
    }

}
