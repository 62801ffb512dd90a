/*
 * Turns a two-axis stick into D-pad key events. Each changed X/Y pair is classified as the center
 * or as one of four or eight directions and stored in mKeyDownNow. checkAndInitKeyState then
 * compares it with the last key and sends key up, key down, long press or repeated key down. The X
 * range must be set first, because it sizes the dead zone that the classification uses.
 */
package com.cyveto.mojing.input.base;

import android.util.Log;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;

public class AxisTranslationGamepad extends AxisTranslation {
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mDPAD_CENTER_DesCode;
	public int mDPAD_LEFT;
	public int mDPAD_RIGHT;
	public int mDPAD_UP;
	public int mDPAD_DOWN;
	public int mDPAD_LEFT_UP;
	public int mDPAD_LEFT_DOWN;
	public int mDPAD_RIGHT_UP;
	public int mDPAD_RIGHT_DOWN;
	public int mDPAD_KEYTYPE;

	public int mIS_USE_DPAD_CENTER;
	
	public float mYOriginalRangeMin;
	public float mYOriginalRangeMax;
	public float mOriginalCenterRange;
	
	public long mlongPressTime = -1;
	public long mRepeatInterval = -1;

	public boolean mIsRepeat = false;
	
	public void setOriginalRangeForAxis(int x, float RangeMax,float RangeMin) {
		// Example: an X range of -1..1 gives 2 * 1/8 = 0.25, so readings with both |x| and |y|
		// below 0.25 count as center.
		if(mAxisXSrcCode==x) {
			mXOriginalRangeMax = RangeMax;
			mXOriginalRangeMin = RangeMin;
			// half-width of the center dead zone
			mOriginalCenterRange = (RangeMax - RangeMin)*(1/8.0f);
			
		} else if(mAxisYSrcCode==x) {
			mYOriginalRangeMax = RangeMax;
			mYOriginalRangeMin = RangeMin;
		}
	
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event, MojingInputManager mMojingInputInterface,String deviceUniqueName) {
		boolean isRet = false;
		if(mAxisXSrcCode >= 0 || mAxisYSrcCode >= 0)	{
			float x = event.getAxisValue(mAxisXSrcCode);	
			float y = event.getAxisValue(mAxisYSrcCode);
			// The X source code is passed as AxisID so that the overload's axis check passes, and
			// z is unused.
			isRet = dispatchGenericMotionEvent(mAxisXSrcCode, x, y, 0, mMojingInputInterface, deviceUniqueName);
		}else {
			isRet = false;
		}
		return isRet;
	}

	
	protected float mxOldValuef = 0.f;
	protected float myOldValuef = 0.f;
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z,MojingInputManager mMojingInputInterface,String deviceUniqueName) {
		boolean isRet = false;
		
		if((AxisID == mAxisXSrcCode) || (AxisID == mAxisYSrcCode))	{
			Log.d("x and y", "x="+x+" y="+y+ "oldx = "+mxOldValuef + "old y = "+myOldValuef);
			// Old values start at 0, so a stick resting exactly at 0,0 sends nothing until it
			// moves.
			if((Math.abs(x-mxOldValuef) > FLOAT_PRECISION) || (Math.abs(y-myOldValuef) > FLOAT_PRECISION)) {
				mxOldValuef = x;
				myOldValuef = y;
				// Both axes are tested against the dead-zone width taken from the X range.
				if((x<mOriginalCenterRange && x>-mOriginalCenterRange) && (y<mOriginalCenterRange && y>-mOriginalCenterRange)) {	//inside the center dead zone
					mKeyDownNow = mDPAD_CENTER_DesCode;	
				} else if(DPAD_KEYTYPE_8_KEY == mDPAD_KEYTYPE) {				//8-way pad
					// Example: x=1, y=0.3 gives 0.3, below 0.414, so RIGHT, while x=1, y=1 gives
					// 1, so RIGHT_DOWN. Positive y maps to DOWN. When x is 0 the ratio is infinite
					// and falls to the up/down branch.
					float temp = Math.abs(y/x); 
					if(temp < 0.41421357f) {		//tan(22.5 deg) = sqrt(2) - 1
						if(x-0.f > FLOAT_PRECISION) {
							mKeyDownNow = mDPAD_RIGHT;
						} else {
							mKeyDownNow = mDPAD_LEFT;
						}
					} else if(temp < 2.4142137f) {	//tan(67.5 deg) = sqrt(2) + 1
						if(x-0.f > FLOAT_PRECISION) {
							if(y-0.f > FLOAT_PRECISION) {
								mKeyDownNow = mDPAD_RIGHT_DOWN;
							} else {
								mKeyDownNow = mDPAD_RIGHT_UP;
							}
						} else {
							if(y-0.f > FLOAT_PRECISION) {
								mKeyDownNow = mDPAD_LEFT_DOWN;
							} else {	
								mKeyDownNow = mDPAD_LEFT_UP;
							}
						}
					} else {
						if(y-0.f > FLOAT_PRECISION) {
							mKeyDownNow = mDPAD_DOWN;
						} else {
							mKeyDownNow = mDPAD_UP;
						}
					}
				} else {	//4-way pad
					// Ties go vertical: x=0.5, y=-0.5 gives a ratio of 1 and y is not positive, so
					// UP.
					if(Math.abs(y/x) >= 1) {
						if(y-0.f > FLOAT_PRECISION) {
							mKeyDownNow = mDPAD_DOWN;
						} else {
							mKeyDownNow = mDPAD_UP;
						}
					} else {
						if(x-0.f > FLOAT_PRECISION) {
							mKeyDownNow = mDPAD_RIGHT;
						} else {
							mKeyDownNow = mDPAD_LEFT;
						}
					}
				}
				// Timing uses the wall clock, not the event time.
				this.checkAndInitKeyState(System.currentTimeMillis(),mMojingInputInterface, deviceUniqueName);
				isRet = true;
			}
	
		}else {
			isRet = false;
		}
		return isRet;
	}
	
	/**
	 * mKeyDownNow is the key from the latest classification and mKeyDownLast the last one
	 * recorded. -1 means none yet, so the first change sends no key up.
	 */
	int mKeyDownNow = -1;
	int mKeyDownLast = -1;
	long mDownTimeLast = -1;
	long mEventTimeLast = -1;
    /**
     * Returns true when an event was sent or when a suppressed center is still held. With the
     * default mlongPressTime of -1, any later call for the same key counts as a long press, so the
     * repeat branch is reached only once mlongPressTime is zero or more.
     */
    boolean checkAndInitKeyState(long downTime,MojingInputManager mMojingInputInterface,String deviceUniqueName) {
    	boolean isRet = false;
    	
    	// The key name joins the device name and the destination code, for example "pad/5".
    	String keyName = deviceUniqueName + "/" + mDesCode;
    	if(mKeyDownNow == mKeyDownLast) {		//same key still held
    		if((mIS_USE_DPAD_CENTER!=1) && (mKeyDownNow == mDPAD_CENTER_DesCode)) {	//center is not reported as a key
    			return true;
    		}
    		// mDownTimeLast is reset, so another long press needs a further full interval.
    		if((downTime - mDownTimeLast) > mlongPressTime) {
				mMojingInputInterface.onKeyLongPress(keyName, mKeyDownLast);
				mDownTimeLast = downTime;
				mEventTimeLast = downTime;
				isRet = true;
			} else if(mIsRepeat){
				long timee = System.currentTimeMillis();
				if((timee - mEventTimeLast) >= mRepeatInterval) {
					mMojingInputInterface.onKeyDown(keyName, mKeyDownLast);	//repeated key down
					mEventTimeLast = timee;
					isRet = true;
				} 
			}
    	}else {									//key changed: release the old one, press the new one
    		if(mKeyDownLast != -1) {
    			if((mIS_USE_DPAD_CENTER==1)||(mKeyDownLast != mDPAD_CENTER_DesCode)) {
	    			Log.d("onKeyUp","" + deviceUniqueName + " " + mKeyDownLast);
	    			mMojingInputInterface.onKeyUp(keyName, mKeyDownLast);
	    			isRet = true;
    			}
    		}
    		if((mIS_USE_DPAD_CENTER==1)||(mKeyDownNow != mDPAD_CENTER_DesCode)) {
    			Log.d("onKeyDown","" + deviceUniqueName + " " + mKeyDownNow);
    			mMojingInputInterface.onKeyDown(keyName, mKeyDownNow);
    			isRet = true;
    		}
			// The new key is recorded even when its key down was suppressed, so staying in the
			// center is later seen as the same key.
			mKeyDownLast = mKeyDownNow;
    		mDownTimeLast = downTime;
		    mEventTimeLast = downTime;
    	}
    	return isRet;
    }

	
	@Override
	public boolean isUsedAxis(int AxisID) {
		return (mAxisXSrcCode == AxisID || mAxisYSrcCode == AxisID);
	}
	
}
