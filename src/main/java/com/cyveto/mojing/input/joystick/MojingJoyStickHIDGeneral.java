/*
 * Tracks Android input devices whose names are on the supported list and turns their motion and
 * key events into manager calls. ScanDevices adds and drops entries in mInputDeviceStates and
 * reports each change through the base class's counters. getInputDeviceState also adds a device
 * the first time it sends input. Stick moves either go straight to the manager or go through the
 * per-device gamepad conversion, depending on mUsage.
 */
package com.cyveto.mojing.input.joystick;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;

public class MojingJoyStickHIDGeneral extends MojingJoyStickBase{
	
	/**
	 * Keyed by input device id; each value keeps its own scan mark and stick state.
	 */
	protected SparseArray<InputDeviceState> mInputDeviceStates = new SparseArray<InputDeviceState>();
	
	public MojingJoyStickHIDGeneral(MojingJoyStickManager manager) {
		super(manager);
	}
	
	/**
	 * Returns null only when the event's device is no longer available.
	 */
	protected InputDeviceState getInputDeviceState(InputEvent event) {
		int id = event.getDeviceId();
		InputDeviceState state = mInputDeviceStates.get(id);
		if (state == null) {
			InputDevice device = event.getDevice();
			if (device == null)
				return null;
			
			state = new InputDeviceState(device);			
			mInputDeviceStates.put(id, state);
			
			this.OnConnected(Integer.toString(device.getId()), device.getName());
			MojingSDK.LogError("Get input from not connected device: " + device.getName());
		}
		return state;
	}
	
	public void ScanDevices(BluetoothDevice bluetoothDevice, boolean flag)
	{	
		int nDevicesOld = this.mInputDeviceStates.size();
		int i;
		// Mark and sweep: all marks are cleared, present supported devices are marked or added,
		// and unmarked entries are removed below.
		for(i = 0; i < nDevicesOld; i++)
		{
			InputDeviceState state = this.mInputDeviceStates.valueAt(i);
			state.mScanningState = 0;
		}
		
		int[] ids = InputDevice.getDeviceIds();
		for (i = 0; i < ids.length; i++) 
		{
			int deviceId = ids[i];
			InputDevice device = InputDevice.getDevice(deviceId);
			String deviceName = device.getName();
			if(IsSupportedJoyStick(deviceName))
			{	
				int id = device.getId();
				InputDeviceState state = this.mInputDeviceStates.get(id);
				if (state == null) {
					state = new InputDeviceState(device);			
					this.mInputDeviceStates.put(id, state);
					this.OnConnected(Integer.toString(device.getId()), device.getName());
				}
				state.mScanningState = 1;
			}
		}
		// Walks backwards so that removeAt does not shift entries still to be visited.
		for (i = this.mInputDeviceStates.size()-1; i >= 0; i--) 
		{
			InputDeviceState state = mInputDeviceStates.valueAt(i);
			if(state.mScanningState == 0)
			{
				InputDevice device = state.getDevice();
				this.OnDisConnected(Integer.toString(device.getId()), device.getName());
				mInputDeviceStates.removeAt(i);
			}
		}		
	}
	
	public boolean dispatchGenericMotionEvent(MotionEvent event){
		if ( (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) 
        {
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_MOVE: 
				{
					String name = event.getDevice().getName();
					InputDeviceState state = getInputDeviceState(event);
					if (state != null)
					{	
						// Left-stick moves are sent as type 101 and right-stick moves as type 102,
						// following the list below.
						int[] xy = state.getLeftAxisValues(event);
						if (xy != null) 
						{
							if(mUsage == MojingJoyStickManager.USAGE_JOYSTICK)
							{
								mManager.onMove(name, 101, xy[0], xy[1], 0);
							}
							else 
							{
								state.dispatchJoyStickMovement(101, xy[0], xy[1], event.getEventTime());
							}
						}
						//JoyStickmove Type:
						//100			Mojing3Move
						//101			PadLStick			
						//102			PadRStick
						
						xy = state.getRightAxisValues(event);
						if (xy != null) 
						{						
							if(mUsage == MojingJoyStickManager.USAGE_JOYSTICK)
							{
								mManager.onMove(name, 102, xy[0], xy[1], 0);
							}
							else 
							{
								state.dispatchJoyStickMovement(102, xy[0], xy[1], event.getEventTime());
							}
						}				
					
						if(this.mManager.isUsePadCenterKey())
						{
							 state.dispatchGamePad(event);
						}
						
						int[] axis = state.getAxisOtherValues(event);
						// axis holds a count followed by (type, value) pairs; for example, {2, t1,
						// v1, t2, v2} sends two moves, each with y and z set to zero.
						int nAxis = axis[0];
						for(int i = 0; i < nAxis; i++)
						{
							mManager.onMove(name, axis[1 + i*2], axis[2 + i*2], 0, 0);
						}
					}
				}
				break;
			default:
				MojingSDK.LogTrace("MotionEvent with action " + event.getAction());
				break;
			}
		}
        else
        {
        	MojingSDK.LogTrace("MotionEvent with source " + event.getSource());
        }
		
		// Returns false for every motion event, whether handled or not.
		return false;
	}
	
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = true;
		String name = event.getDevice().getName();
		
		int action =  event.getAction();
		int keyCode =  event.getKeyCode();
	
		// When pad center keys are in use, D-pad keys from UP through CENTER are consumed here
		// without reaching the manager.
		if(    mManager.isUsePadCenterKey()
			&& (   (keyCode >= KeyEvent.KEYCODE_DPAD_UP) 
				&& (keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)  ) 
		) return ret;
		
		switch(action)
		{
			case KeyEvent.ACTION_DOWN: 
			{
				int repeat = event.getRepeatCount();
				if (repeat == 0) 
				{ 
					ret = mManager.onKeyDown(name, keyCode);
				}
				else
				{
					// Repeats held longer than the manager's long-press time become long presses,
					// and earlier repeats are sent as further key downs.
					long press_time =  event.getEventTime() - event.getDownTime();
					if(press_time > mManager.getLongPressTime())
					{
						ret = mManager.onKeyLongPress(name, keyCode);
					}
					else
					{					
						ret = mManager.onKeyDown(name, keyCode);
					}
				}
			}
				break;
			case KeyEvent.ACTION_UP:
			{
				ret = mManager.onKeyUp(name, keyCode);
			}
				break;
			// Actions other than down and up are consumed and return true.
			default:
			{
			}
				break;	
		}
					
		return ret;
	}

	/**
	 * Clears all tracked states without sending per-device disconnect reports.
	 */
	@Override
	public void OnDisConnectedAll() {
		this.mInputDeviceStates.clear();
	}
}
