/*
 * Adapter for one controller model, matched by the name in mJoystickName: its creator builds it
 * for the manager, and ScanDevices connects or disconnects one Mojing1Worker per Bluetooth
 * address, kept in mMojing1List.
 */
package com.cyveto.mojing.input.joystick;

import android.bluetooth.BluetoothDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MojingJoyStickMojing1 extends MojingJoyStickBase {
	
	static final String[] mJoystickName= {
		"Zeemote JS1 V3",
	};
	
	public static MojingJoyStickCreator mojing1Creator = new MojingJoyStickCreator(mJoystickName) {
		
		@Override
		public MojingJoyStickBase CreatJoystick(MojingJoyStickManager manager, String deviceName,
				String macAddress) {
			// Returns null when IsSupportedJoyStick rejects the name.
			return this.IsSupportedJoyStick(deviceName)?new MojingJoyStickMojing1(manager):null;
		}
	};
	
	public MojingJoyStickMojing1(MojingJoyStickManager manager) {
		super(manager);
		
		this.joystickNameArray = mJoystickName;
	}

	/**
	 * Workers keyed by address, so devices sharing this name each get their own worker.
	 */
	HashMap<String, Mojing1Worker> mMojing1List = new HashMap<String, Mojing1Worker>();

	@Override
	public void ScanDevices(BluetoothDevice device, boolean isAdd) {

		final String address = device.getAddress();
		
		if(isAdd)
		{
			// A second add for the same address only logs a warning; a worker is stored only if
			// Connect succeeds.
			if(!mMojing1List.containsKey(address))
			{
				Mojing1Worker mojing1 = new Mojing1Worker();
				
				
				if(mojing1.Connect(mManager, device))
				{
					mMojing1List.put(address, mojing1);
					// Counted, so that the manager keeps this joystick and can remove it.
					mConnectedJoyStick++;
				}
			}
			else
			{
				MojingSDK.LogWarning(String.format("Device %s (%s) already connected.",device.getName(),address));
			}
		}
		else
		{
			Mojing1Worker mojing1= mMojing1List.get(address);
			if(mojing1 != null)
			{
				mojing1.DisConnect();
				// The detach is reported under the device name, a dot, then the address.
				this.OnDisConnected(address, device.getName() + "." + address);
				mMojing1List.remove(address);
			}
			else
				MojingSDK.LogWarning(String.format("Try to remove not connected device %s (%s).",device.getName(),address));
		}
	}

	/**
	 * Returning false makes the manager report the event as unhandled; it does not fall back to
	 * HID, because this joystick was found.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		
		return false;
	}

	@Override
	public void OnDisConnectedAll() {
		
		// Disconnects every worker and empties the map; no per-device OnDisConnected is reported
		// here.
		Iterator<Map.Entry<String, Mojing1Worker>> iter = mMojing1List.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, Mojing1Worker> entry = iter.next();
			Mojing1Worker val = entry.getValue();
			val.DisConnect();
		}
		mMojing1List.clear();
	}
}
