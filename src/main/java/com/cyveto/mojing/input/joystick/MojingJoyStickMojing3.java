/*
 * Manages Mojing3 and Mojing4-A controllers that connect over Bluetooth, keeping one Mojing3Worker
 * per device address in mMojing3List. A connect request starts a worker, which later calls
 * OnDelayConnected to be stored and announced to the base class. A disconnect stops the worker,
 * removes it and announces the removal. Key and motion events passed to this class are consumed
 * without action.
 */
package com.cyveto.mojing.input.joystick;

import android.bluetooth.BluetoothDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MojingJoyStickMojing3 extends MojingJoyStickBase {

	static final String[] mJoystickName = new String[] { "Mojing3","Mojing4-A"};

	public static MojingJoyStickCreator mojing3Creator = new MojingJoyStickCreator(mJoystickName) {
		@Override
		public MojingJoyStickBase CreatJoystick(MojingJoyStickManager Manager, String deviceName,
				String macAddress) {
			if (IsSupportedJoyStick(deviceName)) {
				MojingJoyStickMojing3 obj = new MojingJoyStickMojing3(Manager);
				return obj;
			} else {
				return null;
			}
		}
	};

	/**
	 * Keyed by Bluetooth address; OnConnected and OnDisConnected read and change it while holding
	 * this object's lock.
	 */
	HashMap<String, Mojing3Worker> mMojing3List = new HashMap<String, Mojing3Worker>();

	public MojingJoyStickMojing3(MojingJoyStickManager Manager) {
		super(Manager);
		this.joystickNameArray = mJoystickName;
	}

	@Override
	public boolean OnConnected(BluetoothDevice dev) {
		String Address = dev.getAddress();
		synchronized (this) {
			if (!mMojing3List.containsKey(Address)) {
				// The worker registers itself through OnDelayConnected
				Mojing3Worker mh = new Mojing3Worker();
				mh.Connect(mManager, this, dev);
			} else {
				MojingSDK.LogWarning(String.format("Device %s (%s) already connected.", dev.getName(),
						Address));
			}
		}
		// Returns true whether a new worker was started or the address was already present.
		return true;
	}

	@Override
	public boolean OnDisConnected(BluetoothDevice dev) {
		boolean isRemain = true;
		String Address = dev.getAddress();
		MojingSDK.LogWarning(String.format("Try to remove device %s (%s).", dev.getName(), Address));
		synchronized (this) {

			Mojing3Worker mh = mMojing3List.get(Address);
			if (mh != null) {

				mh.DisConnect();
				mMojing3List.remove(Address);
				// Uses the same name.address string as OnDelayConnected, so the base class sees
				// matching identities on connect and disconnect.
				OnDisConnected(Address, dev.getName() + "." + Address);
				MojingSDK.LogTrace(String.format("Remove device %s (%s).", dev.getName(), Address));

			} else {
				MojingSDK.LogWarning(String.format("Try to remove not connected device %s (%s).",
						dev.getName(), Address));
			}

			// Returns true when no joystick remains connected, read from the base counter after
			// the removal.
			isRemain = (this.mConnectedJoyStick == 0);

		}
		return isRemain;
	}

	public void OnDelayConnected(Mojing3Worker mh, BluetoothDevice device) {
		String Address = device.getAddress();

		mMojing3List.put(Address, mh);
		OnConnected(Address, device.getName() + "." + Address);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent revent) {
		return true;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void ScanDevices(BluetoothDevice dev, boolean Add) {
	}

	@Override
	public void OnDisConnectedAll() {

		// Stops every worker and empties the map, without the per-device base OnDisConnected
		// notification that the single-device path sends.
		Iterator<Map.Entry<String, Mojing3Worker>> iter = mMojing3List.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Mojing3Worker> entry = iter.next();

			Mojing3Worker mh = entry.getValue();
			mh.DisConnect();
		}
		mMojing3List.clear();
	}

}
