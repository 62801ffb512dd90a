/*
 * Handles the gun device by not translating its joystick movement: motion events are only logged
 * or ignored, and every call returns false so nothing is consumed. Key handling, axis setup and
 * connection come from the general HID device.
 */
package com.cyveto.mojing.input.hid;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.MojingInputManagerBase;

public class MagP90 extends MojingHIDGeneral {
	
	static final String name = "MAG P90";
	
	private String[] mJoystickName = {"P90 P90"};
	
	public MagP90(MojingInputManagerBase manager) {
		
		mDeviceNameArray = mJoystickName;
	}
	
	@Override
    public  boolean dispatchGenericMotionEvent(MotionEvent event){

    	if(0 != (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))
    	{
    		if(event.getAction() == MotionEvent.ACTION_MOVE)
    		{
    			// Movements are not translated for this device
    			event.getDevice().getName();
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

}
