/*
 * A serializable name, step and value triple with plain accessors; the name starts as an empty
 * string, and step and value start at zero.
 */
package com.bn.mojing;

import java.io.Serializable;

public class ParameterItem implements Serializable{

	private static final long serialVersionUID = 1L;
	private String mName = "";
	private float mStep;
	private float mValue;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public float getStep() {
		return mStep;
	}

	public void setStep(float step) {
		mStep = step;
	}

	public float getValue() {
		return mValue;
	}

	public void setValue(float value) {
		mValue = value;
	}

}
