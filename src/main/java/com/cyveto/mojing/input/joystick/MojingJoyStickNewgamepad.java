/*
 * Handles the Newgamepad N1 Pro on top of the general HID handler, leaving key events to it and
 * decoding stick motion itself. Axis values arrive scrambled with check bits: onJoystickMotion
 * scales both to ints, getProcData rebuilds two 8-bit readings and a 6-bit check value into shared
 * fields, and getCheckSum recomputes the check from the readings. A matching pair is centred to
 * -128..127. In joystick usage it goes to the manager as is; otherwise it goes to the device state
 * scaled by 128.
 */
package com.cyveto.mojing.input.joystick;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;

public class MojingJoyStickNewgamepad extends MojingJoyStickHIDGeneral
{
	static final String[] mJoystickName=new String[]{"Newgamepad N1 Pro"};
	public static MojingJoyStickCreator newgamepadCreator=new MojingJoyStickCreator(mJoystickName)
	{
		@Override
		public MojingJoyStickBase CreatJoystick(MojingJoyStickManager Manager, String deviceName, String macAddress)
		{
			if(IsSupportedJoyStick(deviceName))
			{
				MojingJoyStickNewgamepad obj = new MojingJoyStickNewgamepad(Manager);
				return obj;
			}
			else
			{
				return null;
			}
			
		}
	};
	
	public MojingJoyStickNewgamepad(MojingJoyStickManager Manager)
	{
		super(Manager);
		this.joystickNameArray =mJoystickName;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent motionEvent)
	{
		int source = motionEvent.getSource();
		
		// Stays false unless a joystick-class ACTION_MOVE from a device with known state is
		// handled.
		boolean ret=false;
		
        if ((source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                InputDeviceState state = getInputDeviceState(motionEvent);
                if (state != null) {
					MojingSDK.LogTrace("Motion position --- decriptioning");
					int[] mValues = onJoystickMotion(state, motionEvent);
					int x = mValues[0];
					int y = mValues[1];
					 
					MojingSDK.LogTrace("Motion position [" + x + ", " + y + "]");
					boolean isHandled = false;
					// Unlike the other path, joystick usage passes x and y unscaled. For example,
					// a reading of 200 arrives here as 72, while the state path gets 72*128 =
					// 9216.
					if(mUsage==MojingJoyStickManager.USAGE_JOYSTICK)
					{
						isHandled = mManager.onMove(motionEvent.getDevice().getName(), 100, x, y, 0);
					}
					else
					{
						long time = motionEvent.getEventTime();
						isHandled = state.dispatchJoyStickMovement(100, x*128, y*128, time);
					}
					ret = isHandled;
				}
			}else {
				MojingSDK.LogTrace("MotionEvent with action " + motionEvent.getAction());
			}
        }else {
			MojingSDK.LogTrace("MotionEvent with source " + motionEvent.getSource());
			
		}
        return ret;
    }
	
	/**
	 * Reused output buffer: each onJoystickMotion call resets and returns this same array, so
	 * callers read it before the next event.
	 */
	private final int[] mValues = new int[2];

	private final int[] mCheckValues = new int[2];

	private int AdcX;
	private int AdcY;
	private int sumX;
	
	
	public int[] onJoystickMotion(InputDeviceState state, MotionEvent event) {
		// Get joystick position.
		mValues[0]=0;
		mValues[1]=0;
		try{
			for(int i=0;i<2;i++)
			{
				int axis = state.getAxis(i);
				// Axis ids index a two-slot array, so any id other than 0 or 1 throws, is caught
				// below and leaves the result at 0,0.
				mCheckValues[axis] = (int) (event.getAxisValue(axis) * 4096); 
			}
			getProcData(mCheckValues[0], mCheckValues[1]);
			int checkSum = getCheckSum();
			// On a failed check the result stays 0,0, which reads as a centred stick.
			if(checkSum==sumX)
			{
				mValues[0] = AdcX-128;
				mValues[1] = AdcY-128; 
			}
		}catch(Exception e)
		{    
			e.printStackTrace();
			MojingSDK.LogError(e.toString());	
		}
		return mValues;
	}
	
	private int getCheckSum()
	{
		// Both readings are at most 255, so padding gives exactly eight characters, with index 0
		// as bit 7 and index 7 as bit 0.
		String xTemp = Integer.toBinaryString(AdcX);
		String yTemp = Integer.toBinaryString(AdcY);
		int xCount=0;
		int yCount=0;
		int andCount=0;
		int checkNum=0;
		
		int xLen = xTemp.length();
		int yLen = yTemp.length();
		if(xLen < 8)
	   	{
	   	    for(int i = 0; i < 8 - xLen; ++i)
	   	    {
	   	        xTemp = '0' + xTemp;
	   	    }
	   	}
	   	if(yLen < 8)
	   	{
	   	    for(int i = 0; i < 8 - yLen; ++i)
	   	    {
	   	        yTemp = '0' + yTemp;
	   	    }
	   	}

	   	//计算XPAD数据中低位0个数
	   	if(xTemp.substring(1, 2).equals("0"))
	   	{
	   		++xCount;
	   	}
	   	if(xTemp.substring(3, 4).equals("0"))
	   	{
	   		++xCount;
	   	}
	   	if(xTemp.substring(5, 6).equals("0"))
	   	{
	   		++xCount;
	   	}
	   	if(xTemp.substring(7, 8).equals("0"))
	   	{
	   		++xCount;
	   	}
	   	//计算YPAD数据中高位1个数
	   	if(yTemp.substring(0, 1).equals("1"))
	   	{
	   		++yCount;
	   	}
	   	if(yTemp.substring(2, 3).equals("1"))
	   	{
	   		++yCount;
	   	}
	   	if(yTemp.substring(4, 5).equals("1"))
	   	{
	   		++yCount;
	   	}
	   	if(yTemp.substring(6, 7).equals("1"))
	   	{
	   		++yCount;
	   	}
	   	//计算 xpad 数据高 4bit（b0b2b4b6）和ypad数据低4对应位求异或，结果中1的个数.
	   	if(xTemp.charAt(0) != yTemp.charAt(1))
	   	{
	   		++andCount;
	   	}
	   	if(xTemp.charAt(2) != yTemp.charAt(3))
	   	{
	   		++andCount;
	   	}
	   	if(xTemp.charAt(4) != yTemp.charAt(5))
	   	{
	   		++andCount;
	   	}
	   	if(xTemp.charAt(6) != yTemp.charAt(7))
	   	{
	   		++andCount;
	   	}
	  
	   	//计算校验码，即xCount的0的个数加yCount的1的个数，加上上面“异或”运算结果1个数的2倍，超过16时减去16。
	   	checkNum = xCount + yCount + andCount * 2;
	   	if(checkNum > 16)
	   	{
	   	    checkNum = checkNum - 16;
	   	}
		// Example: AdcX = AdcY = 128 (10000000) gives xCount 4, yCount 1 and andCount 1, so the
		// result is 4 + 1 + 2 = 7, which differs from the sumX of 0 set for a centred stick.
		return checkNum;
	}
	
	private void getProcData(int x,int y)
	{
		if(x==0&&y==0)
		{
			AdcX = 128;
			AdcY = 128;
			sumX = 0;
			return ;
		}
		// AdcX bits 0-1 come from x bits 9-10, bits 2-5 from x bits 0-3, and bits 6-7 from x bits
		// 7-8; AdcY is built the same way from y. The masking keeps both within 0..255.
		AdcX = (x>>(7+2))&0x03;
		AdcX|= (x<<2)&0x3C;
		AdcX|= (x>>1)&0xC0;
	
		sumX = (x>>1)&0x38;//第4 5 6 bits
		AdcY = (y>>(3+6))&0x03;
		AdcY |= (y<<2)&0x3C;
		AdcY |= (y>>1)&0xC0;
		
		// The low three check bits come from y bits 4-6, completing a 0..63 value beside the three
		// bits from x.
		sumX |= (y>>(1*4))&0x07;
	  
	}
}
