/*
 * Callbacks for device attach and detach, Bluetooth adapter state changes, key down, key up, long
 * press and stick moves, each reported with the device name.
 */
package com.cyveto.mojing.input.joystick;

public interface MojingJoyStickCallback {
	
	void onMojingDeviceAttached(String deviceName);
	
	void onMojingDeviceDetached(String deviceName);
	
	void onBluetoothAdapterStateChanged(int state);
	
	boolean onMojingKeyDown(String deviceName, int keyCode);
	
	boolean onMojingKeyUp(String deviceName, int keyCode);
	
	boolean onMojingKeyLongPress(String deviceName, int keyCode);
	
	boolean onMojingMove(String deviceName, int axisType, int x, int y, int z);
	
}
