// Stand-in for the Zeemote controller library: a controller has disconnected.
package com.zeemote.zc.event;

public class DisconnectEvent extends ControllerEvent {
}
