package com.bn.mojing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.MojingSDKReport;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The VR screen: an SDK-rendered view. MENU opens AdjustActivity with the 32 display parameters,
 * and AdjustActivity returns here.
 */
public class MojingActivity extends Activity {
	AdjustActivity.GL2GridView mView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mView = new AdjustActivity.GL2GridView(this);
		mView.requestFocus();
		mView.setFocusableInTouchMode(true);
		setContentView(mView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
		MojingSDK.StopTracker();
		MojingSDKReport.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		MojingSDK.StartTracker(100);
		MojingSDKReport.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}
		// The first time, the parameters take AdjustActivity's names and steps and the SDK's
		// values.
		if (!ParameterData.isInit) {
			AdjustActivity adjust = new AdjustActivity();
			adjust.initParam();
			adjust.readParameter();
			ParameterData.setParameterData(adjust.param);
		}
		Intent intent = new Intent(this, AdjustActivity.class);
		intent.putExtra("parameter", new ArrayList<ParameterItem>(Arrays.asList(ParameterData.getParameterData())));
		startActivity(intent);
		finish();
		return true;
	}
}
