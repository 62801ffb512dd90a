package com.bn.mojing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MojingActivityTest {

	private AdjustActivity openAdjust() {
		MojingActivity mojing = Robolectric.buildActivity(MojingActivity.class).setup().get();
		mojing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Intent intent = shadowOf(mojing).getNextStartedActivity();
		assertEquals(AdjustActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AdjustActivity.class, intent).setup().get();
	}

	private static void press(AdjustActivity adjust, int keyCode) {
		adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void menuOpensAdjustAndBackKeepsTheEditedValue() {
		AdjustActivity adjust = openAdjust();
		press(adjust, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(adjust, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(adjust, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("高度", adjust.optLeftView.getText().toString());
		assertEquals("1E-3", adjust.stepLeftView.getText().toString());
		assertEquals("0.0010000", adjust.valueRightView.getText().toString());

		adjust.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(adjust).getNextStartedActivity();
		assertEquals(MojingActivity.class.getName(), back.getComponent().getClassName());

		AdjustActivity again = openAdjust();
		assertEquals(0.001f, again.param[0].getValue(), 0f);
	}
}
