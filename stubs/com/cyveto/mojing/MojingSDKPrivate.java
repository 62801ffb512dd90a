// Stand-in for the SDK's native distortion store: the lens separation and the colour
// coefficients that are set are the ones read back.
package com.cyveto.mojing;

public class MojingSDKPrivate {
	private static float mLensSeparation;
	private static final float[][] mParamet = new float[3][10];

	public static void FuncTest() {
	}

	public static float DistortionGetLensSeparation() {
		return mLensSeparation;
	}

	public static void DistortionSetLensSeparation(float separation) {
		mLensSeparation = separation;
	}

	public static void DistortionGetParamet(float[] r, float[] g, float[] b) {
		System.arraycopy(mParamet[0], 0, r, 0, r.length);
		System.arraycopy(mParamet[1], 0, g, 0, g.length);
		System.arraycopy(mParamet[2], 0, b, 0, b.length);
	}

	public static void DistortionSetParamet(int count, float[] r, float[] g, float[] b) {
		System.arraycopy(r, 0, mParamet[0], 0, count);
		System.arraycopy(g, 0, mParamet[1], 0, count);
		System.arraycopy(b, 0, mParamet[2], 0, count);
	}

	public static void DistortionSaveParamet() {
	}
}
