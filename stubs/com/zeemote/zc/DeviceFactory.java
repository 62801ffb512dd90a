// Stand-in for the Zeemote controller library: its device search lists the bonded Bluetooth
// devices as stream connectors.
package com.zeemote.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.Vector;

public class DeviceFactory {

	static class BluetoothConnector implements IStreamConnector {
		private final String mAddress;
		boolean mConnected = false;

		BluetoothConnector(String address) {
			mAddress = address;
		}

		@Override
		public String getUri() {
			return "btspp://" + mAddress.replace(":", "") + ":1";
		}

		@Override
		public boolean isConnected() {
			return mConnected;
		}
	}

	public static IDeviceSearch getDeviceSearch() {
		return new IDeviceSearch() {
			private final Vector<IStreamConnector> mConnectors = new Vector<IStreamConnector>();

			@Override
			public void findDevices(Object listener) throws IOException {
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter == null || !adapter.isEnabled()) {
					throw new IOException("Bluetooth is not available");
				}
				mConnectors.clear();
				for (BluetoothDevice device : adapter.getBondedDevices()) {
					mConnectors.add(new BluetoothConnector(device.getAddress()));
				}
			}

			@Override
			public Vector<IStreamConnector> getStreamConnectorList() {
				return mConnectors;
			}
		};
	}
}
