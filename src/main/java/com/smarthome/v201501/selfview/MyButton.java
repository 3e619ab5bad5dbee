/*
 * A plain Button subclass with the two standard view constructors, so it can be built in code or
 * inflated from layout XML.
 */
package com.smarthome.v201501.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * On/off switch button of the settings screens; its background shows the state.
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
