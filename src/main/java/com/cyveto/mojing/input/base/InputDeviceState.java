/*
 * Built once for each InputDevice, it records the device's joystick axes, assigns the hat,
 * left-stick and right-stick roles, and collects the rest as other axes. The get*Values methods
 * turn readings into integers scaled by 16384 and return them only when they differ from the
 * values kept in mAxisOldValues, so each call updates that shared state. The returned arrays are
 * the single mAxisValues buffer, overwritten by the next call. Hat changes go to the
 * JoystickToGamepad stored under 100.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.cyveto.mojing.input.joystick.JoystickToGamepad;

/**
 * Keeps track of the last observed state of joystick axes and active keys.
 */
public class InputDeviceState {
	 public int mScanningState = 0;
	 /**
	  * Each role holds its axis id when the device has that axis, or -1 when it does not.
	  */
	 int padX = -1;
	 int padY = -1;
	 int leftX = -1;
	 int leftY = -1;
	 int rightX= -1;
	 int rightY = -1;
	 public SparseArray<JoystickToGamepad> mJoystickToGamepad = new SparseArray<JoystickToGamepad>();
	 
	
	 
	 public final static int SANNING = 0;
	 public final static int  UNCONNECTED = 1;
	 public final static int CONNECTED = 1;

	public InputDeviceState(InputDevice device) {
        mDevice = device;

        // Two passes are made: the first counts joystick-class ranges to size mAxis, and the
        // second fills it and finds the largest axis id.
        int numAxes = 0;
        for (InputDevice.MotionRange range : device.getMotionRanges()) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                numAxes += 1;
            }
        }
        mAxis = new int[numAxes];
        int index = 0;
        int maxAxis = 0;
        for (InputDevice.MotionRange range : device.getMotionRanges()) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
                mAxis[index] = range.getAxis();
                if (mAxis[index] > maxAxis) {
                    maxAxis = mAxis[index];
                }
                index += 1;
            }
        }
        // mAxisValues holds a count plus an (axis, value) pair for each axis. mAxisOldValues is
        // indexed directly by axis id, so it must reach maxAxis.
        mAxisValues = new int[numAxes*2+2];
        mAxisOldValues = new int[maxAxis+2];
        int maxaxis = getAxisCount();
        for(int i=0;i<maxaxis;i++) {
        	int axistemp = getAxis(i);
        	if(axistemp == MotionEvent.AXIS_HAT_X) padX = axistemp;			//left-right
			if (axistemp == MotionEvent.AXIS_HAT_Y) padY = axistemp;			//up-down
			if (axistemp == MotionEvent.AXIS_X) leftX = axistemp;
			if (axistemp == MotionEvent.AXIS_Y) leftY = axistemp;
			if (axistemp == MotionEvent.AXIS_Z) rightX = axistemp;
			if (axistemp == MotionEvent.AXIS_RZ) rightY = axistemp;
        }
        int usedaxis = 0;
        int[] a = {padX,padY,leftX,leftY,rightX,rightY};
        {
	        for(int i=0;i<6;i++) {
	        	if(a[i]!=-1) usedaxis++;
	        }
        }
        int index2 = 0;
        // Example: axes X, Y, Z, RZ, HAT_X, HAT_Y and GAS give 7 - 6 = 1 other axis, GAS.
        mAxisOther = new int[maxaxis-usedaxis];
        for(int i=0;i<maxaxis;i++) {		//collect the axes not mapped to pad or sticks
        	int k = 0;
        	for(;k<6 && (a[k] != mAxis[i]);k++) ;
        	if(k>=6) {
        		mAxisOther[index2]=mAxis[i];
        		index2++;
        	}
        	
        }
        String fullName = device.getName();
        // Only the keys 100, 101 and 102 exist. dispatchJoyStickMovement with any other SourceType
        // gets null from SparseArray.get and throws NullPointerException.
        mJoystickToGamepad.put(100, new JoystickToGamepad(fullName,100));
        mJoystickToGamepad.put(101, new JoystickToGamepad(fullName,101));
        mJoystickToGamepad.put(102, new JoystickToGamepad(fullName,102));
        mKeys = new SparseIntArray();

    }

    private final InputDevice mDevice;
    private final int[] mAxis;
    private final int[] mAxisValues;
    private final int[] mAxisOldValues;
    private final int[] mAxisOther;
    public final  SparseIntArray mKeys;


    public InputDevice getDevice() {
        return mDevice;
    }

    public int getAxisCount() {
        return mAxis.length;
    }

    public int getAxis(int index) {
        return mAxis[index];
    }

    public int[] getLeftAxisValues(MotionEvent event) {
    		if((leftX >= 0) && (leftY >= 0))  {
    			// Example: 0.5 gives 8192.499, truncated to 8192, while -0.5 gives -8191.501,
    			// truncated toward zero to -8191.
    			int	x = (int) (event.getAxisValue(leftX) * 16384.0f + 0.499f);
    			int y = (int) (event.getAxisValue(leftY) * 16384.0f + 0.499f);
    			
    			// Returns null when neither axis changed or when either stick axis is absent.
    			if((x != mAxisOldValues[leftX]) || (y != mAxisOldValues[leftY]))	{		//report when either x or y changed
    				 mAxisValues[0] = x;
    				 mAxisValues[1] = y;
    				 mAxisOldValues[leftX] = x;
    				 mAxisOldValues[leftY] = y;
    				 return mAxisValues;
    			}
    		}
    		
    		return null;

        
    }
    public int[] getRightAxisValues(MotionEvent event) {
		
		if((rightX >= 0) && (rightY >= 0))  {
			int	x = (int) (event.getAxisValue(rightX) * 16384.0f + 0.499f);
			
			int y = (int) (event.getAxisValue(rightY) * 16384.0f + 0.499f);
			
			if((x != mAxisOldValues[rightX]) || (y != mAxisOldValues[rightY]))	{		//report when either x or y changed
				 mAxisValues[0] = x;
				 mAxisValues[1] = y;
				 mAxisOldValues[rightX] = x;
				 mAxisOldValues[rightY] = y;
				 return mAxisValues;
			}
		}
		
		return null;

    
    }
    
    public int[] getAxisOtherValues(MotionEvent event) {

	
		int index = 0;
		for(int i=0; i<mAxisOther.length;i++) {
			int axistemp = mAxisOther[i];
			
			// valueOld holds the current reading after scaling, compared with the one stored for
			// that axis id.
			int valueOld = (int) (event.getAxisValue(axistemp) * 16384.0f + 0.499f);
			if(valueOld != mAxisOldValues[axistemp])
			{
				mAxisValues[index*2+1]=axistemp;
				mAxisValues[index*2+2]=(int) (event.getAxisValue(axistemp) * 16384.0f + 0.499f);
				mAxisOldValues[axistemp]=mAxisValues[index*2+2];
				index++;
			}
		}

		
		// Example: two changed axes give [2, a1, v1, a2, v2, ...], and entries past index 4 are
		// left from earlier calls.
		mAxisValues[0] = index;						//number of changed axes, followed by (axis, value) pairs
		return mAxisValues;

    
    }


    public int getKeyCount() {
        return mKeys.size();
    }

    public int getKeyCode(int index) {
        return mKeys.keyAt(index);
    }

    /**
     * index is a position in mKeys, not a key code, and any nonzero stored value counts as
     * pressed.
     */
    public boolean isKeyPressed(int index) {
        return mKeys.valueAt(index) != 0;
    }
    
    public boolean dispatchJoyStickMovement(int SourceType,int x, int y,long wEventTime) {
    	JoystickToGamepad j2g = mJoystickToGamepad.get(SourceType);
    	return j2g.dispatchJoyStickMovement(x, y, wEventTime);
    }
    
    public boolean dispatchGamePad(MotionEvent event) {
    	int x = 0;
    	int y = 0;
    	// Returns true when the device has no hat or the hat did not change. Otherwise it returns
    	// the result from the JoystickToGamepad under 100, which is given the event time.
    	if (padX >= 0 && padY>=0)  {
    		x = (int) (event.getAxisValue(padX) * 16384.0f + 0.499f);
    		y = (int) (event.getAxisValue(padY) * 16384.0f + 0.499f);
    		if((x != mAxisOldValues[padX]) || (y != mAxisOldValues[padY]))	{		//report when either x or y changed
    			mAxisOldValues[padX] = x;
   				mAxisOldValues[padY] = y;
   				return dispatchJoyStickMovement(DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL, x, y,event.getEventTime());
    			 
    		}
    }
    	return true;
    }

}
