package com.cyveto.mojing.input.bluetooth;

import static com.cyveto.mojing.input.InputFixtures.bond;
import static com.cyveto.mojing.input.InputFixtures.connected;
import static com.cyveto.mojing.input.InputFixtures.lines;
import static org.junit.Assert.assertEquals;

import com.bn.mojing.MojingJoystickTester;
import com.cyveto.mojing.input.base.MojingInputConfig;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.JoystickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Mojing1Test {
	private static final String NAME = "Zeemote Test_00:00:00:00:00:41";

	@Test
	public void controllerButtonsAndStickBecomeKeys() throws Exception {
		MojingInputConfig.getMojingInputConfig().ParseMap("{\"JoyStickTypeList\": [{\"ClassName\": \"Mojing1\","
				+ " \"Connection\": \"bluetooth\", \"KeyMap\": [{\"KeyName\": \"ENTER\", \"SrcCode\": 66, \"DesCode\": 23}],"
				+ " \"AxisMap\": {\"TranslationType\": 1, \"AxisSetList\": [{\"JoystickToGamepad\": 1, \"DesCode\": 100,"
				+ " \"AxisX\": 0, \"AxisY\": 1, \"AxisValueRangeMax\": 1, \"AxisValueRangeMin\": -1, \"DPAD_UP\": 19,"
				+ " \"DPAD_DOWN\": 20, \"DPAD_LEFT\": 21, \"DPAD_RIGHT\": 22, \"USEDPAD_CENTER\": 0}], \"AxisList\": []},"
				+ " \"JoyStickList\": [\"Zeemote Test\"], \"InputUsage\": {\"LongPressMS\": 60}}], \"Usage\": {\"EnableAllHidDevice\": true}}");
		bond("Zeemote Test", "00:00:00:00:00:41");
		ActivityController<MojingJoystickTester> controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		Mojing1 zeemote = (Mojing1) connected(NAME);

		// Game action 6 is the controller's ENTER, which the map turns into DPAD_CENTER.
		zeemote.buttonPressed(new ButtonEvent(6));
		Thread.sleep(100);
		zeemote.buttonPressed(new ButtonEvent(6));
		zeemote.buttonReleased(new ButtonEvent(6));
		zeemote.buttonPressed(new ButtonEvent(5));
		zeemote.buttonReleased(new ButtonEvent(5));
		zeemote.joystickMoved(new JoystickEvent(0, -100));
		zeemote.joystickMoved(new JoystickEvent(0, 0));
		zeemote.disconnected(new DisconnectEvent());
		controller.pause().stop().destroy();

		List<String> lines = lines(controller.get());
		assertEquals(Arrays.asList(NAME + "/23 down", NAME + "/23 long pressed", NAME + "/23 up", NAME + "/82 down",
				NAME + "/82 up", NAME + "/100/19 down", NAME + "/100/19 up", "蓝牙设备(" + NAME + ")已经移除"),
				lines.subList(3, lines.size()));
	}
}
