/*
 * Wraps a themed Dialog that shows a loading layout, sized as a fraction of the default display
 * and centred. Both constructors store the fractions before initView, which reads them only once;
 * changing the public fields later does not resize the dialog. The cancel text is the only control
 * with a listener, and it closes the dialog, as does a touch outside it.
 */
package com.smarthome.v201501.widget;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;

public class IrLoadingDialog {

	private Dialog dialog;

	private TextView title;
	private TextView message;
	private TextView cancel;
	private TextView ensure;
	private ImageView ivLink;

	/**
	 * These are fractions of the display: on a 1080 x 1920 display the defaults give 810 x 768 px.
	 */
	public double width = 0.75;
	public double height = 0.4;

	private BaseActivity activity;

	public IrLoadingDialog(BaseActivity activity) {
		this.activity = activity;
		initView();
	}

	public IrLoadingDialog(BaseActivity activity, double widthFactor, double heightFactor) {
		this.activity = activity;
		this.width = widthFactor;
		this.height = heightFactor;
		initView();
	}

	/**
	 * show and dismiss check isShowing first, so a repeated call does nothing.
	 */
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void initView() {
		View rootView = LayoutInflater.from(activity)
				.inflate(R.layout.dialog_ir_loading_layout, null);
		dialog = new Dialog(activity, R.style.MyDialogTheme);
		dialog.setContentView(rootView);
		Window window = dialog.getWindow();

		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (display.getWidth() * width);
		lp.height = (int) (display.getHeight() * height);
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);

		cancel = (TextView) rootView.findViewById(R.id.tv_custom_dialog_cancel);
		cancel.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_custom_dialog_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	};
}
