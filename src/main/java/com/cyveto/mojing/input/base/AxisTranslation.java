/*
 * Base for translators that turn MotionEvent axis readings into MojingInputManager calls.
 * Subclasses pick their source axes, take original ranges through setOriginalRangeForAxis and
 * report values that changed, and getDesRange rescales a value toward mRangeMin..mRangeMax.
 */
package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;

public abstract class AxisTranslation {
	public static final float FLOAT_PRECISION = 0.000001f;
	protected int mDesCode;
	public String mdeviceUniqueName;
	public float mRangeMin;
	public float mRangeMax;
	public float mXOriginalRangeMin = -100;
	public float mXOriginalRangeMax = 100;
	
	public static final int DPAD_KEYTYPE_4_KEY = 1;
	public static final int DPAD_KEYTYPE_8_KEY = 2;
	public static final int AXIS_UNKOWN = -1;
	

	public float getDesRange(float XOriginalValue) {

		// Scales by the ratio of the two range widths with no offset. With a target of 0..1 and
		// the default -100..100, an input of 50 gives 1*50/200 = 0.25. Equal original bounds
		// divide by zero.
		float xDesValue = (mRangeMax - mRangeMin) * XOriginalValue / (mXOriginalRangeMax - mXOriginalRangeMin);
		return xDesValue;
	}
	
	public abstract void setOriginalRangeForAxis(int x, float RangeMax,float RangeMin);
	public abstract boolean dispatchGenericMotionEvent(MotionEvent event, MojingInputManager mMojingInputInterface,String deviceUniqueName);
	public  boolean dispatchGenericMotionEvent(int AxisID, float x, float y,float z, MojingInputManager mMojingInputInterface, String deviceUniqueName) {
		return false;		
	};
	public abstract boolean isUsedAxis(int AxisID);

}
