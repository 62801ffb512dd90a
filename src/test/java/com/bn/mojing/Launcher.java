package com.bn.mojing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts a launcher screen on its host, Robolectric, through its real lifecycle with the stand-ins
 * from stubs/, and prints what it shows. Not part of the test suite: run it with
 * mvn -q test -Dtest=Launcher#mojingActivity or -Dtest=Launcher#mojingJoystickTester.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private static void show(ActivityController<? extends Activity> controller) {
		System.out.println(controller.get().getClass().getSimpleName() + " shows:");
		print(controller.get().findViewById(android.R.id.content), "  ");
		controller.pause().stop().destroy();
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName());
		if (view instanceof TextView) {
			System.out.println(indent + "  " + ((TextView) view).getText().toString().trim().replace("\r\n", "\n" + indent + "  "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void mojingActivity() {
		show(Robolectric.buildActivity(MojingActivity.class).setup());
	}

	@Test
	public void mojingJoystickTester() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		show(Robolectric.buildActivity(MojingJoystickTester.class).setup());
	}
}
