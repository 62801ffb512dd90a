package com.cyveto.mojing.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.InputDevice;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputDeviceFactory;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;

import java.util.HashMap;
import java.util.List;

/**
 * Makes the devices of the map's "bluetooth" entries for bonded Bluetooth devices, and follows the
 * adapter and ACL broadcasts.
 */
public class MojingBluetoothFactory extends MojingInputDeviceFactory {

	private MojingInputManager mManager = MojingInputManager.getMojingInputManager();

	/**
	 * The devices that Scan made, by Bluetooth address, so that an ACL disconnect finds them.
	 */
	private HashMap<String, MojingInputBase> mDevices = new HashMap<String, MojingInputBase>();

	private boolean isRegisterReceiver = false;

	public MojingBluetoothFactory() {
		mConnection = "bluetooth";
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				mManager.onBluetoothAdapterStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.STATE_OFF));
				break;
			case BluetoothDevice.ACTION_ACL_CONNECTED:
				Scan();
				break;
			case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				MojingInputBase device = mDevices.remove(bluetoothDevice.getAddress());
				if (device != null) {
					device.Disconnect();
					mManager.onDisconnectByDevice(device.mUniqueName);
				}
				break;
			}
			}
		}
	};

	@Override
	public void StartScan(Activity activity) {
		if (!isRegisterReceiver) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			activity.registerReceiver(receiver, intentFilter);
			isRegisterReceiver = true;
		}
		Scan();
	}

	@Override
	public void StopScan(Activity activity) {
		if (isRegisterReceiver) {
			activity.unregisterReceiver(receiver);
			isRegisterReceiver = false;
		}
	}

	/**
	 * A device whose Connect returns false stays on the manager's ready-to-connect list: a serial
	 * device connects in its own thread and reports itself.
	 */
	@Override
	public void Scan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		for (BluetoothDevice bluetoothDevice : adapter.getBondedDevices()) {
			String name = bluetoothDevice.getName();
			MojingInputBase device = GetDevice(name);
			if (device == null) {
				continue;
			}
			List<InputDevice> inputDevices = MojingInputDeviceHelper.getInputDeviceList(name);
			InputDevice inputDevice = inputDevices.isEmpty() ? null : inputDevices.get(0);
			// Mojing3.Init reads the type, so it is set to the link found first.
			if (device.getType() == MojingInputBase.TYPE_HID_FIRST) {
				device.setType((inputDevice != null) ? MojingInputBase.TYPE_HID : MojingInputBase.TYPE_PRIVATE);
			}
			boolean isHid = device.getType() == MojingInputBase.TYPE_HID;
			// An HID device without its InputDevice yet is tried again on the next scan.
			if (isHid && inputDevice == null) {
				continue;
			}
			String uniqueName = isHid ? MojingInputDeviceHelper.getUniqueName(inputDevice)
					: MojingInputDeviceHelper.getUniqueName(bluetoothDevice);
			if (IsConnected(uniqueName) || !mManager.AddToReadyToConnectList(uniqueName)) {
				continue;
			}
			device.Init(name, uniqueName, mConnection, isHid ? inputDevice : bluetoothDevice);
			mDevices.put(bluetoothDevice.getAddress(), device);
			if (device.Connect()) {
				mManager.RemoveFromReadyToConnectList(uniqueName);
				mManager.onConnect(device);
			}
		}
	}
}
