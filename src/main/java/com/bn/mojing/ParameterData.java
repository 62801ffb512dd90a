/*
 * Holds one static table of 32 ParameterItem slots, filled with fresh items at class load.
 */
package com.bn.mojing;

public class ParameterData {

	static ParameterItem[] param ;
	
	public static boolean isInit = false;
	
	static {
		param = new ParameterItem[32];
		for (int i=0; i<32; i++) {
			param[i] = new ParameterItem();
		}
	}
	
	public static ParameterItem[] getParameterData() {
		return param;
	}

	
	public static void setParameterData(ParameterItem[] parameter) {
		// parameter needs at least 32 items; slots are updated in place, so arrays returned
		// earlier see the new values.
		for (int i=0; i<32; i++) {
			param[i].setName(parameter[i].getName());
			param[i].setStep(parameter[i].getStep());
			param[i].setValue(parameter[i].getValue());
		}
		isInit = true;
	}
	
}
