/*
 * Adds no behaviour to DrawerLayout; its two constructors only pass the context and XML attributes
 * up, so it can be used from code or a layout.
 */
package com.smarthome.v201501.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Drawer layout of the device and security screens: the side menu opens with openDrawer and
 * closes with closeDrawer.
 */
public class CustomDrawerLayout extends DrawerLayout {

	public CustomDrawerLayout(Context context) {
		super(context);
	}

	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
