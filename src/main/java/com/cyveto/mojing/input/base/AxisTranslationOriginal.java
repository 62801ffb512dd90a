/*
 * Passes chosen axes through unscaled. Each axis registered with addAxisAndAxisValue is tracked
 * with its last value, and any that changes is reported through onMove under its own axis id
 * rather than mDesCode.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;

public class AxisTranslationOriginal extends AxisTranslation {
	SparseArray<Float> axisArray = new SparseArray<Float>(); 

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			MojingInputManager mMojingInputInterface, String deviceUniqueName) {
		for(int i=0;i<axisArray.size();i++) {
			int axisTemp = axisArray.keyAt(i);
			float axisValue  = axisArray.valueAt(i);
			// Only registered axes are read, and any other axes in the event are ignored.
			float axisValueNew = event.getAxisValue(axisTemp);
			if(Math.abs(axisValue-axisValueNew) > FLOAT_PRECISION) {
				mMojingInputInterface.onMove(deviceUniqueName, axisTemp, axisValueNew);
				axisArray.setValueAt(i, axisValueNew);
			}
			
		}
		// Returns true even when nothing changed.
		return true;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y,
			float z, MojingInputManager mMojingInputInterface,
			String deviceUniqueName) {
		mMojingInputInterface.onMove(deviceUniqueName, AxisID, z);
		return true;
	}
	
	@Override
	public void setOriginalRangeForAxis(int x, float RangeMax,float RangeMin) {
		
	
	}
	@Override
	public boolean isUsedAxis(int AxisID) {
		return true;
	}
	
	public	 void addAxisAndAxisValue(int axis,float value) {
		// put replaces the stored last value if the axis is already registered.
		axisArray.put(axis, Float.valueOf(value));
	}

}
