package com.cyveto.mojing.input.bluetooth;

import static com.cyveto.mojing.input.InputFixtures.bond;
import static com.cyveto.mojing.input.InputFixtures.gamepad;
import static com.cyveto.mojing.input.InputFixtures.key;
import static com.cyveto.mojing.input.InputFixtures.lines;
import static com.cyveto.mojing.input.InputFixtures.move;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bn.mojing.MojingJoystickTester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Mojing2Test {
	private InputDevice pad;
	private ActivityController<MojingJoystickTester> controller;

	@Before
	public void connectAMojing2() {
		bond("MTK BT HID", "00:00:00:00:00:21");
		pad = gamepad(7, "MTK BT HID");
		controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
	}

	@After
	public void disconnect() {
		controller.pause().stop().destroy();
	}

	/**
	 * The lines shown after the attach and the adapter's state.
	 */
	private List<String> events() {
		List<String> lines = lines(controller.get());
		return lines.subList(3, lines.size());
	}

	private void press(int action, int keyCode, int repeat, long heldMs) {
		assertTrue(controller.get().dispatchKeyEvent(key(pad, action, keyCode, repeat, heldMs)));
	}

	/**
	 * The stick's two axes carry an encoded byte pair; x and y are the raw integers.
	 */
	private void stick(int x, int y) {
		controller.get().dispatchGenericMotionEvent(move(pad, MotionEvent.AXIS_X, x / 4096f, MotionEvent.AXIS_Y, y / 4096f));
	}

	@Test
	public void keysGoThroughTheKeyMapWithLongPress() {
		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1, 0, 0);
		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1, 1, 500);
		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1, 2, 3100);
		press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1, 0, 3200);
		// A key the map leaves out keeps its code, and the D-pad keys are taken without a report.
		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0);
		press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0, 0);
		assertEquals(Arrays.asList("MTK BT HID_7/4 down", "MTK BT HID_7/4 down", "MTK BT HID_7/4 long pressed",
				"MTK BT HID_7/4 up", "MTK BT HID_7/96 down"), events());
	}

	@Test
	public void stickPairsAreDecodedOrDroppedOnBadCheckBits() {
		// 100 right with one check bit flipped.
		stick(393, 352);
		stick(393, 368);
		// 100 up: one axis changes per event, so x goes back to the centre before y moves.
		stick(272, 55);
		stick(272, 55);
		assertEquals(Arrays.asList("MTK BT HID_7/100/22 down", "MTK BT HID_7/100/22 up", "MTK BT HID_7/100/19 down"),
				events());
	}
}
