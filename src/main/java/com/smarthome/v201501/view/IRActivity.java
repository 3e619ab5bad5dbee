/*
 * Drives an infrared remote-control screen for the one device passed in the launching intent. The
 * device type picks which button panel is inflated, and the panel's click handlers turn presses
 * into protocol strings sent through SmartComm. Type 93 devices also get power, temperature,
 * direction, mode and wind controls backed by an IrAirCommandBean that is loaded from and saved to
 * IrAirConfigUtil. Server replies arrive through an EventCenter listener and go to a Handler,
 * which saves confirmed air commands, compares the server's database version with the local one
 * and offers to download a new database file. Popups are built on first use, reused, and dim the
 * window while shown.
 */
package com.smarthome.v201501.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.IrAirCommandBean;
import com.smarthome.v201501.entity.IrCustomCommand;
import com.smarthome.v201501.selfview.CustomProgressDialog;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.IrAirConfigUtil;
import com.smarthome.v201501.utils.IrCmdUtil;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.widget.IrAirPopupWindow;
import com.smarthome.v201501.widget.IrCustomCommandPopupWindow;

import java.io.File;
import java.util.ArrayList;

public class IRActivity extends BaseActivity {

	/**
	 * Created in onCreate and used later by the custom-command popup, checkDb and the download
	 * thread, so none of those may run before onCreate has finished.
	 */
	private DBHelper db;

	private ImageView ivNumber;
	private ImageView ivMore;
	private ImageView ivActionMenu;
	/**
	 * Each popup is built on first show and then reused; null means it has not been built yet.
	 */
	private PopupWindow numberPopup;
	private PopupWindow morePopup;
	private PopupWindow actionMenuPopup;
	private IrCustomCommandPopupWindow customCommandPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ir_activity);

		// getData
		initData();

		// init views and data
		initView();

		// addEvents
		addEvents();

		// inital database
		db = new DBHelper();
		// The order in onCreate matters: initData fills currentDeviceBean and airCommand, which
		// initView reads; addEvents registers the listener before queryDatabase sends, so the
		// version reply can reach the handler; and db exists before that reply calls checkDb.
		queryDatabase();

	}

	/**
	 * Asks the server for its database version; the reply is handled in the handler's case 1 when
	 * it splits into exactly six fields with DATABASE at index 4.
	 */
	public void queryDatabase() {
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*"
				+ "DATABASE" + "*" + "QUERY" + "#";
		SmartComm.getInstance().sendMsg(strCmd);
	}

	protected void addEvents() {
		// Registered with this activity as the source so that onDestroy can remove it with a
		// single removeSource call.
		EventCenter.addListenerWithSource(this, messageEvent);
	}

	private void initData() {
		if (getIntent() != null) {
			currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra(
					"extra_currentDevice");
		} else {
			currentDeviceBean = new DeviceBean();
		}
		// Only type 93 loads a stored air command; for other types airCommand stays null, which
		// the null check in the AIRCMD reply branch relies on.
		if (currentDeviceBean.getDeviceTypeID() == 93) {
			airCommand = IrAirConfigUtil.getInstance(this).getIrAirCmd(
					currentDeviceBean.getDeviceID());
			Log.e("zzz", airCommand.toString());
		}
	}

	// find views and init views
	private void initView() {
		// title
		ivActionMenu = (ImageView) findViewById(R.id.iv_title_menu);
		ivActionMenu.setVisibility(View.VISIBLE);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		if (currentDeviceBean != null)
			tvTitle.setText(currentDeviceBean.getAreaName() + "-"
					+ currentDeviceBean.getDeviceName());

		// content layout
		LinearLayout root = (LinearLayout) findViewById(R.id.ll_ir_root);
		View v = View.inflate(this, getLayoutId(), null);
		ivNumber = (ImageView) v.findViewById(R.id.ir_123);
		ivMore = (ImageView) v.findViewById(R.id.ir_more);

		// Air widgets are looked up only for type 93; for other types these fields stay null, so
		// updateAirUI and the air click handlers must only run for that type.
		if (currentDeviceBean.getDeviceTypeID() == 93) {
			ivAirPopupDirection = (ImageView) v.findViewById(R.id.iv_popup_1);
			ivAirPopupMode = (ImageView) v.findViewById(R.id.iv_popup_2);
			ivAirPopupWind = (ImageView) v.findViewById(R.id.iv_popup_3);

			ivAirSwitch = (ImageView) v.findViewById(R.id.ir_on_off);

			ivAirDirection = (ImageView) v
					.findViewById(R.id.ir_air_wind_direction);
			ivAirMode = (ImageView) v.findViewById(R.id.ir_air_mode);
			ivAirWind = (ImageView) v.findViewById(R.id.ir_air__wind_level);

			tvAirTemp = (TextView) v.findViewById(R.id.ir_air_temp);
			tvAirDirection = (TextView) v
					.findViewById(R.id.tv_air_wind_direction_txt);
			tvAirMode = (TextView) v.findViewById(R.id.tv_air_mode_txt);
			tvAirWind = (TextView) v.findViewById(R.id.tv_air_wind_level_txt);

			airSeekBar = (SeekBar) v.findViewById(R.id.ir_seekbar);
			airSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
					// Sends only when the finger lifts, so dragging across several values sends
					// one command with the last temperature held in airPro.
					sendAirCommand(airPro);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Progress is an offset from 19: progress 0 shows 19℃ and progress 11 shows
					// 30℃. updateAirUI applies the reverse mapping.
					airPro = progress + 19;
					tvAirTemp.setText(airPro + "℃");

				}
			});

			// Runs after the listener is set, so when setProgress actually changes the bar,
			// onProgressChanged also fills airPro and tvAirTemp from the stored temperature.
			updateAirUI();

		}

		root.addView(v);

	}

	/**
	 * Unlisted type IDs, including 92, fall back to the tv panel.
	 */
	private int getLayoutId() {
		int i = R.layout.ir_tv_layout;
		switch (currentDeviceBean.getDeviceTypeID()) {
		case 90:
			i = R.layout.ir_tv_box_layout;
			break;
		case 94:
			i = R.layout.ir_iptv_layout;
			break;
		case 91:
			i = R.layout.ir_dvd_layout;
			break;
		case 89:
			i = R.layout.ir_fan_layout;
			break;
		case 93:
			i = R.layout.ir_air_layout;
			break;
		case 88:
			i = R.layout.ir_projector_layout;
			break;
		default:
			break;
		}
		return i;
	}

	/**
	 * Types other than 89, 90 and 94 use the tv number pad; the 92 branch leaves i unchanged.
	 */
	private int getNumberWindowId() {
		int i = R.layout.popupwindow_ir_number_tv;
		if (currentDeviceBean.getDeviceTypeID() == 89) {
			i = R.layout.popupwindow_ir_number_fan;
		} else if (currentDeviceBean.getDeviceTypeID() == 90) {
			i = R.layout.popupwindow_ir_number_box;
		} else if (currentDeviceBean.getDeviceTypeID() == 92) {

		} else if (currentDeviceBean.getDeviceTypeID() == 94) {
			i = R.layout.popupwindow_ir_number_iptv;
		}
		return i;
	}

	private void updateAirUI() {
		ivAirSwitch.setSelected(1 == airCommand.getPower());
		// Reverse of the seek bar mapping: a stored temp of 26 gives progress 7.
		airSeekBar.setProgress(airCommand.getTemp() - 19);

		// Auto direction takes precedence over a manual position. If auto is not 1 and the manual
		// value is not 1 to 3, the icon and text keep what they showed before.
		if (airCommand.getAutoDirection() == 1) {
			ivAirDirection.setImageResource(R.drawable.ir_air_auto);
			tvAirDirection.setText(getString(R.string.ir_air_auto));
		} else if (airCommand.getManDirection() == 1) {
			ivAirDirection.setImageResource(R.drawable.ir_air_direction_1);
			tvAirDirection.setText(getString(R.string.ir_direction_up));
		} else if (airCommand.getManDirection() == 2) {
			ivAirDirection.setImageResource(R.drawable.ir_air_direction_2);
			tvAirDirection.setText(getString(R.string.ir_direction_mid));
		} else if (airCommand.getManDirection() == 3) {
			ivAirDirection.setImageResource(R.drawable.ir_air_direction_3);
			tvAirDirection.setText(getString(R.string.ir_direction_down));
		}

		switch (airCommand.getMode()) {
		case 1:
			ivAirMode.setImageResource(R.drawable.ir_air_auto);
			tvAirMode.setText(getString(R.string.ir_air_auto));
			break;
		case 2:
			ivAirMode.setImageResource(R.drawable.ir_air_cool);
			tvAirMode.setText(getString(R.string.ir_mode_cool));
			break;
		case 3:
			ivAirMode.setImageResource(R.drawable.ir_air_dry);
			tvAirMode.setText(getString(R.string.ir_mode_him));
			break;
		case 4:
			ivAirMode.setImageResource(R.drawable.ir_air_wind);
			tvAirMode.setText(getString(R.string.ir_mode_wind));
			break;
		case 5:
			ivAirMode.setImageResource(R.drawable.ir_air_hot);
			tvAirMode.setText(getString(R.string.ir_mode_hot));
			break;
		// Unknown mode values leave the previous icon and text in place; the wind level switch
		// below does the same.
		default:
			break;
		}

		switch (airCommand.getLevel()) {
		case 1:
			ivAirWind.setImageResource(R.drawable.ir_air_auto);
			tvAirWind.setText(getString(R.string.ir_air_auto));
			break;
		case 2:
			ivAirWind.setImageResource(R.drawable.ir_air_wind_1);
			tvAirWind.setText(getString(R.string.ir_wind_low));
			break;
		case 3:
			ivAirWind.setImageResource(R.drawable.ir_air_wind_2);
			tvAirWind.setText(getString(R.string.ir_wind_mid));
			break;
		case 4:
			ivAirWind.setImageResource(R.drawable.ir_air_wind_3);
			tvAirWind.setText(getString(R.string.ir_wind_high));
			break;
		default:
			break;
		}
	}

	private void showNumberPopupWindow() {
		if (numberPopup == null) {
			View popupView = getLayoutInflater().inflate(getNumberWindowId(),
					null);
			// Size scales with interfaceWidth and is rounded by adding 0.5 before truncation. With
			// a width of 1080: 702.5 becomes 702 wide and 594.5 becomes 594 high.
			numberPopup = new PopupWindow(popupView,
					(int) (Consts.interfaceWidth * 0.65 + 0.5),
					(int) (Consts.interfaceWidth * 0.55 + 0.5), true);
			numberPopup.setOutsideTouchable(true);
			// A background drawable is set so that touches outside the popup dismiss it, together
			// with setOutsideTouchable.
			numberPopup.setBackgroundDrawable(new BitmapDrawable());
			numberPopup.setOnDismissListener(new popupOnDismissListener());
		}

		backgroundAlpha(0.7f);
		int[] location = new int[2];
		ivNumber.getLocationOnScreen(location);
		// The y offset is the number button's screen y minus the popup height, so the popup's
		// bottom edge lines up with the button's top. With a width of 1080 the x offset is 30 −
		// 189 = −159.
		numberPopup.showAtLocation(ivNumber, Gravity.TOP, (int) (30 - Consts.interfaceWidth * 0.175),
				location[1] - numberPopup.getHeight());
	}

	/**
	 * Computed once, when the activity object is constructed, from Consts.windowDensity as it is
	 * at that moment. With a density of 3 they are 450, 336 and 486 pixels.
	 */
	private float menuPopWidth = Consts.windowDensity * 150;
	private float menuPopHeight1 = Consts.windowDensity * 112;
	private float menuPopHeight2 = Consts.windowDensity * 162;
	private void showActionMenuPopupWindow() {
		if (actionMenuPopup == null) {
			View popupView;
			// Type 93 gets its own menu layout and the taller height; every other type gets the
			// shorter menu.
			if (currentDeviceBean.getDeviceTypeID() == 93) {
				popupView = getLayoutInflater().inflate(
						R.layout.popupwindow_ir_menu_air, null);
				actionMenuPopup = new PopupWindow(popupView,
						(int)menuPopWidth, (int)menuPopHeight2,
						true);				
			} else {
				popupView = getLayoutInflater().inflate(
						R.layout.popupwindow_ir_menu, null);
				actionMenuPopup = new PopupWindow(popupView, (int)menuPopWidth,
						(int)menuPopHeight1, true);
			}
			actionMenuPopup.setOutsideTouchable(true);
			actionMenuPopup.setBackgroundDrawable(new BitmapDrawable());
			actionMenuPopup.setOnDismissListener(new popupOnDismissListener());
		}
		backgroundAlpha(0.7f);
		int[] location = new int[2];
		ivActionMenu.getLocationOnScreen(location);
		if (currentDeviceBean.getDeviceTypeID() == 93) {
			// x example with width 1080 and density 3: (1080 − 450)/2 − 30 = 285. y is the screen
			// height minus the popup height minus 185, so with a height of 1920 and the taller
			// popup it is 1249.
			actionMenuPopup.showAtLocation(
					ivActionMenu,
					Gravity.BOTTOM,
					(int)((Consts.interfaceWidth - Consts.windowDensity*150)/2 - Consts.windowDensity*10),
					(int)(Consts.interfaceHeight
							- Consts.windowDensity*162 - 185));
		} else {
			actionMenuPopup.showAtLocation(
					ivActionMenu,
					Gravity.BOTTOM,
					(int)((Consts.interfaceWidth - Consts.windowDensity*150)/2 - Consts.windowDensity*10),
					(int)(Consts.interfaceHeight
							- Consts.windowDensity*112 - 185));
		}

	}

	private void showMorePopupWindow() {
		if (customCommandPopup == null) {
			createCustomCommandPopup();
		}
		backgroundAlpha(0.7f);
		customCommandPopup.show(ivMore);
	}

	private ArrayList<IrCustomCommand> customList = new ArrayList<IrCustomCommand>();

	private void createCustomCommandPopup() {
		// The list is read from db only here, when the popup is first built.
		customList = db.getIrCustomCmdList(currentDeviceBean.getDeviceID());
		customCommandPopup = new IrCustomCommandPopupWindow(this,
				currentDeviceBean, customList);
		customCommandPopup.setOnDismissListener(new popupOnDismissListener());
	}

	/**
	 * Types 0, 1 and 2 select the direction, mode and wind-level popups, each anchored to its own
	 * image; any other value does nothing.
	 */
	private void showAirPopupWindow(int type) {
		switch (type) {
		case 0:
			if (popupDirection == null) {
				createAirPopup(type);
			}
			backgroundAlpha(0.7f);
			popupDirection.show(ivAirPopupDirection);
			break;
		case 1:
			if (popupMode == null) {
				createAirPopup(type);
			}
			backgroundAlpha(0.7f);
			popupMode.show(ivAirPopupMode);
			break;
		case 2:
			if (popupLevel == null) {
				createAirPopup(type);
			}
			backgroundAlpha(0.7f);
			popupLevel.show(ivAirPopupWind);
			break;

		default:
			break;
		}
	}

	/**
	 * Must use the same type numbers as showAirPopupWindow, which expects the matching field to be
	 * non-null after this call.
	 */
	private void createAirPopup(int type) {
		switch (type) {
		case 0:
			popupDirection = new IrAirPopupWindow(this, type);
			popupDirection.setOnDismissListener(new popupOnDismissListener());
			break;
		case 1:
			popupMode = new IrAirPopupWindow(this, type);
			popupMode.setOnDismissListener(new popupOnDismissListener());
			break;
		case 2:
			popupLevel = new IrAirPopupWindow(this, type);
			popupLevel.setOnDismissListener(new popupOnDismissListener());
			break;

		default:
			break;
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	@Override
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window. Every popup sets it to 0.7 before
		// showing, and popupOnDismissListener resets it to 1.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Attached to every popup so that the dimming is undone however the popup closes.
	 */
	class popupOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	// ###################################################
	// member
	// ###################################################
	private DeviceBean currentDeviceBean;

	private ImageView ivAirPopupDirection;
	private ImageView ivAirPopupMode;
	private ImageView ivAirPopupWind;

	private IrAirCommandBean airCommand;// 当前空调控制数据

	private IrAirPopupWindow popupDirection;
	private IrAirPopupWindow popupMode;
	private IrAirPopupWindow popupLevel;

	private ImageView ivAirSwitch;
	private ImageView ivAirDirection;
	private ImageView ivAirMode;// 模式 ir_air_mode
	private ImageView ivAirWind;// 风力 ir_air__wind_level

	private TextView tvAirTemp;// 恒温温度 ir_air_temp
	private TextView tvAirDirection;// 风向文字 tv_air_wind_direction_txt
	private TextView tvAirMode;// 模式文字 tv_air_mode_txt
	private TextView tvAirWind;// 风力文字 tv_air_wind_level_txt

	/**
	 * Last temperature chosen on the seek bar, always progress plus 19; sent when the finger
	 * lifts.
	 */
	private int airPro;
	private SeekBar airSeekBar;// ir_seekbar
	
	private String isAutoLogin;
	private String isVoiceControl;

	/**
	 * Wraps each received string in a what = 1 message so that parsing and UI updates run on the
	 * handler's thread.
	 */
	private IMessageEvent messageEvent = new IMessageEvent() {
		@Override
		public void onReceiveMessage(String string) {
			Message message = new Message();
			message.what = 1;
			message.obj = string;
			handler.sendMessage(message);
		}
	};
	private CustomProgressDialog pdDown;

	/**
	 * Created when the activity object is constructed, so it is bound to the main thread's Looper.
	 * The listener and the download thread both post here to touch the UI.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 该消息：后台返回数据
			case 1:
				// Replies start with '*', so index 0 is empty and the keyword sits at index 4.
				String[] arrContent = msg.obj.toString().split("\\*");
				if (arrContent.length >= 6) {
					if (arrContent[4].equals("IRDAUSER")) {
					}

				}

				if (arrContent.length >= 8) {
					if (arrContent[4].equals("IRDALIB")) {
						// An AIRCMD reply containing OK at index 7 confirms the last command: the
						// current airCommand is stored for this device and the controls are
						// redrawn from it.
						if (arrContent[6].equals("AIRCMD")) {
							if (arrContent[7].contains("OK")) {
								if (airCommand != null) {
									IrAirConfigUtil.getInstance(IRActivity.this).setIrAirCmd(
											currentDeviceBean.getDeviceID(), airCommand);
									updateAirUI();
								}
							}
						}
					}
				}
				// Example: "*HA*u*i*DATABASE*12#" splits into "", "HA", "u", "i", "DATABASE",
				// "12#". That is six items, and the version becomes "12". Replies with any other
				// field count skip this branch.
				if (arrContent.length == 6) {
					if (arrContent[4].equals("DATABASE")) {
						Consts.dataBaseVersion = arrContent[5].replace("#", "");
						if (!checkDb(Consts.dataBaseVersion)) {
							showUpdateDatabaseDialog();
						}
					}

				}
				break;
			// 该消息：开始下载
			case 501:
				// pdDown is normally already built by the dialog's Yes button; a new one is made
				// only if none exists.
				if (pdDown == null)
					pdDown = new CustomProgressDialog(
							SelrelioApplication.currentActivity);
				pdDown.show();
				break;
			// 该消息：下载成功
			case 502:
				showToast(getString(R.string.down_success));
				pdDown.dismiss();
				break;
			// 该消息：下载失败
			case 503:
				showToast(getString(R.string.down_fail));
				pdDown.dismiss();
				break;
			}
			// Returning false also lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	public void commandDevice(int state) {
		// Example: state 5 for area 2, type 90, device 7 gives
		// "*HA*<UID>*<IMEI>*COMMAND*2*90*7*5#".
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*" + "COMMAND" + "*"
				+ currentDeviceBean.getAreaID() + "*"
				+ currentDeviceBean.getDeviceTypeID() + "*"
				+ currentDeviceBean.getDeviceID() + "*"
				+ state + "#";
		Log.i("zzz", "command = " + strCmd);
		SmartComm.getInstance().sendMsg(strCmd);
	}

	// ###################################################
	// listener & callback
	// ###################################################

	public void onNumber(View v) {
		// These public methods take a single View, the signature a layout's onClick attribute
		// needs; none of them is called from inside this class.
		showNumberPopupWindow();
	}

	public void onMore(View v) {
		showMorePopupWindow();
	}

	public void onActionMenu(View v) {
		showActionMenuPopupWindow();
	}

	public void onCustom(View v){
		Intent intent = new Intent();
		intent.setClass(this, IrCustomCommandActivity.class);
		intent.putExtra("extra_currentDevice", currentDeviceBean);
		startActivity(intent);
		// The null check covers the case where the menu was never shown.
		if (actionMenuPopup != null) {
			actionMenuPopup.dismiss();
		}
	}
	
	public void onOneKeyCode(View v) {
		Intent intent = new Intent();
		intent.setClass(this, IrOneKeyCodeActivity.class);
		intent.putExtra("extra_currentDevice", currentDeviceBean);
		startActivity(intent);
		if (actionMenuPopup != null) {
			actionMenuPopup.dismiss();
		}
	}
	
	public void onCode(View v) {
		Intent intent = new Intent();
		intent.setClass(this, IrSelectCodeActivity.class);
		intent.putExtra("extra_currentDevice", currentDeviceBean);
		startActivity(intent);
		if (actionMenuPopup != null) {
			actionMenuPopup.dismiss();
		}
	}

	// ###########空调控制位置#################################
	/**
	 * 开关
	 * 
	 * @param v
	 */
	public void onAirSwitch(View v) {
		// The switch image's selected state, set from power == 1 in updateAirUI, picks the value:
		// 2 when selected, 1 otherwise. The selection is refreshed only when updateAirUI runs
		// after an AIRCMD OK reply.
		if (ivAirSwitch.isSelected()) {
			SmartComm.getInstance().sendMsg(IrCmdUtil.getInstance().getIrAirCmd(currentDeviceBean, airCommand, 2));
		} else {
			SmartComm.getInstance().sendMsg(IrCmdUtil.getInstance().getIrAirCmd(currentDeviceBean, airCommand, 1));
		}
	}

	public void onAirMode(View v) {
		showAirPopupWindow(1);
	}

	public void onAirWindDirection(View v) {
		showAirPopupWindow(0);
	}

	public void onAirWindLevel(View v) {
		showAirPopupWindow(2);
	}

	// 按键命令
	public void onCommand01(View v) {
		// onCommand01 to onCommand25 differ only in the key number passed on as state.
		commandDevice(1);
	}

	public void onCommand02(View v) {
		commandDevice(2);
	}

	public void onCommand03(View v) {
		commandDevice(3);
	}

	public void onCommand04(View v) {
		commandDevice(4);
	}

	public void onCommand05(View v) {
		commandDevice(5);
	}

	public void onCommand06(View v) {
		commandDevice(6);
	}

	public void onCommand07(View v) {
		commandDevice(7);
	}

	public void onCommand08(View v) {
		commandDevice(8);
	}

	public void onCommand09(View v) {
		commandDevice(9);
	}

	public void onCommand10(View v) {
		commandDevice(10);
	}

	public void onCommand11(View v) {
		commandDevice(11);
	}

	public void onCommand12(View v) {
		commandDevice(12);
	}

	public void onCommand13(View v) {
		commandDevice(13);
	}

	public void onCommand14(View v) {
		commandDevice(14);
	}

	public void onCommand15(View v) {
		commandDevice(15);
	}

	public void onCommand16(View v) {
		commandDevice(16);
	}

	public void onCommand17(View v) {
		commandDevice(17);
	}

	public void onCommand18(View v) {
		commandDevice(18);
	}

	public void onCommand19(View v) {
		commandDevice(19);
	}

	public void onCommand20(View v) {
		commandDevice(20);
	}

	public void onCommand21(View v) {
		commandDevice(21);
	}

	public void onCommand22(View v) {
		commandDevice(22);
	}

	public void onCommand23(View v) {
		commandDevice(23);
	}

	public void onCommand24(View v) {
		commandDevice(24);
	}

	public void onCommand25(View v) {
		commandDevice(25);
	}
	
	/**
	 * The value goes to IrCmdUtil together with the current airCommand; from the seek bar it is
	 * the temperature.
	 */
	public void sendAirCommand(int value){
		SmartComm.getInstance().sendMsg(IrCmdUtil.getInstance().getIrAirCmd(currentDeviceBean, airCommand, value));
	}

	// ###################################################
	// life cycle
	// ###################################################
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in addEvents, so replies stop reaching the handler once the
		// activity is destroyed.
		EventCenter.removeSource(this);
	}

	// #####################################################
	// check database version
	// #####################################################
	protected boolean checkDb(String dataBaseVersion) {
		// Compares the locally stored DataVersion with the server's; a match means no download is
		// offered.
		String localDataVersion = db.getParaValue("DataVersion");
		return localDataVersion.equals(dataBaseVersion);
	}

	private void showUpdateDatabaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(IRActivity.this);
		builder.setTitle(getString(R.string.dialog_title));
		// setCancelable(false) means the dialog closes only through its two buttons.
		builder.setMessage(getString(R.string.update_database_msg))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.msg_btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									String outFileName = "/data/data/com.smarthome.v201501/databases/zjdata.db";
									File dir = new File(outFileName);
									// Before the file is replaced, the stored connection and login
									// parameters are copied into Consts so that runDownDbFile can
									// write them back into the new database.
									if(dir.exists()){
										// 将原数据库中部分内容提取出来
										MyLog.i(tag, "将原数据库中部分内容提取出来");
										Consts.IMEI = db.getParaValue("IMEI");
										Consts.username = db.getParaValue("LastUserName");
										Consts.userpwd = db.getParaValue("LastPassword");
										Consts.outerIP = db.getParaValue("OuterNetIP");
										Consts.innerIP = db.getParaValue("IntranetIP");
										Consts.port = db.getParaValue("IntranetPort");
										Consts.FTP = db.getParaValue("FTP");

										isAutoLogin = db.getParaValue("IsAutoLogin");
										isVoiceControl = db.getParaValue("isVoiceControl");
									}
	
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Shown here and shown again by message 501 from runDownDbFile.
								// LINK_STYLE 2 and 3 hand the download to SmartComm instead of the
								// local thread.
								pdDown = new CustomProgressDialog(SelrelioApplication.currentActivity);
								pdDown.show();
								MyLog.i(tag, "download databases");
								if (Consts.LINK_STYLE == 1) {
									new Thread(runDownDbFile).start();
								} else if (Consts.LINK_STYLE == 2) {
									SmartComm.getInstance().downloadDatabase("zjdata.db");
								} else if (Consts.LINK_STYLE == 3) {
									SmartComm.getInstance().downloadDatabase("zjdata.db");
								}
							}
						})
				.setNegativeButton(R.string.msg_btn_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Declining keeps the current database; the prompt returns the
								// next time a version mismatch arrives.
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 下载数据库
	 */
	Runnable runDownDbFile = new Runnable() {
		@Override
		public void run() {
			// Runs on its own thread; all UI work goes through handler messages 501, 502 and 503.
			String ftpServer = Consts.FTP;
			MyLog.i(ftpServer, "ftp = " + ftpServer);
			try {
				Message pdStart = new Message();
				pdStart.what = 501;
				handler.sendMessage(pdStart);

				boolean result = false;
				// Only the HTTP style downloads. For any other updataStyle, result stays false and
				// 503 is sent.
				if (Consts.updataStyle.equals("HTTP")) {
					result = SysUtil.downLoadDB("http://" + ftpServer
							+ ":8088/cgi-bin/getDatabase.cgi",
							"zjdata.db", "/data/data/com.smarthome.v201501/databases/");
					MyLog.i(tag, "dounload result = " + result);
				}
				Message pdEnd = new Message();
				if (result) {
					pdEnd.what = 502;
					// Writes the saved values back into the new file and records the server's
					// version, so the next checkDb reports a match.
					db.setParaValue("IMEI", Consts.IMEI);
					db.setParaValue("LastUserName", Consts.username);
					db.setParaValue("LastPassword", Consts.userpwd);
					db.setParaValue("IntranetIP", Consts.innerIP);
					db.setParaValue("IntranetPort", Consts.port);
					db.setParaValue("OuterNetIP", Consts.outerIP);
					db.setParaValue("FTP", Consts.FTP);
					db.setParaValue("DataVersion", Consts.dataBaseVersion);
				} else {
					pdEnd.what = 503;
				}
				handler.sendMessage(pdEnd);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
