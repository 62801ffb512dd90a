/*
 * Forwards one source axis to one destination code, scaled through getDesRange, and calls onMove
 * only when the value moves by more than FLOAT_PRECISION from the last value sent.
 */
package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;

public class AxisTranslationAxisToAxis extends AxisTranslation {
	private float mAxisOrginalValue= -1.0f;
	private float mAxisOldValue;
	public int mSrcCode;
	

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,MojingInputManager mMojingInputInterface, String deviceUniqueName) {
		
		boolean isRet = false;
		if(mSrcCode >= 0)	{
			mAxisOrginalValue = event.getAxisValue(mSrcCode);
			// mAxisOldValue starts at 0, so a first reading of exactly 0 is not reported.
			if(Math.abs(mAxisOrginalValue - mAxisOldValue) > FLOAT_PRECISION) {
				mAxisOldValue = mAxisOrginalValue;
				mMojingInputInterface.onMove(deviceUniqueName, mDesCode, getDesRange(mAxisOrginalValue));
				isRet = true;
			}

		}
		return isRet;
	}

	@Override
	public void setOriginalRangeForAxis(int x, float RangeMax,float RangeMin) {
		// The axis id is ignored, since this translator has a single source axis.
		mXOriginalRangeMax = RangeMax;
		mXOriginalRangeMin = RangeMin;
	}

	@Override
	public boolean isUsedAxis(int AxisID) {
		return mSrcCode == AxisID;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y,
			float z, MojingInputManager mMojingInputInterface, String deviceUniqueName) {
		boolean isRet = false;
		// Unlike the MotionEvent path, this sends the z argument on every call with no change
		// filtering.
		if(AxisID == mSrcCode)	{
			mMojingInputInterface.onMove(deviceUniqueName, mDesCode, getDesRange(z));
			isRet = true;
		}
		return isRet;
	}

}
