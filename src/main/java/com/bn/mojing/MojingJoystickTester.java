/*
 * Shows a scrolling text log of touch, key, axis, Bluetooth-state and device attach or detach
 * events. onCreate builds a gray TextView, initialises MojingSDK and adds the Bluetooth protocol
 * to the input manager. onResume connects that manager with the default input map, passing this
 * activity, and onPause and onDestroy disconnect it. Key and generic motion events reach the
 * manager first through the dispatch overrides, and each callback formats one line and hands it to
 * updateText.
 */
package com.bn.mojing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.base.MojingInputCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class MojingJoystickTester extends Activity implements MojingInputCallback {
	TextView mView;
	/**
	 * Fetched when the activity object is built, before onCreate runs.
	 */
	MojingInputManager joystick = MojingInputManager.getMojingInputManager();
	/**
	 * Count of messages shown since the last clear; read and written only inside updateText's
	 * Runnable, so only on the UI thread.
	 */
	int lines = 0;
		
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mView = new TextView(this);
		mView.setBackgroundColor(Color.LTGRAY);
        setContentView(mView);
        mView.setTextColor(Color.BLACK);
        
		MojingSDK.Init(this);
        joystick.AddProtocal("Protocol_Bluetooth");
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		String text = "onTouchEvent: X=" + event.getX() + ", Y=" + event.getY();
		updateText(text);
	    return super.onTouchEvent(event);
	}
	
	protected void onDestroy() {
		joystick.Disconnect();

		super.onDestroy();
	}
	
	protected void onPause() {
		// Disconnecting on each pause pairs with the Connect in onResume, so the manager is
		// connected only while the activity is in the foreground.
		joystick.Disconnect();
		
		super.onPause();	
	}
	
	protected void onResume() {
        //connect joystick
        String filepath = MojingInputManager.GetDefaultInputmapFile(this);
        // With no default input map, the manager stays disconnected for this resume and only a
        // trace is logged.
        if (filepath.isEmpty()) {
        	MojingSDK.LogTrace("Can not get the deault inputmap!");
        } else {
        	joystick.Connect(this, filepath);
        }
        
        super.onResume();
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
	    // Returning true stops the event before the activity's default generic-motion handling.
	    if (joystick.dispatchGenericMotionEvent(event)) {
	       return true;   // The event was handled by the joystick
	    }
	    else {
	    	return super.dispatchGenericMotionEvent(event);
	    }
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Keys the manager consumes never reach onKeyDown, onKeyUp or onKeyLongPress below, which
	    // only defer to the default handling.
	    if (joystick.dispatchKeyEvent(event)) {
	       return true;   // The event was handled by the joystick
	    }
	    else {
	    	return super.dispatchKeyEvent(event);
	    }
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}

    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    return super.onKeyUp(keyCode, event);
	}

    public boolean onKeyLongPress(int keyCode, KeyEvent event){
		return super.onKeyLongPress(keyCode, event);
    }
    
    public boolean onMojingKeyUp(String deviceName, int keyCode)
    {
    	String keyValueString = deviceName + "/" + keyCode + " up";
		updateText(keyValueString);
    	return true;
    }

    private void getUsbDevice()
    {
        UsbManager mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
        
        UUID uuid = new UUID(0x19,0xa5d);
        
        HashMap<String, UsbDevice> devlist = mUsbManager.getDeviceList();
        if (devlist.isEmpty()) {
        	updateText("No USB device founded.");
        	return;
        }
        
        Iterator<UsbDevice> deviter = devlist.values().iterator();
        while(deviter.hasNext()) {
        	UsbDevice d = deviter.next();
        	
        	String l = "Found USB device: " + d.getDeviceName() 
        					+ String.format(" (%04X:%04X), ", d.getVendorId(), d.getProductId());
        	             
            if( mUsbManager.hasPermission(d)==false ) {
            	l += "Permission Denied";
            } else {
            	l += "get permission";
            }
            
            updateText(l);
        }
    }


    
    @Override
    public boolean onMojingKeyDown(String deviceName, int keyCode)
    {
		String keyValueString = deviceName + "/" + keyCode + " down";
		updateText(keyValueString);
		return true;
    }

	@Override
	public boolean onMojingKeyLongPress(String deviceName, int keyCode) {
		String keyValueString = deviceName + "/" + keyCode + " long pressed";
		updateText(keyValueString);
		return true;
	}

	@Override
	public void onBluetoothAdapterStateChanged(int newState) {
		// Only STATE_OFF and STATE_ON get their own text; intermediate states such as turning on
		// or off fall to the default line.
		switch(newState) {
		case BluetoothAdapter.STATE_OFF:
			updateText("Bluetooth adapter is OFF");
			break;
		case BluetoothAdapter.STATE_ON:
			updateText("Bluetooth adapter is ON");
			break;
		default:
			updateText("Unkown bluetooth adapter state");
			break;
		}
	}

	@Override
	public boolean onMojingMove(String deviceName, int axis, float x, float y, float z) {
		// z is accepted but not written into the line.
		String text = deviceName + " / " + axis + ": " + x + "," + y;
		updateText(text);
		return true;
	}

	@Override
	public boolean onMojingMove(String deviceName, int axis, float value) {
		String text = deviceName + " / " + axis + ": " + value;
		updateText(text);
		return true;
	}

	@Override
	public void onMojingDeviceAttached(String deviceName) {
		updateText("连接蓝牙设备(" + deviceName + ")成功");
	}

	@Override
	public void onMojingDeviceDetached(String deviceName) {
		updateText("蓝牙设备(" + deviceName + ")已经移除");
	}
	
	private void updateText(final String text)
	{
		// Posting to the UI thread lets any caller log a line while only the UI thread touches the
		// TextView.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				String newText;
				if (lines > 25) {
					newText = "";
					lines = 0;
				} else {
					newText = mView.getText() + "\r\n";
				}
				newText = newText + text;
				lines++;
				mView.setText(newText);
			}
		});
	}
    
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
}
