/*
 * MojingInputManager calls these on the activity's UI thread for attach and detach, adapter state,
 * keys and axis moves, and never reads their boolean results.
 */
package com.cyveto.mojing.input.base;

public interface MojingInputCallback {

	void onMojingDeviceAttached(String deviceName);

	void onMojingDeviceDetached(String deviceName);

	void onBluetoothAdapterStateChanged(int newState);

	boolean onMojingKeyDown(String deviceName, int keyCode);

	boolean onMojingKeyUp(String deviceName, int keyCode);

	boolean onMojingKeyLongPress(String deviceName, int keyCode);

	boolean onMojingMove(String deviceName, int axis, float value);

	boolean onMojingMove(String deviceName, int axis, float x, float y, float z);

}
