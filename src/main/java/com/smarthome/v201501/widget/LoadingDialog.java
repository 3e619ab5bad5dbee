/*
 * A themed dialog whose single TextView shows a wait message that can be changed while showing or
 * set and shown in one call.
 */
package com.smarthome.v201501.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.smarthome.v201501.R;

/**
 * Wait dialog built from a given layout and theme. The layout holds a TextView with id message,
 * which shows the text.
 */
public class LoadingDialog extends Dialog {

	private TextView tvMessage;

	public LoadingDialog(Context context, int layoutResID, int theme) {
		super(context, theme);
		setContentView(layoutResID);
		// findViewById gives null when the layout has no view with this id, which is why
		// setMessage checks the field.
		tvMessage = (TextView) findViewById(R.id.message);
	}

	/**
	 * Only changes the text; the dialog keeps its showing state.
	 */
	public void setMessage(String msg) {
		if (tvMessage != null) {
			tvMessage.setText(msg);
		}
	}

	/**
	 * Sets the text and shows the dialog.
	 */
	public void showMessage(String msg) {
		setMessage(msg);
		show();
	}
}
