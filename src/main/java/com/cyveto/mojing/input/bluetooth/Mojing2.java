/*
 * Decodes joystick input from a Bluetooth HID gamepad and forwards changes to the axis
 * translations and key events to mManager. Init gives devices whose name matches a known HID name
 * the name "Mojing", and _initAxes sets the range of axis 0. For each joystick move,
 * onJoystickMotion scales the raw axes and calls getProcData, which fills AdcX, AdcY and sumX. It
 * then calls getCheckSum, which reads those fields, so that order must be kept. mxOldValue and
 * myOldValue keep the last dispatched stick position between events so that only changes are
 * forwarded.
 */
package com.cyveto.mojing.input.bluetooth;

import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.AxisTranslationOriginal;
import com.cyveto.mojing.input.base.DeviceType;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;
import com.cyveto.mojing.input.hid.MojingHIDGeneral;

public class Mojing2 extends MojingHIDGeneral{
	//增加对上一次摇杆坐标的记录，用于判断是否为移动事件
	protected  int mxOldValue = 0;
	protected int myOldValue = 0;
	
	public Mojing2() {
		super();
		
		mDeviceType = DeviceType.DEVICE_TYPE_MOJING2;
	}

	@Override
	public void Init(String devName, String uniqueName, String connection,
			Object object) {
		// Names are matched as substrings, so any devName containing one of these entries counts
		// as a match.
		String [] NameList  = {"MTK BT HID", "Broadcom Bluetooth HID"};
		boolean bIsMojing2 = false;
		for (String string : NameList){		
			 if (devName.contains(string)){
				 bIsMojing2 = true;
				 break;
			 }
		}
		if (bIsMojing2){	  		
				super.Init("Mojing", uniqueName, connection, object);
		}else{
				super.Init(devName, uniqueName, connection, object);
		}
	}
	
	@Override
	protected void _initAxes(){
		// The last translation in mAxisTranslationList collects every axis that some translation
		// does not use, each with value 0.
		AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size() - 1);
		
		AxisTranslationOriginal axisTranslationOriginalTemp = null;
		
		if( axisTranslationTemp instanceof AxisTranslationOriginal){
			axisTranslationOriginalTemp = (AxisTranslationOriginal) axisTranslationTemp;
		}
		// AXIS_X is 0 and AXIS_Y is 1, so j covers axes 0 and 1.
		int axisNum = MotionEvent.AXIS_Y - MotionEvent.AXIS_X + 1;
		for(int j = 0; j < axisNum; j++){
			for(AxisTranslation axisTranlation : mAxisTranslationList){
				// The check runs once per translation, so an axis left unused by several
				// translations is added once for each of them.
				if( !axisTranlation.isUsedAxis(j) ){
					axisTranslationOriginalTemp.addAxisAndAxisValue(j, 0);
				}
			}
		}
		
		//摇杆的范围改为（1, -1），或（127, -128），
		//然后在dispatchGenericMotionEvent中处理值到键盘事件的映射。
		//因为在不同游戏里（绝大多数游戏有摇杆操作），
		//摇杆的操作与通用的点击不一样，需要在映射处区分处理。
		if (DeviceType.DEVICE_TYPE_MOJING4 == mDeviceType){
			for(AxisTranslation axisTranslation : mAxisTranslationList){
				axisTranslation.setOriginalRangeForAxis(0, 1, -1);
			}
		}else{
			for(AxisTranslation axisTranslation : mAxisTranslationList){
				axisTranslation.setOriginalRangeForAxis(0, 127, -128);
			}
		}
	}
	
	 

	   @Override
	   public boolean dispatchGenericMotionEvent(MotionEvent event) {
		   boolean ret = false;
		   if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
			if(event.getAction() == MotionEvent.ACTION_MOVE){
				if (DeviceType.DEVICE_TYPE_MOJING4 == mDeviceType){
					ret = super.dispatchGenericMotionEvent(event);	
				}else{
                    // value is the shared mValues array, and each entry lies in -128..127 because
                    // AdcX and AdcY are masked to 0..255 before 128 is subtracted.
                    int [] value = onJoystickMotion(event);	
                    int x = value[0];
                    int y = value[1];
                    //浮点精度问题  转成int 之后有 1左右的偏差
                    Log.d("x and y", "Mojing2 x= " + x + " y= " + y + "oldx = " + mxOldValue + "old y = " + myOldValue);
                    // Only one axis is dispatched per event, and x wins. With old (0,0) and new
                    // (5,7), axis 0 goes out as (5,0). The y change goes out as axis 1 only on a
                    // later event whose x is still 5.
                    if (x != mxOldValue){
                    	mxOldValue = x;
                    	dispatchGenericMotionEvent(0, mxOldValue, myOldValue, mxOldValue);
                    	ret = true;
                    }else if (y != myOldValue){
                    	myOldValue = y;
                    	dispatchGenericMotionEvent(1, mxOldValue, myOldValue, myOldValue);
                    	ret = true;
                    }
                }
			}else{
				MojingSDK.LogTrace("MotionEvent with action " + event.getAction());
			}
		} else {
			MojingSDK.LogTrace("MotionEvent with source " + event.getSource());
		}

		return ret;
	}
	   
	 @Override
	   public boolean dispatchGenericMotionEvent(int AxisID, float x, float y,		   
		   		float z) {
			boolean ret = false;
			// Translations are tried in list order, so the order in which they were added decides
			// which one handles an axis.
			for(AxisTranslation axisTranslation : mAxisTranslationList){
				boolean bResult = axisTranslation.dispatchGenericMotionEvent(AxisID, x, y, 
						z, mManager, mUniqueName);
				if(bResult){
					ret = true;
					break;//每个轴向只需要有一个翻译模型响应，且为首个添加的翻译模型。
				}
			}
			return ret;
}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		String uniqueName = MojingInputDeviceHelper.getUniqueName(event.getDevice());
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		int finalKeyCode = 0;
		boolean result = true;
		
		//因为在不同游戏里（绝大多数游戏有摇杆操作），
		//摇杆的操作与通用的点击不一样，需要在映射处区分处理。
		// 方向键在此直接视为已处理，不再上发
		if (KeyEvent.KEYCODE_DPAD_UP != keyCode && KeyEvent.KEYCODE_DPAD_DOWN != keyCode
				&& KeyEvent.KEYCODE_DPAD_LEFT != keyCode && KeyEvent.KEYCODE_DPAD_RIGHT != keyCode){
			//KeyMap中不设置映射关系则取原值。主要用于媒体按键。
			finalKeyCode = mKeyMap.get(keyCode);
			// A 0 from mKeyMap means no mapping exists, and the raw key code is sent instead.
			if(finalKeyCode == 0){
				finalKeyCode = event.getKeyCode();
			}
		
			switch(action){
			case KeyEvent.ACTION_DOWN:{
				//系统会定时上发ACTION_DOWN，上层取其Repeat属性，以模拟Up/Down事件交替。
				if( event.getRepeatCount() == 0){ 
					result = mManager.onKeyDown(uniqueName, finalKeyCode);
				}else if( event.getEventTime() - event.getDownTime() > mInputDeviceConfig.inputUsage.getLongPressTime()){
					result = mManager.onKeyLongPress(uniqueName, finalKeyCode);
				}else{
					result = mManager.onKeyDown(uniqueName, finalKeyCode);
				}
			}break;
			case KeyEvent.ACTION_UP:{
				result = mManager.onKeyUp(uniqueName, finalKeyCode);
			}break;
			}
		}
		// D-pad keys and actions other than down or up skip the manager, and the method returns
		// true for them.
		return result;
	}


	protected int []  onJoystickMotion(MotionEvent event) {
		// Both values are reset first, so a checksum mismatch or an exception returns (0,0).
		mValues[0] = 0;
		mValues[1] = 0;
		
		try{
			// The float axis value is scaled and truncated to recover packed integer bits, so 0.5
			// becomes 2048.
			mCheckValues[0] = (int) (event.getAxisValue(MotionEvent.AXIS_X) * 4096.0F);
            mCheckValues[1] = (int) (event.getAxisValue(MotionEvent.AXIS_Y) * 4096.0F);
		
            getProcData(mCheckValues[0], mCheckValues[1]);
            int checkSum = getCheckSum();
            if(checkSum == sumX){
                mValues[0] =  AdcX - 128;
                mValues[1] =  AdcY - 128;
            }
        }catch (Exception e){
		    e.printStackTrace();
            MojingSDK.LogError(e.toString());
        }
		
		

	    return mValues;

	}

	protected final int[] mValues = new int[2];
	protected final int[] mCheckValues = new int[2];

	protected int AdcX,AdcY, sumX;
	/**
	 * Pads AdcX and AdcY to 8-character binary strings, most significant bit first. num1 counts
	 * zeros at X positions 1, 3, 5 and 7, and num2 counts ones at Y positions 0, 2, 4 and 6. num3
	 * counts X even positions that differ from the next Y position. For AdcX = AdcY = 128
	 * ("10000000"), num1=4, num2=1 and num3=1, which gives 7.
	 */
	protected int getCheckSum()
	{
		int num1 = 0;
		int num2 = 0;
		int num3 = 0;
		String binaryX8 = Integer.toBinaryString(AdcX);
		String binaryY8 = Integer.toBinaryString(AdcY);
		int len1=binaryX8.length();
		int len2=binaryY8.length();
		// 左侧补0至8位
		if (len1 < 8)
		{
			for(int i=0; i< 8 - len1; i++)
			{
				binaryX8='0' + binaryX8;
			}
		}
		if (len2 < 8)
		{
			for(int i=0; i< 8 - len2; i++)
			{
				binaryY8='0' + binaryY8;
			}
		}

		String xBit1 = binaryX8.substring(1, 2);
		if (xBit1.equals("0"))
		{
			num1 += 1;
		}
		String xBit3 = binaryX8.substring(3, 4);
		if (xBit3.equals("0"))
		{
			num1 += 1;
		}
		String xBit5 = binaryX8.substring(5, 6);
		if (xBit5.equals("0"))
		{
			num1 += 1;
		}
		String xBit7 = binaryX8.substring(7, 8);
		if (xBit7.equals("0"))
		{
			num1 += 1;
		}


		String yBit0 = binaryY8.substring(0, 1);
		if (yBit0.equals("1"))
		{
			num2 += 1;
		}
		String yBit2 = binaryY8.substring(2, 3);
		if (yBit2.equals("1"))
		{
			num2 += 1;
		}
		String yBit4 = binaryY8.substring(4, 5);
		if (yBit4.equals("1"))
		{
			num2 += 1;
		}
		String yBit6 = binaryY8.substring(6, 7);
		if (yBit6.equals("1"))
		{
			num2 += 1;
		}

		if (binaryX8.charAt(0) !=binaryY8.charAt(1))
		{
			num3 += 1;
		}
		if (binaryX8.charAt(2) != binaryY8.charAt(3))
		{
			num3 += 1;
		}
		if (binaryX8.charAt(4) != binaryY8.charAt(5))
		{
			num3 += 1;
		}
		if (binaryX8.charAt(6) != binaryY8.charAt(7))
		{
			num3 += 1;
		}

		int ret = (num1 + num2) + 2 * num3;
		if (ret > 16)
		{
			ret -= 16;
		}
		return ret;
	}
	/**
	 * Both inputs being 0 means a centred stick, which gives AdcX = AdcY = 128 and sumX = 0.
	 * Because getCheckSum then returns 7, not 0, onJoystickMotion returns its reset (0,0).
	 */
	protected void getProcData(int xData, int yData){
		if ((xData == 0) && (yData == 0))
		{
			AdcX = 128;
			AdcY = 128;
			sumX = 0;
		}
		else
		{
			int xData0 = xData;
			// AdcX takes bits 9-10 of xData as bits 0-1, bits 0-3 as bits 2-5 and bits 7-8 as bits
			// 6-7. For xData = 513, this gives 1 | 4 | 0 = 5.
			AdcX = xData0 >> 9;
			AdcX = (AdcX & 0x03);
			AdcX = (AdcX | ((xData0 << 2) & 0x3C));
			AdcX = (AdcX | ((xData0 >> 1) & 0xC0));
			// sumX takes bits 4-6 of xData as bits 3-5, and bits 4-6 of yData are added as bits
			// 0-2 below.
			sumX = xData0 >> 1;
			sumX = (sumX & 0x38);

			int yData0 = yData;

			AdcY = yData0 >> 9;
			AdcY = (AdcY & 0x03);
			AdcY = (AdcY | ((yData0 << 2) & 0x3C));
			AdcY = (AdcY | ((yData0 >> 1) & 0xC0));
			sumX = (sumX | ((yData0 >> 4) & 0x07));
		}
	}



}
