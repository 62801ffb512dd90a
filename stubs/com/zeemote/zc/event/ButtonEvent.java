// Stand-in for the Zeemote controller library: a button press or release.
package com.zeemote.zc.event;

public class ButtonEvent {
	private final int mGameAction;

	public ButtonEvent(int gameAction) {
		mGameAction = gameAction;
	}

	public int getButtonGameAction() {
		return mGameAction;
	}
}
