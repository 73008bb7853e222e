/*
 * Tests the timer rules of a device connection against the cloud. `openTimers` signs in, adds a
 * device named Lamp, records its id in `lampId` and opens the timer list of the Lamp's first
 * connection, so every test calls it first and the other helpers rely on the id it sets. Rules are
 * made either through the screens (`AddTimeScreen`, the repeat-type dialog and the time picker) or
 * sent directly with the same `ApiHelper` call. They are then checked both as the list's rows,
 * flattened by `rows`, and as the rules the cloud returns through `rules`.
 */
package com.jalvivo.smarthome;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.jalvivo.smarthome.cloud.Cloud;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.modules.time.dialogs.DialogSelectedRepeatType;
import com.jalvivo.smarthome.modules.time.models.TimeResponse;
import com.jalvivo.smarthome.modules.time.screens.AddTimeScreen;
import com.jalvivo.smarthome.modules.time.screens.TimeScreen;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.ConnectionView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.jalvivo.smarthome.AppRun.CLOUD;
import static com.jalvivo.smarthome.AppRun.click;
import static com.jalvivo.smarthome.AppRun.type;
import static com.jalvivo.smarthome.AppRun.waitForMessage;
import static com.jalvivo.smarthome.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TimerJobsTest {
    @Rule
    public final AppRun app = new AppRun();
    /**
     * Set by `openTimers`. `rules` and `addRule` read it, so they only work after `openTimers` has
     * run.
     */
    private String lampId;

    /** Signs in with a device Lamp and opens the timers of its first connection from home. */
    private TimeScreen openTimers() {
        app.signIn();
        AppRun.addDevice(AppRun.serial(), "Lamp", null, "Left", "Right");
        lampId = AppRun.device("Lamp").getId();
        ((com.jalvivo.smarthome.screens.HomeScreen) app.screen()).reload();
        click(((ConnectionView) app.deviceView("Lamp").findViewById(R.id.connection1_cv)).timeIv);
        return app.waitForScreen(TimeScreen.class);
    }

    private List<TimeResponse.Rule> rules() {
        // `AppRun.call` turns the callback-style request into a returned answer. Connection index
        // 0 is the first connection, the same one whose timer list `openTimers` opened.
        TimeResponse r = AppRun.call(l -> ApiHelper.getConnectionRules(lampId, 0, Prefs.getAccessToken(), l, 0));
        return r.getRules();
    }

    /** A rule added through the app's own call, as AddTimeScreen sends it. */
    private void addRule(String name, String days, int hour, int minute, Boolean repeat) {
        // Builds the condition JSON: days "6,0" at 12:30 gives {"d":"6,0","h":12,"m":30}. The days
        // string is inserted as is, so it must not contain quotes.
        String time = "{\"d\":\"" + days + "\",\"h\":" + hour + ",\"m\":" + minute + "}";
        // A null `repeat` gives a rule that runs once; in the list test, rule "a" shows as Once.
        BaseResponse r = AppRun.call(l -> ApiHelper.ruleAdd(lampId, 0, Prefs.getAccessToken(), name, 1, time, 1, repeat, l, 0));
        assertTrue(r.isSuccess());
    }

    /** The rows of the list as "name|time|action|repeat". */
    private String rows() {
        RecyclerView list = (RecyclerView) app.find(R.id.time_list_rv);
        StringBuilder text = new StringBuilder();
        // Reads only the attached rows, in screen order. Each row contributes four texts joined by
        // "\|", and the row ends with a newline after the repeat text, which is last in the id
        // array: for example "Morning\|07:05\|Off\|Weekdays\n".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.name_time_tv, R.id.time_tv, R.id.action_name_tv, R.id.repeat_tv}) {
                text.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.repeat_tv ? "\n" : "|");
            }
        }
        return text.toString();
    }

    /** Loads the list again and waits for its one row. */
    private RecyclerView shownList() {
        ((TimeScreen) app.screen()).reload();
        RecyclerView list = (RecyclerView) app.find(R.id.time_list_rv);
        // Callers add exactly one rule beforehand, so a count of one means that rule's row is
        // drawn.
        waitUntil(() -> list.getChildCount() == 1);
        return list;
    }

    /** Swipes the first row to the left, as the list's ItemTouchHelper reports it. */
    private static void swipeLeft(RecyclerView list) {
        // Assumes the `ItemTouchHelper` is the list's first item decoration; any other decoration
        // placed first makes this cast fail.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // `ItemTouchHelper` does not expose its callback, so the private field is read by
        // reflection. Calling `onSwiped` directly skips the drag gesture and delivers only the
        // finished swipe.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(list.getChildViewHolder(list.getChildAt(0)), ItemTouchHelper.LEFT);
    }

    private void pickRepeat(String... labels) {
        click(app.find(R.id.repeat_rl));
        DialogSelectedRepeatType dialog = app.waitForDialog(DialogSelectedRepeatType.class);
        // Labels are tried in order against both lists of the dialog. A label found in neither
        // list is skipped silently, and one found in both would be clicked twice. The dialog is
        // confirmed only after all the labels.
        for (String label : labels) {
            for (int list : new int[]{R.id.repeat_type_rv, R.id.other_type_rv}) {
                RecyclerView rv = dialog.getView().findViewById(list);
                for (int i = 0; i < rv.getChildCount(); i++) {
                    TextView name = rv.getChildAt(i).findViewById(R.id.name_repeat_type_tv);
                    if (label.equals(name.getText().toString())) {
                        click(rv.getChildAt(i));
                    }
                }
            }
        }
        click(dialog.getView().findViewById(R.id.add_type_btn));
    }

    @Test
    public void addNeedsANameThenTheListShowsTheRule() {
        openTimers();
        // An empty timer list shows its no-data text, which proves the list finished loading
        // before the add button is used.
        waitUntil(() -> app.find(R.id.no_data_text).getVisibility() == View.VISIBLE);
        click(((ViewGroup) app.activity.findViewById(R.id.layoutActionBtn)).getChildAt(0));
        app.waitForScreen(AddTimeScreen.class);
        // Confirming with an empty name must be refused with the name prompt, and the screen must
        // stay open.
        click(app.find(R.id.add_time_btn));
        waitForMessage(app.activity.getString(R.string.msg_input_name_time));
        type(app.screen().getView(), R.id.name_time_et, "Morning");
        pickRepeat("Weekdays");
        assertEquals("Weekdays", ((TextView) app.find(R.id.repeat_type_tv)).getText().toString());
        click(app.find(R.id.action_rl));
        // One tap on the action row gives "Turn off", which the list row later shows as Off.
        assertEquals("Turn off", ((TextView) app.find(R.id.action_type_tv)).getText().toString());
        click(app.find(R.id.time_rl));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 7 and 5 must show as "07:05", with both parts padded to two digits.
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", ((TextView) app.find(R.id.time_tv)).getText().toString());
        click(app.find(R.id.add_time_btn));
        waitForMessage(app.activity.getString(R.string.msg_add_time_success));
        app.waitForScreen(TimeScreen.class);
        waitUntil(() -> rows().equals("Morning|07:05|Off|Weekdays\n"));
    }

    @Test
    public void chosenDaysNeedOneDayAndAreSentAsTheirNumbers() {
        openTimers();
        click(((ViewGroup) app.activity.findViewById(R.id.layoutActionBtn)).getChildAt(0));
        app.waitForScreen(AddTimeScreen.class);
        type(app.screen().getView(), R.id.name_time_et, "Gym");
        pickRepeat("Choose days");
        // Choosing days with no day picked is refused with this message, and the dialog stays
        // open. It is dismissed by hand, and the idle pass lets the dismissal finish before the
        // dialog is opened again.
        waitForMessage(app.activity.getString(R.string.msg_selected_repeat_type));
        DialogSelectedRepeatType dialog = app.waitForDialog(DialogSelectedRepeatType.class);
        dialog.dismiss();
        AppRun.idle();
        // This time the mode is chosen first, then Mon and Wed within the same dialog.
        pickRepeat("Choose days", "Mon", "Wed");
        assertEquals("Mon,Wed", ((TextView) app.find(R.id.repeat_type_tv)).getText().toString());
        click(app.find(R.id.add_time_btn));
        waitForMessage(app.activity.getString(R.string.msg_add_time_success));
        TimeResponse.Rule rule = rules().get(0);
        // The chosen days are sent as day numbers, Mon as 1 and Wed as 3, giving "1,3". The time
        // was never set, so h and m stay 0. The cloud returns the condition wrapped in
        // {"value":...}.
        assertEquals("{\"value\":{\"d\":\"1,3\",\"h\":0,\"m\":0}}", rule.getConditions().get(0).getDataCondition());
        assertEquals(Boolean.TRUE, rule.getRepeat());
    }

    @Test
    public void repeatLabelsAndTimeFollowTheRulesCondition() {
        openTimers();
        // Each rule covers one repeat label: "*" with null repeat gives Once, "*" with repeat
        // gives Every day, "6,0" gives Weekend, and "0,6" gives Sun,Sat. So the Weekend label
        // depends on the order of the days, with 0 for Sunday and 6 for Saturday.
        addRule("a", "*", 7, 5, null);
        addRule("b", "*", 23, 0, true);
        addRule("c", "6,0", 12, 30, true);
        addRule("d", "0,6", 9, 9, true);
        ((TimeScreen) app.screen()).reload();
        // The rows come in the order the rules were added, and every rule added through `addRule`
        // shows the action On.
        waitUntil(() -> rows().equals("a|07:05|On|Once\nb|23:00|On|Every day\nc|12:30|On|Weekend\nd|09:09|On|Sun,Sat\n"));
    }

    @Test
    public void rowSwitchDisablesAndEnablesTheRule() {
        openTimers();
        addRule("Night", "*", 22, 0, true);
        RecyclerView list = shownList();
        click(list.getChildAt(0).findViewById(R.id.turn_on_off_sw));
        waitForMessage(app.activity.getString(R.string.msg_enable_time_success));
        // Turning the switch off must set the rule's status to 0 in the cloud, not only on the
        // row.
        assertEquals(0, (int) rules().get(0).getStatus());
        // The row is looked up again inside the wait, because the list may redraw its row after
        // the change.
        waitUntil(() -> list.getChildCount() == 1 && !((Switch) list.getChildAt(0).findViewById(R.id.turn_on_off_sw)).isChecked());
        click(list.getChildAt(0).findViewById(R.id.turn_on_off_sw));
        // No message is awaited when the rule is enabled again, so the test polls the cloud until
        // the status is back to 1.
        waitUntil(() -> rules().get(0).getStatus() == 1);
    }

    @Test
    public void swipingARowLeftDeletesIt() {
        openTimers();
        addRule("Old", "*", 6, 0, null);
        RecyclerView list = shownList();
        swipeLeft(list);
        waitForMessage(app.activity.getString(R.string.msg_delete_time_success));
        // The cloud must hold no rule after the swipe, and the empty list must show its no-data
        // text again.
        assertTrue(rules().isEmpty());
        waitUntil(() -> app.find(R.id.no_data_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefusedDeletePutsTheRowBackAndARefusedListEndsTheRefresh() throws Exception {
        openTimers();
        addRule("Kept", "*", 6, 0, null);
        RecyclerView list = shownList();
        // The current adapter is kept so that a new adapter, meaning the list was loaded again,
        // can be told apart from the old one.
        RecyclerView.Adapter<?> swiped = list.getAdapter();
        // Failures are keyed by the request path without its leading slash, so these strings must
        // match the paths the app calls exactly.
        String deletePath = "api/rules/" + rules().get(0).getId() + "/delete";
        String listPath = "api/rules/devices/" + lampId;
        try {
            // Refusing the delete with the no-rule code must leave the rule in place and bring its
            // row back.
            CLOUD.fail(deletePath, Cloud.NO_RULE);
            swipeLeft(list);
            // The list is loaded again, which draws the row anew.
            waitUntil(() -> list.getAdapter() != swiped && list.getChildCount() == 1);
            assertEquals(1, rules().size());
            // A refused list load must still end the pull-to-refresh.
            CLOUD.fail(listPath, Cloud.BAD_DATA);
            app.pullToRefresh();
        } finally {
            // Passing null removes a path's failure. Doing this in `finally` keeps the shared
            // cloud from refusing these paths in later tests, even when an assertion above fails.
            CLOUD.fail(deletePath, null);
            CLOUD.fail(listPath, null);
        }
    }
}
