package com.cyveto.mojing.input;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.mojing.input.base.MojingInputBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Bonded Bluetooth devices, InputDevices and their events as the framework hands them in, and the
 * lines that MojingJoystickTester shows.
 */
public class InputFixtures {

	/**
	 * Turns the adapter on and adds a bonded device to it.
	 */
	public static BluetoothDevice bond(String name, String address) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		return device;
	}

	/**
	 * A gamepad with both sticks, the hat and a throttle, each from -1 to 1.
	 */
	public static InputDevice gamepad(int id, String name) {
		InputDeviceBuilder builder = InputDeviceBuilder.newBuilder().setId(id).setName(name)
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
		for (int axis : new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
				MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_THROTTLE}) {
			builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f);
		}
		InputDevice device = builder.build();
		InputManager inputManager = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
		shadowOf(inputManager).addInputDevice(device);
		return device;
	}

	public static KeyEvent key(InputDevice device, int action, int keyCode, int repeat, long heldMs) {
		KeyEvent event = new KeyEvent(0, heldMs, action, keyCode, repeat, 0, device.getId(), 0);
		shadowOf(event).setDevice(device);
		return event;
	}

	/**
	 * A joystick move; axisValues holds axis, value pairs.
	 */
	public static MotionEvent move(InputDevice device, float... axisValues) {
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		for (int i = 0; i < axisValues.length; i += 2) {
			coords.setAxisValue((int) axisValues[i], axisValues[i + 1]);
		}
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, device.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
		shadowOf(event).setDevice(device);
		return event;
	}

	public static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The connected device that the input manager keeps under that unique name.
	 */
	public static MojingInputBase connected(String uniqueName) {
		return MojingInputManager.getMojingInputManager().mDeviceList.get(uniqueName);
	}

	/**
	 * The lines that an activity showing one TextView, as MojingJoystickTester does, holds.
	 */
	public static List<String> lines(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		return Arrays.asList(((TextView) content.getChildAt(0)).getText().toString().split("\r\n"));
	}

	/**
	 * Waits up to 15 s for work on other threads, running what they post to the UI thread.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
