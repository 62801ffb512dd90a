/*
 * Keeps a table of input device handlers keyed by device name and routes Android key and motion
 * events to the handler registered under the event's device name. It also forwards key, move and
 * attach/detach notifications to a callback on the UI thread. Connect(Activity) binds the activity
 * and callback through setCallback first, and calls the subclass's Connect() only if the activity
 * implements the callback interface. Each notification is posted with runOnUiThread and reads
 * mCallback under mCallbackSync. Nothing is posted until an activity has been set.
 */
package com.cyveto.mojing.input.base;

import android.app.Activity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.joystick.MojingJoyStickCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MojingInputManagerBase {
	protected Activity mActivity=null;
	protected MojingJoyStickCallback mCallback = null;
	/**
	 * Lock taken by each posted notification while it reads and invokes mCallback.
	 */
	protected final Object mCallbackSync=new Object();

    /**
     * One handler appears once for each entry of its mDeviceNameArray, and a later registration
     * under the same name replaces the earlier handler.
     */
    HashMap<String,MojingInputBase> deviceList=new HashMap<String,MojingInputBase>();
	
	public MojingInputManagerBase(){
		mActivity=null;
		mCallback=null;
	}

	public MojingJoyStickCallback getCallback() {
		return mCallback;
	}
	
	/**
	 * The activity is stored even when it isn't a MojingJoyStickCallback. In that case the
	 * callback is cleared and false is returned, so notifications still post to the UI thread but
	 * reach no one.
	 */
	public boolean setCallback(Activity activity){
		mActivity=activity;
		mCallback=null;
		boolean result=false;
	    if (activity instanceof MojingJoyStickCallback){
	    	mCallback = ( MojingJoyStickCallback ) activity;
	    	result=true;
	    }
	   return result;
	}

	/**
	 * Returns false without calling Connect() when setCallback fails.
	 */
	public boolean Connect(Activity activity){
		return setCallback(activity)? Connect():false;
	}

	abstract public boolean Connect();

    /**
     * After the table is emptied, IsSupportedDevice and IsConnected return false and no events are
     * routed to handlers.
     */
    public void Disconnect(){
    	Iterator<Map.Entry<String, MojingInputBase>> iter = deviceList.entrySet().iterator();
    	while (iter.hasNext()) {
    	    Map.Entry<String, MojingInputBase> entry = iter.next();
    	    MojingInputBase value = entry.getValue();
    	}
    	deviceList.clear();
    }

    public void AddSupportedDevice(MojingInputBase device){
    	for (String deviceName:device.mDeviceNameArray){
           deviceList.put(deviceName, device);    		
    	}
    }

    public boolean IsSupportedDevice(String name){
    	return deviceList.containsKey(name);
    }

    /**
     * Appending a space makes the loop strip at least once, so a name without trailing spaces
     * comes back unchanged, and "Pad  " becomes "Pad". Only spaces are removed.
     */
    protected String TrimEnd(String name){
    	String myName=name+" ";
    	while (myName.endsWith(" ")){ 
   		    myName=myName.substring(0,myName.length()-1);
    	}
    	return myName;
    }
	
	/**
	 * An unknown name gives false instead of a null dereference.
	 */
	public boolean IsConnected(String name){
    	MojingInputBase device = deviceList.get(name);
    	return (device!=null)? device.isConnected():false;
    }

    protected MojingInputBase getDevice(String name){
    	return deviceList.get(name);
    }

    protected void RemoveDevice(String name, Object deviceObj){
    	MojingInputBase base = deviceList.get(name);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        InputDevice input = event.getDevice();
        // The lookup uses the exact InputDevice name with no trimming. Events with no device or from
        // unregistered devices return false so the caller can handle them.
        MojingInputBase device = (input!=null)?getDevice(input.getName()):null;
        return (device!=null)?device.dispatchKeyEvent(event):false;
    }

    /**
     * Motion events use the same untrimmed name lookup as key events.
     */
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        InputDevice input = event.getDevice();
        MojingInputBase device = (input!=null)?getDevice(input.getName()):null;
        return (device!=null)?device.dispatchGenericMotionEvent(event):false;
    }

	
	public abstract boolean Connect(InputDevice deviceObject);

    /**
     * True means only that the notification was posted. The callback runs later on the UI thread,
     * where an exception it throws is caught and logged. False is returned only when no activity
     * is set.
     */
    public boolean onKeyDown(final String deviceName, final int keyCode) {
    	boolean result=false;
    	if (mActivity!=null){
        	// The parameters are final so the Runnable can capture them. mCallback is read when
        	// the Runnable runs, not when it is posted, so a callback replaced in between receives
        	// the event.
        	mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try{
	                    synchronized (mCallbackSync)
	                    {
	                        if ( mCallback != null )
	                        {
	                            mCallback.onMojingKeyDown( deviceName, keyCode);
	                        }
	                    }	
				    }
				    catch  (Exception exp)
			        {		    		
				    	MojingSDK.LogError(exp.toString());
			    	}
				}
			});
           result= true;
    	}
        return result;
    }

    /**
     * Same posting and return rules as onKeyDown, but it delivers onMojingKeyUp.
     */
    public boolean onKeyUp(final String deviceName, final int keyCode) {
    	boolean result=false;
    	if (mActivity!=null){
        	mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try{
	                    synchronized (mCallbackSync)
	                    {
	                        if ( mCallback != null )
	                        {
	                            mCallback.onMojingKeyUp( deviceName, keyCode);
	                        }
	                    }
				    }
				    catch  (Exception exp)
			        {		    		
				    	MojingSDK.LogError(exp.toString());
			    	}
				}
			});
            result=true;
    	}
        return result;
    }

    /// <summary>
    /// Returns true if the event was posted to the UI thread.
    /// </summary>
    public boolean onKeyLongPress(final String deviceName, final int keyCode) {
        boolean result=false;
    	if (mActivity!=null){
        	mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try{
	                    synchronized (mCallbackSync)
	                    {
	                        if ( mCallback != null )
	                        {
	                            mCallback.onMojingKeyLongPress( deviceName, keyCode);
	                        }
	                    }
				    }
				    catch  (Exception exp)
			        {		    		
				    	MojingSDK.LogError(exp.toString());
			    	}
				}
			});
            result=true;
    	}
        return result;
    }

    /// <summary>
    /// Returns true if the event was posted to the UI thread.
    /// </summary>
    public boolean onMove(final String source, final int axis, final int x, final int y, final int z) {
    	boolean result=false;
    	if (mActivity!=null){
        	mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try{
	                    synchronized (mCallbackSync)
	                    {
	                        if ( mCallback != null )
	                        {
	                            mCallback.onMojingMove(source, axis, x, y, z);
	                        }
	                    }
					}
				    catch  (Exception exp)
			        {		    		
				    	MojingSDK.LogError(exp.toString());
			    	}
				}
			});
            result=true;
    	}
        return result;
    }

    /**
     * Posts like the key methods but returns nothing, so the caller can't tell whether an activity
     * was set.
     */
    public void onConnected(final String deviceName) {
    	if (mActivity!=null){
        	mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try{
	                    synchronized (mCallbackSync)
	                    {
	                        if ( mCallback != null )
	                        {
	                            mCallback.onMojingDeviceAttached(deviceName);
	                        }
	                    }
				    }
				    catch  (Exception exp)
			        {		    		
				    	MojingSDK.LogError(exp.toString());
			    	}
				}
			});
    	}
    }

    public void onDisConnected(final String deviceName) {
    	if (mActivity!=null){
        	mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try{
	                    synchronized (mCallbackSync)
	                    {
	                        if ( mCallback != null )
	                        {
	                            mCallback.onMojingDeviceDetached(deviceName);
	                        }
	                    }
				    }
				    catch  (Exception exp)
			        {		    		
				    	MojingSDK.LogError(exp.toString());
			    	}
				}
			});
    	}
    }
}
