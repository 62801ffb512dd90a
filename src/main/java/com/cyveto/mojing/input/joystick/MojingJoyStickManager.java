/*
 * Manages Bluetooth game controllers for an Android activity. ConnectJoyStick reads the activity's
 * manifest meta-data to choose which controller types (creators) are recognised and how they
 * report input. It then registers a broadcast receiver for adapter and connection changes and
 * builds a MojingJoyStickBase for each bonded device whose name matches a creator. Receiver events
 * schedule FindJoyStickTask timers that later call CreateDevice or RemoveDevice, which keep
 * deviceList, keyed by device name, current. Key and motion events go by input device name to the
 * matching joystick or else to the HID manager, and joysticks report back through onKeyDown,
 * onMove and similar methods, which post to the UI thread and call the activity's callback under
 * mCallbackSync.
 */
package com.cyveto.mojing.input.joystick;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.hid.MojingHIDManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MojingJoyStickManager {

	// ///////////////////////////////////////////////////
	// Create manager class
	// ///////////////////////////////////////////////////
	private static MojingJoyStickManager mManager = null;

	/**
	 * Usage modes passed to every joystick through setUsage; valid values run from USAGE_JOYSTICK
	 * (0) up to but not including USAGE_LAST (3).
	 */
	public static final int USAGE_JOYSTICK = 0x0;
	public static final int USAGE_GAMEPAD_5KEY = 0x1;
	public static final int USAGE_GAMEPAD_9KEY = 0x2;
	public final int USAGE_LAST = 3;
	/**
	 * Current usage mode, read by CreateDevice when it builds or reconnects a joystick;
	 * ParseMetaData sets a game-pad mode unless TranslateJoystickToGamePad is false.
	 */
	public int mUsage = USAGE_GAMEPAD_5KEY;

	// ///////////////////////////////////////////////////
	// Format meta data
	// ///////////////////////////////////////////////////
	// com.cyveto.mojing.joystick.LongPressTime int,optional
	// default : 3000
	// com.cyveto.mojing.joystick.SendRepeatKeyEvent boolean,optional
	// default : false
	// com.cyveto.mojing.joystick.RepeatKeyEventInterval int,optional Ticks
	// between Repeat key event , default 15
	private int mLongPressMS = 3000;
	private boolean mRepeatEvent = false;
	/**
	 * Counted in ticks, per the meta-data notes above; setRepeat raises any value below 3 to 3.
	 */
	private int mRepeatInterval = 15;

	public int getLongPressTime() {
		return this.mLongPressMS;
	}

	/**
	 * Clamps to a floor of 50 ms: 20 becomes 50, 50 stays 50, and 3000 is kept as is.
	 */
	public void setLongPressTime(int time) {
		if (time > 50) {
			this.mLongPressMS = time;
		} else {
			this.mLongPressMS = 50;
		}
	}

	public boolean isRepeatSendKeyEvent() {
		return this.mRepeatEvent;
	}

	public int getRepeatInterval() {
		return this.mRepeatInterval;
	}

	/**
	 * Stores the repeat flag as given but floors the interval at 3, so a meta-data value of 0 or 2
	 * becomes 3 while the default 15 is kept.
	 */
	public void setRepeat(boolean isRepeat, int interval) {
		this.mRepeatEvent = isRepeat;
		if (interval > 3) {
			this.mRepeatInterval = interval;
		} else {
			this.mRepeatInterval = 3;
		}
	}

	/**
	 * Set from the SendPadCenterKeyEvent meta-data entry, default false, and exposed through
	 * isUsePadCenterKey.
	 */
	private boolean mIsSendPadCenterKeyEvent = false;

	public boolean isUsePadCenterKey() {
		return this.mIsSendPadCenterKeyEvent;
	}

	public void setUsePadCenterKey(boolean isSend) {
		this.mIsSendPadCenterKeyEvent = isSend;
	}

	/**
	 * Eight-direction pad mode is the 9-key game-pad usage; the joystick and 5-key modes return
	 * false.
	 */
	public boolean isUsePad8Direction() {
		return this.mUsage == USAGE_GAMEPAD_9KEY;
	}

	/**
	 * Reads this activity's meta-data entries and applies them through the setters, then registers
	 * the creator for each controller type whose use flag is true. Creators must be in place
	 * before CreateDevice runs, since it finds them by device name. Any exception is caught and
	 * logged, and settings applied before it stay in effect.
	 */
	public void ParseMetaData(Activity activity) {
		// ///////////////////////
		// Format meta data
		// ///////////////////////
		// com.cyveto.mojing.joystick.LongPressTime int,optional
		// default : 3000
		// com.cyveto.mojing.joystick.SendRepeatKeyEvent boolean,optional
		// default : false
		// com.cyveto.mojing.joystick.RepeatKeyEventInterval int,optional
		// Ticks
		// between Repeat key event , default 15
		try {
			ActivityInfo activityInfo = activity
					.getPackageManager()
					.getActivityInfo(activity.getComponentName(),
							PackageManager.GET_META_DATA);
			// Logs only; execution goes on, and the dereference that follows then throws into the
			// catch below, so no setting is changed.
			if (activityInfo == null) {
				MojingSDK.LogError("Can not getActivityInfo : ComponentName = "
						+ activity.getComponentName());
			}

			if (activityInfo.metaData == null) {
				MojingSDK.LogError("Can not get metaData , ComponentName = "
						+ activity.getComponentName());
			}

			int nLongPressTime = activityInfo.metaData
					.getInt("com.cyveto.mojing.joystick.LongPressTime", 3000);
			this.setLongPressTime(nLongPressTime);

			boolean bRepeatSend = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.SendRepeatKeyEvent", false);
			int nRepeatInterval = activityInfo.metaData.getInt(
					"com.cyveto.mojing.joystick.RepeatKeyEventInterval", 0x0f);
			this.setRepeat(bRepeatSend, nRepeatInterval);

			// Defaults to true, so without this entry input is translated to a 5-key game pad
			// unless 8DirectionGamePad is set; false selects the joystick mode.
			boolean bUseGamePad = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.TranslateJoystickToGamePad",
					true);
			if (bUseGamePad) {
				boolean bUse8DirectionGamePad = activityInfo.metaData
						.getBoolean(
								"com.cyveto.mojing.joystick.8DirectionGamePad",
								false);
				if (bUse8DirectionGamePad) {
					this.setUsage(MojingJoyStickManager.USAGE_GAMEPAD_9KEY);
				} else {
					this.setUsage(MojingJoyStickManager.USAGE_GAMEPAD_5KEY);
				}
			} else {
				this.setUsage(MojingJoyStickManager.USAGE_JOYSTICK);
			}

			boolean bSendPadCenterKeyEvent = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.SendPadCenterKeyEvent", false);
			this.setUsePadCenterKey(bSendPadCenterKeyEvent);

			// Each use flag adds a creator under every name in its name list, so a later creator
			// listing the same name replaces an earlier one.
			boolean bSupportMojing1 = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.use.mojing1", false);
			if (bSupportMojing1) {
				this.AddJoySupportedJoystick(MojingJoyStickMojing1.mojing1Creator);
				MojingSDK.LogTrace("Add mojing1 joystick support");
			}

			boolean bSupportMojing2 = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.use.mojing2", false);
			if (bSupportMojing2) {
				this.AddJoySupportedJoystick(MojingJoyStickMojing2.mojing2Creator);
				MojingSDK.LogTrace("Add mojing2 joystick support");
			}

			boolean bSupportMojing3 = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.use.mojing3", false);
			if (bSupportMojing3) {
				this.AddJoySupportedJoystick(MojingJoyStickMojing3.mojing3Creator);
				MojingSDK.LogTrace("Add mojing3 joystick support");
			}

			boolean bSupportXiaomi = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.use.xiaomi", false);
			if (bSupportXiaomi) {
				this.AddJoySupportedJoystick(MojingJoyStickXiaoMi.joystickXiaomiCreator);
				MojingSDK.LogTrace("Add xiaomi joystick support");
			}

			boolean bSupportiCade = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.use.icade", false);
			if (bSupportiCade) {
				this.AddJoySupportedJoystick(MojingJoyStickiCade.joystickiCadeCreator);
				MojingSDK.LogTrace("Add iCADE joystick support");
			}

			// General HID support only sets a flag; CreateDevice uses it for bonded devices whose
			// name matches no creator.
			boolean bSupportHidJoystick = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.use.hid", false);
			if (bSupportHidJoystick) {
				this.AddGeneralHidJoystick();
				MojingSDK.LogTrace("Add general HID joystick support");
			}

			boolean bSupportNewgamepad = activityInfo.metaData.getBoolean(
					"com.cyveto.mojing.joystick.use.newgamepad", false);
			if (bSupportNewgamepad) {
				this.AddJoySupportedJoystick(MojingJoyStickNewgamepad.newgamepadCreator);
				MojingSDK.LogTrace("Add newgamepad joystick support");
			}
		} catch (Exception e) {
			MojingSDK.LogError("Get meta-data error: " + e.toString());
		}
	}

	// ///////////////////////
	// Activity
	// ///////////////////////
	private Activity mActivity = null;
	private MojingJoyStickCallback mCallback = null;

	public MojingJoyStickCallback getCallback() {
		return this.mCallback;
	}

	/**
	 * Replaces the callback with the activity, or with null if it does not implement
	 * MojingJoyStickCallback. It then replays the last known adapter state and an attach notice
	 * for each name in mConnectedDeviceList, so a callback set after devices connected still
	 * learns of them.
	 */
	public void setCallback(Activity activity) {
		MojingJoyStickCallback callback = null;
		if (activity instanceof MojingJoyStickCallback)
			callback = (MojingJoyStickCallback) activity;

		mCallback = callback;
		mActivity = activity;
		//Bluetooth adapter changed.
		synchronized (mCallbackSync) {
			if (callback != null) {
				callback.onBluetoothAdapterStateChanged(mBluetoothState);
				//Send connected device list.
				Iterator<Map.Entry<String, String>> iter = mConnectedDeviceList.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String val = entry.getValue();
					// onConnected posts to the UI thread and finds the name already present, so
					// the map is not changed while it is being iterated.
					this.onConnected(val);
				}
			}
		}
	}

	/**
	 * Lazily creates the shared instance on first call; the constructor also stores itself into
	 * mManager.
	 */
	public static MojingJoyStickManager getMojingJoyStickManager() {
		if (mManager == null) {
			mManager = new MojingJoyStickManager();
		}

		return mManager;
	}

	private MojingJoyStickManager() {
		super();
		mManager = this;
		this.mCallback = null;
		this.mActivity = null;
	}

	/**
	 * Accepts 0 to 2 only; for example 3 or -1 returns false and leaves mUsage and every joystick
	 * unchanged. A valid value is pushed to every device already in deviceList.
	 */
	public boolean setUsage(int usage) {
		boolean bSet = false;
		if (usage >= USAGE_JOYSTICK && usage < USAGE_LAST) {
			this.mUsage = usage;
			bSet = true;
			this.setUsage();
		}

		return bSet;
	} 

	/**
	 * Synchronized on the same monitor as CreateDevice and RemoveDevice, so a timer thread cannot
	 * change deviceList while this walks it.
	 */
	private synchronized void setUsage() {
		Collection<MojingJoyStickBase> devices = deviceList.values();
		Iterator<MojingJoyStickBase> iter = devices.iterator();
		while (iter.hasNext()) {
			MojingJoyStickBase joystick = iter.next();
			joystick.setUsage(this.mUsage);
		}
	}

	/**
	 * Null on a device without Bluetooth; ConnectJoyStick then skips the bonded-device scan and
	 * sends no adapter state.
	 */
	private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Timer task that adds or removes one device on its timer's thread and stops that timer when
	 * done. An add retries on failure: with the receiver's 500 ms delay and 1000 ms period, three
	 * failed CreateDevice calls at 0.5 s, 1.5 s and 2.5 s bring mTries from 3 to 0 and cancel the
	 * timer. A removal, a success or any exception sets mTries to 0, so the task runs once.
	 */
	public class FindJoyStickTask extends TimerTask
	{
		private BluetoothDevice mDevice = null;
		private Timer mTimer = null;
		private boolean mIsAdd = true;
		private int mTries = 3;
		public FindJoyStickTask(Timer timer, BluetoothDevice device, boolean isAdd)
		{
			mTimer = timer;
			mDevice = device;
			mIsAdd = isAdd;
		}

		public void run()
		{
			boolean bSuccessed = false;
			try
			{
				MojingJoyStickManager mgr = MojingJoyStickManager.getMojingJoyStickManager();
	
				if (mIsAdd) {
					bSuccessed = mgr.CreateDevice(mDevice);
					if(!bSuccessed)
					{
						mTries--;
					}
					else
					{//do not try again.
						mTries = 0;
					}
				} else {
					mgr.RemoveDevice(mDevice);
					mTries = 0;
				}				
			}
			catch(Exception e)
			{
				MojingSDK.LogError(e.toString());
			    mTries = 0;
			}
			
			// Cancelling stops further runs of this timer; clearing the fields drops the
			// references to the device.
			if(mTries == 0)
			{				
				mTimer.cancel();
				mTimer = null;
				mDevice = null;
			}
		}
    }
	
	/**
	 * Runs on the main thread for each registered action. Device actions only act on bonded
	 * devices and hand the work to a FindJoyStickTask, so CreateDevice and RemoveDevice run on
	 * that timer's thread.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			MojingJoyStickManager mgr = MojingJoyStickManager.getMojingJoyStickManager();

			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED: {
				// A missing state extra is read as STATE_OFF.
				int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF);
				MojingSDK.LogTrace("MojingJoyStickManager - BluetoothAdapter: "
						+ action + " - new state" + newState);
	            synchronized (mCallbackSync) {
	            	// Stored even with no callback, so setCallback can replay it later.
	            	mgr.mBluetoothState = newState;
			        if (MojingJoyStickManager.this.mCallback != null) {
			       	   mgr.mCallback.onBluetoothAdapterStateChanged(newState);
	    		    }
	            }
				break;
			}
			case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int connectState = device.getBondState();
				// BluetoothDevice.BOND_BONDING = 11;
				// BluetoothDevice.BOND_BONDED = 12;
				// BluetoothDevice.BOND_NONE = 10;
				MojingSDK.LogTrace("MojingJoyStickManager - BOND_STATE_CHANGED: "
						+ device.getName() + device.getAddress() + " : "
						+ connectState);
				switch (connectState) {
				// Only a completed bond starts add attempts; BONDING and NONE are ignored here.
				case BluetoothDevice.BOND_BONDED: {

					Timer timer = new Timer();
					timer.schedule(new FindJoyStickTask(timer, device, true),
							500, 1000);// delay 0.5s before the first try
				

					break;
				}
				default: {
					break;
				}

				}

				break;
			}
			case BluetoothDevice.ACTION_ACL_CONNECTED: {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int connectState = device.getBondState();
				MojingSDK.LogTrace("MojingJoyStickManager - ACTION_ACL_CONNECTED: "
						+ device.getName() + device.getAddress() + " : "
						+ connectState);

				// Unbonded connections are ignored; a bonded one gets the same retrying add as a
				// new bond.
				if (connectState == BluetoothDevice.BOND_BONDED) {
					Timer timer = new Timer();
					timer.schedule(new FindJoyStickTask(timer, device, true),
							500, 1000);
				}
				break;
			}
			// If both this and ACTION_ACL_DISCONNECTED arrive for one device, each schedules a
			// removal; once the first has removed it, the second finds no entry and only logs a
			// failure.
			case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED: {
				// remove
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int connectState = device.getBondState();
				MojingSDK.LogTrace("MojingJoyStickManager - ACTION_ACL_DISCONNECTED: "
						+ device.getName() + device.getAddress() + " : "
						+ connectState);

				if (connectState == BluetoothDevice.BOND_BONDED) {
					MojingSDK.LogTrace("MojingJoyStickManager - RemoveDevice: "
							+ device.getName() + device.getAddress());

					Timer timer = new Timer();
					// The 5000 ms period never takes effect, since a removal sets mTries to 0 and
					// cancels after its first run at 500 ms.
					timer.schedule(new FindJoyStickTask(timer, device, false),
							500, 5000);
				}

				break;
			}
			case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
				// remove
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int connectState = device.getBondState();
				MojingSDK.LogTrace("MojingJoyStickManager - ACTION_ACL_DISCONNECTED: "
						+ device.getName() + device.getAddress() + " : "
						+ connectState);

				if (connectState == BluetoothDevice.BOND_BONDED) {
					MojingSDK.LogTrace("MojingJoyStickManager - RemoveDevice: "
							+ device.getName() + device.getAddress());

					Timer timer = new Timer();
					timer.schedule(new FindJoyStickTask(timer, device, false),
							500, 5000);
				}

				break;
			}
			case BluetoothDevice.ACTION_CLASS_CHANGED: {

				break;
			}

			}
		}
	};

	/**
	 * Listens for adapter on/off, bond changes and ACL connect and disconnect events; the flag
	 * lets ConnectJoyStick register once and DisconnectJoyStick unregister only when registered.
	 */
	private void RegisterJoyStickReceiver(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter
				.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);

		activity.registerReceiver(receiver, intentFilter);
		isRegisterJoyStickReceiver = true;
	}

	private void UnregisterJoyStickReceiver(Activity activity) {
		activity.unregisterReceiver(receiver);
	}

	/**
	 * Shared HID manager that handles input from devices with no joystick in deviceList; it is
	 * connected and disconnected together with this manager.
	 */
	MojingHIDManager mHidManager = MojingHIDManager.getMojingHIDManager();

	/**
	 * Order matters: meta-data is parsed before the bonded-device scan, since CreateDevice needs
	 * the creators, usage mode and HID flag it sets. Unlike setCallback, an activity that is not a
	 * callback leaves any earlier callback in place. Calling this again re-parses meta-data and
	 * re-scans, but the receiver is registered once.
	 */
	public void ConnectJoyStick(Activity activity) {
		if (activity instanceof MojingJoyStickCallback)
			mCallback = (MojingJoyStickCallback) activity;

		mHidManager.Connect(activity);

		mActivity = activity;
		
		ParseMetaData(activity);

		if (!isRegisterJoyStickReceiver) {
			RegisterJoyStickReceiver(activity);
			isRegisterJoyStickReceiver = true;
		}

		if (mAdapter != null) {
			// With the adapter on, every already-bonded device is tried once with no retry; later
			// bonds and connections go through the receiver.
			if (mAdapter.isEnabled()) {
				
				synchronized (mCallbackSync) {
					mBluetoothState = BluetoothAdapter.STATE_ON;
	            if (mCallback != null) {
					mCallback.onBluetoothAdapterStateChanged(BluetoothAdapter.STATE_ON);
	             }
	            }
				Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
				Iterator<BluetoothDevice> iter = devices.iterator();

				while (iter.hasNext()) {
					BluetoothDevice device = iter.next();
					// connectedJoyStick counts the devices CreateDevice accepted in this scan.
					if (CreateDevice(device))
						connectedJoyStick++;
				}
			} else {
	            synchronized (mCallbackSync) {
	    				mBluetoothState = BluetoothAdapter.STATE_OFF;

	            	if (mCallback != null) {
    					mCallback.onBluetoothAdapterStateChanged(BluetoothAdapter.STATE_OFF);
                    }
	            }
			}
		}
	}

	/**
	 * Unregisters the receiver, disconnects HID and tells each joystick to drop all its
	 * connections, then clears devices, creators and attached names. Because deviceCreator is
	 * emptied, devices only come back after ConnectJoyStick parses meta-data again;
	 * bSupportGeneralHidJoystick and mUsage are not reset.
	 */
	public synchronized void DisconnectJoyStick(Activity activity) {
		if (isRegisterJoyStickReceiver) {
			UnregisterJoyStickReceiver(activity);
			isRegisterJoyStickReceiver = false;
		}
		mHidManager.Disconnect();

		Iterator<Map.Entry<String, MojingJoyStickBase>> iter = deviceList.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, MojingJoyStickBase> entry = iter.next();
			MojingJoyStickBase val = entry.getValue();
			val.OnDisConnectedAll();
		}
		deviceList.clear();
		deviceCreator.clear();
		mConnectedDeviceList.clear();
		
	}

	/**
	 * Last adapter state seen; it starts as STATE_OFF until ConnectJoyStick or the receiver
	 * updates it.
	 */
	int mBluetoothState = BluetoothAdapter.STATE_OFF;
	int connectedJoyStick = 0;
	boolean isRegisterJoyStickReceiver = false;
	/**
	 * Joysticks keyed by Bluetooth device name while the dispatch methods look them up by
	 * InputDevice name, so routing needs the two names to match, and two devices with the same
	 * name share one entry.
	 */
	HashMap<String, MojingJoyStickBase> deviceList = new HashMap<String, MojingJoyStickBase>();
	/**
	 * Creators keyed by each device name they list; ParseMetaData fills it through
	 * AddJoySupportedJoystick and DisconnectJoyStick empties it.
	 */
	HashMap<String, MojingJoyStickCreator> deviceCreator = new HashMap<String, MojingJoyStickCreator>();
	private boolean bSupportGeneralHidJoystick = false;

	/**
	 * Registers the creator under each of its names; a name already present is overwritten by the
	 * newer creator.
	 */
	public void AddJoySupportedJoystick(MojingJoyStickCreator joyStickCreator) {
		String[] array = joyStickCreator.joystickNameArray;
		for (String joystickName : array) {
			deviceCreator.put(joystickName, joyStickCreator);
		}
	}

	public void AddGeneralHidJoystick() {
		bSupportGeneralHidJoystick = true;
	}

	/**
	 * Appending one space makes the loop run at least once, and it then strips every trailing
	 * space: "Pad  " becomes "Pad", and "Pad" stays "Pad".
	 */
	private String TrimEnd(String name) {
		String myName = name + " ";

		while (myName.endsWith(" ")) {
			myName = myName.substring(0, myName.length() - 1);
		}

		return myName;
	}

	/**
	 * Picks a case by exact name lookup. A bonded device with a creator reconnects the joystick
	 * already stored under its name and returns its OnConnected result, or else gets a new
	 * joystick and returns true even if AddDevice does not store it. A bonded device without a
	 * creator gets a general HID joystick when that support is on. An unbonded listed device named
	 * "Zeemote..." is passed to its creator, the result is not kept, and false is returned. Any
	 * other device returns false, which makes FindJoyStickTask retry.
	 */
	protected synchronized boolean CreateDevice(BluetoothDevice device) {
		boolean bCreated = false;
		String name = device.getName();
		MojingJoyStickCreator creator = deviceCreator.get(name);
		if (creator != null && device.getBondState() == BluetoothDevice.BOND_BONDED) {
			if (IsConnectedDevice(name)) {
				MojingJoyStickBase joystick = getDevice(name);

				// The usage mode may have changed since this joystick was created, so it is
				// applied again before reconnecting.
				joystick.setUsage(mUsage);
				bCreated = joystick.OnConnected(device);
			} else {
				MojingJoyStickBase joystick = creator.CreatJoystick(this, name,
						device.getAddress());

				joystick.setUsage(mUsage);
				AddDevice(device, joystick);
				bCreated = true;
			}
		} else if (bSupportGeneralHidJoystick && creator == null
				&& device.getBondState() == BluetoothDevice.BOND_BONDED) {
			creator = MojingJoyStickHID.joystickHidCreator;
			MojingJoyStickBase joystick = creator.CreatJoystick(this, name,
					device.getAddress());
			joystick.setUsage(mUsage);
			AddDevice(device, joystick);
			bCreated = true;
		} else if (creator != null && name.startsWith("Zeemote")) {
			creator.CreatJoystick(this, name, device.getAddress());
		}

		return bCreated;
	}

	/**
	 * The joystick is stored only when its OnConnected accepts the device; otherwise it is not
	 * kept.
	 */
	protected void AddDevice(BluetoothDevice device, MojingJoyStickBase joystick) {
		if (joystick.OnConnected(device)) {
			MojingSDK.LogTrace("Add bluetooth device: " + device.getName());
			deviceList.put(device.getName(), joystick);
		}
	}

	protected boolean IsConnectedDevice(String name) {

		return deviceList.containsKey(name);
	}

	protected MojingJoyStickBase getDevice(String name) {
		return deviceList.get(name);
	}

	/**
	 * The entry is removed only if the joystick's OnDisConnected returns true; a false result or a
	 * missing entry leaves deviceList as it is and logs a failure.
	 */
	protected synchronized void RemoveDevice(BluetoothDevice device) {

		String name = device.getName();
		MojingJoyStickBase joystick = deviceList.get(device.getName());
		if (joystick != null && joystick.OnDisConnected(device)) {
			deviceList.remove(device.getName());
			MojingSDK.LogTrace("Remove bluetooth device: " + name);
		} else {
			MojingSDK.LogTrace("Try remove device: " + name + " failed.");
		}
	}

	/**
	 * An event with no input device returns false. A device with a joystick gets that joystick's
	 * answer even when it is false, with no HID fallback, and any other device goes to the HID
	 * manager.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bHandle = false;

		InputDevice device = event.getDevice();
		if (device != null) {
			MojingJoyStickBase joystick = getDevice(device.getName());
			if (joystick != null) {
				bHandle = joystick.dispatchKeyEvent(event);
			} else {// use default HID handle
				bHandle = mHidManager.dispatchKeyEvent(event);
			}
		}

		return bHandle;
	}

	/**
	 * Same routing as dispatchKeyEvent, applied to motion events.
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		boolean bHandle = false;

		InputDevice device = event.getDevice();
		if (device != null) {
			MojingJoyStickBase joystick = getDevice(device.getName());
			if (joystick != null) {
				bHandle = joystick.dispatchGenericMotionEvent(event);
			} else {// use default HID handle
				bHandle = mHidManager.dispatchGenericMotionEvent(event);
			}
		}

		return bHandle;
	}

	/**
	 * Returns true as soon as an activity is set, whether or not a callback exists, because the
	 * callback runs later on the UI thread; exceptions it throws are caught there and logged.
	 */
	public boolean onKeyDown(final String deviceName, final int keyCode) {
		boolean bHandle = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
            		    // Held so this call does not interleave with the state replay in
            		    // setCallback or the receiver's adapter notice.
            		    synchronized (mCallbackSync) {
						  if (mCallback != null) {
							  mCallback.onMojingKeyDown(deviceName, keyCode);
						  }
            		    }
					} catch (Exception e) {
						MojingSDK.LogError(e.toString());
					}
				}
			});

			bHandle = true;
		}

		return bHandle;
	}

	/**
	 * Same posting pattern as onKeyDown, for a key release.
	 */
	public boolean onKeyUp(final String deviceName, final int keyCode) {
		boolean bHandle = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
	            	    synchronized (mCallbackSync) {
						if (mCallback != null) {
							mCallback.onMojingKeyUp(deviceName, keyCode);
						}
	            	    }
					} catch (Exception e) {
						MojingSDK.LogError(e.toString());
					}
				}
			});

			bHandle = true;
		}

		return bHandle;
	}

	/**
	 * Same posting pattern as onKeyDown, for a long press.
	 */
	public boolean onKeyLongPress(final String deviceName, final int keyCode) {
		boolean bHandle = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
	            	    synchronized (mCallbackSync) {
						if (mCallback != null) {
							mCallback.onMojingKeyLongPress(deviceName, keyCode);
						}
	            	    }
					} catch (Exception e) {
						MojingSDK.LogError(e.toString());
					}
				}
			});

			bHandle = true;
		}

		return bHandle;
	}

	/**
	 * Same posting pattern, passing the joystick's axis and x, y, z values through unchanged.
	 */
	public boolean onMove(final String source, final int axis, final int x, final int y, final int z) {
		boolean bHandle = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
	            	    synchronized (mCallbackSync) {
						if (mCallback != null) {
							mCallback.onMojingMove(source, axis, x, y, z);
						}
	            	    }
					} catch (Exception e) {
						MojingSDK.LogError(e.toString());
					}
				}
			});

			bHandle = true;
		}

		return bHandle;
	}
	/**
	 * Static lock shared by every callback call in this class, including the runnables posted to
	 * the UI thread.
	 */
	private static final Object mCallbackSync = new Object(); // Sync for callback access
	/**
	 * Used as a set, with each attached device name mapped to itself; setCallback replays attach
	 * notices from it.
	 */
	HashMap<String,String> mConnectedDeviceList = new HashMap<String, String>();
    
    /**
     * Records the name even when no activity is set yet, so a callback set later still hears of
     * it; a repeated name is not added twice.
     */
    public void onConnected(final String deviceName) {
    	if (mActivity != null) {
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				try {
    					synchronized (mCallbackSync) {
    						if (mCallback != null) {
    							mCallback.onMojingDeviceAttached(deviceName);
    						}
    					}
    				} catch (Exception e) {
    					MojingSDK.LogError(e.toString());
    				}
    			}
    		});
    	}
    	if (!mConnectedDeviceList.containsKey(deviceName)) {
    		mConnectedDeviceList.put(deviceName, deviceName);
    	}
    }

    /**
     * Removing the name stops setCallback from replaying it; an unknown name only triggers the
     * detach notice.
     */
    public void onDisConnected(final String deviceName) {
    	if (mActivity != null) {
    		mActivity.runOnUiThread(new Runnable() {
    			public void run() {
    				try {
    					synchronized (mCallbackSync) {
    						if (mCallback != null) {
    							mCallback.onMojingDeviceDetached(deviceName);
    						}
    					}
    				} catch (Exception e) {
    					MojingSDK.LogError(e.toString());
    				}
    			}
    		});
    	}
    	if (mConnectedDeviceList.containsKey(deviceName)) {
    		mConnectedDeviceList.remove(deviceName);
    	}
    }
}
