// Stand-in for the Zeemote controller library: hears a controller's status.
package com.zeemote.zc.event;

public interface IStatusListener {
	void batteryUpdate(BatteryEvent event);

	void connected(ControllerEvent event);

	void disconnected(DisconnectEvent event);
}
