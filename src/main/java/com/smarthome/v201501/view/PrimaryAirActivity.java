/*
 * Controls one fresh-air unit: it shows the unit's mode, inflow and outflow fan levels,
 * temperature and humidity, and sends text commands through SysUtil.sendBCHex. onCreate reads the
 * device from the intent, loads its last level and mode from per-device SharedPreferences, binds
 * the views, registers a broadcast receiver and sends a state query. Replies arrive as broadcasts,
 * are stored in Commdata.netbackstr and are parsed on a Handler. The Handler updates the views and
 * the mode, level and isOn fields that later commands are built from. onDestroy saves level and
 * mode and unregisters the receiver.
 */
package com.smarthome.v201501.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

public class PrimaryAirActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivSwitch;
	private ImageView ivInWind;
	private ImageView ivOutWind;
	private ImageView ivWindAdd;
	private ImageView ivWindSub;
	private ImageView ivModeMore;
	private ImageView ivModeState;
	private ImageView ivUp;
	private TextView tvTitle;
	private TextView tvModeTxt;
	private TextView tvTempNum;
	private TextView tvHumNum;
	/**
	 * Fan level carried in every command; commLevel keeps it within 1 to 3.
	 */
	private int level = 1;
	private int mode = 1;
	/**
	 * Level and mode that the switch resends when it turns the unit on. They are set at load time
	 * and again whenever a reply reports the unit off.
	 */
	private int tmpLevel;
	private int tmpMode;
	private String strCmd;
	private String[] arrDrive;
	private PopupWindow popupWindow;
	/**
	 * Set by upMode and by the parsed MODE field; the switch button reads it to choose between
	 * sending an off command and an on command.
	 */
	private boolean isOn = false;
	private DeviceBean currentDeviceBean;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.primary_air_activity);
		getData();
		initView();
		// The receiver is registered before setData sends the state query, so the reply to that
		// query can be caught.
		registerBroadCastReceiver();
		setData();
	}

	private void getData() {
		currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra(
				"extra_currentDevice");
		// The preferences file is keyed by device ID, so each unit remembers its own level and
		// mode; both default to 1.
		sp = getSharedPreferences(
				"primary_air_" + currentDeviceBean.getDeviceID(), 0);
		level = sp.getInt("air_level", 1);
		mode = sp.getInt("air_mode", 1);
		// The restore values start equal to the saved ones, so switching on before any reply
		// arrives resends the saved mode and level.
		tmpLevel = level;
		tmpMode = mode;
	}

	private void setData() {
		if (currentDeviceBean != null) {
			tvTitle.setText(currentDeviceBean.getAreaName() + "-"
					+ currentDeviceBean.getDeviceName());
			// State query; its reply comes back through bcr and handler.
			strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
					+ "*BROAN*" + currentDeviceBean.getDeviceID()
					+ "*QUERY*STATE#";
			SysUtil.sendBCHex(11, strCmd);
		}
		upMode(mode);
		upInWind(level);
		upOutWind(level);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivSwitch = (ImageView) findViewById(R.id.iv_primary_air_switch);
		ivSwitch.setOnClickListener(this);
		tvTempNum = (TextView) findViewById(R.id.tv_pri_air_temp_num);
		tvHumNum = (TextView) findViewById(R.id.tv_pri_air_hum_num);
		ivInWind = (ImageView) findViewById(R.id.iv_pri_air_inwind_state);
		ivOutWind = (ImageView) findViewById(R.id.iv_pri_air_outwind_state);
		ivWindAdd = (ImageView) findViewById(R.id.iv_primary_air_level_add);
		ivWindAdd.setOnClickListener(this);
		ivWindSub = (ImageView) findViewById(R.id.iv_primary_air_level_sub);
		ivWindSub.setOnClickListener(this);
		ivModeState = (ImageView) findViewById(R.id.iv_primary_air_mode_icon);
		tvModeTxt = (TextView) findViewById(R.id.tv_primary_air_mode_txt);
		ivUp = (ImageView) findViewById(R.id.iv_primary_air_up);
		ivModeMore = (ImageView) findViewById(R.id.iv_primary_air_mode_more);
		ivModeMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_primary_air_switch:
			// When on, mode 0 and level 0 turn the unit off. When off, a tmpMode of 1 or 2 is resent
			// with tmpLevel. Any other tmpMode starts mode 1 at tmpLevel.
			if (isOn) {
				strCmd = "*HA*" + Consts.UID + "*"
						+ Consts.IMEI + "*BROAN*"
						+ currentDeviceBean.getAreaID() + "*"
						+ currentDeviceBean.getDeviceTypeID() + "*"
						+ currentDeviceBean.getDeviceID() + "*0*0#";
			} else {
				if (tmpMode <= 2 && tmpMode > 0) {
					strCmd = "*HA*" + Consts.UID + "*"
							+ Consts.IMEI + "*BROAN*"
							+ currentDeviceBean.getAreaID() + "*"
							+ currentDeviceBean.getDeviceTypeID() + "*"
							+ currentDeviceBean.getDeviceID() + "*"
							+ tmpMode + "*" + tmpLevel + "#";
				} else {
					strCmd = "*HA*" + Consts.UID + "*"
							+ Consts.IMEI + "*BROAN*"
							+ currentDeviceBean.getAreaID() + "*"
							+ currentDeviceBean.getDeviceTypeID() + "*"
							+ currentDeviceBean.getDeviceID() + "*1*"
							+ tmpLevel + "#";
				}
			}
			SysUtil.sendBCHex(11, strCmd);
			break;
		case R.id.iv_primary_air_level_add:
			// The level buttons act only in modes 1 and 2; while the unit is off (mode 0), presses
			// do nothing.
			if (mode == 1 || mode == 2) {
				commLevel(true);
			}
			break;
		case R.id.iv_primary_air_level_sub:
			if (mode == 1 || mode == 2) {
				commLevel(false);
			}
			break;
		case R.id.iv_primary_air_mode_more:
			initPopupWindow();
			break;
		// Choosing a mode sends it at once with the current level, and the popup is closed only
		// after the views have been updated.
		case R.id.ll_mode_1:
			mode = 1;
			command();
			upMode(mode);
			upInWind(level);
			popupWindow.dismiss();
			break;
		case R.id.ll_mode_2:
			mode = 2;
			command();
			// In mode 2 the inflow icon shows level 0, while the outflow icon keeps showing the
			// current level.
			ivInWind.setImageResource(R.drawable.primary_air_level_0);
			upMode(mode);
			popupWindow.dismiss();
			break;
		}
	}

	private void commLevel(boolean isAdd) {
		if (isAdd) {
			// The level is held within 1 to 3: at 3 a further press only shows a toast and sends
			// nothing, while at 2 a press moves to 3 and sends a command ending "*3#".
			if (level < 3) {
				level++;
				command();
				// The inflow icon follows the level only in mode 1; in mode 2 it stays at level 0.
				if (mode == 1) {
					upInWind(level);
				}
				upOutWind(level);
			} else {
				showToast("已经是最大风量");
			}
		} else {
			if (level > 1) {
				level--;
				if (mode == 1) {
					upInWind(level);
				}
				upOutWind(level);
				command();
			} else {
				showToast("已经是最小风量");
			}
		}
	}

	private void command() {
		// Fields are joined by '*' and end with mode and level followed by '#'; for example, mode
		// 1 at level 2 ends in "*1*2#".
		strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
				+ "*BROAN*" + currentDeviceBean.getAreaID() + "*"
				+ currentDeviceBean.getDeviceTypeID() + "*"
				+ currentDeviceBean.getDeviceID() + "*" + mode + "*"
				+ level + "#";
		SysUtil.sendBCHex(11, strCmd);
	}

	/**
	 * 0：关;1：换气;2：排风;3：强劲;4：智能;5：省电
	 * 
	 * @param value
	 */
	private void upMode(int value) {
		// Values outside 0 to 5 change nothing. Case 0 only switches the power icon off and leaves
		// the mode icon and text showing the previous mode.
		switch (value) {
		case 0:
			isOn = false;
			ivSwitch.setImageResource(R.drawable.vrv_switch_off_bg);
			break;
		case 1:
			isOn = true;
			ivSwitch.setImageResource(R.drawable.vrv_switch_on_bg);
			ivModeState.setImageResource(R.drawable.primary_air_mode_1);
			tvModeTxt.setText("换气");
			break;
		case 2:
			isOn = true;
			ivSwitch.setImageResource(R.drawable.vrv_switch_on_bg);
			ivModeState.setImageResource(R.drawable.primary_air_mode_2);
			tvModeTxt.setText("排风");
			break;
		case 3:
			isOn = true;
			ivSwitch.setImageResource(R.drawable.vrv_switch_on_bg);
			ivModeState.setImageResource(R.drawable.primary_air_mode_3);
			tvModeTxt.setText("强劲");
			break;
		case 4:
			isOn = true;
			ivSwitch.setImageResource(R.drawable.vrv_switch_on_bg);
			ivModeState.setImageResource(R.drawable.primary_air_mode_4);
			tvModeTxt.setText("智能");
			break;
		case 5:
			isOn = true;
			ivSwitch.setImageResource(R.drawable.vrv_switch_on_bg);
			ivModeState.setImageResource(R.drawable.primary_air_mode_5);
			tvModeTxt.setText("省电");
			break;
		}
	}

	private void upInWind(int arg) {
		switch (arg) {
		case 0:
			ivInWind.setImageResource(R.drawable.primary_air_level_0);
			break;
		case 1:
			ivInWind.setImageResource(R.drawable.primary_air_level_1);
			break;
		case 2:
			ivInWind.setImageResource(R.drawable.primary_air_level_2);
			break;
		case 3:
			ivInWind.setImageResource(R.drawable.primary_air_level_3);
			break;
		}
	}

	private void upOutWind(int arg) {
		switch (arg) {
		case 0:
			ivOutWind.setImageResource(R.drawable.primary_air_level_0);
			break;
		case 1:
			ivOutWind.setImageResource(R.drawable.primary_air_level_1);
			break;
		case 2:
			ivOutWind.setImageResource(R.drawable.primary_air_level_2);
			break;
		case 3:
			ivOutWind.setImageResource(R.drawable.primary_air_level_3);
			break;
		}
	}

	private void initPopupWindow() {
		// The popup is built once, on first click, when ivModeMore already has its laid-out size;
		// a 100×40 button gives a 120×80 window.
		if (popupWindow == null) {
			View popupView = getLayoutInflater().inflate(
					R.layout.primary_air_mode_popupwindow, null);

			LinearLayout llMode1 = (LinearLayout) popupView
					.findViewById(R.id.ll_mode_1);
			llMode1.setOnClickListener(this);

			LinearLayout llMode2 = (LinearLayout) popupView
					.findViewById(R.id.ll_mode_2);
			llMode2.setOnClickListener(this);

			// 宽高按模式按钮的尺寸计算
			popupWindow = new PopupWindow(popupView,
					(int) (ivModeMore.getWidth() * 1.2 + 0.5),
					(int) (ivModeMore.getHeight() * 2 + 0.5F),
					true);
			// 点击外部关闭。
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		int[] location = new int[2];
		ivUp.getLocationOnScreen(location);
		// The y offset is ivUp's screen y minus the popup height, which places the popup's bottom
		// edge at ivUp's top.
		popupWindow.showAtLocation(ivUp, Gravity.TOP, 0, location[1]
				- popupWindow.getHeight());

	}

	private BroadcastReceiver bcr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only broadcasts with cmdID 10 and netState 3 are handled. Their reply string
				// goes into the shared Commdata.netbackstr and is parsed on the handler.
				if (intent.getIntExtra("cmdID", 0) == 10) {
					int flag = intent.getIntExtra("netState", 0);
					switch (flag) {
					case 3:
						Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
						handler.sendEmptyMessage(0);
						break;
					}
				}
			}
		}
	};

	/**
	 * 0：解析设备返回的状态
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Parsing happens only while SocketConnectUtil.socketSingle is true; otherwise the
				// stored reply is ignored.
				if (SocketConnectUtil.socketSingle && Commdata.netbackstr != null) {
					// After splitting on '*', two shapes are accepted: nine fields with STATE at
					// index 7 and the list at index 8, or six fields with BROADCAST at index 4 and
					// the list at index 5. A leading '*' leaves index 0 empty.
					String[] arrContent = Commdata.netbackstr.split("\\*");
					if (arrContent.length == 9
							&& arrContent[4].equals("BROAN")
							&& arrContent[7].equals("STATE")) {
						String srtState = arrContent[8].replace("#", "");
						arrDrive = srtState.split(";");
					} else if (arrContent.length == 6
							&& arrContent[3].equals("BROAN")
							&& arrContent[4].equals("BROADCAST")) {
						String strState = arrContent[5].replace("#", "");
						arrDrive = strState.split(";");
					} else {
						arrDrive = null;
					}
					// arrDrive is a field. When neither format matches, it is set to null and
					// nothing is applied.
					if (arrDrive == null) {
						break;
					}
					for (String s : arrDrive) {
						// Entries without ':' are skipped. A non-numeric value throws
						// NumberFormatException, which is logged and skips only that entry.
						String[] arrState = s.split(":");
						if (arrState.length < 2) {
							continue;
						}
						try {
							switch (arrState[0]) {
							case "MODE":
								int modeType = Integer.parseInt(arrState[1]);
								MyLog.d("zzz", "Mode = " + modeType);
								upMode(modeType);
								// Mode 0 saves the previous mode in tmpMode for the switch. Modes
								// 3 to 5 show their own icon and text but are stored as mode 1, so
								// later commands send mode 1.
								if (modeType == 0) {
									tmpMode = mode;
									mode = modeType;
									isOn = false;
								} else if (modeType <= 2) {
									mode = modeType;
									isOn = true;
								} else {
									mode = 1;
									isOn = true;
								}
								break;
							case "ENVTEMP":
								// The temperature arrives in hex, and values of 128 or more are
								// read as sign and magnitude: "1A" shows 26 and "81" (129) shows
								// -1.
								int envTemp = Integer.parseInt(arrState[1], 16);
								if (envTemp >= 128) {
									tvTempNum.setText("" + (128 - envTemp));
								} else {
									tvTempNum.setText("" + envTemp);
								}
								break;
							case "ENVHUM":
								tvHumNum.setText(arrState[1]);
								break;
							case "INWIND":
								int inWind = Integer.parseInt(arrState[1]);
								upInWind(inWind);
								break;
							case "OUTWIND":
								int outWind = Integer.parseInt(arrState[1]);
								upOutWind(outWind);
								// A zero outflow saves the current level in tmpLevel for switching
								// back on and resets level to 1; for example, level 3 followed by
								// OUTWIND:0 gives tmpLevel 3 and level 1.
								if (outWind > 0) {
									level = outWind;
								} else {
									tmpLevel = level;
									level = 1;
								}
								break;
							}
						} catch (NumberFormatException e) {
							MyLog.d("zzz", "state = " + s);
						}
					}
				}

				break;
			}
			return false;
		}
	});

	private void registerBroadCastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smarthome.v201501.activity");
		registerReceiver(bcr, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// getData reads these values on the next visit. If the last reply reported the unit off,
		// mode 0 is saved, and the next press of the switch sends mode 1 with the saved level.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("air_level", level);
		editor.putInt("air_mode", mode);
		editor.commit();
		unregisterReceiver(bcr);
	}
}
