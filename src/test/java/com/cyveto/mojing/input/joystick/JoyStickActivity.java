package com.cyveto.mojing.input.joystick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.cyveto.mojing.input.base.MojingInputCallback;
import com.cyveto.mojing.input.hid.MojingHIDManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * An app's activity that takes joystick events through the older API (and the input manager's, where
 * MagP90 sends them), and writes each as a line.
 */
public class JoyStickActivity extends Activity implements MojingJoyStickCallback, MojingInputCallback {
	public final List<String> events = new ArrayList<String>();

	/**
	 * Starts it with the activity meta-data com.cyveto.mojing.joystick.&lt;key&gt; set to true for
	 * each key, as its manifest would, in a new process: the managers are made afresh.
	 */
	public static JoyStickActivity start(String... keys) throws Exception {
		for (Class<?> manager : new Class<?>[] {MojingHIDManager.class, MojingJoyStickManager.class}) {
			Field field = manager.getDeclaredField("mManager");
			field.setAccessible(true);
			field.set(null, null);
		}
		ActivityInfo info = new ActivityInfo();
		info.name = JoyStickActivity.class.getName();
		info.packageName = RuntimeEnvironment.getApplication().getPackageName();
		info.metaData = new Bundle();
		for (String key : keys) {
			info.metaData.putBoolean("com.cyveto.mojing.joystick." + key, true);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(info);
		return Robolectric.buildActivity(JoyStickActivity.class).setup().get();
	}

	public List<String> events() {
		shadowOf(Looper.getMainLooper()).idle();
		return events;
	}

	public void onMojingDeviceAttached(String deviceName) {
		events.add("attached " + deviceName);
	}

	public void onMojingDeviceDetached(String deviceName) {
		events.add("detached " + deviceName);
	}

	public void onBluetoothAdapterStateChanged(int state) {
		events.add("adapter " + state);
	}

	public boolean onMojingKeyDown(String deviceName, int keyCode) {
		return events.add(deviceName + " " + keyCode + " down");
	}

	public boolean onMojingKeyUp(String deviceName, int keyCode) {
		return events.add(deviceName + " " + keyCode + " up");
	}

	public boolean onMojingKeyLongPress(String deviceName, int keyCode) {
		return events.add(deviceName + " " + keyCode + " long");
	}

	public boolean onMojingMove(String deviceName, int axisType, int x, int y, int z) {
		return events.add(deviceName + " " + axisType + " move " + x + "," + y + "," + z);
	}

	public boolean onMojingMove(String deviceName, int axis, float value) {
		return events.add(deviceName + " " + axis + " move " + value);
	}

	public boolean onMojingMove(String deviceName, int axis, float x, float y, float z) {
		return events.add(deviceName + " " + axis + " move " + x + "," + y + "," + z);
	}
}
