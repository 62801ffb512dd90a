package com.cyveto.mojing.input.joystick;

import static com.cyveto.mojing.input.InputFixtures.await;
import static com.cyveto.mojing.input.InputFixtures.bond;
import static com.cyveto.mojing.input.InputFixtures.broadcast;
import static com.cyveto.mojing.input.InputFixtures.gamepad;
import static com.cyveto.mojing.input.InputFixtures.key;
import static com.cyveto.mojing.input.InputFixtures.move;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zeemote.zc.event.ButtonEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MojingJoyStickManagerTest {
	private static final String ZEEMOTE = "Zeemote JS1 V3.00:00:00:00:00:51";
	private static final String MOJING3 = "Mojing3.00:00:00:00:00:52";

	private InputDevice mojing2, xiaomi, icade, newgamepad, generic;
	private BluetoothDevice zeemote;
	private JoyStickActivity activity;
	private MojingJoyStickManager manager;

	@Before
	public void connectABondedJoystickOfEachKind() throws Exception {
		mojing2 = gamepad(21, "Mojing");
		xiaomi = gamepad(22, "小米蓝牙手柄");
		icade = gamepad(23, "BETOP 2585 iCA     ");
		newgamepad = gamepad(24, "Newgamepad N1 Pro");
		generic = gamepad(25, "Generic Pad");
		for (InputDevice device : new InputDevice[] {mojing2, xiaomi, icade, newgamepad, generic}) {
			bond(device.getName(), "00:00:00:00:00:2" + (device.getId() - 20));
		}
		zeemote = bond("Zeemote JS1 V3", "00:00:00:00:00:51");
		bond("Mojing3", "00:00:00:00:00:52");
		activity = JoyStickActivity.start("use.mojing1", "use.mojing2", "use.mojing3", "use.xiaomi",
				"use.icade", "use.hid", "use.newgamepad");
		manager = MojingJoyStickManager.getMojingJoyStickManager();
		manager.ConnectJoyStick(activity);
		await(() -> activity.events().size() == 8);
	}

	@Test
	public void connectsTheBondedJoysticksTheMetaDataAsksFor() throws Exception {
		assertEquals(new HashSet<String>(Arrays.asList("adapter 12", "attached Mojing", "attached 小米蓝牙手柄",
				"attached BETOP 2585 iCA     ", "attached Newgamepad N1 Pro", "attached Generic Pad", "attached " + ZEEMOTE,
				"attached " + MOJING3)), new HashSet<String>(activity.events()));

		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		assertEquals("adapter 10", activity.events().get(8));

		manager.DisconnectJoyStick(activity);
		await(() -> activity.events().size() == 11);
		assertEquals(new HashSet<String>(Arrays.asList("detached " + ZEEMOTE, "detached " + MOJING3)),
				new HashSet<String>(activity.events().subList(9, 11)));
		assertFalse(manager.dispatchKeyEvent(key(generic, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0)));
		assertEquals(11, activity.events().size());
	}

	@Test
	public void eachJoystickDispatchesItsEventsAsItsClassMapsThem() throws Exception {
		activity.events.clear();

		// Mojing2 turns L1 into ENTER and decodes its stick's byte pair (100 right) into a D-pad key.
		assertTrue(manager.dispatchKeyEvent(key(mojing2, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, 0, 0)));
		manager.dispatchGenericMotionEvent(move(mojing2, MotionEvent.AXIS_X, 393 / 4096f, MotionEvent.AXIS_Y, 368 / 4096f));
		// XiaoMi takes its D-pad keys without a report.
		assertTrue(manager.dispatchKeyEvent(key(xiaomi, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 0, 0)));
		manager.dispatchKeyEvent(key(xiaomi, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0));
		// iCade sends W as it presses up and E as it lets go, each as a key up.
		manager.dispatchKeyEvent(key(icade, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W, 0, 0));
		manager.dispatchKeyEvent(key(icade, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_W, 0, 0));
		manager.dispatchKeyEvent(key(icade, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_E, 0, 0));
		// Newgamepad decodes as Mojing2 does: 100 up.
		manager.dispatchGenericMotionEvent(move(newgamepad, MotionEvent.AXIS_X, 272 / 4096f, MotionEvent.AXIS_Y, 55 / 4096f));
		// A general HID pad: its left stick as a D-pad key, its other axes as moves, keys with long press.
		manager.dispatchGenericMotionEvent(move(generic, MotionEvent.AXIS_X, -1));
		manager.dispatchGenericMotionEvent(move(generic, MotionEvent.AXIS_X, -1, MotionEvent.AXIS_THROTTLE, 0.5f));
		manager.dispatchKeyEvent(key(generic, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 1, 3500));
		// The Zeemote's worker and Mojing3's serial worker.
		MojingJoyStickMojing1 zeemote = (MojingJoyStickMojing1) manager.getDevice("Zeemote JS1 V3");
		zeemote.mMojing1List.get("00:00:00:00:00:51").buttonPressed(new ButtonEvent(7));
		MojingJoyStickMojing3 mojing3 = (MojingJoyStickMojing3) manager.getDevice("Mojing3");
		Field socket = Mojing3Worker.class.getDeclaredField("btSocket");
		socket.setAccessible(true);
		shadowOf((BluetoothSocket) socket.get(mojing3.mMojing3List.get("00:00:00:00:00:52"))).getInputStreamFeeder()
				.write(new byte[] {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 9, 0, 0});
		await(() -> activity.events().size() == 11);
		manager.DisconnectJoyStick(activity);

		assertEquals(Arrays.asList("Mojing 66 down", "Mojing/100 22 down", "小米蓝牙手柄 96 down",
				"BETOP 2585 iCA      19 down", "BETOP 2585 iCA      19 up", "Newgamepad N1 Pro/100 19 down",
				"Generic Pad/101 21 down", "Generic Pad 19 move 8192,0,0", "Generic Pad 96 long",
				ZEEMOTE + " 4 down", MOJING3 + " 82 down"), activity.events().subList(0, 11));
	}

	@Test
	public void aZeemoteThatDisconnectsIsLetGo() throws Exception {
		Mojing1Worker worker = ((MojingJoyStickMojing1) manager.getDevice("Zeemote JS1 V3")).mMojing1List.get("00:00:00:00:00:51");
		broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, zeemote));
		await(() -> manager.getDevice("Zeemote JS1 V3") == null);
		assertFalse(worker.isConnected);
		manager.DisconnectJoyStick(activity);
	}
}
