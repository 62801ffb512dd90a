/*
 * Handles a gamepad in one of two modes: it uses the parent's HID path, or in private mode it
 * opens a Bluetooth RFCOMM socket on a reader thread. In private mode the reader takes 16-byte
 * packets and reorders the bits of bytes 2 to 13 with a bit table. Byte 8's low three bits become
 * three key states, and bytes 2 and 3 become two centered axes sent through the axis translations.
 * After each packet a timer restarts; once idle past the long-press time it resends the last
 * packet every 3 seconds, or disconnects after 6 seconds of idle values.
 */
package com.cyveto.mojing.input.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.DeviceType;
import com.cyveto.mojing.input.base.MojingInputBase;
import com.cyveto.mojing.input.base.MojingKeyStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

//蘑菇头3代的加密方式
//超过6秒没有新数据且摇杆和按键处于默认值时，认为设备断开
//如果数据不变，则间隔一定时间上抛消息
public class Mojing3 extends Mojing2 {
	/**
	 * Serial Port Profile UUID, used to look up the RFCOMM channel on the device.
	 */
	protected static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Set by the reader thread when it opens the socket and cleared in _DisConnect; the read loop
     * runs only while it is non-null.
     */
    protected BluetoothSocket btSocket = null;
    protected BluetoothDevice mBluetoothDevice = null;
    
    protected readThread rThread;
    
    /**
     * Set true by the reader only after the socket is connected and its input stream is open, and
     * cleared first in _DisConnect, so teardown and the disconnect callback happen once per
     * connection.
     */
    public volatile boolean isConnected = false;		// 是否通信协议测试通过

    /**
     * Entries 0, 1 and 2 hold the menu, back and enter keys, set from bits 0, 1 and 2 of decoded
     * byte 8.
     */
    protected MojingKeyStatus[] mKeyStatus = new MojingKeyStatus[3];
    
	public Mojing3() {

		mDeviceType = DeviceType.DEVICE_TYPE_MOJING3;
		mType = TYPE_HID_FIRST;
	}
	
	/**
	 * Runs on the reader thread after the socket connects: it sets the shared protocol number,
	 * resets axes and marks the device connected before reporting it to the manager.
	 */
	protected void ThisDeviceConnect() {
		MojingInputBase.MOJING_PROTOCOL_NOW = 2;
		_initAxes();
		mState = STATE_CONNECTED;
		mManager.RemoveFromReadyToConnectList(mUniqueName);
		mManager.onConnect(this);		// call back to OnConnect
	}
	protected void ThisDeviceDisConnected() {
		mManager.onDisconnectByDevice(mUniqueName);
	}		
	@Override
	public void Init(String deviceName, String uniqueName, String connection,
			Object device) {

		// In private mode the parent gets no device object and the Bluetooth device is kept here
		// for the reader thread; if mType matches neither branch, only the fields below are set.
		if(mType == TYPE_HID) {
			super.Init(deviceName, uniqueName, connection, device);			
		} else if(TYPE_PRIVATE == mType) {
			super.Init(deviceName, uniqueName, connection, null);
			mBluetoothDevice = (BluetoothDevice) device;
		}
		
		mUniqueName = uniqueName;
		mDeviceName = deviceName;
		mConnection = connection;		
		
		mManager = MojingInputManager.getMojingInputManager();
	}
	
	@Override
	public boolean Connect() {
		
		boolean bRet = false;
		
		if(mType == TYPE_HID) {
			bRet = super.Connect();
		} else if(TYPE_PRIVATE == mType) {
			if(isConnected) {
				return true;
			}
			// getConfig runs before _Connect, whose key setup reads mKeyMap and
			// mInputDeviceConfig; the state stays unconnected here and ThisDeviceConnect marks it
			// connected later from the reader thread, while this path returns bRet as false.
			synchronized(this) {
				getConfig();
				_Connect();
				mState = STATE_UNCONNECTED;
			}
		}
		
		return bRet;
	}
	
	@Override
	protected boolean _Connect() {
		
		if(mType == TYPE_HID) {
			return super._Connect();			
		} else if(TYPE_PRIVATE == mType) {
			// 通过按键映射表获得统一的键值
			int[] KeyCodeArry = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENTER};
			// A zero from mKeyMap means no mapping, so the raw key code is kept; for example, if
			// KEYCODE_BACK has no entry, mKeyStatus[1] uses KEYCODE_BACK itself.
			for (int iLoop = 0; iLoop < mKeyStatus.length; iLoop++) {
				int Keycode = KeyCodeArry[iLoop];
				int DesCode = mKeyMap.get(Keycode); 
				if (DesCode != 0)
					mKeyStatus[iLoop] = new MojingKeyStatus(DesCode, mUniqueName, mInputDeviceConfig);
				else
					mKeyStatus[iLoop] = new MojingKeyStatus(Keycode, mUniqueName, mInputDeviceConfig);
			}			
			
			// The socket is opened on this thread rather than the caller's, so Connect does not
			// wait for the Bluetooth connect.
			rThread = new readThread(this, mBluetoothDevice);
			rThread.setPriority(Thread.MAX_PRIORITY);
			rThread.start();
			
			return true;
		}
		
		return false;		
	}

	@Override
	public boolean Disconnect() {

		boolean bRet = false;
		if (mType == TYPE_HID) {
			bRet = super.Disconnect();
		} else if (TYPE_PRIVATE == mType) {
			synchronized(this) {
				// In private mode _Disconnect returns true, so this branch sets STATE_UNCONNECTED.
				if( _Disconnect() ) {
					mState = STATE_UNCONNECTED;
					bRet = true;
				} else {
					mState = STATE_ERROR;
				}
			}
		}
		return bRet;
	}
	
	@Override
	protected boolean _Disconnect() {
		if (mType == TYPE_HID) {
			return super._Disconnect();
		} else if (TYPE_PRIVATE == mType) {
			DisConnect();
			return true;
		}
		
		return false;
	}

	// 蘑菇头3手柄的加密代码
	final int      L01 = 1  ;
	/**
	 * Byte indexes into the decoded output, used as the first value of each jiami_data_tab entry.
	 */
	final int      L02 = 2  ; 
	final int      L03 = 3  ;
	final int      L04 = 4  ;
	final int      L05 = 5  ;
	final int      L06 = 6  ;
	final int      L07 = 7  ;
	final int      L08 = 8  ;
	final int      L09 = 9  ;
	final int      L10 = 10;
	final int      L11 = 11;
	final int      L12 = 12;
	final int      L13 = 13;
	final int      L14 = 14;
	final int      L15 = 15;

	/**
	 * Bit positions within a byte, used as the second value of each table entry.
	 */
	final int B0 = 0;
	final int B1 = 1;
	final int B2 = 2;
	final int B3 = 3;
	final int B4 = 4;
	final int B5 = 5;
	final int B6 = 6;
	final int B7 = 7;

	// 每项为 {输出字节下标, 位号}
	final int[][] jiami_data_tab = new int[][]{
	      {L13,B7},{L12,B6},{L11,B5},{L02,B1},{L02,B0},{L10,B7},{L09,B6},{L08,B5},
	      {L13,B6},{L12,B5},{L11,B4},{L03,B1},{L03,B0},{L10,B6},{L09,B5},{L08,B4},
	      {L13,B5},{L12,B4},{L11,B3},{L04,B1},{L04,B0},{L10,B5},{L09,B4},{L08,B3},
	      {L13,B4},{L12,B3},{L11,B2},{L05,B1},{L05,B0},{L10,B4},{L09,B3},{L08,B2},
	      {L13,B3},{L12,B2},{L11,B1},{L06,B1},{L06,B0},{L10,B3},{L09,B2},{L08,B1},
	      {L13,B2},{L12,B1},{L11,B0},{L07,B1},{L07,B0},{L10,B2},{L09,B1},{L08,B0},
      
	      {L07,B7},{L05,B6},{L06,B5},{L04,B4},{L02,B3},{L08,B7},{L08,B6},{L03,B5},
	      {L07,B6},{L05,B5},{L06,B4},{L04,B3},{L02,B2},{L09,B7},{L09,B0},{L03,B4},          
	      {L07,B5},{L05,B4},{L06,B3},{L04,B2},{L02,B4},{L10,B1},{L10,B0},{L03,B3},
	      {L07,B4},{L05,B3},{L06,B2},{L04,B5},{L02,B5},{L11,B7},{L11,B6},{L03,B2},
	      {L07,B3},{L05,B2},{L06,B6},{L04,B6},{L02,B6},{L12,B7},{L12,B0},{L03,B6},
	      {L07,B2},{L05,B7},{L06,B7},{L04,B7},{L02,B7},{L13,B1},{L13,B0},{L03,B7}   
		};

	/**
	 * 描述：对收到的数据进行解密（按表重排数据位）
	 * @param input 16字节的原始数据
	 * @return 解密后的16字节数据
	 */
	public int[] check_sum(int[] input) {
		  
	  // Entry i*8+j handles bit 7-j of input byte i+2, so bits are read most significant first;
	  // for example, entry 3 is {L02,B1}, so bit 4 of input[2] sets bit 1 (value 2) of out[2].
	  // Bits are only ORed into zeros, so clear input bits stay clear.
	  int[] out = new int[16];
	  
	  for (int i = 0; i < 12; i++) {
		  for (int j = 0; j < 8; j++) {
			  int n = jiami_data_tab[i * 8 + j][1];
			  int m = input[i + 2] & (1 << (7 - j));
			  if (m != 0) 
				  out[jiami_data_tab[i * 8 + j][0]] |= (1 << n); 
		  }
	  }
	  
	  // Table entries target only bytes 2 to 13, so copying bytes 0, 1, 14 and 15 unchanged
	  // overwrites no decoded bits.
	  out[0] = input[0];
	  out[1] = input[1];
	  out[14] = input[14];
	  out[15] = input[15];

	  return out;
	}
	
	public void DisConnect()
	{
		_DisConnect();
	}
	
	/**
	 * Synchronized so the reader, timer and caller threads tear down one at a time; the socket
	 * close and manager callback run once per connection, and nulling btSocket ends the reader's
	 * loop.
	 */
	public synchronized void _DisConnect() {
		if( isConnected ) {
			isConnected = false;
			if (btSocket != null) {
			    try {
			    	writeEnd();
			        btSocket.close();
			      } catch (Exception e) {
			    	MojingSDK.LogTrace("Disconnected with Mojing3 failed: " + e.toString());
			      }      
			    btSocket = null;
			}
			ThisDeviceDisConnected();
		}
		if (rThread != null) {
			// Waits at most 3 seconds for the reader to finish before dropping the reference.
			try {
				// A reader that disconnects itself does not wait for itself.
				if (rThread != Thread.currentThread()) rThread.join(3000);
			} catch (Exception e) {
			}
			rThread = null;
		}
	}

	protected void writeEnd() {
		// An empty write is sent just before the socket is closed.
		byte[] buffer = {};
		writeData(buffer);
	}
	
    /**
     * Returns true when the socket exists and nothing throws, even if the stream is null; returns
     * false with a log when there is no socket or the write throws.
     */
    protected boolean writeData(byte[] buffer) {
        if (btSocket != null) {
	    	try {
	    		OutputStream os = btSocket.getOutputStream();
		    	if(os != null && buffer != null) {
		    		os.write(buffer);
		    	}
		    	return true;
	    	} catch (Exception e) {
		      MojingSDK.LogError("Send data to Mojing3 failed: " + e.toString());
		    }
	    }
        return false;
    }

    @Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z) {

		// Translations are tried in list order and the first that handles the axis stops the loop;
		// the method returns false in every case.
		for (AxisTranslation axisTranslation : mAxisTranslationList) {

            if (axisTranslation.dispatchGenericMotionEvent(
                         AxisID, 
                        x, 
                        y, 
                        z, 
                        mManager,
                        mUniqueName))
            {
            	break;
            }
		}

		return false;
	}
    
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return super.dispatchGenericMotionEvent(event);
	}
    protected class readThread extends Thread {
    	protected MojingInputManager mManager;
    	protected BluetoothDevice mDevice;
    	/**
    	 * Packet size; the read loop fills exactly this many bytes and check_sum reads and writes
    	 * 16.
    	 */
    	protected final int len = 16;
    	protected InputStream mInStream;
    	protected byte[] arrayOfByte = new byte[len];
    	protected Mojing3 mMojing3;
    	/**
    	 * Time of the last handled packet in milliseconds, used by the monitor timer to measure
    	 * idle time.
    	 */
    	protected long mTime;
    	/**
    	 * Idle values: both sticks at 128 and no buttons, compared with decoded bytes 2, 3 and 8.
    	 */
    	protected final int[] defaultValues = {128, 128, 0};
    	public Timer timer;
    	/**
    	 * Lock around replacing and cancelling timer, shared by the reader and timer threads.
    	 */
    	public Object mTimerSync;
    	/**
    	 * Last dispatched centered axis values; because they start at 0, a first packet at center
    	 * sends no motion event.
    	 */
    	protected int mxOldValue;
    	protected int myOldValue;
    	/**
    	 * Last decoded packet, resent by the timer; its nine initial entries reach index 8, the
    	 * highest index read from it.
    	 */
    	protected int[] oldvalue;
    	public readThread(Mojing3 worker, BluetoothDevice device){
    		mDevice = null;
    		mManager = null;
    		mTime = 0;
    		timer = null;
    		mTimerSync = new Object();
    		mxOldValue = 0;
    		myOldValue = 0;
    		oldvalue = new int[] {128, 128, 0, 0, 0, 0, 0, 0, 0};
    		// Writes the outer class's device field, which connect() reads.
    		mBluetoothDevice = device;
    		mMojing3 = worker;
    		mManager = MojingInputManager.getMojingInputManager();
	    }
    	
    	protected boolean connect() {
    		MojingSDK.LogTrace("Enter Mojing3::connect thread.");

    		try {
    			// The UUID lookup is tried first; only if it throws IOException is channel 1
    			// opened by reflection.
    			mMojing3.btSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
    		} catch (IOException e1) {
    			MojingSDK.LogTrace("createRfcommSocketToServiceRecord failed: " + e1.toString());
    			
    			try {
    				// 通过反射在1号通道上创建Socket
    				mMojing3.btSocket = (BluetoothSocket)mBluetoothDevice.getClass().getMethod("createRfcommSocket", int.class).invoke(mBluetoothDevice, 1);
    		    } catch (Exception e) {
    		    	MojingSDK.LogTrace("createRfcommSocket failed: " + e.toString());
					MojingSDK.LogTrace("Leave Mojing3::connect thread.");
	    			return false;
    		    }
    		}
    		
    		try {
    			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    		    mAdapter.cancelDiscovery();
    	     	// Blocks until the connect succeeds or throws; a fresh Timer is then made for the
    	     	// packet monitor.
    	     	mMojing3.btSocket.connect();
	
    			synchronized(mTimerSync) {
        			if( timer != null ) {
        				timer.cancel();
        				timer.purge();
        				timer = null;
        			}
        			timer = new Timer();	        		
            	}
    		} catch (Exception e) {
    			MojingSDK.LogTrace("Socket connect failed: " + e.toString());
    			MojingSDK.LogTrace("Leave Mojing3::connect thread.");
    			return false;
    		}
    		
    			MojingSDK.LogTrace("Socket connect with Mojing3 successfully");
    		
    			// An empty write probes the new socket; on failure isConnected is still false, so
    			// DisConnect skips teardown and run's failure branch closes the socket.
    			if (!writeData(new byte[0])) {
    				DisConnect();
    				MojingSDK.LogTrace("Leave Mojing3::connect thread.");
    				return false;
    			}
    		
    			try {
    				mInStream = mMojing3.btSocket.getInputStream();
    			} catch (Exception e) {
	    			MojingSDK.LogTrace("Socket communicate with Mojing3 failed: " + e.toString());
	    			DisConnect();
	    			MojingSDK.LogTrace("Leave Mojing3::connect thread.");
	    			return false;
    	    	}
    			MojingSDK.LogTrace("Leave Mojing3::connect thread.");
    			// Set last, so Connect reports a connected device only once reading can start.
    			mMojing3.isConnected = true;
    			return true;
    	}

    	@Override
    	public void run(){
    		if (connect()) {
    			mMojing3.ThisDeviceConnect();
    			// The loop ends when _DisConnect clears btSocket or a read fails.
    			while(mMojing3.btSocket != null)
    			{
    				try {
    					// A packet can come in pieces: all 16 bytes are read before it is handled.
    					int q = 0;
    					while (q < len) {
    						int n = mInStream.read(arrayOfByte, q, len - q);
    						// read returns -1 at end of stream; adding it would shrink q and the
    						// loop would never finish.
    						if (n < 0) throw new IOException("Mojing3 stream closed");
    						q += n;
    					}
    					
	    					int[] value = new int[len];
	    					
       					for (int i = 0; i < len; i++) 
	    					{     
	    							byte b = arrayOfByte[i];
	    							// Masking with 0xff makes each byte unsigned, so byte -1
	    							// becomes 255 and a centered stick reads 128.
	    							value[i] = b & 0xff;
	    						}
	    					
	    						MojingSDK.LogTrace("Update time: " + mTime);
		    					// Decoding comes first, so the key and axis bytes are read from
		    					// the reordered data.
		    					handleData(Mojing3.this.check_sum(value));
	    						
	    						MojingSDK.LogTrace("Finish handleData");
    				} catch (Exception localException) {
        				// Only exceptions whose text contains java.io.IOException close the stream
        				// here; any failure then disconnects and ends the thread.
        				if (localException.toString().contains("java.io.IOException")) {
        					try {
								mInStream.close();
							} catch (Exception e) {
							}
        				}
						mMojing3.DisConnect();
    					return;
    				}
    			}
    		} else {    			
				// A failed connect removes the device from the pending list without the disconnect
				// callback.
				mManager.RemoveFromReadyToConnectList(mMojing3.mUniqueName);
				// DisConnect closes only a connected device's socket, so one that failed is closed here.
				if (mMojing3.btSocket != null) {
					try {
						mMojing3.btSocket.close();
					} catch (IOException e) {
					}
					mMojing3.btSocket = null;
				}

			}
    			
    	}
    	
	    public boolean isDefaultKeyAxisValue() {
	    	// Returns true only when bytes 2 and 3 are 128 and byte 8 is 0; a packet with x at 130
	    	// returns false.
	    	boolean b = false;
	    	
	    	for(int i = 0; i < defaultValues.length-1; ++i) {
	    		if( defaultValues[i] != oldvalue[i+2]) {
	    			return b;
	    		}
	    	}
	    	if( defaultValues[2] == oldvalue[8] ) {
	    		b = true;
	    	}
	    	
	    	return b;
	    } 
	    
	    public void handleData() {
	    	handleData_NoTimer(oldvalue);
	    }
	    
	    protected void handleData_NoTimer(int[] values) {
	    	// The three key states are set from bits 0, 1 and 2 on every call, changed or not.
	    	int btn = values[8];
    		mMojing3.mKeyStatus[0].SetKeyStatus(btn & 0x01);
    		mMojing3.mKeyStatus[1].SetKeyStatus((btn & 0x02) >> 1);
    		mMojing3.mKeyStatus[2].SetKeyStatus((btn & 0x04) >> 2);
    		
    		// Raw values 0 to 255 become -128 to 127, so 128 gives 0 and 200 gives 72.
    		int x = values[2] - 128;
    		int y = values[3] - 128;
    		
    		// An axis event is sent only when its value changed, with the changed value also
    		// passed as the third argument.
    		if(x != mxOldValue) {
    			mxOldValue = x;
    			dispatchGenericMotionEvent(0, mxOldValue, myOldValue, mxOldValue);
    		}
    		if(y != myOldValue) {
    			myOldValue = y;
    			dispatchGenericMotionEvent(1, mxOldValue, myOldValue, myOldValue);    			
    		}
	    }
	    
	    protected void handleData(int[] values) {
    		
    		// Stored before handling so the timer can resend this packet.
    		oldvalue = values;
	    	handleData_NoTimer(values);

	    	mTime = System.currentTimeMillis();

	    	// Each packet replaces the monitor, so its first check comes 3 seconds after the
	    	// latest packet.
	    	synchronized(mTimerSync) {
    			if( timer != null ) {
    				timer.cancel();
    				timer.purge();
    				timer = null;
    			}
    			timer = new Timer();	        		
        	}

	    	timer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized(mTimerSync) {
						try {
							// A disconnected device's monitor stops, rather than send its last values again.
							if (!mMojing3.isConnected) {
								timer.cancel();
								timer = null;
								return;
							}
							long curTime = System.currentTimeMillis();
							long interval = curTime - mTime;

							// Nothing happens until idle time passes the long-press time; after
							// that each 3-second tick resends the last packet, or disconnects once
							// idle time is over 6 seconds with idle values.
							if(interval > mInputDeviceConfig.inputUsage.getLongPressTime()) {
								if(interval > 6000 && isDefaultKeyAxisValue()) {
									timer.cancel();
									timer.purge();
									timer = null;
									// The timer is cleared first; DisConnect's isConnected check
									// skips teardown if another thread already did it.
									DisConnect();
								} else {
									handleData();
								}
							}
						} catch (Exception e) {
							MojingSDK.LogTrace("Mojing3 monitor timer error: " + e.toString());
					    }
					}
				}
	    	}, 3000, 3000);
	    	
	    }
    }
}
