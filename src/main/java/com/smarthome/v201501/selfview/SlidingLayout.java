package com.smarthome.v201501.selfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Side menu container that SecurityActivity.getSlidingLayout names; the drawer itself is
 * widget.CustomDrawerLayout.
 */
public class SlidingLayout extends LinearLayout {

	public SlidingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
