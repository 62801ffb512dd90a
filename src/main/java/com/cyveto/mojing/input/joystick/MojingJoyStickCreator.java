/*
 * Factory base that holds the joystick names it accepts; IsSupportedJoyStick matches a name
 * exactly, and CreatJoystick builds the back-end for one name and device id.
 */
package com.cyveto.mojing.input.joystick;

public abstract class MojingJoyStickCreator {
	protected String[] joystickNameArray;
	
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
	
	MojingJoyStickCreator(String[] joystick_name_array)
	{
		this.joystickNameArray = joystick_name_array;
	}
	public abstract MojingJoyStickBase CreatJoystick(MojingJoyStickManager manager, String joy_name, String device_id);
}
