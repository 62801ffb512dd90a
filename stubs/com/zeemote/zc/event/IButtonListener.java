// Stand-in for the Zeemote controller library: hears a controller's buttons.
package com.zeemote.zc.event;

public interface IButtonListener {
	void buttonPressed(ButtonEvent event);

	void buttonReleased(ButtonEvent event);
}
