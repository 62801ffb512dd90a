package com.cyveto.mojing.input.hid;

import static com.cyveto.mojing.input.InputFixtures.await;
import static com.cyveto.mojing.input.InputFixtures.gamepad;
import static com.cyveto.mojing.input.InputFixtures.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.joystick.JoyStickActivity;
import com.cyveto.mojing.input.joystick.MojingJoyStickManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MojingHIDManagerTest {

	@Test
	public void magP90KeysReachTheInputCallbackEachTimeTheJoysticksConnect() throws Exception {
		InputDevice gun = gamepad(41, "P90 P90");
		JoyStickActivity activity = JoyStickActivity.start("use.MagP90");
		MojingInputManager input = MojingInputManager.getMojingInputManager();
		input.Connect(activity, MojingInputManager.GetDefaultInputmapFile(activity));
		MojingJoyStickManager manager = MojingJoyStickManager.getMojingJoyStickManager();
		final MojingHIDManager hid = MojingHIDManager.getMojingHIDManager();
		for (int round = 0; round < 2; round++) {
			manager.ConnectJoyStick(activity);
			await(() -> hid.IsConnected("P90 P90"));
			activity.events().clear();
			assertTrue(manager.dispatchKeyEvent(key(gun, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0)));
			assertTrue(manager.dispatchKeyEvent(key(gun, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 100)));
			assertEquals(Arrays.asList("P90 P90_41 96 down", "P90 P90_41 96 up"), activity.events());
			manager.DisconnectJoyStick(activity);
		}
		// An event with no device is left to the caller.
		assertFalse(hid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		input.Disconnect();
	}
}
