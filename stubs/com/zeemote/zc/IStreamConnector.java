// Stand-in for the Zeemote controller library: the link to one controller.
package com.zeemote.zc;

import java.io.IOException;

public interface IStreamConnector {
	String getUri() throws IOException;

	boolean isConnected();
}
