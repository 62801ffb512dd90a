// Stand-in for the Zeemote controller library: finds controllers.
package com.zeemote.zc;

import java.io.IOException;
import java.util.Vector;

public interface IDeviceSearch {
	void findDevices(Object listener) throws IOException;

	Vector<IStreamConnector> getStreamConnectorList();
}
