/*
 * Shows a gesture-password popup at the bottom of the screen and, when the drawn pattern matches,
 * sends a pending command. The caller stores the command with setCmdMsg. LocusPasswordView reports
 * each attempt; the pattern is hashed with Md5Util and compared with Consts.PATTERN_PASSWORD, and
 * a match sends strCmd through SysUtil.sendBCHex and closes the popup. A mismatch or a view error
 * shows a red warning that the caller's Handler resets after one second.
 */
package com.smarthome.v201501.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.selfview.LocusPasswordView;
import com.selrelio.v4.crypto.Md5Util;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.view.GestureVerificationActivity;

/**
 * 手势窗口
 */
public class PatternPopupWindow {

	private PopupWindow popupWindow;
	private BaseActivity context;
	private View rootView;
	private ImageView imgBack;
	private LocusPasswordView mLocusView;
	private TextView tvPopupTitle;
	private TextView tvPatternReminder;
	private TextView tvPatternMsg;
	private Handler mHandler;

	private String strCmd;// 指令

	/**
	 * width and height go straight to the PopupWindow. Unlike the other popups here, it is not
	 * made focusable and gets no background. The handler must be non-null, because every error
	 * posts through it.
	 */
	public PatternPopupWindow(BaseActivity context, Handler handler, int width, int height) {
		this.context = context;
		mHandler = handler;
		initView();
		popupWindow = new PopupWindow(rootView, width, height);
	}

	public void show(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setCmdMsg(String strCmd) {
		this.strCmd = strCmd;
	}

	public String getCmdMsg() {
		return strCmd;
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_popup_back:
				dismiss();
				break;
			case R.id.tv_popup_pattern_msg:
				Intent intent = new Intent(context, GestureVerificationActivity.class);
				// The activity starts with request code 10 and PATTERN_TYPE 4, and the popup stays
				// open while it runs.
				intent.putExtra("PATTERN_TYPE", 4);
				context.startActivityForResult(intent, 10);
				break;
			}
		}
	};

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.popup_window_pattern_password, null);
		imgBack = (ImageView) rootView.findViewById(R.id.img_popup_back);
		imgBack.setOnClickListener(mListener);
		tvPopupTitle = (TextView) rootView.findViewById(R.id.popup_pattern_title);
		tvPopupTitle.setText("输入手势密码");
		tvPatternReminder = (TextView) rootView.findViewById(R.id.tv_popup_pattern_reminder);
		tvPatternMsg = (TextView) rootView.findViewById(R.id.tv_popup_pattern_msg);
		tvPatternMsg.setText("忘记手势密码？");
		tvPatternMsg.setOnClickListener(mListener);
		mLocusView = (LocusPasswordView) rootView.findViewById(R.id.popup_locus_pwd_view);
		// On success the drawn pattern is cleared before dismiss, so the next show starts empty. A
		// wrong pattern is marked as an error instead and stays on screen.
		mLocusView.setOnCompleteListener(new LocusPasswordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				String imei = Md5Util.hash(password);
				if (imei.equals(Consts.PATTERN_PASSWORD)) {
					// 成功 直接发送指令
					SysUtil.sendBCHex(11, strCmd);
					mLocusView.clearPassword();
					dismiss();
				} else {
					mLocusView.markError();
					isDisparity();
				}
			}

			@Override
			public void onError(String error) {
				isDisparity();
			}
		});
	}

	/**
	 * Swaps in the error text in red, then posts a reset to the normal prompt in black after 1000
	 * ms. Each error posts its own reset, so quick repeated errors queue several resets.
	 */
	private void isDisparity() {
		tvPatternReminder.setText("密码错误，请重新输入");
		tvPatternReminder.setTextColor(Color.RED);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tvPatternReminder.setText("请输入原手势密码");
				tvPatternReminder.setTextColor(Color.BLACK);
			}
		}, 1000);
	}
}
