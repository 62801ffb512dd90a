/*
 * Drives the input manager singleton under Robolectric: the default map is copied from assets and
 * loaded, bonded Bluetooth devices are matched to map entries when MojingJoystickTester starts,
 * ACL broadcasts add and remove devices, and pausing the activity leaves none connected. Results
 * are read from the tester's text lines, and lines idles the main looper first so that what the
 * manager posted to the UI thread has run. The manager and the config are process-wide singletons,
 * so state left by one test can reach another.
 */
package com.cyveto.mojing.input;

import static com.cyveto.mojing.input.InputFixtures.bond;
import static com.cyveto.mojing.input.InputFixtures.broadcast;
import static com.cyveto.mojing.input.InputFixtures.gamepad;
import static com.cyveto.mojing.input.InputFixtures.key;
import static com.cyveto.mojing.input.InputFixtures.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.bn.mojing.MojingJoystickTester;
import com.cyveto.mojing.input.base.AxisTranslation;
import com.cyveto.mojing.input.base.AxisTranslationGamepad;
import com.cyveto.mojing.input.base.AxisTranslationOriginal;
import com.cyveto.mojing.input.base.MojingInputConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MojingInputManagerTest {
	/**
	 * getMojingInputManager creates the instance once and returns it after, so this is the same
	 * manager the activity connects through.
	 */
	private final MojingInputManager manager = MojingInputManager.getMojingInputManager();

	/**
	 * lines splits the text, which always gives at least one element, so size() - 1 is never -1.
	 */
	private static String last(List<String> lines) {
		return lines.get(lines.size() - 1);
	}

	@Test
	public void defaultMapGivesEachDeviceClassItsNames() {
		Context context = RuntimeEnvironment.getApplication();
		// The first call copies inputmap.json from assets into the files directory; later calls
		// find the file and return the same path, and only a failed copy returns "".
		String path = MojingInputManager.GetDefaultInputmapFile(context);
		assertEquals(new File(context.getFilesDir(), "inputmap.json").getPath(), path);

		MojingInputConfig config = MojingInputConfig.getMojingInputConfig();
		config.LoadMap(path);
		assertEquals("Mojing1", config.getConfig("Zeemote JS1 V3", "bluetooth").mClassName);
		assertEquals("Mojing2", config.getConfig("Broadcom Bluetooth HID", "bluetooth").mClassName);
		assertEquals("Mojing3", config.getConfig("Mojing4-A", "bluetooth").mClassName);
		assertEquals("MojingHIDGeneral", config.getConfig("*", "hid").mClassName);
		// The key map kept under the name "Mojing" sends the L1 button to ENTER.
		assertEquals(KeyEvent.KEYCODE_ENTER, config.getKeyMap("Mojing").get(KeyEvent.KEYCODE_BUTTON_L1));
		List<AxisTranslation> translations = config.getConfig("Mojing3", "bluetooth").getAxisTranslaotionList();
		assertEquals(2, translations.size());
		assertTrue(translations.get(0) instanceof AxisTranslationGamepad);
		assertTrue(translations.get(1) instanceof AxisTranslationOriginal);
	}

	@Test
	public void connectsTheBondedDevicesTheMapNamesAndFollowsTheirLinks() {
		// Mojing has both a bond and a gamepad InputDevice, so it connects under the InputDevice's
		// unique name, Mojing_5. Zeemote has no InputDevice, so, as its expected line shows, its
		// unique name carries the Bluetooth address. Headset has no map entry, so Scan skips it.
		bond("Mojing", "00:00:00:00:00:01");
		InputDevice pad = gamepad(5, "Mojing");
		BluetoothDevice zeemote = bond("Zeemote JS1 V3", "00:00:00:00:00:02");
		bond("Headset", "00:00:00:00:00:03");
		BluetoothDevice late = bond("MTK BT HID", "00:00:00:00:00:04");
		ActivityController<MojingJoystickTester> controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		MojingJoystickTester tester = controller.get();
		// The HID device without its InputDevice yet waits for a later scan.
		assertEquals(new HashSet<String>(Arrays.asList("",
				"连接蓝牙设备(Mojing_5)成功",
				"连接蓝牙设备(Zeemote JS1 V3_00:00:00:00:00:02)成功",
				"Bluetooth adapter is ON")), new HashSet<String>(lines(tester)));
		// The set check ignores order; the count of 4 also rules out a repeated line or any line
		// for Headset or MTK BT HID.
		assertEquals(4, lines(tester).size());

		// The InputDevice appears first, then the ACL connect makes the receiver scan again;
		// devices already connected are skipped by IsConnected, so exactly one line is added.
		InputDevice latePad = gamepad(6, "MTK BT HID");
		broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, late));
		assertEquals("连接蓝牙设备(MTK BT HID_6)成功", last(lines(tester)));
		assertEquals(5, lines(tester).size());

		// The receiver finds Zeemote by its address in the factory's map, disconnects it and
		// reports it removed through onDisconnectByDevice.
		broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, zeemote));
		assertEquals("蓝牙设备(Zeemote JS1 V3_00:00:00:00:00:02)已经移除", last(lines(tester)));
		assertEquals(6, lines(tester).size());

		assertTrue(manager.IsConnected("Mojing_5"));
		controller.pause();
		assertFalse(manager.IsConnected("Mojing_5"));
		// After the pause, getDevice finds nothing under either pad's unique name, so
		// dispatchKeyEvent returns false.
		assertFalse(manager.dispatchKeyEvent(key(latePad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, 0, 0)));
		assertFalse(manager.dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, 0, 0)));
		// The pause adds no line: no device is reported removed.
		assertEquals(6, lines(tester).size());
		controller.stop().destroy();
	}

	@Test
	public void forwardsAnActivitysOwnKeys() {
		ActivityController<MojingJoystickTester> controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		// Each call returns true as soon as it is posted, since an activity is set; the callbacks
		// run only when lines idles the looper.
		assertTrue(manager.onKeyDown("", KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(manager.onKeyLongPress("", KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(manager.onKeyUp("", KeyEvent.KEYCODE_DPAD_UP));
		List<String> lines = lines(controller.get());
		// The device name is empty here, so each line starts with the slash, followed by DPAD_UP's
		// key code 19 and the action.
		assertEquals(Arrays.asList("/19 down", "/19 long pressed", "/19 up"), lines.subList(lines.size() - 3, lines.size()));
		controller.pause().stop().destroy();
	}
}
