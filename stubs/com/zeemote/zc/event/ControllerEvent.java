// Stand-in for the Zeemote controller library: a controller's status event.
package com.zeemote.zc.event;

public class ControllerEvent {
}
