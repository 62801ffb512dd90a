// Stand-in for the Zeemote controller library: a battery report.
package com.zeemote.zc.event;

public class BatteryEvent {
	private final int mCurrent;
	private final int mMaximum;
	private final int mMinimum;
	private final int mWarning;

	public BatteryEvent(int current, int maximum, int minimum, int warning) {
		mCurrent = current;
		mMaximum = maximum;
		mMinimum = minimum;
		mWarning = warning;
	}

	public int getCurrentLevel() {
		return mCurrent;
	}

	public int getMaximumLevel() {
		return mMaximum;
	}

	public int getMinimumLevel() {
		return mMinimum;
	}

	public int getWarningLevel() {
		return mWarning;
	}
}
