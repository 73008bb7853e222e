/*
 * Shows the time rules of one connection of a device and lets the user enable, delete or add them.
 * initView reads the DeviceTimeInfo from the arguments into mDeviceTimeInfo and fills the device
 * labels. request() fetches the rules through ApiHelper, and the reply arrives in onResponse or
 * onFailure tagged with one of the REQUEST_ codes. Each successful list reply builds a fresh
 * ListTimeAdapter, whose enable taps come back through mOnClickViewListener, while a left swipe
 * deletes a rule. A finished enable or delete calls reload(), so the list is fetched again from
 * the server, and the add button opens AddTimeScreen with the same DeviceTimeInfo.
 */
package com.jalvivo.smarthome.modules.time.screens;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.Connection;
import com.jalvivo.smarthome.models.Device;
import com.jalvivo.smarthome.modules.time.models.DeviceTimeInfo;
import com.jalvivo.smarthome.modules.time.models.TimeResponse;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.AddView;
import com.jalvivo.smarthome.views.NavigationView;

public class TimeScreen extends Screen {

    /**
     * Request codes are passed to ApiHelper with each call and compared again in onResponse and
     * onFailure to tell which call answered, so they must stay distinct.
     */
    public static int REQUEST_GET_CONDITION = 0;
    public static int REQUEST_ENABLE = 1;
    public static int REQUEST_DELETE = 2;
    /**
     * Type values are compared with the type argument of mOnClickViewListener.OnClickView, and
     * only TYPE_ENABLE triggers an action.
     */
    public static int TYPE_ENABLE = 0;
    public static int TYPE_DELETE = 1;
    /**
     * Set by getArgs from the "device" argument. bindData, request and the add button all read it,
     * so getArgs must run before any of them.
     */
    DeviceTimeInfo mDeviceTimeInfo;
    private TextView mNameDeviceTv;
    private TextView mNameConnectionTv;
    private TextView mSerialNumberTv;
    private RecyclerView mTimeListRv;

    private NavigationView mNavMv;
    private AddView mAddView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mNoDataTv;

    /**
     * The key "device" must match the one getArgs reads back.
     */
    public static TimeScreen newInstance(DeviceTimeInfo deviceTimeInfo) {
        TimeScreen screen = new TimeScreen();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", deviceTimeInfo);
        screen.setArguments(bundle);
        return screen;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.time_screen;
    }

    @Override
    protected void buildHeader(HeaderBar mHeaderBar) {
        // Both header button lists are cleared first so only this screen's navigation and add
        // buttons remain. onClick tells the two apart by identity against mNavMv and mAddView.
        mHeaderBar.setVisibility(View.VISIBLE);
        mHeaderBar.removeAllNavBtn();
        mHeaderBar.removeAllActionBtn();
        mNavMv = new NavigationView(mContext);
        mNavMv.setOnClickListener(this);
        mHeaderBar.addBtnNav(mNavMv);

        mAddView = new AddView(mContext);
        mAddView.setOnClickListener(this);
        mHeaderBar.addBtnAction(mAddView);

        mHeaderBar.setTitle(mContext.getString(R.string.time_screen_title));
        mContext.getMainMenu().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView(View v) {
        mNameDeviceTv = v.findViewById(R.id.name_device_tv);
        mNameConnectionTv = v.findViewById(R.id.name_connection_tv);
        mSerialNumberTv = v.findViewById(R.id.serial_number_tv);
        mTimeListRv = v.findViewById(R.id.time_list_rv);
        // Tells the RecyclerView that its own size does not change with the adapter contents.
        mTimeListRv.setHasFixedSize(true);
        mTimeListRv.setLayoutManager(new LinearLayoutManager(mContext));
        // The swipe helper is attached before any adapter exists, which is why onSwiped checks for
        // a null adapter.
        addSwipeToDelete();

        mSwipeRefreshLayout = v.findViewById(R.id.swipeContainer);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        mNoDataTv = v.findViewById(R.id.no_data_text);
        getArgs();
        bindData();
    }

    private void addSwipeToDelete() {
        // The first LEFT is the drag direction and the second the swipe direction, so only left
        // swipes reach onSwiped. onMove returning false keeps drags from reordering rows.
        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // ItemTouchHelper passes a null holder when the gesture ends, so only a real
                // selection is forwarded.
                if (viewHolder != null) {
                    // These callbacks hand all drawing to the holder's foregroundView instead of
                    // the whole row, so only that view slides while the rest of the row stays
                    // behind it. Each cast assumes every holder in this list is a
                    // ListTimeAdapter.RuleHolder.
                    View foregroundView = ((ListTimeAdapter.RuleHolder) viewHolder).foregroundView;
                    getDefaultUIUtil().onSelected(foregroundView);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View foregroundView = ((ListTimeAdapter.RuleHolder) viewHolder).foregroundView;
                getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                View foregroundView = ((ListTimeAdapter.RuleHolder) viewHolder).foregroundView;
                getDefaultUIUtil().clearView(foregroundView);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View foregroundView = ((ListTimeAdapter.RuleHolder) viewHolder).foregroundView;
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row is not removed from the adapter here. The list is rebuilt by reload()
                // once the delete succeeds, is refused or fails.
                ListTimeAdapter adapter = (ListTimeAdapter) mTimeListRv.getAdapter();
                if (adapter != null) {
                    // The swiped row's current adapter position picks the rule whose id deleteRule
                    // sends.
                    TimeResponse.Rule timeItem = adapter.getRuleItem(viewHolder.getAdapterPosition());
                    deleteRule(timeItem);
                }
            }
        });

        swipeToDismissTouchHelper.attachToRecyclerView(mTimeListRv);
    }

    private void bindData() {
        Device device = mDeviceTimeInfo.getDevice();
        // getIndexSelected must be a valid position in the device's connection list. request sends
        // the same index, so the label and the fetched rules refer to the same connection.
        Connection connection = device.getConnections().get(mDeviceTimeInfo.getIndexSelected());
        mNameDeviceTv.setText(device.getName());
        mNameConnectionTv.setText(connection.getName());
        mSerialNumberTv.setText(device.getSerialNumber());
        Log.d(TAG, "device id: " + device.getId());
    }

    private void getArgs() {
        mDeviceTimeInfo = (DeviceTimeInfo) getArguments().getSerializable("device");
    }

    @Override
    protected void request() {
        // The loading indicator shown here is hidden at the start of both onResponse and
        // onFailure.
        showLoading();
        // The access token is read from Prefs on every request rather than kept on the screen.
        String token = Prefs.getAccessToken();
        Integer index = mDeviceTimeInfo.getIndexSelected();
        String deviceId = mDeviceTimeInfo.getDevice().getId();
        ApiHelper.getConnectionRules(deviceId, index, token, this, REQUEST_GET_CONDITION);
    }

    @Override
    public void reload() {
        request();
    }

    private void enableRule(TimeResponse.Rule rule) {
        // The rule's status is sent as the enable value exactly as the adapter holds it, and
        // nothing here changes it first.
        ApiHelper.enableRule(rule.getId(), Prefs.getAccessToken(), rule.getStatus(), this, REQUEST_ENABLE);
    }

    private void deleteRule(TimeResponse.Rule rule) {
        ApiHelper.deleteRule(rule.getId(), Prefs.getAccessToken(), this, REQUEST_DELETE);
    }

    private void showTimeData(TimeResponse timeResponse) {
        Log.d(TAG, "Time data: " + timeResponse);
        // A null or empty rule list hides the list and shows the no-data text. Any rules replace
        // the previous adapter entirely, and the new one gets mOnClickViewListener so row taps
        // come back to this screen.
        if (timeResponse.getRules() != null && timeResponse.getRules().size() > 0) {
            mTimeListRv.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
            ListTimeAdapter adapter = new ListTimeAdapter(mContext, timeResponse.getRules(), mOnClickViewListener);
            mTimeListRv.setAdapter(adapter);
        } else {
            mTimeListRv.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mNavMv) {
            // If the header bar has no listener set, a tap on the navigation button does nothing.
            if (mHeaderBar.getItemClickListener() != null) {
                mHeaderBar.getItemClickListener().onNavigationButtonClick(mNavMv);
            }
        } else if (v == mAddView) {
            AddTimeScreen screen = AddTimeScreen.newInstance(mDeviceTimeInfo);
            mContext.loadScreen(screen, true);
        }
    }

    private BaseActivity.OnClickViewListener mOnClickViewListener = new BaseActivity.OnClickViewListener() {
        @Override
        public <T> void OnClickView(View view, T data, int type) {
            // Types other than TYPE_ENABLE are ignored, and the data is cast to a rule only in
            // that case.
            if (type == TYPE_ENABLE) {
                TimeResponse.Rule rule = (TimeResponse.Rule) data;
                enableRule(rule);
            }
        }

        @Override
        public void OnRegisterListenerView(View view, String serial, int index) {

        }
    };

    @Override
    public <T> void onResponse(boolean success, T response, int requestCode) {
        // The success flag is not read, and the outcome is decided from the response body alone.
        // That body is cast to BaseResponse, so every response type handled here must extend it.
        hideLoading();
        if (response != null && ((BaseResponse) response).isSuccess()) {
            if (requestCode == REQUEST_GET_CONDITION) {
                Log.d(TAG, "Add time response: " + response.toString());
                showTimeData((TimeResponse) response);
                // Of the successful requests, only the list request stops the pull-to-refresh
                // spinner.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else if (requestCode == REQUEST_ENABLE) {
                Log.d(TAG, "Enable time response: " + response.toString());
                // Enable and delete successes both reload rather than patch the adapter, so the
                // rows on screen come from the latest server list.
                showMessage(mContext.getString(R.string.msg_enable_time_success), true);
                reload();
            } else if (requestCode == REQUEST_DELETE) {
                Log.d(TAG, "Enable time response: " + response.toString());
                showMessage(mContext.getString(R.string.msg_delete_time_success), true);
                reload();
            }
        } else {
            // An expired token sends the user to the login screen and skips the message and
            // refresh handling below. A null response falls through to the generic branch, where
            // the null check guards the cast.
            if (response != null && ((BaseResponse) response).isTokenExpired()) {
                showLoginScreen();
            } else {
                Log.d(TAG, "Request fail. Response: " + response);
                BaseResponse baseResponse = (BaseResponse) response;
                if (baseResponse != null && baseResponse.getMessage() != null) {
                    // The text shown comes from the response code through MessageUtil, but it is
                    // shown only when the response also carries a message.
                    showMessage(MessageUtil.getMessage(baseResponse.getCode()), false);
                }
                // As in onFailure: a refused list still ends the refresh spinner, and a refused
                // delete reloads to put back the row that the swipe had moved aside.
                if (requestCode == REQUEST_GET_CONDITION) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else if (requestCode == REQUEST_DELETE) {
                    reload();
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int requestCode) {
        hideLoading();
        if (requestCode == REQUEST_GET_CONDITION) {
            Log.d(TAG, "Get time fail. Message: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_get_time_failed), false);
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else if (requestCode == REQUEST_ENABLE) {
            Log.d(TAG, "Enable time fail. Message: " + t.getMessage());
            // An enable failure only shows a message, and the list is not reloaded.
            showMessage(mContext.getString(R.string.msg_enable_time_failed), false);
        } else if (requestCode == REQUEST_DELETE) {
            Log.d(TAG, "Delete time fail. Message: " + t.getMessage());
            showMessage(mContext.getString(R.string.msg_delete_time_failed), false);
            reload();
        }
    }
}
