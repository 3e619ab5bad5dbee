/*
 * A ProgressDialog with its own layout that can show itself and close after a delay.
 * showAndDismiss shows the dialog, then starts a RunThread that sleeps for time milliseconds and
 * calls dismiss. setShowingTime changes the delay for threads that start running after the call.
 */
package com.smarthome.v201501.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.smarthome.v201501.R;

public class IrProgressDialog extends ProgressDialog {

	private long time = 300;

	public IrProgressDialog(Context context) {
		super(context);
	}

	public IrProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_progress_dialog);
	}
	
	public void showAndDismiss() {
		show();
		new RunThread().start();
	}

	// 设置显示时间，默认为300毫秒
	public void setShowingTime(long time) {
		this.time = time;
	}

	class RunThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// If the thread is interrupted, the stack trace is printed and dismiss is skipped,
				// so the dialog stays open.
				sleep(time);
				dismiss();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
