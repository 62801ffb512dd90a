// Stand-in for the Zeemote controller library: one controller, connected through a connector
// from DeviceFactory; it tells its status listeners when it connects and disconnects.
package com.zeemote.zc;

import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Joystick and button listeners are ignored in this stub, unlike Zeemote's, so no input events
 * arrive; connect only flags the connector and tells status listeners.
 */
public class Controller {
	private final List<IStatusListener> mStatusListeners = new ArrayList<IStatusListener>();
	private DeviceFactory.BluetoothConnector mConnector = null;

	public Controller(int number, int type) {
	}

	public void addJoystickListener(IJoystickListener listener) {
	}

	public void addButtonListener(IButtonListener listener) {
	}

	public void addStatusListener(IStatusListener listener) {
		mStatusListeners.add(listener);
	}

	public void connect(IStreamConnector connector) throws IOException {
		if (mConnector != null) {
			throw new IllegalStateException("Controller already connected");
		}
		mConnector = (DeviceFactory.BluetoothConnector) connector;
		mConnector.mConnected = true;
		for (IStatusListener listener : mStatusListeners) {
			listener.connected(new ControllerEvent());
		}
	}

	public void disconnect() throws IOException {
		if (mConnector == null) {
			throw new IOException("Controller not connected");
		}
		mConnector.mConnected = false;
		mConnector = null;
		for (IStatusListener listener : mStatusListeners) {
			listener.disconnected(new DisconnectEvent());
		}
	}
}
