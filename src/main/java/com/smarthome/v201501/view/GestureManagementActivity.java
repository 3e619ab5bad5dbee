/*
 * Manages the on/off switch for the pattern lock and the entry for changing the pattern. On
 * creation it copies the stored state from ConfigManager into the static Consts.isGesture, and the
 * switch image and the change entry follow that flag. Taps open GestureVerificationActivity with a
 * PATTERN_TYPE extra and request code 10. When that activity returns with result code 10, its
 * PATTERN_STATE value goes through setGestureState.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.selfview.MyButton;
import com.smarthome.v201501.utils.ConfigManager;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

public class GestureManagementActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String PATTERN_PASSWORD = "pattern_password";
	public static final String PATTERN_STATE = "pattern_state";

	/**
	 * Values passed as the PATTERN_TYPE extra to GestureVerificationActivity.
	 */
	public static final int ENTER_PATTERN_TYPE = 1;
	public static final int OPEN_PATTERN_TYPE = 2;
	public static final int CHANGE_PATTERN_TYPE = 3;
	public static final int FORGET_PATTERN_TYPE = 4;

	private MyButton btnIsGesture;
	private TextView tvPatternSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gesture_management_activity);

		Log.d("hjinz", "state = "
				+ ConfigManager.getInstance(this).getGestureState());

		// Kept in the shared static flag in Consts, which onClick and setGestureState then read
		// and update.
		Consts.isGesture = ConfigManager.getInstance(this).getGestureState();
		initView();
	}

	/**
	 * 初始化的数据加载
	 */
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.pattern_management));
		tvPatternSetting = (TextView) findViewById(R.id.tv_change_pattern);
		// The listener is set before setClickable(false) because setOnClickListener makes the view
		// clickable again; reversing the order would leave it tappable while the lock is off.
		tvPatternSetting.setOnClickListener(this);
		if (!Consts.isGesture) {
			tvPatternSetting.setClickable(false);
			tvPatternSetting.setText(getString(R.string.close_pattern_message));
		} else {
			tvPatternSetting.setText(getString(R.string.change_pattern_password));
		}

		btnIsGesture = (MyButton) findViewById(R.id.bt_gesture_setting_switch);
		btnIsGesture.setOnClickListener(this);

		if (Consts.isGesture) {
			btnIsGesture.setBackgroundResource(R.drawable.setting_switch_on);
		} else {
			btnIsGesture.setBackgroundResource(R.drawable.setting_switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(GestureManagementActivity.this,
				GestureVerificationActivity.class);
		switch (v.getId()) {
		case R.id.bt_gesture_setting_switch:
			// The switch is refused when not logged in; the change entry below has no such check.
			if(Consts.loginFlag){
				// The enabled state asks for ENTER and the disabled state asks for OPEN, both with
				// request code 10.
				if (Consts.isGesture) {
					intent.putExtra("PATTERN_TYPE", ENTER_PATTERN_TYPE);
					startActivityForResult(intent, 10);
				} else {
					intent.putExtra("PATTERN_TYPE", OPEN_PATTERN_TYPE);
					startActivityForResult(intent, 10);
				}
			}else{
				MyLog.d("zzz", getString(R.string.login_to_try_again));
				showToast(getResources().getString(R.string.login_to_try_again));
			}
			break;
		case R.id.tv_change_pattern:
			intent.putExtra("PATTERN_TYPE", CHANGE_PATTERN_TYPE);
			startActivityForResult(intent, 10);
			break;
		}
	}

	/**
	 * 设置手势密码的状态
	 * 
	 * @param state
	 *            true为启用状态，false为未启用状态
	 */
	private void setGestureState(boolean state) {
		// Turning on only updates the flag and the views, and nothing is written to ConfigManager
		// here; turning off also clears the stored state and the pattern password.
		if (state) {
			Consts.isGesture = true;
			btnIsGesture.setBackgroundResource(R.drawable.setting_switch_on);
			tvPatternSetting.setClickable(true);
			tvPatternSetting.setText(getString(R.string.change_pattern_password));
			Log.d("hjinz", "state = "
					+ ConfigManager.getInstance(this).getGestureState());
		} else {
			Consts.isGesture = false;
			btnIsGesture.setBackgroundResource(R.drawable.setting_switch_off);
			tvPatternSetting.setClickable(false);
			tvPatternSetting.setText(getString(R.string.close_pattern_message));
			
			ConfigManager.getInstance(this).setGestureState(false);
			ConfigManager.getInstance(this).setPatternPassword("");

			Log.d("hjinz", "state = "
					+ ConfigManager.getInstance(this).getGestureState());
			Log.d("hjinz", "PASSWORD = "
					+ ConfigManager.getInstance(this).getPatternPassword());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked against resultCode, not requestCode; a missing PATTERN_STATE extra counts as
		// false and turns the lock off.
		if (resultCode == 10) {
			setGestureState(data.getBooleanExtra(PATTERN_STATE, false));
		}

	}
}
