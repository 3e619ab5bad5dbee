/*
 * Builds a centered, screen-proportioned dialog from the same dialog_custom_layout as
 * CustomDialog, and also looks up the update_scrollview ScrollView in that layout. Both
 * constructors set the size fractions and then call initView, which creates the window and finds
 * every child view, so the text and button setters work straight after construction. Cancel
 * dismisses through a private listener; ensure needs a listener from setRightListener.
 */
package com.smarthome.v201501.widget;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;

/**
 * 更新dialog
 * 滚动
 */
public class CustomUpDateDialog {

	private BaseActivity activity;
	private Dialog dialog;
	private TextView title;
	private TextView message;
	private TextView cancel;
	private TextView ensure;
	private ImageView ivLink;
	public double width = 0.75;// 屏幕宽度的百分比
	public boolean isCanceled;
	public double height = 0.4;
	private ScrollView scrollView;

	public CustomUpDateDialog(BaseActivity activity) {
		super();
		this.activity = activity;
		setIsCanceled(isCanceled);
		initView();
	}

	public CustomUpDateDialog(BaseActivity activity, double width,
			double height, boolean isCanceled) {
		super();
		this.activity = activity;
		this.width = width;
		this.height = height;
		setIsCanceled(isCanceled);
		initView();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		View rootView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_custom_layout, null);
		dialog = new Dialog(activity, R.style.MyDialogTheme);
		dialog.setContentView(rootView);
		Window window = dialog.getWindow();
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Truncating cast: a 1080-pixel width at the default 0.75 gives 810 pixels, and a
		// 1920-pixel height at 0.4 gives 768.
		lp.width = (int) (display.getWidth() * width);
		lp.height = (int) (display.getHeight() * height);
		window.setAttributes(lp);
		// Unlike CustomDialog, this does not call setCanceledOnTouchOutside, so touches outside
		// follow the Dialog and theme defaults.
		window.setGravity(Gravity.CENTER);

		title = (TextView) rootView.findViewById(R.id.tv_custom_dialog_title);
		message = (TextView) rootView.findViewById(R.id.tv_custom_dialog_msg);
		scrollView = (ScrollView) rootView.findViewById(R.id.update_scrollview);
		cancel = (TextView) rootView.findViewById(R.id.tv_custom_dialog_cancel);
		cancel.setOnClickListener(listener);
		ensure = (TextView) rootView.findViewById(R.id.tv_custom_dialog_ensure);
		// 隐形线条
		ivLink = (ImageView) rootView.findViewById(R.id.iv_link);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void setMessage(String message) {
		this.message.setText(message);
	}

	/**
	 * The caller's listener is all that runs on ensure; it must dismiss the dialog itself if the
	 * dialog should close.
	 */
	public void setRightListener(View.OnClickListener listener) {
		ensure.setOnClickListener(listener);
	}

	/**
	 * Hides cancel and the divider image for a single-button dialog; setTwoButton shows both
	 * again.
	 */
	public void setOneButton() {
		cancel.setVisibility(View.GONE);
		ivLink.setVisibility(View.GONE);
	}

	public void setTwoButton() {
		cancel.setVisibility(View.VISIBLE);
		ivLink.setVisibility(View.VISIBLE);
	}

	public void setIsCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public void setCancel(String cancel) {
		this.cancel.setText(cancel);
	}

	public void setEnsure(String ensure) {
		this.ensure.setText(ensure);
	}

	/**
	 * Only a click whose view id is the cancel button dismisses; other ids fall through with no
	 * action.
	 */
	private OnClickListener listener = new OnClickListener() {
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
