/*
 * Finds devices on the local network and lists the ones the server has checked. A daemon timer
 * runs a DiscoverDeviceService probe every five seconds. Each newly resolved device goes into
 * mDeviceInfoMap by device id and triggers a registration check through ApiHelper. The server
 * reply comes back through onResponse, is matched by serial number, and copied into
 * mDeviceInfoCheckedList and mDeviceInfoCheckedMap, which feed the RecyclerView adapter. request()
 * clears the state and starts the timer; picking a device, pressing next, or destroying the screen
 * cancels the timer and stops the probe.
 */
package com.jalvivo.smarthome.screens;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivo.smarthome.R;
import com.jalvivo.smarthome.adapters.ListDeviceDiscoverAdapter;
import com.jalvivo.smarthome.base.BaseActivity;
import com.jalvivo.smarthome.base.HeaderBar;
import com.jalvivo.smarthome.base.Screen;
import com.jalvivo.smarthome.models.BaseResponse;
import com.jalvivo.smarthome.models.CheckRegisterResponse;
import com.jalvivo.smarthome.models.DeviceInfo;
import com.jalvivo.smarthome.models.Group;
import com.jalvivo.smarthome.models.RegisteredInfo;
import com.jalvivo.smarthome.network.ApiHelper;
import com.jalvivo.smarthome.services.DiscoverDeviceService;
import com.jalvivo.smarthome.utils.Constants;
import com.jalvivo.smarthome.utils.MessageUtil;
import com.jalvivo.smarthome.utils.Prefs;
import com.jalvivo.smarthome.views.BackView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverDeviceScreen extends Screen {
	private BackView mBackView;
	private Button mNextBtn;
	private RecyclerView mListDeviceRv;
	private TextView mNoDeviceTv;
	private ListDeviceDiscoverAdapter mListDeviceDiscoverAdapter;
	private List<DeviceInfo> mDeviceInfoCheckedList;
	/**
	 * Checked devices keyed by the serial number from the server reply; OnResolved uses it to skip
	 * devices whose check has already come back.
	 */
	private Map<String, DeviceInfo> mDeviceInfoCheckedMap;
	/**
	 * Every resolved device keyed by device id; it stays null until the first resolve, which is
	 * how the timer task tells that nothing has been found.
	 */
	private Map<String, DeviceInfo> mDeviceInfoMap;
	private ArrayList<Group> mGroups;
	/**
	 * Request id passed to ApiHelper and matched again in onResponse to route the reply.
	 */
	private final int CHECK_DEVICE_REGISTERED_REQUEST = 0;
	private Timer mTimer;
	private DiscoverDeviceService mDiscoverDeviceService;
	private TimerTask runDiscoverTask;
	/**
	 * Probe period in milliseconds, 5*1000 = 5000; with the first run at 0, the third probe (the
	 * timeout threshold) runs at about 10 seconds.
	 */
	private int mInterval = 5*1000;
	private int numCheck = 0;
	private DiscoverDeviceService.OnDiscoverResult mOnDiscoverResult = new DiscoverDeviceService.OnDiscoverResult() {
		@Override
		public void OnResolved(DeviceInfo deviceInfo) {
			Log.d(TAG, "Device info : " + deviceInfo.toString());
			if(mDeviceInfoMap == null) {
				mDeviceInfoMap = new HashMap<>();
			}
			if(mDeviceInfoCheckedMap == null) {
				mDeviceInfoCheckedMap = new HashMap<>();
			}
			if(mDeviceInfoMap.get(deviceInfo.getDeviceId())  == null) {
				mDeviceInfoMap.put(deviceInfo.getDeviceId(), deviceInfo);
			}
			if(mDeviceInfoCheckedMap.get(deviceInfo.getDeviceId()) == null) {
				checkDevice(deviceInfo);
			} else {
				hideScanLoading();
			}
		}
	};

	/**
	 * The groups travel in the Bundle under "groups", are read back by getArgs, and are forwarded
	 * to AddDeviceScreen.
	 */
	public static DiscoverDeviceScreen newInstance(ArrayList<Group> groups) {
		DiscoverDeviceScreen discoverDeviceScreen = new DiscoverDeviceScreen();
		Bundle args = new Bundle();
		args.putSerializable("groups", groups);
		discoverDeviceScreen.setArguments(args);
		return discoverDeviceScreen;
	}
	
	@Override
    protected int getLayoutResourceId() {
        return R.layout.discover_device_screen;
    }

	@Override
	protected void buildHeader(HeaderBar mHeaderBar) {
		mHeaderBar.setVisibility(View.VISIBLE);
		mHeaderBar.removeAllNavBtn();
		mHeaderBar.removeAllActionBtn();
		mBackView = new BackView(mContext);
		mBackView.setOnClickListener(this);
		mHeaderBar.addBtnNav(mBackView);
		mHeaderBar.setTitle(mContext.getString(R.string.add_device_screen_tile));
		mContext.getMainMenu().setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView(View v) {
		mNoDeviceTv = (TextView) v.findViewById(R.id.no_device_tv);
		mListDeviceRv = (RecyclerView) v.findViewById(R.id.list_device_rv);
		mListDeviceRv.setHasFixedSize(true);
		mListDeviceRv.setLayoutManager(new LinearLayoutManager(getContext()));
		mNextBtn = (Button) v.findViewById(R.id.next_btn);
		mNextBtn.setOnClickListener(this);
		// Needs the screen to come from newInstance, otherwise getArguments returns null and
		// getArgs throws.
		getArgs();
	}
	
	private void getArgs() {
		Bundle bundle = getArguments();
		mGroups = (ArrayList<Group>) bundle.getSerializable("groups");
	}

	@Override
	protected void request() {
		// Nulling the adapter along with the data means the next populateData builds a new adapter
		// over the new list.
		mDeviceInfoMap = null;
		mDeviceInfoCheckedList = null;
		mDeviceInfoCheckedMap = null;
		mListDeviceDiscoverAdapter = null;
		runTimerForCheck();
	}

	@Override
	public void reload() {

	}

	private void runTimerForCheck() {
		numCheck = 0;
		// If a timer is already running, only numCheck is reset and the existing schedule keeps
		// going.
		if(mTimer == null) {
			Log.d(TAG, "new timer");
			// A daemon timer thread, so it does not keep the process alive; delay 0 makes the
			// first probe immediate.
			mTimer = new Timer("discover", true);
			newTask();
			mTimer.scheduleAtFixedRate(runDiscoverTask, 0, mInterval);
		}
	}

	private void newTask() {
		// A TimerTask cannot be scheduled again once its timer is cancelled, so cancelTimer nulls
		// it and this builds a fresh one.
		if(runDiscoverTask == null) {
			runDiscoverTask = new TimerTask() {
				@Override
				public void run() {
					Log.d(TAG, "run discover");
					showScanLoading();
					// One service, whose startProbe closes its previous probe first.
					if(mDiscoverDeviceService == null) {
						mDiscoverDeviceService = new DiscoverDeviceService(mContext, mOnDiscoverResult);
					}
					mDiscoverDeviceService.startProbe();
					numCheck++;
					// Shows the no-device state once enough probes have found nothing.
					if(mDeviceInfoMap == null) {
						checkTimeout();
					}
				}
			};
		}
	}

	private void showScanLoading() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoading.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideScanLoading() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoading.setVisibility(View.INVISIBLE);
			}
		});
	}

	private void checkTimeout() {
		// numCheck is incremented before this runs, so the third empty probe is the first one to
		// show the no-device text.
		if(numCheck >= 3) {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoading.setVisibility(View.GONE);
					mNoDeviceTv.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void checkDevice(DeviceInfo deviceInfo) {
		// The reply arrives asynchronously in onResponse, tagged with
		// CHECK_DEVICE_REGISTERED_REQUEST.
		ApiHelper.checkRegisterDevices(Prefs.getAccessToken(), deviceInfo.getDeviceId(), this, CHECK_DEVICE_REGISTERED_REQUEST);
	}

	private void handleCheckDeviceResponse(CheckRegisterResponse checkRegisterResponse) {
		if(checkRegisterResponse != null) {
			if(checkRegisterResponse.isSuccess()) {
				addDeviceNotRegistered(checkRegisterResponse.getRegisteredInfo());
				populateData();
			} else {
				Log.d(TAG, "Check registered device fail");
			}
		} else {
			Log.d(TAG, "Check registered device fail");
		}
	}

	/**
	 * The registered and owner flags are written into the same DeviceInfo object held in
	 * mDeviceInfoMap. The device is listed whatever its registered flag is. Because the lookup
	 * uses the reply's serial number against a map keyed by device id, the two must be equal for a
	 * device to appear.
	 */
	private void addDeviceNotRegistered(RegisteredInfo registeredInfo) {
		if(registeredInfo != null) {
			Log.d(TAG, "Registerd info: " + registeredInfo.toString());
			if(mDeviceInfoCheckedList == null) {
				mDeviceInfoCheckedList = new ArrayList<>();
			}
			if(mDeviceInfoCheckedMap == null) {
				mDeviceInfoCheckedMap = new HashMap<>();
			}
			Log.d(TAG, "mDeviceInfoMap: " + mDeviceInfoMap);
			if(mDeviceInfoMap != null) {
				DeviceInfo deviceInfo = mDeviceInfoMap.get(registeredInfo.getSerialNumber());
				if(deviceInfo != null) {
					deviceInfo.setRegistered(registeredInfo.isRegistered());
					deviceInfo.setOwner(registeredInfo.isOwner());
					// Guards against duplicate rows when the same device is checked more than
					// once.
					if(!mDeviceInfoCheckedList.contains(deviceInfo))
						mDeviceInfoCheckedList.add(deviceInfo);
					if(mDeviceInfoCheckedMap.get(registeredInfo.getSerialNumber())  == null) {
						mDeviceInfoCheckedMap.put(registeredInfo.getSerialNumber(), deviceInfo);
					}
				}
			}
		}
	}

	private BaseActivity.OnClickViewListener mOnClickViewListener = new BaseActivity.OnClickViewListener() {
		@Override
		public <T> void OnClickView(View v, T data, int type) {
			if(Constants.TYPE_ADD_NEW_DEVICE == type) {
				Log.d(TAG, "Click device : " + ((DeviceInfo) data).toString());
				// Stop probing before leaving, so the timer thread does not keep running behind
				// AddDeviceScreen.
				cancelTimer();
				AddDeviceScreen addDeviceScreen = AddDeviceScreen.newInstance((DeviceInfo) data, mGroups);
				loadScreen(addDeviceScreen, true);
			}
		}

		@Override
		public void OnRegisterListenerView(View v, String serial, int index) {

		}
	};

	private void populateData() {
		Log.d(TAG, "populate data");
		mLoading.setVisibility(View.GONE);
		if(mDeviceInfoCheckedList != null && mDeviceInfoCheckedList.size() > 0) {
			mNoDeviceTv.setVisibility(View.GONE);
			Log.d(TAG, "mListDeviceDiscoverAdapter: " + mListDeviceDiscoverAdapter);
			if(mListDeviceDiscoverAdapter == null) {
				// The adapter keeps the same list reference, so later additions only need
				// notifyDataSetChanged.
				mListDeviceDiscoverAdapter = new ListDeviceDiscoverAdapter(mContext, mDeviceInfoCheckedList, mOnClickViewListener);
				mListDeviceRv.setAdapter(mListDeviceDiscoverAdapter);
			} else {
				mListDeviceDiscoverAdapter.notifyDataSetChanged();
			}
		} else {
			mNoDeviceTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mNextBtn) {
			cancelTimer();
			ScanHotspotScreen scanHotspotScreen = new ScanHotspotScreen();
			loadScreen(scanHotspotScreen, true);
		} else
		if(v == mBackView) {
			mContext.back();
		}
	}

	private void cancelTimer() {
		if(mTimer != null) {
			// The task is nulled before cancelling so that a later runTimerForCheck gets a new,
			// schedulable task.
			runDiscoverTask = null;
			mTimer.cancel();
			mTimer = null;
			if(mDiscoverDeviceService != null) {
				// Stops the probe in progress, since cancelling the timer only prevents future
				// runs.
				mDiscoverDeviceService.stopProbe();
			}
		}
	}

	@Override
	public <T> void onResponse(boolean result, T objectData, int idRequest) {
		Log.d(TAG, "Response: " + objectData);
		// Success replies are routed by request id. An expired token opens the login screen. Other
		// failures show a message looked up by the response code, and only when the response
		// carries a message.
		if(objectData != null && ((BaseResponse) objectData).isSuccess()) {
			if(idRequest == CHECK_DEVICE_REGISTERED_REQUEST) {
				handleCheckDeviceResponse((CheckRegisterResponse) objectData);
			}
		} else if(objectData != null && ((BaseResponse) objectData).isTokenExpired()) {
			showLoginScreen();
		} else {
			Log.d(TAG, "Request fail. Response: " + objectData);
			BaseResponse baseResponse = (BaseResponse) objectData;
			if(baseResponse != null && baseResponse.getMessage() != null) {
				showMessage(MessageUtil.getMessage(baseResponse.getCode()),false);
			}
		}
	}

	@Override
	public void onFailure(Throwable t, int idRequest) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "on destroy");
		// Cancels the timer and stops the probe so discovery stops once the screen is destroyed.
		cancelTimer();
	}
}
