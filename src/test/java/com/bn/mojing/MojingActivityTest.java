/*
 * Robolectric tests of the MENU round trip between MojingActivity and AdjustActivity. openAdjust
 * presses MENU on a set-up MojingActivity, takes the Intent it started, and builds AdjustActivity
 * from that Intent. startedBy checks which class was started next. The tests then press D-pad keys
 * or lift a finger and check the shown texts, the values kept in ParameterData and read back
 * through readParameter, and that both overlay views leave the window manager.
 */
package com.bn.mojing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MojingActivityTest {

	private static ActivityController<AdjustActivity> openAdjust() {
		MojingActivity mojing = Robolectric.buildActivity(MojingActivity.class).setup().get();
		// Only a key-down is needed, because MojingActivity.onKeyDown starts AdjustActivity and
		// finishes itself.
		mojing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Robolectric records the start but doesn't launch anything, so the activity is built from
		// the recorded Intent, which carries the parameter list.
		return Robolectric.buildActivity(AdjustActivity.class, startedBy(mojing, AdjustActivity.class)).setup();
	}

	private static Intent startedBy(Activity activity, Class<?> started) {
		// getNextStartedActivity consumes the recorded Intent, so each start can be checked only
		// once, and it returns null once nothing more was started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void press(AdjustActivity adjust, int keyCode) {
		adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void menuOpensAdjustAndBackReturnsWithTheEditedValue() {
		ActivityController<AdjustActivity> controller = openAdjust();
		AdjustActivity adjust = controller.get();
		press(adjust, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(adjust, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(adjust, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("高度", adjust.optLeftView.getText().toString());
		assertEquals("1E-3", adjust.stepRightView.getText().toString());
		assertEquals("0.0010000", adjust.valueLeftView.getText().toString());

		adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// BACK must lead back to MojingActivity.
		startedBy(adjust, MojingActivity.class);
		// A finger lifted before the screen is gone leaves it no second time.
		shadowOf(Looper.getMainLooper()).idle();
		adjust.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNull(shadowOf(adjust).getNextStartedActivity());
		controller.destroy();

		// The second open builds the Intent from ParameterData again, so finding 0.001 here shows
		// that the edit made before BACK was kept.
		controller = openAdjust();
		assertEquals(0.001f, controller.get().param[0].getValue(), 0f);
		controller.destroy();
	}

	@Test
	public void liftingAFingerSavesTheValuesToTheSdk() {
		ActivityController<AdjustActivity> controller = openAdjust();
		AdjustActivity adjust = controller.get();
		press(adjust, KeyEvent.KEYCODE_DPAD_UP);
		press(adjust, KeyEvent.KEYCODE_DPAD_UP);
		press(adjust, KeyEvent.KEYCODE_DPAD_UP);
		press(adjust, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(adjust, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(adjust, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("G1", adjust.optLeftView.getText().toString());

		// The lift has no touch-down before it, yet it still ends the screen and starts
		// MojingActivity.
		adjust.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		startedBy(adjust, MojingActivity.class);
		controller.destroy();

		// A fresh AdjustActivity rereads the parameters, so the -0.00001 at param[3] was stored
		// outside the ended activity, and ParameterData holds the same value.
		AdjustActivity read = new AdjustActivity();
		read.initParam();
		read.readParameter();
		// A delta of 0 means the stored float must match exactly.
		assertEquals(-0.00001f, read.param[3].getValue(), 0f);
		assertEquals(-0.00001f, ParameterData.getParameterData()[3].getValue(), 0f);
	}

	@Test
	public void endingWithoutBackTakesTheOverlaysAway() {
		ActivityController<AdjustActivity> controller = openAdjust();
		AdjustActivity adjust = controller.get();
		// The screen ends through its lifecycle, with no BACK or touch, and both overlays must
		// still be removed.
		controller.pause().stop().destroy();
		// Shadow.extract gives the Robolectric shadow of the activity's WindowManager, and its
		// getViews lists the views still added.
		ShadowWindowManagerImpl wm = Shadow.extract(adjust.wm);
		assertFalse(wm.getViews().contains(adjust.leftLinearLayout));
		assertFalse(wm.getViews().contains(adjust.rightLinearLayout));
	}
}
