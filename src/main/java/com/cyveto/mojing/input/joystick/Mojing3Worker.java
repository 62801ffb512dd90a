/*
 * Keeps one Bluetooth RFCOMM link to a Mojing3 controller and turns its 16-byte packets into key
 * and stick events. Connect sets up per-device key trackers and a gamepad converter, then starts a
 * reader thread. The reader opens the socket, reports the delayed connection and reads packets in
 * a loop, unscrambling each one with check_sum before handing it to handleData. A timer armed by
 * the reader tears the link down and starts a fresh reader when no full packet has arrived for
 * more than five seconds. The socket and isConnected are shared by the caller, the reader and the
 * timer thread.
 */
package com.cyveto.mojing.input.joystick;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.KeyEvent;

import com.cyveto.mojing.MojingSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Mojing3Worker {

	private BluetoothSocket btSocket = null;
	/**
	 * Volatile because the reader, the monitor timer and callers all read and write it; writeData
	 * refuses to send while it is false.
	 */
	public volatile boolean isConnected = false;
	private readThread rThread;
	private String name = null;
	private String address = null;
	/**
	 * Indexed to match the packet's button bits: entry 0 takes bit 0, entry 1 bit 1, entry 2 bit
	 * 2.
	 */
	private MojingKeyStatus mKeyStatus[] = new MojingKeyStatus[3];
	private JoystickToGamepad mJ2G = null;
	BluetoothDevice mDevice = null;
	MojingJoyStickMojing3 mMojing3 = null;
	
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	public boolean isListening()
	{
		return rThread != null ? rThread.isAlive() : false;
	}
	
	public void Connect(MojingJoyStickManager manager, MojingJoyStickMojing3 bluetoothManager, BluetoothDevice device)
	{
		mMojing3 = bluetoothManager;
		mDevice = device;
		address = device.getAddress();
		// The device name and address joined by a dot, used as the device name in every key and
		// move event.
		name = device.getName() + "." + address;
		
		mKeyStatus[0] = new MojingKeyStatus(manager, KeyEvent.KEYCODE_MENU, name);
		mKeyStatus[1] = new MojingKeyStatus(manager, KeyEvent.KEYCODE_BACK, name);
		mKeyStatus[2] = new MojingKeyStatus(manager, KeyEvent.KEYCODE_ENTER, name);
	
		mJ2G = new JoystickToGamepad(name, 100);
		
		rThread = new readThread(this, device);
		rThread.setPriority(Thread.MAX_PRIORITY);
		rThread.start();
	}
	
	/**
	 * Starts a new reader for the same device and keeps the existing key trackers and gamepad
	 * converter; the monitor calls it after _DisConnect.
	 */
	private void ReConnect()
	{
		rThread = new readThread(this, mDevice);
		rThread.setPriority(Thread.MAX_PRIORITY);
		rThread.start();
	}
	
	public void DisConnect()
	{
		// The timer is cancelled first, under its lock, so the monitor cannot start a reconnect
		// while the link is closing.
		if(rThread != null)
		{
			synchronized (rThread.mTimerSync)
			{
				if(rThread.timer != null)
				{
					rThread.timer.cancel();
					rThread.timer.purge();
					rThread.timer = null;
				}
			}	
		}
		_DisConnect();	
	}
	
	/**
	 * Synchronized, and the isConnected check means only the first of several callers closes the
	 * socket and notifies OnDisConnected.
	 */
	public synchronized void _DisConnect()
	{
		if (isConnected)
		{
			isConnected = false;
			if (btSocket != null)
			{
				try
				{
					writeEnd();
					btSocket.close();
				} catch (Exception e)
				{
					MojingSDK.LogTrace("Disconnected with Mojing3 failed: " + e.toString());
				}
				btSocket = null;
			}
			mMojing3.OnDisConnected(mDevice);
		}

		if (rThread != null)
		{
			try
			{
				// A reader that disconnects itself does not wait for itself.
				if (rThread != Thread.currentThread()) rThread.join(3000);
			} catch (Exception e)
			{
			}
			rThread = null;
		}
	}
	
	private void writeEnd()
	{
		byte[] data = new byte[] {};
		writeData(data);
	}
	
	private boolean writeData(byte[] data)
	{
		// Returns false without writing when there is no socket or no connection; a null stream or
		// null data still returns true.
		if ((btSocket == null) || (isConnected == false)) return false;
		try
		{
			OutputStream mmOutputStream = btSocket.getOutputStream();
			if((mmOutputStream != null) && (data != null))
			{
				mmOutputStream.write(data);
			}
			return true;
		} catch (Exception e)
		{
			MojingSDK.LogError("Send data to Mojing3 failed: " + e.toString());
			return false;
		}
	}
	
	final int L01 = 1;
	final int L02 = 2;
	final int L03 = 3;
	final int L04 = 4;
	final int L05 = 5;
	final int L06 = 6;
	final int L07 = 7;
	final int L08 = 8;
	final int L09 = 9;
	final int L10 = 10;
	final int L11 = 11;
	final int L12 = 12;
	final int L13 = 13;
	final int L14 = 14;
	final int L15 = 15;
	final int B0 = 0; 
	final int B1 = 1;
	final int B2 = 2;
	final int B3 = 3; 
	final int B4 = 4;
	final int B5 = 5;
	final int B6 = 6;
	final int B7 = 7;
	// Each entry: {output byte index, bit position} for one input bit
	final int[][] jiami_data_tab ={
			{13, B7}, {12, B6}, {11, B5}, {2, B1}, {2, B0}, {10, B7}, {9, B6}, {8, B5},
			//
			{13, B6}, {12, B5}, {11, B4}, {3, B1}, {3, B0}, {10, B6}, {9, B5}, {8, B4},
			//
			{13, B5}, {12, B4}, {11, B3}, {4, B1}, {4, B0}, {10, B5}, {9, B4}, {8, B3},
			//
			{13, B4}, {12, B3}, {11, B2}, {5, B1}, {5, B0}, {10, B4}, {9, B3}, {8, B2},
			//
			{13, B3}, {12, B2}, {11, B1}, {6, B1}, {6, B0}, {10, B3}, {9, B2}, {8, B1},
			//
			{13, B2}, {12, B1}, {11, B0}, {7, B1}, {7, B0}, {10, B2}, {9, B1}, {8, B0},
			//
			{7, B7}, {5, B6}, {6, B5}, {4, B4}, {2, B3}, {8, B7}, {8, B6}, {3, B5},
			//
			{7, B6}, {5, B5}, {6, B4}, {4, B3}, {2, B2}, {9, B7}, {9, B0}, {3, B4},
			//
			{7, B5}, {5, B4}, {6, B3}, {4, B2}, {2, B4}, {10, B1}, {10, B0}, {3, B3},
			//
			{7, B4}, {5, B3}, {6, B2}, {4, B5}, {2, B5}, {11, B7}, {11, B6}, {3, B2},
			//
			{7, B3}, {5, B2}, {6, B6}, {4, B6}, {2, B6}, {12, B7}, {12, B0}, {3, B6},
			//
			{7, B2}, {5, B7}, {6, B7}, {4, B7}, {2, B7}, {13, B1}, {13, B0}, {3, B7},};
	
	private class readThread extends Thread
	{
		MojingJoyStickManager mManager = null;
		BluetoothDevice mDevice = null;
		private InputStream mInStream;		
		final int len = 16;
		byte[] arrayOfByte = new byte[len];
		private Mojing3Worker mMojing3;
		/**
		 * Time of the last complete packet in milliseconds, which the monitor compares against.
		 */
		long mTime = 0;
		public Timer timer = null;
		public Object mTimerSync = new Object();
		int mLastX = 0;
		int mLastY = 0; 

		
		public readThread(Mojing3Worker mojing3, BluetoothDevice device)
		{
			mDevice = device;	
			mMojing3 = mojing3;
			mManager = MojingJoyStickManager.getMojingJoyStickManager();
		}
		
		private boolean connect()
		{
			MojingSDK.LogTrace("Enter Mojing3Worker::connect thread.");
			try
			{
				mMojing3.btSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);	
			} catch (IOException e) { 
				MojingSDK.LogTrace("createRfcommSocketToServiceRecord failed: " + e.toString());				
				try
				{
					// Used when the service-record socket cannot be created: createRfcommSocket is
					// reached by reflection and called with channel 1.
					Method m = mDevice.getClass().getMethod("createRfcommSocket", int.class);
					mMojing3.btSocket = (BluetoothSocket)m.invoke(mDevice, 1);
				} catch (Exception e2){
					MojingSDK.LogTrace("createRfcommSocket failed: " + e2.toString());
					MojingSDK.LogTrace("Leave Mojing3Worker::connect thread.");
					return false;
				}
            }
			
			try {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Discovery is cancelled first because an ongoing Bluetooth scan slows RFCOMM
				// connects.
				mBluetoothAdapter.cancelDiscovery();
				mMojing3.btSocket.connect();
			} catch (Exception e){
				MojingSDK.LogTrace("Socket connect failed: " + e.toString());
				try
				{
					mMojing3.btSocket.close();
				} catch (IOException e2)
				{
				}
				MojingSDK.LogTrace("Leave Mojing3Worker::connect thread.");
				return false;
			}
			
			MojingSDK.LogTrace("Socket connect with Mojing3 successfully");
			
			// Set before the probe write, because writeData refuses to send while isConnected is
			// false.
			mMojing3.isConnected = true;
			
			// An empty write checks that the output stream is usable; on failure DisConnect closes
			// the socket and reports the disconnection.
			if (writeData(new byte[] {}) == false)
			{
				DisConnect();
				MojingSDK.LogTrace("Leave Mojing3Worker::connect thread.");
				return false;
			}
			
			try{	
				mInStream = mMojing3.btSocket.getInputStream();
			} catch (Exception e) {
				MojingSDK.LogTrace("Socket communicate with Mojing3 failed: " + e.toString());
				DisConnect();
				MojingSDK.LogTrace("Leave Mojing3Worker::connect thread.");
				return false;
			}
			MojingSDK.LogTrace("Leave Mojing3Worker::connect thread.");
			return true;
		}
		
		public void run()
		{
			if(connect())
			{
				// The outer mMojing3 is the worker, and its own mMojing3 is the owning
				// MojingJoyStickMojing3, which is told the link is up only after connect succeeds.
				mMojing3.mMojing3.OnDelayConnected(mMojing3, mDevice);
				mTime = System.currentTimeMillis();
				synchronized (mTimerSync) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}
				    timer = new Timer(); 
				}
				// Reconnect when no data has arrived for 5 seconds
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronized (mTimerSync)
						{
							try { 
								long nc = System.currentTimeMillis();
								
								// The first check runs 5000 ms after the schedule starts, then
								// every 1000 ms. For example, a last packet at t=10000 and a check
								// at t=15200 give 5200 > 5000, so the link is torn down and a new
								// reader is started.
								if( (nc - mTime) > 5000)
								{
									if(timer != null)
									{
										timer.cancel();
										timer.purge();
										timer = null;
										_DisConnect();		
										ReConnect();
									}						
								}
							} catch (Exception e) { 
								MojingSDK.LogTrace("Mojing3 monitor timer error: " + e.toString());
							}
						}
					}}, 5000, 1000);
				int i,q;
				while((mMojing3.btSocket != null) )
				{
					try{
						// A packet can come in pieces: all 16 bytes are read before it is handled.
						q = 0;
						while (q < len)
						{
							int n = mInStream.read(arrayOfByte, q, len - q);
							// read returns -1 at end of stream; throwing here sends that case to
							// the cleanup below instead of looping forever.
							if (n < 0) throw new IOException("Mojing3 stream closed");
							q += n;
						}
						int [] a = new int[len];
						for(i=0;i<len;i++)
						{
							// Masks each byte to 0..255 so values above 127 are not negative; for
							// example, byte -1 becomes 255.
							a[i] = arrayOfByte[i] & 0xff;
						}
						mTime = System.currentTimeMillis();
						handleData(Mojing3Worker.this.check_sum(a));
						
					}catch (Exception e) {
						if (e.toString().contains("java.io.IOException"))	
						{
							try{
								mInStream.close();
								}catch(Exception e2){}
						}
						// A reader whose connection another thread closed, as the monitor does before
						// it reconnects, leaves the worker and its new reader alone.
						if (mMojing3.isConnected) mMojing3.DisConnect();
						break;
					}
				}
			}
		}
		
		/**
		 * Takes a packet already reordered by check_sum, with the buttons in byte 8 and the stick
		 * axes in bytes 2 and 3.
		 */
		private void handleData(int[] value)
		{
			int btn = value[8];
			
			mMojing3.mKeyStatus[0].SetKeyStatus(btn & 0x01);
			mMojing3.mKeyStatus[1].SetKeyStatus((btn & 0x02) >> 1);
			mMojing3.mKeyStatus[2].SetKeyStatus((btn & 0x04) >> 2);

		    // Each axis is centred on 128 and scaled by 128, so 0 gives -16384, 128 gives 0 and
		    // 255 gives 16256.
		    int x = (value[2] - 128) * 128;
		    int y = (value[3] - 128) * 128;
			
			if(mManager.mUsage == MojingJoyStickManager.USAGE_JOYSTICK)
			{	
				if(x != mLastX || y != mLastY)
				{	
					mManager.onMove(mMojing3.name, 100, x, y, 0);
					mLastX = x;
					mLastY = y;
				}
			}
			else
			{
				mMojing3.mJ2G.dispatchJoyStickMovement(x, y, System.currentTimeMillis());
			}
		}	
	};
	
	/**
	 * Bytes 0, 1, 14 and 15 are copied unchanged. Each of the 96 bits of input bytes 2 to 13 is
	 * moved to the output byte and bit named by its jiami_data_tab entry, and out starts at zero,
	 * so unset bits stay clear.
	 */
	public int[] check_sum(int a[])
	{
		int[] out = new int[16];
		int i,j;
		int m;
		int n;
		
		for(i=0;i<12;i++)
		{
			for(j=0;j<8;j++)
			{
				n=jiami_data_tab[i*8+j][1];
				// j counts from the most significant bit, so j = 0 tests 0x80 and j = 7 tests
				// 0x01.
				m = a[i+2]&(1<<(7-j));

				if (m!=0)
				{
					out[jiami_data_tab[i*8+j][0]]|=(1<<n);
				}
			}
		}

		out[0] = a[0];
		out[1] = a[1];
		out[14] = a[14];
		out[15] = a[15];
		return out;
	}

}
