/*
 * Abstract base for a per-connection device factory. ConfigFactory takes the shared
 * MojingInputConfig entries whose connection equals mConnection and maps each listed device name
 * to the class the entry names, and GetDevice instantiates that class. Subclasses set mConnection
 * and implement scanning. ConfigFactory must run after the config is parsed and before GetDevice.
 */
package com.cyveto.mojing.input.base;

import android.app.Activity;

import com.cyveto.mojing.input.MojingInputManager;

import java.util.HashMap;
import java.util.List;

public abstract class MojingInputDeviceFactory {

	public abstract void Scan();
	public abstract void StartScan(Activity activity);
	public abstract void StopScan(Activity activity);

    private MojingInputManager mManager = null;
    public MojingInputDeviceFactory(){
        mManager = MojingInputManager.getMojingInputManager();
    }

    /**
     * Device name to device class; a name listed under several entries maps to the class of the
     * last one processed.
     */
    HashMap<String, Class<?>> deviceCreator = new HashMap<String, Class<?>>();

    protected String mConnection = "";

    public boolean IsConnected(String deviceName){
        return mManager.IsConnected(deviceName);
    }

    public MojingInputBase GetDevice(String deviceName){

        MojingInputBase newDevice = null;
        // Returns null for an unknown name or when the class cannot be created or cast. Otherwise
        // it returns a new uninitialised device that the caller still has to Init and Connect.
        Class<?> deviceClass = deviceCreator.get(deviceName);
        if(deviceClass!=null){
            try {
                newDevice = (MojingInputBase) deviceClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newDevice;
    }

    
    /**
     * The connection string also serves as the subpackage name:
     * com.cyveto.mojing.input.<mConnection>.<ClassName>. Earlier mappings are cleared, and
     * entries whose class is missing are skipped.
     */
    public void ConfigFactory(){
    	MojingInputConfig config = MojingInputConfig.getMojingInputConfig();
        List<MojingInputConfig.InputDeviceConfig> list = config.getConfigList(mConnection);
        deviceCreator.clear();
        for(MojingInputConfig.InputDeviceConfig deviceConfig: list){
    		try {
    			Class<?> deviceClass = Class.forName("com.cyveto.mojing.input."+ 
    					mConnection + "." + deviceConfig.mClassName);
    			ConfigDevice(deviceClass,deviceConfig);
    		} catch (ClassNotFoundException e) {
    			e.printStackTrace();
    		}
    	}
        
    }
    
	private void ConfigDevice(Class<?> deviceClass,MojingInputConfig.InputDeviceConfig config){
		for(String name:config.deviceList){
			deviceCreator.put(name, deviceClass);
		}
	}
}
