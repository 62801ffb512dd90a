// Stand-in for the Zeemote controller library: hears a controller's stick.
package com.zeemote.zc.event;

public interface IJoystickListener {
	void joystickMoved(JoystickEvent event);
}
