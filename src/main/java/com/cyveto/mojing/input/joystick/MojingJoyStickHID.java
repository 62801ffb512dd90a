/*
 * HID joystick back-end, created per device name through joystickHidCreator.
 */
package com.cyveto.mojing.input.joystick;

import com.cyveto.mojing.MojingSDK;

public class MojingJoyStickHID extends MojingJoyStickHIDGeneral{
	
	/**
	 * Each created instance gets its own one-entry name list holding joy_name, so its scans accept
	 * only devices named exactly that.
	 */
	public static MojingJoyStickCreator joystickHidCreator = new MojingJoyStickCreator(null) {
		public MojingJoyStickBase CreatJoystick(MojingJoyStickManager manager, String joy_name, String device_id){
			MojingJoyStickHID HidJoystick = new MojingJoyStickHID(manager);
			MojingSDK.LogTrace("Joystick: " + joy_name);
			HidJoystick.mJoystickName[0] = joy_name;
			HidJoystick.joystickNameArray = HidJoystick.mJoystickName;
			return HidJoystick;
		}
	};
	
	private String[] mJoystickName = {
	"",
	};
	
	public MojingJoyStickHID(MojingJoyStickManager manager) {
		super(manager);
	}
}
