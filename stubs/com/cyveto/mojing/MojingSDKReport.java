// Stand-in for the SDK's usage report, which has no server here.
package com.cyveto.mojing;

import android.content.Context;

public class MojingSDKReport {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
