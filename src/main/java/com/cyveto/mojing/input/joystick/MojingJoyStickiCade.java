/*
 * Handles the gamepad named in mJoystickName, which reports its buttons as letter keys, and turns
 * each letter into a press or release of one gamepad button for the manager. Key-down events are
 * ignored, and every other action, normally the release, triggers the mapped call, so each
 * physical button uses two letters. Every key event is reported as consumed.
 */
package com.cyveto.mojing.input.joystick;

import android.view.KeyEvent;

public class MojingJoyStickiCade extends MojingJoyStickHIDGeneral
{
	static final String[] mJoystickName=new String[]{"BETOP 2585 iCA     "};
	public static MojingJoyStickCreator joystickiCadeCreator=new MojingJoyStickCreator(mJoystickName)
	{
		@Override
		public MojingJoyStickBase CreatJoystick(MojingJoyStickManager Manager, String deviceName, String macAddress)
		{
			if(IsSupportedJoyStick(deviceName))
			{
				MojingJoyStickiCade obj = new MojingJoyStickiCade(Manager);
				// The creator stores the matched name here, and the manager calls below report
				// buttons under this name; an instance built with only the constructor gets no
				// name from this class.
				obj.mDeviceName = deviceName;
				return obj;
			}
			else
				return null;
		}
	};
	
	public MojingJoyStickiCade(MojingJoyStickManager Manager)
	{
		super(Manager);
		this.joystickNameArray=mJoystickName;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent revent)
	{
		// Stays true for every event, including ignored key-downs and unmapped letters, so every
		// event is reported as handled.
		boolean ret=true;
		int action = revent.getAction();
		
		switch(action)
		{
		case KeyEvent.ACTION_DOWN:
			break;
		default:
			{
				// Each letter key reports either a press or a release of a gamepad button
				switch (revent.getKeyCode())
				{
				// Letter pairs give down/up for one button: A/Q left, D/C right, W/E up, X/Z down,
				// U/F A, H/R B, J/N X, Y/T Y, I/M L1, K/P R1, O/G select, L/V start.
				case KeyEvent.KEYCODE_A:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_DPAD_LEFT);
					}
					break;
				case KeyEvent.KEYCODE_C:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_DPAD_RIGHT);
					}
					break;
				case KeyEvent.KEYCODE_D:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_DPAD_RIGHT);
					}
					break;
				case KeyEvent.KEYCODE_E:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_DPAD_UP);
					}
					break;
				case KeyEvent.KEYCODE_F:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_BUTTON_A);
					}
					break;
				case KeyEvent.KEYCODE_G:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_BUTTON_SELECT);
					}
					break;
				case KeyEvent.KEYCODE_H:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_BUTTON_B);
					}
					break;
				case KeyEvent.KEYCODE_I:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_BUTTON_L1);
					}
					break;
				case KeyEvent.KEYCODE_J:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_BUTTON_X);
					}
					break;
				case KeyEvent.KEYCODE_K:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_BUTTON_R1);
					}
					break;
				case KeyEvent.KEYCODE_L:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_BUTTON_START);
					}
					break;
				case KeyEvent.KEYCODE_M:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_BUTTON_L1);
					}
					break;
				case KeyEvent.KEYCODE_N:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_BUTTON_X);
					}
					break;
				case KeyEvent.KEYCODE_O:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_BUTTON_SELECT);
					}
					break;
				case KeyEvent.KEYCODE_P:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_BUTTON_R1);
					}
					break;
				case KeyEvent.KEYCODE_Q:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_DPAD_LEFT);
					}
					break;
				case KeyEvent.KEYCODE_R:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_BUTTON_B);
					}
					break;
				case KeyEvent.KEYCODE_T:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_BUTTON_Y);
					}
					break;
				case KeyEvent.KEYCODE_U:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_BUTTON_A);
					}
					break;
				case KeyEvent.KEYCODE_V:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_BUTTON_START);
					}
					break;
				case KeyEvent.KEYCODE_W:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_DPAD_UP);
					}
					break;
				case KeyEvent.KEYCODE_X:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_DPAD_DOWN);
					}
					break;
				case KeyEvent.KEYCODE_Y:
					{
						mManager.onKeyDown(mDeviceName, KeyEvent.KEYCODE_BUTTON_Y);
					}
					break;
				case KeyEvent.KEYCODE_Z:
					{
						mManager.onKeyUp(mDeviceName, KeyEvent.KEYCODE_DPAD_DOWN);
					}
					break;
					// Letters B and S, and any other key, have no mapping and are dropped.
					default:
						break;
				}
			}
			break;
		}
		
		return ret;
	}

}
