/*
 * Abstract base for one input device, holding its names, connection state and translation tables.
 * Init records the names and fetches the manager. Connect loads the key map and axis translations
 * from the shared MojingInputConfig before asking the subclass to connect, and Disconnect
 * delegates to the subclass. Both set mState while holding the object's lock. Subclasses supply
 * the connect, disconnect and event-dispatch behaviour.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManager;

import java.util.ArrayList;

public abstract class MojingInputBase {
	public static final int STATE_UNCONNECTED = 0;
	public static final int STATE_CONNECTED = 1;
	public static final int STATE_ERROR = 2;

	// Device type
	public static final int TYPE_HID = 0;
	public static final int TYPE_HID_FIRST = 1;
	public static final int TYPE_PRIVATE = 2; 

	public static int MOJING_PROTOCOL_NOW = 0;

	public int mState = STATE_UNCONNECTED;

	public int mDeviceType = 0;
	public String mUniqueName = null;
	public String mDeviceName = null;
	public String mConnection = null;

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	protected int mType = TYPE_HID;

	protected MojingInputManager mManager = null;

	protected MojingInputConfig.InputDeviceConfig mInputDeviceConfig = null;
	protected SparseIntArray mKeyMap = null;
	protected ArrayList<AxisTranslation> mAxisTranslationList = null;

	protected String[] mDeviceNameArray ;    

	public void Init(String deviceName, String uniqueName, String connection, Object deviceStatus){
		mUniqueName = uniqueName;
		mDeviceName = deviceName;
		mConnection = connection;

		mManager = MojingInputManager.getMojingInputManager();
	}

	/**
	 * getConfig runs before _Connect so the subclass can rely on mKeyMap and mAxisTranslationList
	 * while connecting; a failed connect leaves the state unconnected.
	 */
	public boolean Connect() {
		synchronized(this) {
			boolean bRet = true;
			getConfig();
			if (_Connect())
				mState = STATE_CONNECTED;
			else {
				mState = STATE_UNCONNECTED;
				bRet = false;
			}
			return bRet;
		}
	}

	public boolean Disconnect() {
		synchronized(this) {
			boolean bRet = true;
			if (_Disconnect()) {
				mState = STATE_UNCONNECTED;
			} else {
				bRet = false;
				// A failed disconnect records STATE_ERROR instead of unconnected, so isConnected
				// returns false either way.
				mState = STATE_ERROR;
			}
			return bRet;
		}
	}

	protected abstract boolean _Connect();

	protected abstract boolean _Disconnect();

	public boolean isConnected() {
		return mState == STATE_CONNECTED;
	}

	public boolean IsSupported(String jsname) {
		boolean bFlag = false;
		// mDeviceNameArray is not set in this class; a subclass must fill it before this is
		// called, because iterating a null array throws.
		for (String name : mDeviceNameArray) {
			if (name.equals(jsname)) {
				bFlag = true;
				break;
			}
		}
		return bFlag;
	}

	protected abstract void _initAxes() ;

	protected void getConfig(){
		MojingInputConfig config = MojingInputConfig.getMojingInputConfig();
		mInputDeviceConfig = config.getConfig(mDeviceName,mConnection);
		mKeyMap = config.getKeyMap(mDeviceName);

		// Only HID devices fall back to the "*" entry for their connection; other types keep a
		// null config and get no axis translations.
		if(mInputDeviceConfig==null&&this.mType==TYPE_HID)
			mInputDeviceConfig = config.getConfig("*",mConnection); // If can not match any name, use "*" to match.

		if(mInputDeviceConfig!=null){
			mAxisTranslationList = mInputDeviceConfig.getAxisTranslaotionList();
		}
	}

	public abstract boolean dispatchKeyEvent(KeyEvent event);

	public abstract boolean dispatchGenericMotionEvent(MotionEvent event);

	/**
	 * The default overload ignores the raw axis values and reports the event as not handled.
	 */
	public boolean dispatchGenericMotionEvent(int AxisID, float fAxisX,
			float fAxisY, float fAxisZ) {
		return false;
	}
}
