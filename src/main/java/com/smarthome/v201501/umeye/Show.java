/*
 * Static shortcuts for short toasts and AlertDialogs; the int overloads take string resource ids
 * and resolve them through the Context. The dialogs given a listener call it from the positive
 * button and add a cancel button with no listener. The others show only a positive button, which
 * simply dismisses the dialog.
 */
package com.smarthome.v201501.umeye;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.smarthome.v201501.R;

public class Show {

	public static void toast(Context con, int id) {
		// The id is looked up in the context's resources, so it must name a string resource.
		Toast.makeText(con, con.getResources().getString(id),
				Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context con, String text) {
		Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
	}

	public static void dialog(Context con, String title, String message,
			DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(con).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.positive, onClickListener)
				.setNegativeButton(R.string.cancel, null).show();
	}

	public static void dialog(Context con, int title, int message,
			DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(con).setTitle(title)
				.setMessage(con.getString(message))
				.setPositiveButton(R.string.positive, onClickListener)
				.setNegativeButton(R.string.cancel, null).show();
	}

	public static void dialog(Context con, int title, int message) {
		new AlertDialog.Builder(con).setTitle(title)
				.setMessage(con.getString(message))
				.setPositiveButton(R.string.positive, null).show();
	}

	public static void dialog(Context con, String title, String message) {
		new AlertDialog.Builder(con).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.positive, null).show();
	}

}
