/*
 * Tracks one key's state and turns repeated status reports into key-down, key-up and long-press
 * notifications on the shared input manager.
 */
package com.cyveto.mojing.input.base;

import com.cyveto.mojing.input.MojingInputManager;

public class MojingKeyStatus {
	public final static int KEY_UP = 0;
	public final static int KEY_DOWN = 1;
	
	public int mKeyCode = 0;
	public int mStatus = 0;
	public long mDownTime = 0;
	public boolean mIsRepeat = false;
	
	String mName = null;
	
	protected MojingInputConfig.InputDeviceConfig mConfig = null;
	
	protected MojingInputManager mManager = null;
	
	public MojingKeyStatus(int keyCode, String name, MojingInputConfig.InputDeviceConfig config) {
		mManager = MojingInputManager.getMojingInputManager();
		mConfig = config;
		mKeyCode = keyCode;
		mName = name;
	}
	
	/**
	 * Any status other than KEY_UP counts as down. For example, with a long-press time of 500: a
	 * down report at t=0 sends onKeyDown, a repeated down at t=300 sends nothing, and every
	 * repeated down after t=500 sends onKeyLongPress.
	 */
	public void SetKeyStatus(int status) {
		if(status != mStatus) {
			if(status == KEY_UP) {
				mManager.onKeyUp(mName, mKeyCode);
			} else {
				mManager.onKeyDown(mName, mKeyCode);
				mDownTime = System.currentTimeMillis();
			}
			mStatus = status;
		} else {
			if(mStatus == KEY_DOWN && (System.currentTimeMillis() - mDownTime) > mConfig.inputUsage.getLongPressTime()) {
				mManager.onKeyLongPress(mName, mKeyCode);
			}
		}
	}
	
	
}
