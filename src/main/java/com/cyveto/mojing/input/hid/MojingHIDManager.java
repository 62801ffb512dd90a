/*
 * Keeps one manager that scans Android input devices on a timer and connects those registered as
 * supported HID devices. setCallback reads the activity's meta-data once to decide which devices
 * to register. Connect starts a scan every five seconds, and Disconnect stops it and lets the next
 * setCallback register again. The timer task and Disconnect share one lock, so a scan cannot start
 * after the timer has been cleared.
 */
package com.cyveto.mojing.input.hid;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.InputDevice;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingInputDeviceHelper;
import com.cyveto.mojing.input.base.MojingInputManagerBase;

import java.util.Timer;
import java.util.TimerTask;

public class MojingHIDManager extends MojingInputManagerBase {
	

	private static MojingHIDManager mManager = null;
	public static MojingHIDManager getMojingHIDManager()
	{
		if(null == mManager)
		{
			mManager = new MojingHIDManager();
		}
		return mManager;
	}
	
	private MojingHIDManager(){
		super();
		mManager = this;
	}
	
	boolean isInited = false;
	@Override
	public boolean setCallback(Activity activity){

		// Meta-data is parsed only on the first successful setCallback after a Disconnect. Later
		// calls return false.
		if(super.setCallback(activity) && !isInited)
		{
			ParseMetaData(activity);
			isInited = true;
		}
		else 
		{
			return false;
		}
		return true;
	}
	
	@Override
	public boolean Connect(InputDevice device)
	{
		if(null==device)
		{
			return false;
		}
		String uniqueName = device.getName();
		// Only devices already registered under the InputDevice name are connected; unknown
		// devices are ignored.
		MojingInputBase mojingDevice = super.getDevice(uniqueName);
		if (mojingDevice != null && !mojingDevice.isConnected()) {
			// The InputDevice itself is passed in so that the device object can read its motion
			// ranges when it connects.
			mojingDevice.Init(uniqueName, MojingInputDeviceHelper.getUniqueName(device), "hid", device);
			mojingDevice.Connect();
		}
		// Returns false even after connecting, so Scan never stops early and offers every device
		// on each pass.
		return false;
	}
	
	Timer mTimer = null;
	public final Object mTimerSync = new Object();
	@Override
	public boolean Connect() {
		synchronized (mTimerSync) {
			// A second Connect while the timer runs does nothing, so only one scan task exists.
			if(null == mTimer)
			{
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
			            synchronized (mTimerSync) {
			                // A run that waited for the lock while Disconnect cancelled the timer
			                // sees null here and skips the scan.
			                if (mTimer != null) {
			                    Scan();
			                }
			            }
					}
				}, 0, 5000);
			}
			return true;
		}
	}

	public boolean Scan()
	{
		boolean result = false;
		
		int[] deviceIds = InputDevice.getDeviceIds();
		for(int i=0; i<deviceIds.length; i++)
		{
			InputDevice inputDevice = InputDevice.getDevice(deviceIds[i]);
			if(null!=inputDevice)
			{
				if(!result)
				{
					result = result | Connect(inputDevice);
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void Disconnect()
	{
		synchronized (mTimerSync) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }
		super.Disconnect();
		// The devices are dropped, so the next setCallback reads the meta-data again.
		isInited = false;
	}
	
    public void ParseMetaData(Activity activity)
    {
        // 获取ActivityInfo  
        try {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(
            		activity.getComponentName(), PackageManager.GET_META_DATA);
            
            if(activityInfo == null)
            {
                MojingSDK.LogError("Can not getActivityInfo : ComponentName = "+activity.getComponentName());
            }
            
            
            if(activityInfo.metaData == null)
            {
                MojingSDK.LogError("Can not get metaData , ComponentName = "+activity.getComponentName());
            }

            // A missing key defaults to false, so the gun is supported only when the meta-data
            // enables it.
            boolean kMagP90IsOpen = activityInfo.metaData.getBoolean("com.cyveto.mojing.joystick.use.MagP90", false);
    		if(kMagP90IsOpen)
    		{
    			AddSupportedDevice(new MagP90(this));
    			MojingSDK.LogTrace("Add Mag P90 gun support");
    		}

        } catch (Exception e) {
        	// Any failure, including a missing activity record or meta-data bundle, is logged and
        	// leaves the device list unchanged.
        	MojingSDK.LogError("Get meta-data error: "+e.toString());
        }
    }

}
