/*
 * Connects one Bluetooth controller through the controller library and forwards its events to the
 * joystick manager. Connect(manager, device) lists the library's stream connectors and formats
 * each one's address. It connects the first connector whose address matches the Bluetooth device,
 * creating a Controller with this object as joystick, button and status listener. The connected
 * callback must arrive before any button or joystick event, because it builds the key status
 * objects and the pad converter those events use. DisConnect drops the Controller, so the next
 * connect builds a new one with a new id.
 */
package com.cyveto.mojing.input.joystick;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.view.KeyEvent;

import com.cyveto.mojing.MojingSDK;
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
import java.util.Vector;

@SuppressLint("DefaultLocale")
public class Mojing1Worker implements IJoystickListener,IButtonListener,IStatusListener {
	
	/**
	 * This static lock is shared by all workers and guards controllerNext and each worker's
	 * _controller.
	 */
	private static Object _controllersMonitors = new Object();
	/**
	 * The next controller id to hand out. It is shared by all workers and incremented each time a
	 * new Controller is created.
	 */
	static int controllerNext = 1;
	public boolean isConnected = false;
	private String name = null;
	private String address = null;
	private Vector<IStreamConnector> _streamConnectorList;
	private int error;
	
	public int getError() {
		return error;
	}
	
	private Object _streamConnectorListMonitor = new Object();
	
	public int findAvailableControllers() {
		IDeviceSearch deviceSearch = DeviceFactory.getDeviceSearch();
		try {
			// A search failure is only logged, and the connector list is still read afterwards.
			deviceSearch.findDevices(null);
		} catch (IOException e2) {
			MojingSDK.LogError(e2.toString());
		}

		synchronized (_streamConnectorListMonitor) {
			_streamConnectorList = deviceSearch.getStreamConnectorList();
	        return _streamConnectorList.size();
		}
    }
	
	public String getControllerAddr(int index)
	{
		synchronized(_streamConnectorListMonitor)
		{
	        if (_streamConnectorList != null && index >= 0 && index < _streamConnectorList.size()) {
	            // HID-adapter connectors have no URI to parse and get a fixed address string
	            // instead.
	            if (_streamConnectorList.get(index) instanceof IHidEventAdapter) {
	                return "00:00:00:00:00:00";
	            }
	            
                String uri = null;
				try
				{
					uri = _streamConnectorList.get(index).getUri();
				}
				catch(IOException e) {
		            e.printStackTrace();
					return null;
				}
	            
	            if (uri != null) {
	                String prefix = "btspp:";
	                // Skips the scheme and the two characters after it, takes the next twelve
	                // characters, and rewrites them as six colon-separated pairs in upper case.
	                // This form can then be compared with the Bluetooth device address ignoring
	                // case.
	                String address_new = uri.substring(prefix.length() + 2, prefix.length() + 2 + 12);
	                StringBuffer termAddress = new StringBuffer();
	                for (int k = 0; k < 6; k++) {
	                    termAddress.append(address_new.substring(k * 2, k * 2 + 2));
	                    if (k < 5) {
	                        termAddress.append(":");
	                    }
	                }
	                return termAddress.toString().toUpperCase();
	            }
	            else {
					return null;
				}
	            
	        } else {
				return null;
			}
		}
	}
	
    /**
     * Records a failing library connect in error and returns false instead of throwing.
     */
    public synchronized boolean connect(IStreamConnector streamConnector) {
    	
    	boolean result = true;
    	// Error codes: 0 none, 1 could not connect, 3 invalid state, 4 action denied
		error = 0;
    	try {
			_controller.connect(streamConnector);
		} catch (SecurityException e) {
			error = 4;
			result = false;
		} catch (IllegalStateException e) {
			error = 3;
			result = false;
		} catch (IOException e) {
			error = 1;
			result = false;
		}
    	
    	return result;
    }

	private Controller _controller = null;
	int controller = 1;
	int deviceIndex = -1;
	public boolean connect(int index)
	{
		IStreamConnector streamConnector = null;
		synchronized(_streamConnectorListMonitor)
		{
			if (null==_streamConnectorList || index < 0 || index >= _streamConnectorList.size()) {
				return false;
			}
			
			streamConnector = _streamConnectorList.get(index);
		}
		
		boolean result = true;

		synchronized(_controllersMonitors)
		{
			if(null == _controller)
			{
		        _controller = new Controller(controllerNext, 1);

		        _controller.addJoystickListener(this);
		        _controller.addButtonListener(this);
		        _controller.addStatusListener(this);
		        
				controller = controllerNext;
				controllerNext++;
			}
		        
			// A connector that is already connected is left alone and counts as success.
			if (!streamConnector.isConnected()) {
		        
		        result = connect(streamConnector);
			}
		}
		return result;
	}
	
	
	private int[] batteryStatus = new int[4];
	MojingKeyStatus[] mKeyStatus = new MojingKeyStatus[4];
	
	MojingJoyStickManager mManager = MojingJoyStickManager.getMojingJoyStickManager();
	JoystickToGamepad mJ2G = null;
	public boolean Connect(MojingJoyStickManager manager, BluetoothDevice device)
    {

		address = device.getAddress();
		// This name also keys the manager callbacks and the key status objects.
		name = device.getName() + "." +address;
		int counts = findAvailableControllers();
		for(int i=0; i<counts; i++)
		{
			String address0 = getControllerAddr(i);
			// Connectors with a null or different address are skipped. A failed connect keeps the
			// search going, and the first success stops the loop.
			if(address.equalsIgnoreCase(address0))
			{
				if(connect(i))
				{
					isConnected = true;
					deviceIndex = i;
					MojingSDK.LogTrace("Connect "+name+" successfully");
					
					break;
				}
				else
				{
					isConnected = false;
					MojingSDK.LogTrace("Connect "+name+" failed");
				}
			}
		}
		
		
		
		return isConnected;
    }
    
	public void DisConnect()
	{
		// The Controller is disconnected only by a worker that connected successfully through
		// connect(int).
		if(deviceIndex != -1)
		{
			synchronized(_controllersMonitors)
			{
				if (_controller != null) {
					error = 0;
					try {
						_controller.disconnect();
					} catch (IOException e) {
						// Disconnection failed
						error = 2;
					}
				}
		        _controller = null;
			}

		}
		isConnected = false;
		mJ2G = null;
	}

	@Override
	public void joystickMoved(JoystickEvent paramJoystickEvent) {
		// Library values are scaled by 128, so a reading of 64 becomes 8192, past the 4096
		// dead-zone edge used by JoystickToGamepad.
		int x = paramJoystickEvent.getX() * 128;
		int y = paramJoystickEvent.getY() * 128;
		// In joystick usage the raw position goes straight to the manager as type 100; otherwise
		// it is converted into D-pad keys.
		if(mManager.mUsage == MojingJoyStickManager.USAGE_JOYSTICK)
		{
			mManager.onMove("mojing1", 100, x, y, 0);
		}
		else
		{
			mJ2G.dispatchJoyStickMovement(x, y, System.currentTimeMillis());
		}
	}

	@Override
	public void buttonPressed(ButtonEvent paramButtonEvent) {
		// Game actions 5 to 8 map to the menu, enter, back and home key statuses built in
		// connected().
		int button = paramButtonEvent.getButtonGameAction();
		MojingSDK.LogTrace("Button "+button+" down");
		// Button game actions start at 5
		mKeyStatus[button - 5].SetKeyStatus(MojingKeyStatus.KEY_DOWN);
	}

	@Override
	public void buttonReleased(ButtonEvent paramButtonEvent) {
		int button = paramButtonEvent.getButtonGameAction();
		MojingSDK.LogTrace("Button "+button+" up");
		mKeyStatus[button - 5].SetKeyStatus(MojingKeyStatus.KEY_UP);
	}

	@Override
	public void batteryUpdate(BatteryEvent paramBatteryEvent) {
		// Stored in the order current, maximum, minimum, then warning level.
		batteryStatus[0]=paramBatteryEvent.getCurrentLevel();
		batteryStatus[1]=paramBatteryEvent.getMaximumLevel();
		batteryStatus[2]=paramBatteryEvent.getMinimumLevel();
		batteryStatus[3]=paramBatteryEvent.getWarningLevel();
	}

	@Override
	public void connected(ControllerEvent paramControllerEvent) {
		isConnected = true;
		mKeyStatus[0] = new MojingKeyStatus(mManager, KeyEvent.KEYCODE_MENU, name);
		mKeyStatus[1] = new MojingKeyStatus(mManager, KeyEvent.KEYCODE_ENTER, name);
		mKeyStatus[2] = new MojingKeyStatus(mManager, KeyEvent.KEYCODE_BACK, name);
		mKeyStatus[3] = new MojingKeyStatus(mManager, KeyEvent.KEYCODE_HOME, name);

		mJ2G = new JoystickToGamepad(name, 100);
		mManager.onConnected(name);
	}

	@Override
	public void disconnected(DisconnectEvent paramDisconnectEvent) {
		isConnected = false;
		mManager.onDisConnected(name);
	}


}
