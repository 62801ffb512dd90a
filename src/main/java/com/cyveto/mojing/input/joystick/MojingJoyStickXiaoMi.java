/*
 * Handles the gamepad named in mJoystickName through the general HID handler, except that D-pad
 * keys are consumed here and never reach it.
 */
package com.cyveto.mojing.input.joystick;

import android.view.KeyEvent;

public class MojingJoyStickXiaoMi extends MojingJoyStickHIDGeneral
{
	static final String[] mJoystickName=new String[]{"小米蓝牙手柄"};
	public static MojingJoyStickCreator joystickXiaomiCreator=new MojingJoyStickCreator(mJoystickName)
	{
		@Override
		public MojingJoyStickBase CreatJoystick(MojingJoyStickManager Manager, String deviceName, String macAddress)
		{
			if(IsSupportedJoyStick(deviceName))
			{
				MojingJoyStickXiaoMi obj = new MojingJoyStickXiaoMi(Manager);
				return obj;
			}
			else
			{
				return null;
			}
			
		}
	};
	
	public MojingJoyStickXiaoMi(MojingJoyStickManager Manager)
	{
		super(Manager);
		this.joystickNameArray=mJoystickName;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent revent)
	{
	   	boolean ret=false;
	   	
	   	switch(revent.getKeyCode())
	   	{
	   	case KeyEvent.KEYCODE_DPAD_UP:
	   	case KeyEvent.KEYCODE_DPAD_DOWN:
	   	case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// The four directions and the centre return true without any manager call, so D-pad
			// presses and releases are dropped; every other key goes to the base class.
			ret=true;
	   		break;
	   	default:
	   		ret=super.dispatchKeyEvent(revent);
	   		break;
	   	}
	   	return ret;
	}
}
