/*
 * Adapts the gamepad whose name matches "Mojing" on top of the general HID handler. It remaps
 * three shoulder buttons to Enter, Back and Menu, sends key presses, repeats and releases to the
 * manager, and decodes stick motion itself. Stick axes arrive scrambled with check bits:
 * onJoystickMotion scales both axis values to ints, getProcData rebuilds two 8-bit readings plus a
 * 6-bit check value into shared fields, and getCheckSum recomputes the check from the readings.
 * Only a matching pair is centred to -128..127 and passed on, scaled by 128, to the manager or the
 * device state.
 */
package com.cyveto.mojing.input.joystick;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;

public class MojingJoyStickMojing2 extends MojingJoyStickHIDGeneral
{
	static final String[] mJoystickName=new String[]{"Mojing"};
	public static MojingJoyStickCreator mojing2Creator=new MojingJoyStickCreator(mJoystickName)
	{
		@Override
		public MojingJoyStickBase CreatJoystick(MojingJoyStickManager Manager, String deviceName, String macAddress)
		{
			if(IsSupportedJoyStick(deviceName))
			{
				MojingJoyStickMojing2 obj = new MojingJoyStickMojing2(Manager);
				return obj;
			}
			else
			{
				return null;
			}
			
		}
	};
	
	public MojingJoyStickMojing2(MojingJoyStickManager Manager)
	{
		super(Manager);
		this.joystickNameArray =mJoystickName;
	}
	
	@Override
	protected void OnConnected(String DeviceID, String DeviceName)
	{
		super.OnConnected(DeviceID, DeviceName);
		// DeviceID must be the decimal input device id, because the per-device state is keyed by
		// that int, as dispatchKeyEvent's getDeviceId lookup shows; a non-numeric id makes
		// parseInt throw.
		InputDeviceState state=mInputDeviceStates.get(Integer.parseInt(DeviceID));
		if(state!=null)
		{
			//Would override MojingJoyStickHIDGeneral map
			state.mKeys.clear();
			// After the clear, L1, R1 and L2 are the only buttons with a translation in mKeys.
			state.mKeys.put(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_ENTER);
			state.mKeys.put(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BACK);
			state.mKeys.put(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_MENU);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent revent)
	{
		// Starts true, so events from a device without state, or with an action other than down or
		// up, are reported as consumed.
		boolean ret=true;
		
		String DeviceName = revent.getDevice().getName();
		int action = revent.getAction();
		InputDeviceState state = mInputDeviceStates.get(revent.getDeviceId());
		if(state!=null)
		{
			// The raw key code is translated through the per-device map before any manager call,
			// so the manager sees the remapped code; for example, L1 arrives as ENTER.
			int keycode = state.mKeys.get(revent.getKeyCode());

			switch (action) {
			case KeyEvent.ACTION_DOWN:
				if (revent.getRepeatCount() == 0) // keydown
				{
					ret = mManager.onKeyDown(DeviceName, keycode);
				} 
				else // KeyLongPress
				{
					// An auto-repeat becomes a long press only once the key has been held longer
					// than the manager's long-press time; earlier repeats are sent as further
					// key-downs.
					if ((revent.getEventTime() - revent.getDownTime()) > mManager
							.getLongPressTime()) {
						ret = mManager.onKeyLongPress(DeviceName, keycode);
					} else {
						ret = mManager.onKeyDown(DeviceName, keycode);
					}
				}
				break;
			case KeyEvent.ACTION_UP:
				ret = mManager.onKeyUp(DeviceName, keycode);
				break;
			
				
			}
		}
		return ret;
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
					final int historySize = motionEvent.getHistorySize();
					// This is the shared array from onJoystickMotion, so it is read at once; the
					// next motion event overwrites it.
					int[] mValues = onJoystickMotion(state, motionEvent);
					int x = mValues[0];
					int y = mValues[1];
					 
					MojingSDK.LogTrace("Motion position [" + x + ", " + y + "], " + historySize + " move arrived together.");
					boolean isHandled = false;
					if(mUsage==MojingJoyStickManager.USAGE_JOYSTICK)//通用键值：将xy轴放大128倍，兼容摇杆
					{
						isHandled = mManager.onMove(motionEvent.getDevice().getName(), 100, x*128, y*128, 0);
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
	 * Reused output buffer: every call of onJoystickMotion resets and returns this same array.
	 */
	private final int[] mValues = new int[2];

	/**
	 * Raw axis values times 4096, indexed by axis id, so only axis ids 0 and 1 fit.
	 */
	private final int[] mCheckValues = new int[2];

	/**
	 * Decoded 8-bit readings and the 6-bit check value. getProcData writes them and getCheckSum
	 * reads them, so getProcData must run first.
	 */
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
				// An axis id outside 0..1 throws here, is caught below and leaves the position at
				// 0,0.
				mCheckValues[axis] = (int) (event.getAxisValue(axis) * 4096); 
			}
			getProcData(mCheckValues[0], mCheckValues[1]);
			int checkSum = getCheckSum();
			// A failed check leaves the reset 0,0, so a corrupted report reads as a centred stick.
			// For example, both axes at 0 decode to 128,128 with sumX 0, whose checksum is 7, so
			// the result is also 0,0.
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
		// AdcX and AdcY never exceed 255, so after left-padding each string has exactly eight
		// characters, with index 0 holding bit 7 and index 7 holding bit 0.
		String xTemp = Integer.toBinaryString(AdcX);
		String yTemp = Integer.toBinaryString(AdcY);
		// xCount counts zeros in AdcX bits 6, 4, 2 and 0. yCount counts ones in AdcY bits 7, 5, 3
		// and 1. andCount counts mismatches between AdcX bits 7, 5, 3, 1 and AdcY bits 6, 4, 2, 0.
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
		// result is 4 + 1 + 2 = 7.
		return checkNum;
	}
	
	private void getProcData(int x,int y)
	{
		// Both axes at zero are taken as the centred 128,128 without decoding.
		if(x==0&&y==0)
		{
			AdcX = 128;
			AdcY = 128;
			sumX = 0;
			return ;
		}
		// AdcX bits 0-1 come from x bits 9-10, bits 2-5 from x bits 0-3, and bits 6-7 from x bits
		// 7-8; AdcY takes the same positions from y. The masks keep both readings within 0..255,
		// even for negative input.
		AdcX = (x>>(7+2))&0x03;
		AdcX|= (x<<2)&0x3C;
		AdcX|= (x>>1)&0xC0;
	
		// sumX bits 3-5 come from x bits 4-6, and bits 0-2 come from y bits 4-6, giving a check
		// value of 0..63.
		sumX = (x>>1)&0x38;//第4 5 6 bits
		AdcY = (y>>(3+6))&0x03;
		AdcY |= (y<<2)&0x3C;
		AdcY |= (y>>1)&0xC0;
		
		sumX |= (y>>(1*4))&0x07;
	  
	}
	
	public class KeyState 
	{
		public int keycode;
		public int action;
		public long downtime;
		public int repeat;
		
	}
}
