package com.cyveto.mojing.input;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputCallback;
import com.cyveto.mojing.input.base.MojingInputConfig;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;
import com.cyveto.mojing.input.bluetooth.MojingBluetoothFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton hub of the input layer. Its device factories find and connect devices, which are kept
 * by unique name, and key, move and attach events go to the activity's MojingInputCallback on the
 * UI thread.
 */
public class MojingInputManager {

	private static MojingInputManager mManager = null;

	/**
	 * Created lazily without synchronization.
	 */
	public static MojingInputManager getMojingInputManager() {
		if (mManager == null) {
			mManager = new MojingInputManager();
		}
		return mManager;
	}

	private MojingInputManager() {
	}

	private static final String DEFAULT_INPUTMAP = "inputmap.json";

	/**
	 * The map ships in the app's assets and is copied to the app's files the first time. Returns ""
	 * when it can't be had.
	 */
	public static String GetDefaultInputmapFile(Context context) {
		File file = new File(context.getFilesDir(), DEFAULT_INPUTMAP);
		if (!file.exists()) {
			try {
				InputStream inStream = context.getAssets().open(DEFAULT_INPUTMAP);
				OutputStream outStream = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				inStream.close();
				outStream.close();
			} catch (IOException e) {
				MojingSDK.LogError("Can not copy the default inputmap: " + e.toString());
				file.delete();
				return "";
			}
		}
		return file.getPath();
	}

	HashMap<String, MojingInputDeviceFactory> mFactoryList = new HashMap<String, MojingInputDeviceFactory>();

	/**
	 * Adding a protocol again changes nothing.
	 */
	public void AddProtocal(String protocal) {
		if (protocal.equals("Protocol_Bluetooth") && !mFactoryList.containsKey(protocal)) {
			mFactoryList.put(protocal, new MojingBluetoothFactory());
		}
	}

	private Activity mActivity = null;
	private MojingInputCallback mCallback = null;
	private static final Object mCallbackSync = new Object(); // Sync for callback access

	/**
	 * Connected devices by unique name. Serial devices register from their own threads.
	 */
	ConcurrentHashMap<String, MojingInputBase> mDeviceList = new ConcurrentHashMap<String, MojingInputBase>();
	Set<String> mReadyToConnectList = ConcurrentHashMap.newKeySet();

	/**
	 * The activity is kept even when it does not implement the callback, so that calls are still
	 * posted to its UI thread.
	 */
	public void Connect(Activity activity, String mapFile) {
		mActivity = activity;
		mCallback = (activity instanceof MojingInputCallback) ? (MojingInputCallback) activity : null;

		MojingInputConfig.getMojingInputConfig().LoadMap(mapFile);

		for (MojingInputDeviceFactory factory : mFactoryList.values()) {
			factory.ConfigFactory();
			factory.StartScan(activity);
		}

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			onBluetoothAdapterStateChanged(adapter.getState());
		}
	}

	/**
	 * The devices are forgotten before they are disconnected, so a device that reports its own
	 * disconnect is not reported removed.
	 */
	public void Disconnect() {
		for (MojingInputDeviceFactory factory : mFactoryList.values()) {
			factory.StopScan(mActivity);
		}
		ArrayList<MojingInputBase> devices = new ArrayList<MojingInputBase>(mDeviceList.values());
		mDeviceList.clear();
		mReadyToConnectList.clear();
		for (MojingInputBase device : devices) {
			device.Disconnect();
		}
	}

	public boolean IsConnected(String uniqueName) {
		MojingInputBase device = mDeviceList.get(uniqueName);
		return (device != null) ? device.isConnected() : false;
	}

	/**
	 * Returns false when the device is already on the list.
	 */
	public boolean AddToReadyToConnectList(String uniqueName) {
		return mReadyToConnectList.add(uniqueName);
	}

	public void RemoveFromReadyToConnectList(String uniqueName) {
		mReadyToConnectList.remove(uniqueName);
	}

	public void onConnect(MojingInputBase device) {
		final String uniqueName = device.mUniqueName;
		mDeviceList.put(uniqueName, device);
		post(new Runnable() {
			public void run() {
				mCallback.onMojingDeviceAttached(uniqueName);
			}
		});
	}

	/**
	 * Only a device that is still registered is reported removed.
	 */
	public void onDisconnectByDevice(final String uniqueName) {
		if (mDeviceList.remove(uniqueName) != null) {
			post(new Runnable() {
				public void run() {
					mCallback.onMojingDeviceDetached(uniqueName);
				}
			});
		}
	}

	/**
	 * Routes by the unique name of the event's InputDevice. Events with no device, or from a
	 * device that is not connected, return false.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		MojingInputBase device = getDevice(event.getDevice());
		return (device != null) ? device.dispatchKeyEvent(event) : false;
	}

	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		MojingInputBase device = getDevice(event.getDevice());
		return (device != null) ? device.dispatchGenericMotionEvent(event) : false;
	}

	private MojingInputBase getDevice(InputDevice inputDevice) {
		return (inputDevice != null) ? mDeviceList.get(MojingInputDeviceHelper.getUniqueName(inputDevice)) : null;
	}

	public void onBluetoothAdapterStateChanged(final int newState) {
		post(new Runnable() {
			public void run() {
				mCallback.onBluetoothAdapterStateChanged(newState);
			}
		});
	}

	public boolean onKeyDown(final String deviceName, final int keyCode) {
		return post(new Runnable() {
			public void run() {
				mCallback.onMojingKeyDown(deviceName, keyCode);
			}
		});
	}

	public boolean onKeyUp(final String deviceName, final int keyCode) {
		return post(new Runnable() {
			public void run() {
				mCallback.onMojingKeyUp(deviceName, keyCode);
			}
		});
	}

	public boolean onKeyLongPress(final String deviceName, final int keyCode) {
		return post(new Runnable() {
			public void run() {
				mCallback.onMojingKeyLongPress(deviceName, keyCode);
			}
		});
	}

	public boolean onMove(final String deviceName, final int axis, final float value) {
		return post(new Runnable() {
			public void run() {
				mCallback.onMojingMove(deviceName, axis, value);
			}
		});
	}

	public boolean onMove(final String deviceName, final int axis, final float x, final float y, final float z) {
		return post(new Runnable() {
			public void run() {
				mCallback.onMojingMove(deviceName, axis, x, y, z);
			}
		});
	}

	/**
	 * Returns true once the call is posted, before the callback runs. Returns false, and the call
	 * is dropped, when no activity is set. The callback runs only when the activity implements it.
	 */
	private boolean post(final Runnable call) {
		if (mActivity == null) {
			return false;
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					synchronized (mCallbackSync) {
						if (mCallback != null) {
							call.run();
						}
					}
				} catch (Exception e) {
					MojingSDK.LogError(e.toString());
				}
			}
		});
		return true;
	}
}
