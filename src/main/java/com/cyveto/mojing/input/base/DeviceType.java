/*
 * Integer device type codes. The general Bluetooth value 100 also keys the JoystickToGamepad that
 * InputDeviceState sends hat movement to.
 */
package com.cyveto.mojing.input.base;

public class DeviceType {
	public final static int DEVICE_TYPE_UNKNOW = 0;
	public final static int DEVICE_TYPE_MOJING1 = 1;
	public final static int DEVICE_TYPE_MOJING2 = 2;
	public final static int DEVICE_TYPE_MOJING3 = 3;
	public final static int DEVICE_TYPE_MOJING4 = 4;
	public final static int DEVICE_TYPE_BLUETOOTH_GENERAL = 100;
}
