// Stand-in for the Zeemote controller library: a stick position.
package com.zeemote.zc.event;

public class JoystickEvent {
	private final int mX;
	private final int mY;

	public JoystickEvent(int x, int y) {
		mX = x;
		mY = y;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}
}
