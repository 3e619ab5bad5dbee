/*
 * Asks for a password in a centred Dialog and sends an open command for the device passed to show.
 * show stores the device and clears the field. The ensure button rejects empty input with a toast;
 * otherwise unlock builds and sends the command and the dialog closes. Cancel or a touch outside
 * only closes the dialog. The size fractions are fixed when initView runs in the constructor.
 */
package com.smarthome.v201501.widget;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.utils.Consts;

public class UnlockDialog {

	private Dialog dialog;

	private TextView title;
	private EditText editPwd;
	private TextView cancel;
	private TextView ensure;

	/**
	 * These are fractions of the default display, read only in initView: a 1080 x 1920 display
	 * gives 810 x 652 px with the defaults.
	 */
	public double width = 0.75;
	public double height = 0.34;

	private DeviceBean device;

	private BaseActivity activity;

	public UnlockDialog(BaseActivity activity) {
		this.activity = activity;
		initView();
	}

	public UnlockDialog(BaseActivity activity, double widthFactor, double heightFactor) {
		this.activity = activity;
		this.width = widthFactor;
		this.height = heightFactor;
		initView();
	}

	/**
	 * show must be given a device before ensure is tapped, because unlock reads device. Clearing
	 * the text drops any password left from an earlier show.
	 */
	public void show(DeviceBean device) {
		this.device = device;
		editPwd.setText("");
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private void initView() {
		View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_unlock_layout, null);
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

		title = (TextView) rootView.findViewById(R.id.tv_dialog_unlock_title);
		editPwd = (EditText) rootView.findViewById(R.id.edit_unlock_password);
		cancel = (TextView) rootView.findViewById(R.id.tv_dialog_cancel);
		cancel.setOnClickListener(listener);
		ensure = (TextView) rootView.findViewById(R.id.tv_dialog_ensure);
		ensure.setOnClickListener(listener);

		editPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_dialog_cancel:
				dismiss();
				break;
			case R.id.tv_dialog_ensure:
				// Only empty text counts as missing; any other text, spaces included, is sent.
				if (!TextUtils.isEmpty(editPwd.getText())) {
					String msg = editPwd.getText().toString();
					unlock(msg);
					dismiss();
				} else {
					activity.showToast("密码不能为空");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fields are joined with '*' and the string ends with '#'. For area 1, type 5, device 7 and
	 * password 1234, the string is *HA*, Consts.UID, *, Consts.IMEI and then
	 * *YUEMA*1*5*7*OPEN*1234#.
	 */
	private void unlock(String password) {
		String cmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*YUEMA*" + device.getAreaID() + "*"
				+ device.getDeviceTypeID() + "*" + device.getDeviceID() + "*OPEN*" + password + "#";
		SmartComm.getInstance().sendMsg(cmd);
	}
}
