/*
 * Tracks one key's up or down state and turns repeated status reports into manager events. A
 * change sends a key-down or key-up, and a repeated down report after the long-press time sends a
 * long press.
 */
package com.cyveto.mojing.input.joystick;

public class MojingKeyStatus 
{

	public int mKeyCode = 0;
	public int mStatus = 0;		
	public long mDownTime = 0L; /**< 按键摁下的时间 */
	public boolean mIsRepeat = false;
	MojingJoyStickManager mManager = null;
	
	public static final int KEY_UP = 0;
	public static final int KEY_DOWN = 1;

	String mName = null;
	
	
	public MojingKeyStatus(MojingJoyStickManager manager, int keyCode,String name)
	{
		mManager = manager;
		mKeyCode = keyCode;
		mName = name;
	}
	
	public void SetKeyStatus(int newstatus)
	{
		// Any value other than KEY_UP counts as down. Each down report past the threshold sends
		// another long press.
		if(newstatus != mStatus)
		{
			if(newstatus == KEY_UP)
				mManager.onKeyUp(mName, mKeyCode);
			else
			{
				mManager.onKeyDown(mName, mKeyCode);
				mDownTime=System.currentTimeMillis();
			}
			mStatus = newstatus;
		}
		else if(mStatus == KEY_DOWN)
		{
			if (((System.currentTimeMillis()) - mDownTime) > 
				mManager.getLongPressTime()) 
				mManager.onKeyLongPress(mName, mKeyCode);
			
		}
	}
}
