/*
 * Finds Bluetooth game controllers through the Zeemote library, connects to the one whose address
 * matches its BluetoothDevice, and turns the library's joystick, button and status callbacks into
 * manager notifications. _Connect searches for controllers and compares each address from
 * getControllerAddr. A match goes to connect(int), which creates the Controller and registers this
 * object as its listener. The library's connected callback then builds the four key trackers that
 * the button callbacks rely on. Joystick values pass through the AxisTranslation list, while
 * Android KeyEvents and MotionEvents are declined with false.
 */
package com.cyveto.mojing.input.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.AxisTranslationOriginal;
import com.cyveto.mojing.input.base.DeviceType;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;
import com.cyveto.mojing.input.base.MojingKeyStatus;
import com.zeemote.zc.Controller;
import com.zeemote.zc.DeviceFactory;
import com.zeemote.zc.IDeviceSearch;
import com.zeemote.zc.IStreamConnector;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;
import com.zeemote.zc.hid.android.IHidEventAdapter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class Mojing1 extends MojingInputBase implements IJoystickListener, IButtonListener,
IStatusListener {

	BluetoothDevice mBluetoothDevice = null;
	SparseIntArray keyMap = null;
	/**
	 * Last reported joystick X and Y, kept so that only changed axes are dispatched.
	 */
	int mxOldValue = 0;
	int myOldValue = 0;
	/**
	 * Holds the current, maximum, minimum and warning levels, in that order.
	 */
	private int[] batteryStatus;
	/**
	 * One tracker per button, indexed by game action minus 5. The entries stay empty until
	 * connected runs.
	 */
	MojingKeyStatus[] mKeyStatus = null;
	private Object  _streamConnectorListMonitor = new Object();
	 
	public Mojing1() {
		batteryStatus=new int[4];
		mKeyStatus = new MojingKeyStatus[4];
		mDeviceType = DeviceType.DEVICE_TYPE_MOJING1;
		mType = TYPE_PRIVATE;
	}

	@Override
	public void Init(String deviceName, String uniqueName, String connection, Object object) {
		// The device object goes to super as null and is kept here instead, cast to
		// BluetoothDevice.
		super.Init(deviceName, uniqueName, connection, null);
		mUniqueName = uniqueName;
		mDeviceName = deviceName;
		mConnection = connection;
		mBluetoothDevice = (BluetoothDevice) object;
		mManager = MojingInputManager.getMojingInputManager();
	}

	@Override
	public void joystickMoved(JoystickEvent joystickEvent) {
		int x = joystickEvent.getX();
		int y = joystickEvent.getY();
		if (x != mxOldValue) {
			mxOldValue = x;
			dispatchGenericMotionEvent(MotionEvent.AXIS_X, mxOldValue,
					myOldValue, mxOldValue);
		}
		if (y != myOldValue) {
			myOldValue = y;
			dispatchGenericMotionEvent(MotionEvent.AXIS_Y, mxOldValue,
					myOldValue, myOldValue);
		}
	}

	@Override
	public void buttonPressed(ButtonEvent buttonEvent) {
		int button = buttonEvent.getButtonGameAction();
		MojingSDK.LogTrace("Button " + button
				+ " down");
		// Subtracting 5 maps game actions 5 to 8 onto tracker slots 0 to 3.
		mKeyStatus[button - 5].SetKeyStatus(MojingKeyStatus.KEY_DOWN);
	}

	@Override
	public void buttonReleased(ButtonEvent buttonEvent) {
		int button = buttonEvent.getButtonGameAction();
		MojingSDK.LogTrace("Button " + button
				+ " up");
		mKeyStatus[button - 5].SetKeyStatus(MojingKeyStatus.KEY_UP);
	}

	@Override
	public void batteryUpdate(BatteryEvent batteryEvent) {
		batteryStatus[0] = batteryEvent.getCurrentLevel();
		batteryStatus[1] = batteryEvent.getMaximumLevel();
		batteryStatus[2] = batteryEvent.getMinimumLevel();
		batteryStatus[3] = batteryEvent.getWarningLevel();
	}

	@Override
	public void connected(ControllerEvent controllerEvent) {

		// The trackers follow this key order. A key is replaced by its mKeyMap entry when that
		// entry is nonzero, because SparseIntArray returns 0 for a missing key.
		int[] KeyCodeArry = {
				KeyEvent.KEYCODE_MENU,
				KeyEvent.KEYCODE_ENTER,
				KeyEvent.KEYCODE_BACK,
				KeyEvent.KEYCODE_HOME,
		};
		
		for (int iLoop = 0 ; iLoop < mKeyStatus.length ; iLoop++) {
			int Keycode =  KeyCodeArry[iLoop];
			int DesCode = mKeyMap.get(Keycode);
			if (DesCode == 0) {
				DesCode = Keycode;
			}
			mKeyStatus[iLoop] = new MojingKeyStatus(DesCode, mUniqueName, mInputDeviceConfig);
		}
	}

	@Override
	public void disconnected(DisconnectEvent disconnectEvent) {
		// Only the unique name is passed on, so the manager handles the disconnect.
		mManager.onDisconnectByDevice(mUniqueName);
	}

	@Override
	protected boolean _Connect() {
		String uniqueName = MojingInputDeviceHelper
				.getUniqueName(mBluetoothDevice);

		// Each search refreshes _streamConnectorList, and the indices below refer to that list.
		int counts = findAvailableControllers();
		boolean isConnected = false;
		for (int i = 0; i < counts; i++) {
			String ControllerAddress = getControllerAddr(i);
			// Returns on the first matching address that connects. A failed attempt keeps scanning
			// later entries.
			if (mBluetoothDevice.getAddress().equalsIgnoreCase(
					ControllerAddress)) {
				if (connect(i)) {
					isConnected = true;
					_initAxes();
					MojingSDK.LogTrace("Connect " + uniqueName
							+ " successfully");
					return isConnected;
				} else {
					MojingSDK.LogTrace("Connect " + uniqueName
							+ " failed");
				}
			}
		}
		return isConnected;
	}

	@Override
	protected boolean _Disconnect() {
		// This static lock is the one connect(int) holds, so teardown can't overlap controller
		// creation. If the library's disconnect throws, error becomes 2, but _controller is still
		// cleared and true is returned.
		synchronized (_controllersMonitors)
        {
            if ( _controller != null )
            {
            	error=0;
                try { 
                	_controller.disconnect();
                }
                catch (IOException e)
                {
                	error=2;
                }
            }
            _controller = null;
			return true;
        }
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
	    return false;
	}
	
	@Override
	protected void _initAxes() {
		// For axes 0 and 1, every translation that doesn't use the axis adds a zero value for it
		// to the last translation in the list.
		AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size()-1);
		AxisTranslationOriginal axisTranslationOriginalTemp = null;
		if (axisTranslationTemp instanceof AxisTranslationOriginal) {
			axisTranslationOriginalTemp = (AxisTranslationOriginal)axisTranslationTemp;
		}
		
		for (int iLoop = 0 ; iLoop < 2; iLoop++) {
			Iterator<AxisTranslation> axisTranslationListItr = mAxisTranslationList.iterator();
			while (axisTranslationListItr.hasNext()) {
				AxisTranslation axisTranslation = axisTranslationListItr.next();
				if (!axisTranslation.isUsedAxis(iLoop)) {
					axisTranslationOriginalTemp.addAxisAndAxisValue(iLoop, 0.0f);
				}
			}
		}
		
		Iterator<AxisTranslation> axisTranslationListItr = mAxisTranslationList.iterator();
		while (axisTranslationListItr.hasNext()) {
			AxisTranslation axisTranslationIterator = axisTranslationListItr.next();
			axisTranslationIterator.setOriginalRangeForAxis(0, 128.0f, -127);
		}
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(int axis, float x, float y, float historyValue) {
		boolean isHandle = false;
		Iterator<AxisTranslation> axisTranslationListItr = mAxisTranslationList.iterator();
		while (axisTranslationListItr.hasNext()) {
			AxisTranslation axisTranslation = axisTranslationListItr.next();
			if (axisTranslation.dispatchGenericMotionEvent(axis, x, y, historyValue, mManager, mUniqueName)) {
				isHandle = true;
				break;
			}
		}
		return isHandle;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
	
	private Vector<IStreamConnector> _streamConnectorList;
	/**
	 * Set from the static counter when this instance creates its Controller.
	 */
	int controllerIndex=1;
	private int error;
	/**
	 * Static, so all instances share one lock around creating and tearing down controllers.
	 */
	private static Object _controllersMonitors = new Object();
    static int controllerNext = 1 ; // 动态分配 controllerIndex
    private Controller _controller = null;

	/**
	 * A failed search is only logged. The connector list is read from the search object either
	 * way.
	 */
	public int findAvailableControllers()
	{
		IDeviceSearch deviceSearch = DeviceFactory.getDeviceSearch();
		try
		{
		    // Searches for Zeemote controllers
		    deviceSearch.findDevices(null);
		}
		catch (IOException ex)
		{
			MojingSDK.LogError(ex.toString());
		}
		synchronized (_streamConnectorListMonitor)
        {
            _streamConnectorList = deviceSearch.getStreamConnectorList();
            return _streamConnectorList.size();
        }
	}

	/**
	 * Establishes a new connection with the controller
	 * @param controllerIndex
	 */
	public boolean connect( int controllerIndex )
	{
		IStreamConnector streamConnector;
		boolean isConnected = true;
		synchronized (_streamConnectorListMonitor)
        {
            if ( _streamConnectorList != null && controllerIndex >= 0 && controllerIndex < _streamConnectorList.size() )
            {
                streamConnector = _streamConnectorList.get( controllerIndex );
            }
            else
            {
            	return false;
            }
        }
		
        synchronized (_controllersMonitors)
        {
            if ( _controller == null )
            {
                _controller = new Controller( controllerNext, 1 );
                _controller.addJoystickListener(this);
                _controller.addButtonListener(this);
                _controller.addStatusListener(this);
                this.controllerIndex = controllerNext;
                controllerNext++;
            }
            if (!streamConnector.isConnected()) {
            	isConnected = connect( streamConnector );
            }
        }
        return isConnected;
	}

	/**
     * Establishes a new connection with the given stream connector.
     * @param streamConnector
     * @return true if the connection was established
     */
    public synchronized boolean connect( IStreamConnector streamConnector )
    {
    	error=0;
        try
        {
            // Connects to the Zeemote
            _controller.connect(streamConnector);
        }
        catch (IOException ex)
        {
        	error=1;
            return false;
        }
        catch (SecurityException se) {
        	error=4;
            return false;
        }
        catch (IllegalStateException ex){
        	error=3;
        	return false;
        }
        return true;
    }
    
    public int getError(){
		return error;
	}
    
    public String getControllerAddr(int controllerIndex){
    	synchronized(_streamConnectorListMonitor){
    		if(_streamConnectorList == null ||controllerIndex < 0||controllerIndex >= _streamConnectorList.size())
    		   return null;
    		if(_streamConnectorList.get(controllerIndex) instanceof IHidEventAdapter){
    			return "00:00:00:00:00:00";
    			}
    		String uri = null;
    		try {
    			uri = _streamConnectorList.get(controllerIndex).getUri();
    		} catch (IOException e) {
    			e.printStackTrace();
    			return null;
    		}
    		if(uri==null)
    		    return null;
    		String address = uri.substring("btspp:".length()+2,"btspp:".length()+2+12);
    		StringBuffer sb = new StringBuffer();
    		for(int i=0;i<6;i++){
    			sb.append(address.substring(i*2,2+i*2));
    			if(i<5)
    			    sb.append(":");
    				}
    		return sb.toString().toUpperCase();
    		}
    	
    }

}
