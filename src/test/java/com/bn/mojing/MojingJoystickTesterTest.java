/*
 * Robolectric tests of the lines MojingJoystickTester prints, one per event, read back with
 * InputFixtures.lines. The first test bonds a Bluetooth device named Mojing and adds a gamepad
 * with id 5 before the activity starts, so the scan at start finds it. It then feeds keys, a stick
 * move, adapter broadcasts, an ACL disconnect and a touch. The second test checks that a touch
 * arriving after 27 lines replaces the whole text.
 */
package com.bn.mojing;

import static com.cyveto.mojing.input.InputFixtures.bond;
import static com.cyveto.mojing.input.InputFixtures.broadcast;
import static com.cyveto.mojing.input.InputFixtures.gamepad;
import static com.cyveto.mojing.input.InputFixtures.key;
import static com.cyveto.mojing.input.InputFixtures.lines;
import static com.cyveto.mojing.input.InputFixtures.move;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MojingJoystickTesterTest {

	@Test
	public void showsEachInputEventAsALine() {
		BluetoothDevice bluetoothDevice = bond("Mojing", "00:11:22:33:44:55");
		// The gamepad shares the bonded device's name because Scan looks up InputDevices by the
		// Bluetooth name.
		InputDevice pad = gamepad(5, "Mojing");
		ActivityController<MojingJoystickTester> controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		MojingJoystickTester tester = controller.get();

		tester.dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, 0, 0));
		// The key fixture's last argument is the event time after a down time of 0, so this repeat
		// comes 3500 ms into the press and is expected as a long press.
		tester.dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, 1, 3500));
		tester.dispatchKeyEvent(key(pad, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L1, 0, 3600));
		// The stick's encoded pair for 100 right.
		tester.dispatchGenericMotionEvent(move(pad, MotionEvent.AXIS_X, 393 / 4096f, MotionEvent.AXIS_Y, 368 / 4096f));
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// MojingBluetoothFactory's receiver disconnects the device, and because the device is
		// still registered the manager reports it removed.
		broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice));
		tester.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		controller.pause().stop().destroy();

		// The leading empty string comes from the text starting with a line break. The attach line
		// precedes the adapter line because Connect scans with each factory before it reports the
		// adapter's state.
		assertEquals(Arrays.asList("",
				"连接蓝牙设备(Mojing_5)成功",
				"Bluetooth adapter is ON",
				"Mojing_5/66 down",
				"Mojing_5/66 long pressed",
				"Mojing_5/66 up",
				"Mojing_5/100/22 down",
				"Bluetooth adapter is OFF",
				"Bluetooth adapter is ON",
				"蓝牙设备(Mojing_5)已经移除",
				"onTouchEvent: X=10.0, Y=20.0"), lines(tester));
	}

	@Test
	public void startsOverAfter26Lines() {
		ActivityController<MojingJoystickTester> controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		MojingJoystickTester tester = controller.get();
		// Touches 1 to 25 fill the text up to its limit without clearing it.
		for (int i = 1; i <= 25; i++) {
			tester.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, i, 0, 0));
		}
		// The adapter's state and 25 touches, after the empty first line.
		assertEquals(27, lines(tester).size());

		// The 26th touch clears the text, so only its own line remains.
		tester.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 26, 0, 0));
		assertEquals(Arrays.asList("onTouchEvent: X=26.0, Y=0.0"), lines(tester));
		controller.pause().stop().destroy();
	}
}
