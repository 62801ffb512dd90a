/*
 * Holds the process-wide joystick configuration parsed from a JSON document. LoadMap reads a file
 * into text, and ParseMap turns each JoyStickTypeList entry into an InputDeviceConfig. Each entry
 * holds key mappings, axis groups, single axes, matching device names and usage settings, while
 * the top-level Usage block sets bEnableAllHidDevice. getConfig, getKeyMap and getConfigList
 * search the entries in insertion order, so the first match wins.
 * InputDeviceConfig.getAxisTranslaotionList turns the parsed axis data into the AxisTranslation
 * objects that devices use.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseIntArray;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MojingInputConfig {
    /**
     * Single shared instance, created on the first getMojingInputConfig call.
     */
    private static MojingInputConfig mConfig = null;
    public boolean bUseAxisAsDirection=true;
    public boolean bEnableAxisCoordinate=true;
    public boolean bEnableAllHidDevice = true;
    /**
     * Entries in the order they were parsed; ParseMap only appends, so a second load keeps the
     * earlier entries ahead of the new ones.
     */
    private ArrayList<InputDeviceConfig> mConfigList = new ArrayList<InputDeviceConfig>();

    public static MojingInputConfig getMojingInputConfig(){
        if(mConfig==null){
            mConfig = new MojingInputConfig();
        }
        return mConfig;
    }

    public void LoadMap(int resourceID){
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it with the platform default charset;
     * if reading throws, res is never assigned from the data and ParseMap still runs on it.
     */
    public void LoadMap(String filename){
        String res ="";
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            InputStream inStream = new FileInputStream(filename);

            while ((len = inStream.read(buffer, 0, buffer.length)) != -1) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            res = new String(data);
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ParseMap(res);
    }

    /**
     * JoyStickTypeList is required; entries parsed before a JSONException stay in mConfigList
     * because each is added as soon as it is read.
     */
    public void ParseMap(String JsonData){
        try {
            JSONObject jsonObj = new JSONObject(JsonData);

            JSONArray joyStickTypeList = jsonObj.getJSONArray("JoyStickTypeList");

            for(int i=0;i<joyStickTypeList.length();i++)
            {
                JSONObject jsonItem = joyStickTypeList.getJSONObject(i);
                // The entry is added even if ReadJoyStickClass failed partway, since that method
                // catches its own JSON errors; such an entry keeps whatever fields were read
                // before the failure.
                InputDeviceConfig type = new InputDeviceConfig();
                ReadJoyStickClass(jsonItem, type);
                mConfigList.add(type);
            }

            // getJSONObject throws instead of returning null when Usage is absent, so a missing
            // block is logged and bEnableAllHidDevice keeps its current value; the device entries
            // are already added by then.
            JSONObject joUsage  = jsonObj.getJSONObject("Usage");
            if(joUsage!=null){

                bEnableAllHidDevice= joUsage.getBoolean("EnableAllHidDevice");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ClassName, Connection, KeyMap, JoyStickList and InputUsage are read in that order, and a
     * missing one stops reading at that point. AxisMap has its own try block, so a bad or missing
     * AxisMap drops only the axis data and the keys after it are still read.
     */
    private void ReadJoyStickClass(JSONObject jo, InputDeviceConfig type) throws JSONException {
        if(jo!=null){
            try {
                type.mClassName=jo.getString("ClassName");
                type.mConnection = jo.getString("Connection");
                JSONArray keyList = jo.getJSONArray("KeyMap");
                for(int i=0;i<keyList.length();i++)
                {
                    JSONObject joKey = keyList.getJSONObject(i);
                    KeyCode key = new KeyCode();

                    key.keyName=joKey.getString("KeyName");
                    key.iDesCode=joKey.getInt("DesCode");
                    // getKeyMap later maps this source code to DesCode, so the input key code goes
                    // in SrcCode and the emitted code goes in DesCode.
                    key.iSrcCode=joKey.getInt("SrcCode");
                    type.keyMap.add(key);
                }


				//			init pad & axis
                try {
                    JSONObject joAxisMap = jo.getJSONObject("AxisMap");
                    type.mTranslationType  = joAxisMap.getInt("TranslationType");
                    // With TranslationType 0 both axis lists stay empty; any other value reads
                    // AxisSetList and then AxisList.
                    if(type.mTranslationType!=InputDeviceConfig.TRANSLATION_TYPE_NO_TRANSLATION){
                        //Read Pad Group
                        JSONArray  AxisSetList= joAxisMap.getJSONArray("AxisSetList");
                        for(int AxisSetLoop=0;AxisSetLoop<AxisSetList.length();AxisSetLoop++)
                        {
                            JSONObject joAxisMapKey = AxisSetList.getJSONObject(AxisSetLoop);
                            AxisSet axisSetTemp = new AxisSet();
                            axisSetTemp.mIsJoystickToGamepad=joAxisMapKey.getInt("JoystickToGamepad");
                            axisSetTemp.mDesCode=joAxisMapKey.getInt("DesCode");
                            axisSetTemp.mAxisXSrcCode=joAxisMapKey.getInt("AxisX");
                            axisSetTemp.mAxisYSrcCode=joAxisMapKey.getInt("AxisY");
                            axisSetTemp.mRangeMax=joAxisMapKey.getInt("AxisValueRangeMax");
                            axisSetTemp.mRangeMin=joAxisMapKey.getInt("AxisValueRangeMin");
                            // A JoystickToGamepad value above 0 turns the group into D-pad keys (1
                            // gives four directions, 2 also reads the four diagonals), while 0 or
                            // below keeps it as an axis group.
                            if(axisSetTemp.mIsJoystickToGamepad>0)
                            {
                                axisSetTemp.mDPAD_UP=joAxisMapKey.getInt("DPAD_UP");
                                axisSetTemp.mDPAD_DOWN=joAxisMapKey.getInt("DPAD_DOWN");
                                axisSetTemp.mDPAD_LEFT=joAxisMapKey.getInt("DPAD_LEFT");
                                axisSetTemp.mDPAD_RIGHT=joAxisMapKey.getInt("DPAD_RIGHT");

								// Diagonal directions
                                if(2 == axisSetTemp.mIsJoystickToGamepad){
                                    axisSetTemp.mDPAD_RIGHT_UP=joAxisMapKey.getInt("DPAD_RIGHT_UP");
                                    axisSetTemp.mDPAD_RIGHT_DOWN=joAxisMapKey.getInt("DPAD_RIGHT_DOWN");
                                    axisSetTemp.mDPAD_LEFT_UP=joAxisMapKey.getInt("DPAD_LEFT_UP");
                                    axisSetTemp.mDPAD_LEFT_DOWN=joAxisMapKey.getInt("DPAD_LEFT_DOWN");
                                }

                                // D-pad groups have no z axis; -1 marks it absent, matching
                                // getDispensableValue's value for a missing key.
                                axisSetTemp.mAxisZSrcCode = -1;

                                axisSetTemp.mIS_USE_DPAD_CENTER= joAxisMapKey.getInt("USEDPAD_CENTER");//1/use
                                // DPAD_CENTER is read only when USEDPAD_CENTER is 1; otherwise
                                // mDPAD_CENTER_DesCode stays 0.
                                if(1 == axisSetTemp.mIS_USE_DPAD_CENTER)
                                    axisSetTemp.mDPAD_CENTER_DesCode=joAxisMapKey.getInt("DPAD_CENTER");

                                type.mAxisSetList.add(axisSetTemp);
                            }
                            else{
                                // AxisZ is optional for plain axis groups and becomes -1 when
                                // absent.
                                axisSetTemp.mAxisZSrcCode= getDispensableValue(joAxisMapKey,"AxisZ");
                                type.mAxisSetList.add(axisSetTemp);
                            }
                        }

                        //Read Axis
                        JSONArray  AxisList= joAxisMap.getJSONArray("AxisList");
                        for(int AxisLoop=0;AxisLoop<AxisList.length();AxisLoop++)
                        {
                            JSONObject joAxis = AxisList.getJSONObject(AxisLoop);
                            AxisSingle axis  = new AxisSingle();
                            axis.mName=joAxis.getString("AxisName");
                            axis.mDesCode = joAxis.getInt("AxisDesCode");
                            axis.mSrcCode = joAxis.getInt("AxisSrcCode");
                            axis.mRangeMax=joAxis.getInt("AxisValueRangeMax");
                            axis.mRangeMin=joAxis.getInt("AxisValueRangeMin");

                            type.mAxisList.add(axis);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // JoyStickList is read after the AxisMap block, so an axis error does not stop the
                // device names from being recorded.
                JSONArray joyStickList = jo.getJSONArray("JoyStickList");

                for(int i=0;i<joyStickList.length();i++)
                {
                    type.deviceList.add(joyStickList.getString(i));
                }

                // getJSONObject throws when InputUsage is absent, so the outer catch handles that
                // case and the entry keeps its default usage.
                JSONObject joUsage = jo.getJSONObject("InputUsage");
                if(joUsage!=null){
                    if(joUsage.has("LongPressMS")){
                        type.inputUsage.setLongPressTime(joUsage.getInt("LongPressMS"));
                    }

                    if(joUsage.has("UsageType")){
                        type.inputUsage.setUsage(joUsage.getInt("UsageType"));
                    }

                    if(joUsage.has("IsSendPadCenterKeyEvent")){
                        type.inputUsage.setUsePadCenterKey(joUsage.getBoolean("IsSendPadCenterKeyEvent"));
                    }

                    // Either repeat key alone updates only that setting and keeps the current
                    // value of the other. For example, only RepeatInterval 10 yields
                    // setRepeat(false, 10) with the default flag, and the interval is clamped to
                    // at least 3.
                    if(joUsage.has("RepeatSentKeyEvent")||joUsage.has("RepeatInterval")){
                        boolean bEnableRepeatEvent=type.inputUsage.isRepeatSendKeyEvent();
                        if(joUsage.has("RepeatSentKeyEvent")){
                            bEnableRepeatEvent = joUsage.getBoolean("RepeatSentKeyEvent");
                        }

                        int nRepeatInterval= type.inputUsage.getRepeatInterval();
                        if(joUsage.has("RepeatInterval")){
                            nRepeatInterval = joUsage.getInt("RepeatInterval");
                        }
                        type.inputUsage.setRepeat(bEnableRepeatEvent,nRepeatInterval);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when the key is missing or not an int, logging the exception instead of
     * propagating it.
     */
    private int getDispensableValue(JSONObject jsonObject,String strKey)
    {
        int iRet = -1;
        try {
            iRet = jsonObject.getInt(strKey); // optional value, -1 when missing
        } catch (JSONException e) {
            e.printStackTrace();
        } 
        return iRet;
    }

    /**
     * Uses the first entry whose device list contains the name, whatever its connection, and maps
     * each SrcCode to its DesCode. A repeated SrcCode keeps the later DesCode, and the map is
     * empty when no entry matches.
     */
    public SparseIntArray getKeyMap(String joystickName){
        SparseIntArray keyMap=new SparseIntArray();
        boolean bFind = false;
        for(int i =0;i<mConfigList.size();i++)
        {
            InputDeviceConfig type = mConfigList.get(i);
            if(type!=null){
                for(int j=0;j<type.deviceList.size();j++){
                    if(joystickName.equals(type.deviceList.get(j))) {
                        bFind=true;
                        break;
                    }
                }
                if(bFind){
                    for(int j =0;j<type.keyMap.size();j++)
                    {
                        KeyCode key = type.keyMap.get(j);
                        keyMap.put(key.iSrcCode, key.iDesCode);
                    }
                    break;
                }
            }
        }
        return keyMap;
    }

    public SparseIntArray getAxisMap(String joystickName){
        SparseIntArray AxisMap=new SparseIntArray();

        boolean bFind = false;
        for(int i =0;i<mConfigList.size();i++)
        {
            InputDeviceConfig type = mConfigList.get(i);
            if(type!=null){
                for(int j=0;j<type.deviceList.size();j++){
                    if(joystickName.equals(type.deviceList.get(j))) {
                        bFind=true;
                        break;
                    }
                }

                if(bFind){
                    for(int j =0;j<type.mAxisList.size();j++)  {
                    }
                    break;
                }
            }
        }
        return AxisMap;
    }

    /**
     * Requires both an equal connection and an exact device name, returning the first match in
     * parse order or null. The "*" fallback in MojingInputBase works only when "*" is listed
     * literally in a JoyStickList.
     */
    public InputDeviceConfig getConfig(String deviceName,String connection){
        for(InputDeviceConfig item: mConfigList){
            if(connection.equals(item.mConnection)){
                for(String name: item.deviceList){
                    if(name.equals(deviceName)){
                        return item;
                    }
                }
            }
        }
        return null;
    }

/**
 * Returns every entry whose connection equals the argument, in parse order, or an empty list when
 * none match.
 */
public List<InputDeviceConfig> getConfigList(String connection){
		List<InputDeviceConfig> list = new ArrayList<MojingInputConfig.InputDeviceConfig>();
		for(InputDeviceConfig item: mConfigList){
			if(item.mConnection.equals(connection)){
				list.add(item);
			}
		}
	return list;
}

public class KeyCode{
    public String keyName;
    public int iDesCode=0;
    public int iSrcCode=0;
}

/**
 * One entry of AxisSetList: an x/y (and optional z) axis group, either moved as is or turned into
 * D-pad keys.
 */
public class AxisSet{
    /**
     * 0 for a plain axis group, 1 for four-way D-pad keys, 2 for eight-way; copied into
     * mDPAD_KEYTYPE of the gamepad translation.
     */
    public int mIsJoystickToGamepad;
    public int mDesCode;
    public int mAxisXSrcCode;
    public int mAxisYSrcCode;
    /**
     * -1 when the group has no z axis.
     */
    public int mAxisZSrcCode;
    public int mRangeMax;
    public int mRangeMin;
    public int mDPAD_UP;
    public int mDPAD_DOWN;
    public int mDPAD_LEFT;
    public int mDPAD_RIGHT;
    public int mDPAD_RIGHT_UP;
    public int mDPAD_RIGHT_DOWN;
    public int mDPAD_LEFT_UP;
    public int mDPAD_LEFT_DOWN;
    public int mIS_USE_DPAD_CENTER;
    public int mDPAD_CENTER_DesCode;
}

/**
 * One entry of AxisList: a single axis moved to another axis.
 */
public class AxisSingle{
    public String mName;
    public int mDesCode;
    public int mSrcCode;
    public int mRangeMax;
    public int mRangeMin;
}

/**
 * Per-device usage settings whose setters clamp their input: the long-press time is at least 50 ms
 * and the repeat interval at least 3.
 */
public class InputUsage{
    public static final int USAGE_JOYSTICK = 0;
    public static final int USAGE_GAMEPAD_5KEY = 1;
    public static final int USAGE_GAMEPAD_9KEY = 2;
    /**
     * Exclusive upper bound for setUsage.
     */
    public final int USAGE_LAST = 3;

    public int mUsage = USAGE_GAMEPAD_5KEY;
    private int mLongPressMS = 3000;

    private boolean mRepeatEvent = false;
    private int mRepeatInterval = 15;

    private boolean mIsSendPadCenterKeyEvent = false;

    public int getLongPressTime() {
        return mLongPressMS;
    }

    public void setLongPressTime(int ms) {
        // For example, 30 becomes 50, and 80 stays 80.
        if(ms>50) mLongPressMS = ms;
        else mLongPressMS = 50;
    }
    public boolean isRepeatSendKeyEvent() {
        return mRepeatEvent;
    }

    public int getRepeatInterval(){
        return  mRepeatInterval;
    }

    public void setRepeat(boolean bRepeatSend,int nRepeatInterval){
        mRepeatEvent = bRepeatSend;
        // For example, 2 becomes 3, and 15 stays 15.
        if(nRepeatInterval>3) mRepeatInterval = nRepeatInterval;
        else mRepeatInterval = 3;
    }

    public boolean isUsePadCenterKey(){
        return mIsSendPadCenterKeyEvent;
    }

    public void setUsePadCenterKey(boolean bUse){
        mIsSendPadCenterKeyEvent = bUse;
    }

    public boolean isUsePad8Direction(){
        return mUsage==USAGE_GAMEPAD_9KEY;
    }

    /**
     * Accepts 0 to 2; any other value leaves mUsage unchanged and returns false, a result
     * ReadJoyStickClass does not check.
     */
    public boolean setUsage(int usage){
        boolean bRet=true;
        if(usage>=USAGE_JOYSTICK&&usage<USAGE_LAST)
            this.mUsage = usage;
        else
            bRet=false;
        return bRet;
    }
}

/**
 * Parsed form of one JoyStickTypeList entry, with the device names it applies to and their key,
 * axis and usage settings.
 */
public class  InputDeviceConfig
{
    public String mClassName = "";
    public String mConnection = "";

    public final static int TRANSLATION_TYPE_NO_TRANSLATION = 0;
    public final static int TRANSLATION_TYPE_PRIVATE_TRANSLATION = 1;
    public int mTranslationType = TRANSLATION_TYPE_NO_TRANSLATION ;


    public ArrayList<KeyCode> keyMap = new ArrayList<KeyCode>();
    public ArrayList<AxisSet> mAxisSetList = new ArrayList<AxisSet>();
    public ArrayList<AxisSingle> mAxisList = new ArrayList<AxisSingle>();
    public ArrayList<String> deviceList = new ArrayList<String>();
    public  InputUsage inputUsage = new InputUsage();

    	/**
    	 * Builds a new list on each call: one translation per AxisSet (gamepad when
    	 * mIsJoystickToGamepad is above 0, otherwise normal), then one axis-to-axis translation
    	 * per AxisSingle, and finally an AxisTranslationOriginal. For example, 1 set and 2 singles
    	 * give 4 entries, and the list is never empty.
    	 */
    	public ArrayList<AxisTranslation> getAxisTranslaotionList(){
		ArrayList<AxisTranslation> AxisMap=new ArrayList<AxisTranslation>();
        for(AxisSet axisSetTemp:mAxisSetList)
		{
			if(axisSetTemp.mIsJoystickToGamepad>0){
            AxisTranslationGamepad axisTranslationGamepad= new AxisTranslationGamepad();
						// global config
					axisTranslationGamepad.mlongPressTime = inputUsage.getLongPressTime();
					axisTranslationGamepad.mIsRepeat = inputUsage.isRepeatSendKeyEvent();
					axisTranslationGamepad.mRepeatInterval = inputUsage.getRepeatInterval();

					//local config
					axisTranslationGamepad.mDPAD_KEYTYPE = axisSetTemp.mIsJoystickToGamepad;
					axisTranslationGamepad.mIS_USE_DPAD_CENTER  = axisSetTemp.mIS_USE_DPAD_CENTER;
					axisTranslationGamepad.mDPAD_CENTER_DesCode =axisSetTemp.mDPAD_CENTER_DesCode;
					
					axisTranslationGamepad.mAxisXSrcCode  = axisSetTemp.mAxisXSrcCode;
					axisTranslationGamepad.mAxisYSrcCode  = axisSetTemp.mAxisYSrcCode;
					axisTranslationGamepad.mDPAD_UP = axisSetTemp.mDPAD_UP;
					axisTranslationGamepad.mDPAD_DOWN=axisSetTemp.mDPAD_DOWN;
					axisTranslationGamepad.mDPAD_LEFT=axisSetTemp.mDPAD_LEFT;
					axisTranslationGamepad.mDPAD_RIGHT=axisSetTemp.mDPAD_RIGHT;
					
					
					axisTranslationGamepad.mDPAD_LEFT_UP=axisSetTemp.mDPAD_LEFT_UP;
					axisTranslationGamepad.mDPAD_RIGHT_UP=axisSetTemp.mDPAD_RIGHT_UP;
					axisTranslationGamepad.mDPAD_LEFT_DOWN=axisSetTemp.mDPAD_LEFT_DOWN;
					axisTranslationGamepad.mDPAD_RIGHT_DOWN=axisSetTemp.mDPAD_RIGHT_DOWN;
					axisTranslationGamepad.mDesCode=axisSetTemp.mDesCode;
					axisTranslationGamepad.mRangeMax=axisSetTemp.mRangeMax;
					axisTranslationGamepad.mRangeMin=axisSetTemp.mRangeMin;
                
					AxisMap.add(axisTranslationGamepad);
			}
			else{
				AxisTranslationNormal axisTranslationNormal = new AxisTranslationNormal();
				axisTranslationNormal.mDesCode=axisSetTemp.mDesCode;
				axisTranslationNormal.mAxisXSrcCode=axisSetTemp.mAxisXSrcCode;
				axisTranslationNormal.mAxisYSrcCode=axisSetTemp.mAxisYSrcCode;
				// The z source is -1 when AxisZ was absent in the config.
				axisTranslationNormal.mAxisZSrcCode=axisSetTemp.mAxisZSrcCode;
				axisTranslationNormal.mRangeMax=axisSetTemp.mRangeMax;
				axisTranslationNormal.mRangeMin=	axisSetTemp.mRangeMin;
				AxisMap.add(axisTranslationNormal);                
			}
	    }

        for(AxisSingle axisSingleTemp:mAxisList)
		{   
				AxisTranslationAxisToAxis axisTranslation = new AxisTranslationAxisToAxis();
				axisTranslation.mSrcCode = axisSingleTemp.mSrcCode;
				axisTranslation.mDesCode = axisSingleTemp.mDesCode;
				axisTranslation.mRangeMax = axisSingleTemp.mRangeMax;
				axisTranslation.mRangeMin = axisSingleTemp.mRangeMin;
					 		AxisMap.add(axisTranslation);
	    }
       // Appended after all configured translations, so it is always the last entry.
       AxisTranslationOriginal axisTranslationOriginal = new  AxisTranslationOriginal();
       AxisMap.add(axisTranslationOriginal);  

		return AxisMap;
	}
}
}
