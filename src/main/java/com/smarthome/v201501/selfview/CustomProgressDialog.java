/*
 * A wait dialog that adds nothing of its own to IrProgressDialog; it only hands the context to it.
 */
package com.smarthome.v201501.selfview;

import android.content.Context;

import com.smarthome.v201501.widget.IrProgressDialog;

/**
 * Wait dialog shown while logging in or loading data: the round progress of IrProgressDialog.
 */
public class CustomProgressDialog extends IrProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
