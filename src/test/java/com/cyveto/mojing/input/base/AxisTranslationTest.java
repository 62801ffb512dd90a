/*
 * Feeds joystick moves from two Robolectric gamepads through MojingJoystickTester to the input
 * manager and checks the lines that the map's axis translations produce. connect builds and
 * registers a MojingHIDGeneral directly, without the Bluetooth factory, so the test sets the map
 * itself with ParseMap before the activity starts.
 */
package com.cyveto.mojing.input.base;

import static com.cyveto.mojing.input.InputFixtures.gamepad;
import static com.cyveto.mojing.input.InputFixtures.lines;
import static com.cyveto.mojing.input.InputFixtures.move;
import static org.junit.Assert.assertEquals;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.bn.mojing.MojingJoystickTester;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.hid.MojingHIDGeneral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AxisTranslationTest {

	/**
	 * Registers the device with onConnect, as the factory does after a Connect that returns true,
	 * so that the manager routes events by the InputDevice's unique name, such as Motion Pad_9;
	 * the result of Connect is not checked here.
	 */
	private static MojingHIDGeneral connect(InputDevice inputDevice) {
		MojingHIDGeneral device = new MojingHIDGeneral();
		device.Init(inputDevice.getName(), MojingInputDeviceHelper.getUniqueName(inputDevice), "hid", inputDevice);
		device.Connect();
		MojingInputManager.getMojingInputManager().onConnect(device);
		return device;
	}

	@Test
	public void movesReachTheCallbackAsTheMapTranslatesThem() {
		// For Motion Pad, the first set turns the hat axes 15 and 16 into an 8-way pad with
		// diagonal codes 200 to 203, the second joins axes 0, 1 and 11 under code 300 with a range
		// of 0 to 100, and the throttle, axis 19, goes out as code 400 with a range of 0 to 10.
		MojingInputConfig.getMojingInputConfig().ParseMap("{\"JoyStickTypeList\": [{\"ClassName\": \"MojingHIDGeneral\","
				+ " \"Connection\": \"hid\", \"KeyMap\": [], \"AxisMap\": {\"TranslationType\": 1, \"AxisSetList\": ["
				+ "{\"JoystickToGamepad\": 2, \"DesCode\": 200, \"AxisX\": 15, \"AxisY\": 16, \"AxisValueRangeMax\": 1, \"AxisValueRangeMin\": -1,"
				+ " \"DPAD_UP\": 19, \"DPAD_DOWN\": 20, \"DPAD_LEFT\": 21, \"DPAD_RIGHT\": 22, \"DPAD_RIGHT_UP\": 203,"
				+ " \"DPAD_RIGHT_DOWN\": 202, \"DPAD_LEFT_UP\": 201, \"DPAD_LEFT_DOWN\": 200, \"USEDPAD_CENTER\": 0},"
				+ "{\"JoystickToGamepad\": 0, \"DesCode\": 300, \"AxisX\": 0, \"AxisY\": 1, \"AxisZ\": 11, \"AxisValueRangeMax\": 100, \"AxisValueRangeMin\": 0}],"
				+ " \"AxisList\": [{\"AxisName\": \"Throttle\", \"AxisSrcCode\": 19, \"AxisDesCode\": 400, \"AxisValueRangeMax\": 10, \"AxisValueRangeMin\": 0}]},"
				+ " \"JoyStickList\": [\"Motion Pad\"], \"InputUsage\": {\"UsageType\": 2}}], \"Usage\": {\"EnableAllHidDevice\": true}}");
		ActivityController<MojingJoystickTester> controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		MojingJoystickTester tester = controller.get();
		InputDevice pad = gamepad(9, "Motion Pad");
		// A device that the map does not name takes the "*" entry: its axes go out untranslated.
		InputDevice other = gamepad(10, "Other Pad");
		connect(pad);
		connect(other);

		// Up and right on the hat: a diagonal of the 8-way pad, released at the centre.
		tester.dispatchGenericMotionEvent(move(pad, MotionEvent.AXIS_HAT_X, 1, MotionEvent.AXIS_HAT_Y, -1));
		// Back at the centre, the held diagonal is released: 203 up.
		tester.dispatchGenericMotionEvent(move(pad, MotionEvent.AXIS_HAT_X, 0, MotionEvent.AXIS_HAT_Y, 0));
		// Hat Y at 1 alone is DPAD_DOWN, 20; the later moves keep it at 1 and add no further key
		// line.
		tester.dispatchGenericMotionEvent(move(pad, MotionEvent.AXIS_HAT_X, 0, MotionEvent.AXIS_HAT_Y, 1));
		// X, Y and Z go out together, scaled from -1..1 to a span of 100.
		tester.dispatchGenericMotionEvent(move(pad, MotionEvent.AXIS_HAT_Y, 1,
				MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -0.5f, MotionEvent.AXIS_Z, 1));
		// The throttle's 0.4, times 10 over the input span of 2, gives 2.0.
		tester.dispatchGenericMotionEvent(move(pad, MotionEvent.AXIS_HAT_Y, 1,
				MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -0.5f, MotionEvent.AXIS_Z, 1, MotionEvent.AXIS_THROTTLE, 0.4f));
		// Only the axes that no translation uses go out untranslated.
		tester.dispatchGenericMotionEvent(move(pad, MotionEvent.AXIS_HAT_Y, 1, MotionEvent.AXIS_X, 0.5f,
				MotionEvent.AXIS_Y, -0.5f, MotionEvent.AXIS_Z, 1, MotionEvent.AXIS_THROTTLE, 0.4f, MotionEvent.AXIS_RZ, 0.3f));
		// Other Pad's RZ, axis 14, keeps its raw 0.3.
		tester.dispatchGenericMotionEvent(move(other, MotionEvent.AXIS_RZ, 0.3f));
		controller.pause().stop().destroy();

		List<String> lines = lines(tester);
		// subList(4, ...) skips the first four lines, leaving only those the moves produced.
		assertEquals(Arrays.asList("Motion Pad_9/200/203 down", "Motion Pad_9/200/203 up", "Motion Pad_9/200/20 down",
				"Motion Pad_9 / 300: 25.0,-25.0", "Motion Pad_9 / 400: 2.0", "Motion Pad_9 / 14: 0.3",
				"Other Pad_10 / 14: 0.3"),
				lines.subList(4, lines.size()));
	}
}
