/*
 * Loads two maps into the MojingInputConfig singleton with ParseMap and checks which entry is kept
 * for one device name on each connection, along with its key map, its input usage values and the
 * flag for all HID devices.
 */
package com.cyveto.mojing.input.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MojingInputConfigTest {

	private final MojingInputConfig config = MojingInputConfig.getMojingInputConfig();

	@Test
	public void readsEachEntryAsFarAsItCanAndKeepsTheFirstLoaded() {
		config.ParseMap("{\"JoyStickTypeList\": ["
				// The AxisMap lacks its AxisSetList: the rest of the entry is still read.
				+ "{\"ClassName\": \"Mojing2\", \"Connection\": \"bluetooth\","
				+ " \"KeyMap\": [{\"KeyName\": \"A\", \"SrcCode\": 96, \"DesCode\": 66}, {\"KeyName\": \"A\", \"SrcCode\": 96, \"DesCode\": 4}],"
				+ " \"AxisMap\": {\"TranslationType\": 1}, \"JoyStickList\": [\"Config Pad\"],"
				+ " \"InputUsage\": {\"LongPressMS\": 20, \"RepeatInterval\": 1, \"UsageType\": 7}},"
				+ "{\"ClassName\": \"MojingHIDGeneral\", \"Connection\": \"hid\", \"KeyMap\": [{\"KeyName\": \"A\", \"SrcCode\": 96, \"DesCode\": 82}],"
				+ " \"AxisMap\": {\"TranslationType\": 0}, \"JoyStickList\": [\"Config Pad\"], \"InputUsage\": {}}"
				+ "], \"Usage\": {\"EnableAllHidDevice\": false}}");
		// This map lists Config Pad for bluetooth again as Mojing3, but the entry loaded first,
		// Mojing2, is kept; its Usage still sets bEnableAllHidDevice to true.
		config.ParseMap("{\"JoyStickTypeList\": [{\"ClassName\": \"Mojing3\", \"Connection\": \"bluetooth\", \"KeyMap\": [],"
				+ " \"JoyStickList\": [\"Config Pad\"], \"InputUsage\": {}}], \"Usage\": {\"EnableAllHidDevice\": true}}");

		MojingInputConfig.InputDeviceConfig bluetooth = config.getConfig("Config Pad", "bluetooth");
		assertEquals("Mojing2", bluetooth.mClassName);
		assertEquals("MojingHIDGeneral", config.getConfig("Config Pad", "hid").mClassName);
		// No entry is given for "usb", so getConfig returns null there.
		assertNull(config.getConfig("Config Pad", "usb"));
		// The first entry that lists the name gives the key map; a repeated SrcCode keeps its last DesCode.
		assertEquals(4, config.getKeyMap("Config Pad").get(96));
		// An unknown name gets an empty key map, not null.
		assertEquals(0, config.getKeyMap("Nobody").size());

		// The values read back differ from the map: LongPressMS 20 comes back as 50,
		// RepeatInterval 1 as 3, and UsageType 7 as USAGE_GAMEPAD_5KEY, with repeated key events
		// off.
		assertEquals(50, bluetooth.inputUsage.getLongPressTime());
		assertEquals(3, bluetooth.inputUsage.getRepeatInterval());
		assertFalse(bluetooth.inputUsage.isRepeatSendKeyEvent());
		assertEquals(MojingInputConfig.InputUsage.USAGE_GAMEPAD_5KEY, bluetooth.inputUsage.mUsage);
		// Although the AxisSetList is missing, TranslationType 1 still yields one translation.
		assertEquals(1, bluetooth.getAxisTranslaotionList().size());
		assertTrue(config.bEnableAllHidDevice);
	}
}
