/*
 * Converts a two-axis stick position into D-pad key events. Each movement picks a direction key,
 * then compares it with the key held before. Depending on that comparison, it sends key up, key
 * down, long press or a repeated down to the joystick manager. The instance keeps the held key and
 * its timing between calls, under the device name joined with the type.
 */
package com.cyveto.mojing.input.joystick;

import android.view.KeyEvent;

public class JoystickToGamepad {
    final int max = 16384;
    /**
     * The dead-zone edge is 16384 / 4 = 4096; a point inside ±4096 on both axes counts as the
     * centre key.
     */
    final int center = max/4;

    int mKeyDownLast = -1;
    int mKeyDownNow = -1;
    long mDownTimeLast = -1;
    long mEventTimeLast = -1;
    
    int mAxis=0;
    
    String mName=null;
    
    public JoystickToGamepad(String mName, int type) {
    	mAxis = type;
    	this.mName = mName+"/"+type;
	}
    
    MojingJoyStickManager mManager = MojingJoyStickManager.getMojingJoyStickManager();
    
    public boolean dispatchJoyStickMovement(int x, int y, long downTime){
    	boolean result = true;
		if(
			x > -center && x < center &&
			y > -center && y < center 
			)
		{
			mKeyDownNow = KeyEvent.KEYCODE_DPAD_CENTER;
		}
		else if(mManager.isUsePad8Direction())
		{
			// This is float division, so x == 0 gives infinity and falls to the vertical branch
			// instead of throwing. For example, x = 8000 and y = 8000 give ratio 1, a diagonal,
			// and produce 202.
			float ratio = Math.abs((float)y/x);
			if(ratio < 0.41421357f)//tan(22.5)
			{
				if(x>0)
					mKeyDownNow = KeyEvent.KEYCODE_DPAD_RIGHT;
				else 
					mKeyDownNow = KeyEvent.KEYCODE_DPAD_LEFT;
			}
			else if(ratio < 2.4142137f)//tan(67.5)
			{
				// Diagonal directions use custom key codes 200-203
				if(x>0)
				{
					if(y>0)
						mKeyDownNow = 202;
					else 
						mKeyDownNow = 203;
				}
				else 
				{
					if(y>0)
						mKeyDownNow = 200;
					else 
						mKeyDownNow = 201;
				}
			}
			else{
					if(y>0)
						mKeyDownNow = KeyEvent.KEYCODE_DPAD_DOWN;
					else 
						mKeyDownNow = KeyEvent.KEYCODE_DPAD_UP;
			}
		}
		else
		{
			// Equal magnitudes pick vertical: x = 5000 and y = -5000 give ratio 1 and DPAD_UP.
			if(Math.abs((float)y/x)>=1.0f)
			{
				if(y>0)
					mKeyDownNow = KeyEvent.KEYCODE_DPAD_DOWN;
				else 
					mKeyDownNow = KeyEvent.KEYCODE_DPAD_UP;
			}
			else
			{
				if(x>0)
					mKeyDownNow = KeyEvent.KEYCODE_DPAD_RIGHT;
				else 
					mKeyDownNow = KeyEvent.KEYCODE_DPAD_LEFT;
			}
		}
		
		checkAndInitKeyState(downTime);

    	return result;
    }
    
    private void checkAndInitKeyState(long downTime)
    {

    	if(mKeyDownNow == mKeyDownLast)
    	{
    		if(mManager.isUsePadCenterKey() || mKeyDownNow!=KeyEvent.KEYCODE_DPAD_CENTER)
    		{
	    		// mDownTimeLast is reset on each long press, so holding fires again after every
	    		// further long-press interval.
	    		if(downTime-mDownTimeLast>mManager.getLongPressTime())
				{
    				mManager.onKeyLongPress(mName, mKeyDownLast);
    				mDownTimeLast = downTime;
    				mEventTimeLast = downTime;
				}
	    		else if (mManager.isRepeatSendKeyEvent())
	    		{
	    			long tEventTime = System.currentTimeMillis();
	    			// Repeat spacing is measured with the wall clock, not with the downTime
	    			// argument.
	    			if(tEventTime-mEventTimeLast >= mManager.getRepeatInterval())
	    			{
	    				mManager.onKeyDown(mName, mKeyDownLast);
	    				mEventTimeLast = tEventTime;
	    			}
	    		}
    		}
    	}
    	else
    	{
    		// Centre is reported as a key only when the manager enables the centre key; otherwise
    		// entering or leaving centre sends no event for it.
    		if(mKeyDownLast!=-1 && (mManager.isUsePadCenterKey() || mKeyDownLast!=KeyEvent.KEYCODE_DPAD_CENTER))
    		{
	    		mManager.onKeyUp(mName, mKeyDownLast);
    		}

    		if(mManager.isUsePadCenterKey() || mKeyDownNow!=KeyEvent.KEYCODE_DPAD_CENTER)
    		{
	    		mManager.onKeyDown(mName, mKeyDownNow);
    		}
    		mKeyDownLast = mKeyDownNow;
			mDownTimeLast = downTime;
			mEventTimeLast = downTime;
    	}
    
    }
    
}
