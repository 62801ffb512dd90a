// Stand-in for the SDK's native renderer and head tracker, which can't run here. Logs go to
// android.util.Log, nothing is drawn, and the head is always looking straight ahead.
package com.cyveto.mojing;

import android.content.Context;
import android.opengl.Matrix;
import android.util.Log;

public class MojingSDK {
	private static final String TAG = "MojingSDK";

	public static void Init(Context context) {
	}

	public static void LogTrace(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogWarning(String msg) {
		Log.w(TAG, msg);
	}

	public static void LogError(String msg) {
		Log.e(TAG, msg);
	}

	public static void EnterMojingWorld(String appKey) {
	}

	public static void LeaveMojingWorld() {
	}

	public static void StartTracker(int sampleFrequence) {
	}

	public static void StopTracker() {
	}

	public static void StartTrackerCalibration() {
	}

	public static float GetMojingWorldFOV() {
		return 90f;
	}

	public static void OnSurfaceChanged(int width, int height) {
	}

	public static float GetGlassesSeparationInPix() {
		return 0f;
	}

	public static void getLastHeadView(float[] headView) {
		Matrix.setIdentityM(headView, 0);
	}

	public static EyeTextureParameter GetEyeTextureParameter(int eye) {
		return new EyeTextureParameter();
	}

	public static void DrawTexture(int leftTexId, int rightTexId) {
	}

	// Nothing is drawn here, so the image offset has no effect.
	public static void SetImageYOffset(float offset) {
	}
}
