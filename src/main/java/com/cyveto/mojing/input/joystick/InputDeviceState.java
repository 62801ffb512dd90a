/*
 * Tracks one joystick's axes and turns raw motion values into integer changes. The constructor
 * lists the device's joystick axes and sorts them into groups: the hat axes go to the pad, X/Y to
 * the left stick, Z/RZ to the right stick, and the rest to an "other" group. Each getter scales
 * values to about ±16384, compares them with the last value stored for that axis id, and reports
 * only changes, reusing one shared output buffer. Pad changes become D-pad key events through the
 * JoystickToGamepad stored under type 100.
 */
package com.cyveto.mojing.input.joystick;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.MotionEvent;

public class InputDeviceState {
    public static final int SANNING = 0;
    public static final int CONNECTED = 1;
    public static final int UNCONNECTED = 1;
    public int mScanningState = SANNING;
	/**
     * The input device.
     */
    private final InputDevice mDevice;
    
    /**
     * Each of these holds the axis id itself when the device has that axis, or -1 when it does
     * not.
     */
    int padX = -1;
    int padY = -1;
    int leftX = -1;
    int leftY = -1;
    int rightX = -1;
    int rightY = -1;
    /**
     * Last reported scaled value, indexed directly by axis id, so its size is the largest joystick
     * axis id plus two. Entries start at 0, so an initial zero reading does not count as a change.
     */
    private final int[] mAxisOldValues;
    private final int[] mAxis;
	/**
	 * Shared output buffer returned by the getters, so a later call overwrites what an earlier
	 * caller received. It is sized for a count plus one id/value pair per joystick axis.
	 */
	private final int[] mAxisValues;
    private final int[] mAxisOther;

    /**
     * The most recently reported key up / key down event for each key code.
     */
    public final SparseIntArray mKeys;
    
    public SparseArray<JoystickToGamepad> mJoystickToGamepad = new SparseArray<JoystickToGamepad>();

    public InputDeviceState(InputDevice device) {
        mDevice = device;
        
        int tAxisCount = 0;
        for (InputDevice.MotionRange range : device.getMotionRanges()) {
			if(0 != (range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))
			{
				tAxisCount++;
			}
		}
        
        mAxis = new int[tAxisCount];

        int maxAxis = 0;
        int tCount = 0;
        for (InputDevice.MotionRange range : device.getMotionRanges()) {
			if(0 != (range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))
			{
				mAxis[tCount] = range.getAxis();
				if(mAxis[tCount] > maxAxis)maxAxis = mAxis[tCount];
				tCount++;
			}
		}
        mAxisValues = new int[tAxisCount*2+2];
        mAxisOldValues = new int[maxAxis+2];
        

        int count = getAxisCount();
        for(int i=0; i<count; i++)
        {
        	int axis = getAxis(i);
        	if(axis == MotionEvent.AXIS_HAT_X)padX = axis;
        	if(axis == MotionEvent.AXIS_HAT_Y)padY = axis;
        	if(axis == MotionEvent.AXIS_X)leftX = axis;
        	if(axis == MotionEvent.AXIS_Y)leftY = axis;
        	if(axis == MotionEvent.AXIS_Z)rightX = axis;
        	if(axis == MotionEvent.AXIS_RZ)rightY = axis;
        	
        }
        
        int[] usedAxis = {padX, padY, leftX, leftY, rightX, rightY};
        int usedAxisCount = 0;
        for(int i=0; i<usedAxis.length; i++)
        {
        	if(usedAxis[i]!=-1)usedAxisCount++;
        }
        
        tCount = 0;
        mAxisOther = new int[count-usedAxisCount];
        for(int i=0; i<count; i++)
        {
        	boolean isUsed = false;
        	for(int j=0; j<usedAxis.length; j++)
        	{
        		if(usedAxis[j] == mAxis[i])
        		{
        			isUsed = true;
        			break;
        		}
        	}
        	if(!isUsed)
        	{
        		mAxisOther[tCount] = mAxis[i];
        		tCount++;
        	}
        }
        
        
		String deviceName = device.getName();
		// 100: pad, 101: left joystick, 102: right joystick
        mJoystickToGamepad.put(100, new JoystickToGamepad(deviceName, 100));
        mJoystickToGamepad.put(101, new JoystickToGamepad(deviceName, 101));
        mJoystickToGamepad.put(102, new JoystickToGamepad(deviceName, 102));

        // Initialize the key states.
        mKeys = new SparseIntArray();
    }

    /**
     * Gets the device that this object tracks.
     */
    public InputDevice getDevice() {
        return mDevice;
    }

    public int getAxisCount() {
        return mAxis.length;
    }

    public int getAxis(int axisIndex){
        return mAxis[axisIndex];
    }

    public int[] getLeftAxisValues(MotionEvent motionEvent){
    	if(leftX >= 0 && leftY>=0)
    	{
            // Scaling adds 0.499 and then truncates. For example, 0.5 gives 8192.499, which
            // becomes 8192, while -0.5 gives -8191.501, which becomes -8191, because the cast
            // truncates toward zero.
            int x = (int)(16384*motionEvent.getAxisValue(leftX)+0.499f);
            int y = (int)(16384*motionEvent.getAxisValue(leftY)+0.499f);
            
            // Reports when either coordinate changed. Null means there was no change or the device
            // has no left stick.
            if(x != mAxisOldValues[leftX] ||
    				y != mAxisOldValues[leftY])
            {
            	mAxisValues[0] = x;
            	mAxisValues[1] = y;
            	
            	mAxisOldValues[leftX]=x;
            	mAxisOldValues[leftY]=y;
            	
            	return mAxisValues;
            }
    	}
    	return null;
    }
    public int[] getRightAxisValues(MotionEvent motionEvent){
    	
        if(rightX >= 0 && rightY>=0)
        {
            int x = (int)(16384*motionEvent.getAxisValue(rightX)+0.499f);
            int y = (int)(16384*motionEvent.getAxisValue(rightY)+0.499f);
            
            if(x != mAxisOldValues[rightX] ||
    				y != mAxisOldValues[rightY])
            {
            	mAxisValues[0] = x;
            	mAxisValues[1] = y;
            	
            	mAxisOldValues[rightX]=x;
            	mAxisOldValues[rightY]=y;
            	
            	return mAxisValues;
            }
        }
        return null;
    }
    public int[] getAxisOtherValues(MotionEvent motionEvent){
    	int tCount = 0;
    	for(int i=0; i<mAxisOther.length; i++)
    	{
    		int axis = mAxisOther[i];
            int value = (int)(16384*motionEvent.getAxisValue(axis)+0.499f);
            if(value != mAxisOldValues[axis])
            {
            	
            	// The layout is [count, axis, value, axis, value, ...], and slots after the first
            	// count pairs hold data from earlier calls. For example, if only axis 17 moved to
            	// 0.25, the buffer starts [1, 17, 4096].
            	mAxisValues[tCount*2+1]=axis;
            	mAxisValues[tCount*2+2]=value;
            	
            	mAxisOldValues[axis]=value;
            	tCount++;
            }
    	}
    	
    	mAxisValues[0] = tCount;
        return mAxisValues;
    }

	public int getKeyCount() {
		return mKeys.size();
	}

	public int getKeyCode(int keyIndex) {
		return mKeys.keyAt(keyIndex);
	}

	/**
	 * Keys are addressed by their position in the sparse array, not by key code; a nonzero stored
	 * value counts as pressed.
	 */
	public boolean isKeyPressed(int keyIndex) {
		return mKeys.valueAt(keyIndex) != 0;
	}
	
    /**
     * type must be 100, 101 or 102, because SparseArray.get returns null for any other type.
     */
    public boolean dispatchJoyStickMovement(int type, int x, int y, long downTime){
    	JoystickToGamepad j2g = mJoystickToGamepad.get(type);
    	return j2g.dispatchJoyStickMovement(x, y, downTime);
    }

    public boolean dispatchGamePad(MotionEvent motionEvent){
    	if(padX >= 0 && padY>=0)
    	{
            int x = (int)(16384*motionEvent.getAxisValue(padX)+0.499f);
            int y = (int)(16384*motionEvent.getAxisValue(padY)+0.499f);
            
            if(x != mAxisOldValues[padX] ||
    				y != mAxisOldValues[padY])
            {
            	mAxisOldValues[padX]=x;
            	mAxisOldValues[padY]=y;
            	
            	return dispatchJoyStickMovement(100, x, y, motionEvent.getEventTime());
            }
    	}
    	// True is also returned when there is no hat or no change, so callers cannot tell a
    	// dispatched change from none.
    	return true;
    }

}
