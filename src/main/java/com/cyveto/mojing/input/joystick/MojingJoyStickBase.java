/*
 * Shared base for joystick back-ends: it counts connected devices, sets the connected state and
 * passes connect and disconnect names to the manager, while subclasses do device scanning and
 * event dispatch.
 */
package com.cyveto.mojing.input.joystick;

import android.bluetooth.BluetoothDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class MojingJoyStickBase 
{
	protected String[] joystickNameArray;
	public int mState = 0;
	public int mConnectedJoyStick = 0;
	public final int STATE_UNCONNECTED = 0;
	public final int STATE_CONNECTED = 1;
	public String mDeviceName = null;
	MojingJoyStickManager mManager = null;
	int			mUsage = 0;  //0 常规 1：GamePad
	
	public MojingJoyStickBase(MojingJoyStickManager manager)
	{
		mManager = manager;
	}
	
	public void setUsage(int usage)
	{
		mUsage = usage;
	}
	
	protected void OnConnected(String DeviceID, String deviceName)
	{
		mConnectedJoyStick++;
		mState = STATE_CONNECTED;
		mManager.onConnected(deviceName);
	}
	
	protected void OnDisConnected(String DeviceID, String deviceName)
	{
		// Clamped at zero so that extra disconnect reports cannot leave a negative count.
		mConnectedJoyStick--;
		if(mConnectedJoyStick <= 0)
		{
			mConnectedJoyStick = 0;
			mState = STATE_UNCONNECTED;
		}
		
		mManager.onDisConnected(deviceName);
	}
	
	/**
	 * Rescans under the object lock, then reports whether any device is counted as connected.
	 */
	public boolean OnConnected(BluetoothDevice device)
	{
		synchronized(this)
		{
			ScanDevices(device, true);
		}
		return mConnectedJoyStick > 0;
	}
	
	public boolean OnDisConnected(BluetoothDevice device)
	{		
		synchronized(this)
		{
			ScanDevices(device, false);
		}
		
		return mConnectedJoyStick == 0;
	}
	
	/**
	 * Exact, case-sensitive match against the name list a subclass supplies.
	 */
	public boolean IsSupportedJoyStick(String joy_name)
	{
		boolean ret = false;
		for (String name: this.joystickNameArray)
		{
			if (name.equals(joy_name))
			{
				ret = true;
				break;
			}
		}		
		return ret;
	}
	
	public abstract void OnDisConnectedAll();
	
	public abstract boolean dispatchKeyEvent(KeyEvent event);
	
	public abstract boolean dispatchGenericMotionEvent(MotionEvent event);
	
	public abstract void ScanDevices(BluetoothDevice device, boolean flag);
}
