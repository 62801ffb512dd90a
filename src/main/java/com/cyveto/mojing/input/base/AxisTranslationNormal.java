/*
 * Reports up to three source axes as one onMove call carrying X, Y and Z, each scaled through
 * getDesRange. The MotionEvent path sends only when at least one of the three changed beyond
 * FLOAT_PRECISION. The raw overload forwards its arguments whenever the axis id matches any
 * configured source.
 */
package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;

public class AxisTranslationNormal extends AxisTranslation {
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mAxisZSrcCode;
	public float mYOriginalRangeMin;
	public float mYOriginalRangeMax;
	
	public float mZOriginalRangeMin;
	public float mZOriginalRangeMax;

	
	/**
	 * Slot 0 is X, 1 is Y and 2 is Z. A slot whose source code is negative is never read and stays
	 * 0.
	 */
	private final float[] mAxisOldValues = new float[3];
	private final float[] mAxisOrginalValues = new float[3];
	public void setOriginalRangeForAxis(int x, float RangeMax,float RangeMin) {
		if(mAxisXSrcCode==x) {
			mXOriginalRangeMax = RangeMax;
			mXOriginalRangeMin = RangeMin;
			
		} else if(mAxisYSrcCode==x) {
			mYOriginalRangeMax = RangeMax;
			mYOriginalRangeMin = RangeMin;
		}else if(mAxisZSrcCode==x) {
			mZOriginalRangeMax = RangeMax;
			mZOriginalRangeMin = RangeMin;
		}
	
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,MojingInputManager mMojingInputInterface, String deviceUniqueName) {
		boolean isRet = false;
		if(mAxisXSrcCode >= 0) {
			mAxisOrginalValues[0] = event.getAxisValue(mAxisXSrcCode);
		}
		if(mAxisYSrcCode >= 0) {
			mAxisOrginalValues[1] = event.getAxisValue(mAxisYSrcCode);
		}
		
		if(mAxisZSrcCode >= 0) {
			mAxisOrginalValues[2] = event.getAxisValue(mAxisZSrcCode);
		}
		
		// One changed axis is enough to resend all three values.
		if((Math.abs(mAxisOrginalValues[0] - mAxisOldValues[0]) > FLOAT_PRECISION)
				|| Math.abs(mAxisOrginalValues[1] - mAxisOldValues[1]) > FLOAT_PRECISION
				|| Math.abs(mAxisOrginalValues[2] - mAxisOldValues[2]) > FLOAT_PRECISION){
			mAxisOldValues[0] = mAxisOrginalValues[0];
			mAxisOldValues[1] = mAxisOrginalValues[1];
			mAxisOldValues[2] = mAxisOrginalValues[2];
			// getDesRange scales all three values with the X original range, so the stored Y and Z
			// ranges are not used here.
			mMojingInputInterface.onMove(deviceUniqueName, mDesCode, getDesRange(mAxisOrginalValues[0]), getDesRange(mAxisOrginalValues[1]),getDesRange(mAxisOrginalValues[2]));
			isRet = true;
		}
		return isRet;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y,float z, MojingInputManager mMojingInputInterface, String deviceUniqueName) {
		boolean isRet = false;
		if(AxisID==mAxisXSrcCode || AxisID == mAxisYSrcCode || AxisID == mAxisZSrcCode)	{
			mMojingInputInterface.onMove(deviceUniqueName, mDesCode, getDesRange(x), getDesRange(y),getDesRange(z));
			isRet = true;
		}
		return isRet;
	}

	@Override
	public boolean isUsedAxis(int AxisID) {
		return (AxisID== mAxisXSrcCode || AxisID == mAxisYSrcCode || AxisID == mAxisZSrcCode);
	}

}
