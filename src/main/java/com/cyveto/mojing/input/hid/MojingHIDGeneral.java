/*
 * Adapts an Android HID game device to the SDK's input manager. Connecting seeds the axis
 * translations from the device's joystick motion ranges. After that, joystick moves are offered to
 * those translations in list order. Key events are remapped through the key map and reported to
 * the manager as down, long-press or up. Init must run before connecting, so that the InputDevice
 * is available to the axis setup.
 */
package com.cyveto.mojing.input.hid;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.AxisTranslationOriginal;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;

public class MojingHIDGeneral extends MojingInputBase {

	protected InputDevice mDevice = null;
	@Override
	public void Init(String Name, String uniqueName, String Address, Object Device)
	{
		super.Init(Name, uniqueName, Address, Device);
		mDevice = (InputDevice)Device;
	}
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event){
    	
    	if(0 != (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))
    	{
    		if(event.getAction() == MotionEvent.ACTION_MOVE)
    		{
    			// The first translation that consumes the event ends the search, so list order
    			// decides precedence.
    			for (AxisTranslation axisTranslation : mAxisTranslationList) {
    				if(axisTranslation.dispatchGenericMotionEvent(event, mManager, mUniqueName))return true;
    			}
        		return false;
    		}
    		else {
    			MojingSDK.LogTrace("MotionEvent with action "+event.getAction());  			
    		}
    	}
    	else {
			MojingSDK.LogTrace("MotionEvent with source "+event.getSource());  			
		}
    	
    	return false;
    }
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
    	String uniqueName = MojingInputDeviceHelper.getUniqueName(event.getDevice());
    	boolean result = true;
    	int action = event.getAction();
    	int keyCode = event.getKeyCode();
    	// A missing mapping reads as 0, so the original key code is reported unchanged.
    	int	newKeyCode = mKeyMap.get(keyCode, 0);
    	if(newKeyCode == 0)
    	{
    		newKeyCode = event.getKeyCode();
    	}
    	switch(action)
    	{
    		case KeyEvent.ACTION_DOWN:
    			// The first down reports a press. Auto-repeats held longer than the configured
    			// long-press time report long presses, and earlier repeats report further downs.
    			if (event.getRepeatCount() == 0) {
    				result = mManager.onKeyDown(uniqueName, newKeyCode);
    				}
    			else if(event.getEventTime()-event.getDownTime()>mInputDeviceConfig.inputUsage.getLongPressTime()) {
    				result = mManager.onKeyLongPress(uniqueName, newKeyCode);
    				}
    			else {
    				result = mManager.onKeyDown(uniqueName, newKeyCode);
    				}
    			break;

    		case KeyEvent.ACTION_UP:
    			result = mManager.onKeyUp(uniqueName, newKeyCode);
    			break;

    		case KeyEvent.ACTION_MULTIPLE:
    			result = true;
    			break;
    	}
    	// Actions other than down and up, including ACTION_MULTIPLE, return true without calling
    	// the manager.
    	return result;
    }

	@Override
	protected void _initAxes() {
		
		if(null==mDevice || null==mAxisTranslationList)return;
		// The last entry of the list is taken as the catch-all original translation, which
		// receives the axes that no other translation claims.
		AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size()-1);
		AxisTranslationOriginal axisTranslationOriginalTemp = null;
		if(axisTranslationTemp instanceof AxisTranslationOriginal)axisTranslationOriginalTemp = (AxisTranslationOriginal)axisTranslationTemp;
		for(InputDevice.MotionRange range : mDevice.getMotionRanges())
		{
			
			if(0 != (range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))
			{
				boolean isUsed = false;
				for(AxisTranslation axisTranslation : mAxisTranslationList)
				{
					// Every translation learns the range of every joystick axis, whether or not it
					// uses that axis.
					axisTranslation.setOriginalRangeForAxis(range.getAxis(), range.getMax(), range.getMin());
					if(axisTranslation != axisTranslationOriginalTemp && axisTranslation.isUsedAxis(range.getAxis()))isUsed = true;
				}
				// Unclaimed axes go to the catch-all together with the range's flat value.
				if(!isUsed)axisTranslationOriginalTemp.addAxisAndAxisValue(range.getAxis(), range.getFlat());
			}
		}
		
	}
	

	@Override
	protected boolean _Connect()
	{
		_initAxes();
		return true;
	}

	@Override
	protected boolean _Disconnect()
	{
		return true;
	}

}
