/*
 * Drives a DVD remote-control screen for one device passed in through the launching Intent under
 * "extra_currentDevice". onCreate runs getData, setupView, setData and setListener in that order,
 * because the title and the listeners depend on the device and the views that the earlier steps
 * fill in. The four centre buttons send a command on click. The direction pad, OK and bottom-strip
 * buttons send theirs on touch-down and swap in a pressed background, which touch-up restores.
 * Every path ends in the inherited updateDevice call with the device's area ID, type ID and device
 * ID plus an integer command value.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.BitmapUtil;

import java.util.ArrayList;

/**
 * @ClassName: DVDActivity
 * @Description: (DVD控制)
 * 
 */
public class DVDActivity extends BaseActivity implements View.OnTouchListener {

	/**
	 * Centre buttons handled by click; setupView also collects them in llList so setListener can
	 * attach the click handling in one loop.
	 */
	private LinearLayout llMenu;
	private LinearLayout llVoice;
	private LinearLayout llSwitch;
	private LinearLayout llBack;

	/**
	 * Direction pad; these and llOK share the rlCenterBg background, which onTouch repaints with a
	 * different pressed image per button.
	 */
	private LinearLayout llUp;
	private LinearLayout llDown;
	private LinearLayout llLeft;
	private LinearLayout llRight;

	/**
	 * Bottom-strip buttons, paired by row: retreat/advance repaint llTopBg, pre/next repaint
	 * llCenterBg, voice sub/add repaint llBottomBg.
	 */
	private LinearLayout llRetreat;
	private LinearLayout llAdvance;
	private LinearLayout llPre;
	private LinearLayout llNext;
	private LinearLayout llVoiceSub;
	private LinearLayout llVoiceAdd;

	/**
	 * Background holders only; no listener is attached to them, and onTouch repaints them.
	 */
	private RelativeLayout rlCenterBg;
	private LinearLayout llTopBg;
	private LinearLayout llCenterBg;
	private LinearLayout llBottomBg;

	private LinearLayout llOK;
	private TextView tvTitle;
	private DeviceBean currentDeviceBean;

	private ArrayList<LinearLayout> llList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_control_dvd_layout);
		getData();
		setupView();
		setData();
		setListener();
	}

	/**
	 * Leaves currentDeviceBean null when there is no Intent or no such extra; setData then leaves
	 * the title as the layout has it.
	 */
	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			currentDeviceBean = (DeviceBean) intent
					.getSerializableExtra("extra_currentDevice");
		}
	}

	private void setData() {
		if (currentDeviceBean != null) {
			tvTitle.setText(currentDeviceBean.getAreaName() + "-"
					+ currentDeviceBean.getDeviceName());
		}
	}

	private void setListener() {
		llUp.setOnTouchListener(this);
		llDown.setOnTouchListener(this);
		llLeft.setOnTouchListener(this);
		llRight.setOnTouchListener(this);

		llOK.setOnTouchListener(this);

		llRetreat.setOnTouchListener(this);
		llAdvance.setOnTouchListener(this);
		llPre.setOnTouchListener(this);
		llNext.setOnTouchListener(this);
		llVoiceAdd.setOnTouchListener(this);
		llVoiceSub.setOnTouchListener(this);
		// Each entry gets its own anonymous listener, but all of them map the view ID to a command
		// in the same way.
		for (int i = 0; i < llList.size(); i++) {
			LinearLayout ll = llList.get(i);
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stays 0 if the clicked ID matches none of the four cases, and 0 is then sent
					// as the command.
					int commandValue = 0;
					switch (v.getId()) {
					case R.id.ll_remote_control_dvd_center_menu:
						commandValue = 1;
						break;
					case R.id.ll_remote_control_dvd_center_voice:
						commandValue = 3;
						break;
					case R.id.ll_remote_control_dvd_center_switch:
						commandValue = 4;
						break;
					case R.id.ll_remote_control_dvd_center_back:
						commandValue = 14;
						break;
					}
					// Example: tapping the menu button sends the device's three IDs with command
					// value 1.
					updateDevice(currentDeviceBean.getAreaID(),
							currentDeviceBean.getDeviceTypeID(),
							currentDeviceBean.getDeviceID(), commandValue);

				}
			});
		}
	}

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		llMenu = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_center_menu);
		llVoice = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_center_voice);
		llSwitch = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_center_switch);
		llBack = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_center_back);
		// The list is built here, not in setListener, so setupView must run first or the loop
		// there has no list to walk.
		llList = new ArrayList<LinearLayout>();
		llList.add(llMenu);
		llList.add(llVoice);
		llList.add(llSwitch);
		llList.add(llBack);

		llUp = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_direction_up);
		llDown = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_direction_down);
		llLeft = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_direction_left);
		llRight = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_direction_right);

		llOK = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_ok);

		rlCenterBg = (RelativeLayout) findViewById(R.id.rl_remote_control_dvd_center);
		llTopBg = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_top);
		llCenterBg = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_center);
		llBottomBg = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_bottom);
		llRetreat = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_retreat);
		llAdvance = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_advance);
		llPre = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_pre);
		llNext = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_next);
		llVoiceSub = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_voice_sub);
		llVoiceAdd = (LinearLayout) findViewById(R.id.ll_remote_control_dvd_bottom_voice_add);

	}

	/**
	 * 按下按钮时切换背景并发送命令，抬起时恢复背景
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and up are acted on; moves and other actions fall to default and leave the
		// backgrounds as they are.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Example: pressing the up arrow paints rlCenterBg with tv_btn_pre_5 and sends 5. The
			// bottom pre, next, voice-sub and voice-add buttons reuse the values 5, 6, 8 and 7
			// that the direction pad also sends.
			int commandValue = 0;
			switch (v.getId()) {
			case R.id.ll_remote_control_dvd_ok:
				rlCenterBg.setBackground(BitmapUtil
						.getDrawableFromDrawableFile(this,
								R.drawable.tv_btn_pre_1));
				commandValue = 2;
				break;
			case R.id.ll_remote_control_dvd_direction_up:
				rlCenterBg.setBackground(BitmapUtil
						.getDrawableFromDrawableFile(this,
								R.drawable.tv_btn_pre_5));
				commandValue = 5;
				break;
			case R.id.ll_remote_control_dvd_direction_down:
				rlCenterBg.setBackground(BitmapUtil
						.getDrawableFromDrawableFile(this,
								R.drawable.tv_btn_pre_2));
				commandValue = 6;
				break;
			case R.id.ll_remote_control_dvd_direction_right:
				rlCenterBg.setBackground(BitmapUtil
						.getDrawableFromDrawableFile(this,
								R.drawable.tv_btn_pre_3));
				commandValue = 7;
				break;
			case R.id.ll_remote_control_dvd_direction_left:
				rlCenterBg.setBackground(BitmapUtil
						.getDrawableFromDrawableFile(this,
								R.drawable.tv_btn_pre_4));
				commandValue = 8;
				break;
			case R.id.ll_remote_control_dvd_bottom_retreat:
				llTopBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff_pre_2));
				commandValue = 13;
				break;
			case R.id.ll_remote_control_dvd_bottom_advance:
				llTopBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff_pre_1));
				commandValue = 12;
				break;
			case R.id.ll_remote_control_dvd_bottom_pre:
				llCenterBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff_pre_2));
				commandValue = 5;
				break;
			case R.id.ll_remote_control_dvd_bottom_next:
				llCenterBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff_pre_1));
				commandValue = 6;
				break;
			case R.id.ll_remote_control_dvd_bottom_voice_sub:
				llBottomBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff_pre_2));
				commandValue = 8;
				break;
			case R.id.ll_remote_control_dvd_bottom_voice_add:
				llBottomBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff_pre_1));
				commandValue = 7;
				break;
			}
			// Sent once per press, on touch-down rather than on release; holding a button does not
			// send it again.
			updateDevice(currentDeviceBean.getAreaID(),
					currentDeviceBean.getDeviceTypeID(),
					currentDeviceBean.getDeviceID(), commandValue);
			break;
		// Restores by group rather than by button: releasing any pad button resets the whole
		// centre image to tv_btn, and releasing any bottom-strip button resets all three rows to
		// btn_onoff.
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.ll_remote_control_dvd_ok:
			case R.id.ll_remote_control_dvd_direction_up:
			case R.id.ll_remote_control_dvd_direction_down:
			case R.id.ll_remote_control_dvd_direction_right:
			case R.id.ll_remote_control_dvd_direction_left:
				rlCenterBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.tv_btn));
				break;

			case R.id.ll_remote_control_dvd_bottom_retreat:
			case R.id.ll_remote_control_dvd_bottom_advance:
			case R.id.ll_remote_control_dvd_bottom_pre:
			case R.id.ll_remote_control_dvd_bottom_next:
			case R.id.ll_remote_control_dvd_bottom_voice_sub:
			case R.id.ll_remote_control_dvd_bottom_voice_add:
				llTopBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff));
				llCenterBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff));
				llBottomBg.setBackground(BitmapUtil.getDrawableFromDrawableFile(
						this, R.drawable.btn_onoff));
				break;

			}
			break;
		default:
			break;
		}
		// Consumes every event; returning true on touch-down keeps the later ACTION_UP coming to
		// this listener, and the background reset depends on that.
		return true;
	}

}
