/*
 * Static helpers over Android input and Bluetooth devices: they list input devices, optionally
 * filtered by exact name, and build identifying strings by joining a name with an id or address.
 */
package com.cyveto.mojing.input.base;

import android.bluetooth.BluetoothDevice;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

public class MojingInputDeviceHelper {
	public static List<InputDevice> getInputDeviceList(String deviceName)
	{
		List<InputDevice> list = new ArrayList<InputDevice>();
		int temp[] = InputDevice.getDeviceIds();
		for(int i=0;i<temp.length;i++)
		{
			InputDevice inputDevice = InputDevice.getDevice(temp[i]);
			if(inputDevice!=null)
			{
				// Only exact name matches are kept, and several devices sharing a name are all
				// returned.
				if(inputDevice.getName().equals(deviceName))
				{
					list.add(inputDevice);
				}
			}
		}
		return list;
	}
	
	public static List<InputDevice> getAllInputDeviceList()
	{
		List<InputDevice> list = new ArrayList<InputDevice>();
		int temp[] = InputDevice.getDeviceIds();
		for(int i=0;i<temp.length;i++)
		{
			InputDevice inputDevice = InputDevice.getDevice(temp[i]);
				// Entries are added without a null check, so the list holds null wherever
				// getDevice returned null.
				list.add(inputDevice);
		}
		return list;
	}

	public static String getUniqueName(InputDevice deviceName){
		// For example, a device named Pad with id 5 gives "Pad_5", which separates devices that
		// share a name.
		return deviceName.getName()+"_"+deviceName.getId();
	}

	public static String getUniqueName(BluetoothDevice device){
		String ret = device.getName()+"_"+device.getAddress();
		return ret;
	}
}
