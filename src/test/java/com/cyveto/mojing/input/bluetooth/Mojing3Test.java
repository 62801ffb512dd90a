package com.cyveto.mojing.input.bluetooth;

import static com.cyveto.mojing.input.InputFixtures.await;
import static com.cyveto.mojing.input.InputFixtures.bond;
import static com.cyveto.mojing.input.InputFixtures.connected;
import static com.cyveto.mojing.input.InputFixtures.lines;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import com.bn.mojing.MojingJoystickTester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class Mojing3Test {
	private static final String NAME = "Mojing3_00:00:00:00:00:31";

	// Packets as the device sends them, with the bits of bytes 2 to 13 spread by its table.
	private static final byte[] REST = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0};
	private static final byte[] MENU = {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 9, 0, 0};
	private static final byte[] BACK = {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 9, 0, 0};
	private static final byte[] ENTER = {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0};
	private static final byte[] RIGHT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 8, 8, 9, 0, 0};

	private ActivityController<MojingJoystickTester> controller;

	private List<String> events() {
		List<String> lines = lines(controller.get());
		return lines.subList(3, lines.size());
	}

	private void send(OutputStream link, byte[] packet, final int events) throws Exception {
		link.write(packet);
		await(() -> events().size() == events);
	}

	@Test
	public void serialPacketsBecomeKeysAndAnIdleDeviceIsRemoved() throws Exception {
		bond("Mojing3", "00:00:00:00:00:31");
		controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		await(() -> connected(NAME) != null);
		OutputStream link = shadowOf(((Mojing3) connected(NAME)).btSocket).getInputStreamFeeder();

		send(link, MENU, 1);
		send(link, REST, 2);
		// A packet that comes in two pieces is still read as one.
		link.write(BACK, 0, 8);
		link.flush();
		Thread.sleep(200);
		send(link, Arrays.copyOfRange(BACK, 8, 16), 3);
		send(link, REST, 4);
		send(link, ENTER, 5);
		send(link, REST, 6);
		send(link, RIGHT, 7);
		send(link, REST, 8);
		// A held key is sent again while no packet comes, and turns into a long press.
		send(link, MENU, 9);
		send(link, MENU, 10);
		send(link, REST, 11);
		// At rest, 6 s without a packet means the device is gone.
		await(() -> events().size() == 12);
		controller.pause().stop().destroy();

		assertEquals(Arrays.asList(NAME + "/82 down", NAME + "/82 up", NAME + "/4 down", NAME + "/4 up",
				NAME + "/66 down", NAME + "/66 up", NAME + "/100/22 down", NAME + "/100/22 up",
				NAME + "/82 down", NAME + "/82 long pressed", NAME + "/82 up", "蓝牙设备(" + NAME + ")已经移除"), events());
	}

	@Test
	public void aDisconnectedDeviceSendsNoMore() throws Exception {
		bond("Mojing3", "00:00:00:00:00:31");
		controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		await(() -> connected(NAME) != null);
		send(shadowOf(((Mojing3) connected(NAME)).btSocket).getInputStreamFeeder(), MENU, 1);
		controller.pause().stop().destroy();
		// Past the long-press time, a key still held would be sent again.
		Thread.sleep(6500);
		assertEquals(Arrays.asList(NAME + "/82 down"), events());
	}

	@Test
	public void aSocketThatFailsTheFirstWriteIsClosed() throws Exception {
		final BluetoothSocket socket = bond("Mojing3", "00:00:00:00:00:31").createRfcommSocketToServiceRecord(Mojing3.MY_UUID);
		final AtomicBoolean written = new AtomicBoolean();
		shadowOf(socket).setOutputStream(new PipedOutputStream() {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				written.set(true);
				super.write(b, off, len);
			}
		});
		controller = Robolectric.buildActivity(MojingJoystickTester.class).setup();
		await(() -> written.get() && !socket.isConnected());
		controller.pause().stop().destroy();
	}
}
