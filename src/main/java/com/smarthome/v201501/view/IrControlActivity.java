/*
 * Implements the infrared remote-control screen for one device: the device arrives in the
 * launching intent, its type picks which button layout is inflated, and each button turns into a
 * numbered state that commandDevice sends through SmartComm as a text command. For type 42, extra
 * air-conditioner views are bound: a temperature seek bar and icons and labels that updateAirUI
 * changes after each send. Server messages arrive through an EventCenter listener and go to the
 * handler, which reads database version replies and offers to download a new database when the
 * version differs from the stored one. The download thread reports its start, success and failure
 * back to the same handler, so all dialog and toast work runs on the thread that owns the handler.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.IrCustomCommand;
import com.smarthome.v201501.selfview.CustomProgressDialog;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.widget.IrAirPopupWindow;
import com.smarthome.v201501.widget.IrCustomCommandPopupWindow;

import java.io.File;
import java.util.ArrayList;

public class IrControlActivity extends IRActivity {

	private DeviceBean currentDeviceBean;
	private ImageView ivActionMenu, ivNumber, ivMore;
	private ImageView ivAirSwitch, ivAirWind, ivAirDirection, ivAirMode;
	private ImageView ivAirPopupDirection, ivAirPopupMode, ivAirPopupWind;
	private TextView tvAirDirection, tvAirWind, tvAirMode, tvAirTemp;
	private PopupWindow actionMenuPopup, numberPopup, morePopup;
	private IrCustomCommandPopupWindow customCommandPopup;
	private IrAirPopupWindow popupDirection, popupMode, popupLevel;
	private DBHelper db;
	private SeekBar airSeekBar;
	private int airPro;
	private CustomProgressDialog pdDown;
	private String isAutoLogin, isVoiceControl;
	private ArrayList<IrCustomCommand> customList = new ArrayList<IrCustomCommand>();
	/**
	 * The handler is built while the activity is constructed, so it runs on that thread's looper;
	 * the EventCenter listener and the download thread both post here instead of touching views
	 * themselves. Message 1 is raw server text, and 501, 502 and 503 are download start, success
	 * and failure.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Commands start with "*", so the first element is empty: "*HA*U*I*DATABASE*V#"
				// splits into ["", "HA", "U", "I", "DATABASE", "V#"], six parts with the version
				// in index 5.
				String[] arrContent = msg.obj.toString().split("\\*");
				if (arrContent.length >= 6 && arrContent[4].equals("IRDAUSER")) {
				}
				if (arrContent.length == 6 && arrContent[4].equals("DATABASE")) {
					// The trailing "#" is stripped before the value is stored in Consts, because
					// runDownDbFile later writes Consts.dataBaseVersion as the local DataVersion.
					Consts.dataBaseVersion = arrContent[5].replace("#", "");
					if (!checkDb(Consts.dataBaseVersion)) {
						showUpdateDatabaseDialog();
					}
				}
				break;
			case 501:
				// showUpdateDatabaseDialog has usually created pdDown already, so the dialog is
				// reused rather than stacked; it is created here only when no earlier one exists.
				if (pdDown == null) {// 等待框
					pdDown = new CustomProgressDialog(SelrelioApplication.currentActivity);
				}
				pdDown.show();
				break;
			case 502:
				// Both results dismiss the same pdDown that 501 or the update dialog showed.
				showToast(getString(R.string.down_success));
				pdDown.dismiss();
				break;
			case 503:
				showToast(getString(R.string.down_fail));
				pdDown.dismiss();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, because initView reads currentDeviceBean for the
		// title, the layout choice and the air views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_control_activity);
		initData();
		initView();
		addEvents();
		db = new DBHelper();
	}

	@Override
	public void queryDatabase() {
		// *HA*UID*IMEI*DATABASE*QUERY#
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*DATABASE*QUERY#";
		// The server's answer comes back through messageEvent as a "DATABASE" reply, which handler
		// case 1 compares against the local version.
		SmartComm.getInstance().sendMsg(strCmd);
	}

	@Override
	protected void addEvents() {
		// Registered with this activity as the source, so onDestroy can remove every listener it
		// added with a single call.
		EventCenter.addListenerWithSource(this, messageEvent);
	}

	private void initData() {
		if (getIntent() != null) {
			// Reads the same "extra_currentDevice" key that this activity puts into the intents it
			// starts, so the device passes unchanged between screens.
			currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra("extra_currentDevice");
		} else {
			currentDeviceBean = new DeviceBean();
		}
	}

	private void initView() {
		ivActionMenu = (ImageView) findViewById(R.id.iv_title_menu);
		ivActionMenu.setVisibility(View.VISIBLE);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		if (currentDeviceBean != null) {
			// The title is "area-device", for example "Hall-TV".
			tvTitle.setText(currentDeviceBean.getAreaName() + "-" + currentDeviceBean.getDeviceName());
		}

		LinearLayout root = (LinearLayout) findViewById(R.id.ll_ir_root);
		View v = View.inflate(this, getLayoutId(), null);
		ivNumber = (ImageView) v.findViewById(R.id.ir_123);
		ivMore = (ImageView) v.findViewById(R.id.ir_more);
		// Only type 42 binds the seek bar, temperature text and air icons; for other types these
		// fields stay null, and updateAirUI and the temperature handlers are reached only through
		// type 42 paths.
		if (currentDeviceBean.getDeviceTypeID() == 42){
			ivAirPopupDirection = (ImageView) v.findViewById(R.id.iv_popup_1);
			ivAirPopupMode = (ImageView) v.findViewById(R.id.iv_popup_2);
			ivAirPopupWind = (ImageView) v.findViewById(R.id.iv_popup_3);
			
			ivAirSwitch = (ImageView) v.findViewById(R.id.ir_on_off);
			ivAirDirection = (ImageView) v.findViewById(R.id.ir_air_wind_direction);
			ivAirMode = (ImageView) v.findViewById(R.id.ir_air_mode);
			ivAirWind = (ImageView) v.findViewById(R.id.ir_air__wind_level);
			tvAirTemp = (TextView) v.findViewById(R.id.ir_air_temp);
			tvAirDirection = (TextView) v.findViewById(R.id.tv_air_wind_direction_txt);
			tvAirMode = (TextView) v.findViewById(R.id.tv_air_mode_txt);
			tvAirWind = (TextView) v.findViewById(R.id.tv_air_wind_level_txt);
			airSeekBar = (SeekBar) v.findViewById(R.id.ir_seekbar);
			airSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Sends only when the finger lifts, so a drag sends one command for the final
					// position and not one per step.
					commandDevice(airPro + 10);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Seek bar progress maps to temperature as progress + 16, and the command
					// state is progress + 10; progress 10 shows 26℃ and sends state 20.
					airPro = progress;
					tvAirTemp.setText(airPro + 16 + "℃");
				}
			});
			// Starting at progress 10 shows 26℃ before any command is sent; setProgress runs
			// onProgressChanged, which fills in the text.
			airPro = 10;
			airSeekBar.setProgress(airPro);
		}
		root.addView(v);

	}

	/**
	 * Any type other than 42, 43 or 44 falls back to the TV layout.
	 */
	private int getLayoutId() {
		int layoutId = R.layout.ir_tv_layout;
		switch (currentDeviceBean.getDeviceTypeID()) {
		case 42:
			layoutId = R.layout.ir_control_air_layout;
			break;
		case 43:
			layoutId = R.layout.ir_control_dvd_layout;
			break;
		case 44:
			layoutId = R.layout.ir_projector_layout;
			break;
		default:
			break;
		}
		return layoutId;
	}

	private int getNumberWindowId() {
		int layoutId = R.layout.popupwindow_ir_control_number_tv;
		return layoutId;
	}

	private void showNumberPopupWindow() {
		// The popup is built once and then reused, so later calls only dim the window and show it
		// again.
		if (numberPopup == null) {
			LayoutInflater inflater = getLayoutInflater();
			View popupView = inflater.inflate(getNumberWindowId(), null);
			// Size is a share of Consts.interfaceWidth, rounded by adding 0.5: a width of 1000
			// gives a 650 by 550 popup.
			numberPopup = new PopupWindow(popupView,  (int) (Consts.interfaceWidth*0.65+0.5),  (int) (Consts.interfaceWidth*0.55+0.5), true);
			numberPopup.setOutsideTouchable(true);
			// A background drawable together with outside-touchable lets a tap outside the popup
			// dismiss it, which in turn runs the dismiss listener that removes the dimming.
			numberPopup.setBackgroundDrawable(new BitmapDrawable());
			numberPopup.setOnDismissListener(new popupOnDismissListener());
		}
		backgroundAlpha(0.7f);
		int[] location = new int[2];
        ivNumber.getLocationOnScreen(location);
        // The y value is the button's top on screen minus the popup height, so the popup sits just
        // above the button; with width 1000 the x offset is 30 − 175 = −145.
        numberPopup.showAtLocation(ivNumber, Gravity.TOP, (int) (30-Consts.interfaceWidth*0.175), location[1]-numberPopup.getHeight());
	}

	private void showMorePopupWindow() {
		if (customCommandPopup == null) {
			createCustomCommandPopup();
		}
		backgroundAlpha(0.7f);
		customCommandPopup.show(ivMore);
	}

	private void createCustomCommandPopup() {
		// The custom command list is read from the database only when the popup is first built;
		// the popup is cached, so later calls show that same list.
		customList = db.getIrCustomCmdList(currentDeviceBean.getDeviceID());
		customCommandPopup = new IrCustomCommandPopupWindow(this, currentDeviceBean, customList);
		customCommandPopup.setOnDismissListener(new popupOnDismissListener());
	}

	/**
	 * Type 0 is wind direction, 1 is mode and 2 is wind level, matching onAirWindDirection,
	 * onAirMode and onAirWindLevel; each popup is created lazily once and anchored to its own
	 * icon.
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
	
	private void createAirPopup(int type) {
		switch (type) {
		case 0:
			popupDirection = new IrAirPopupWindow(this, type);
			// The popup is given the device type so it can adjust its options for the device.
			popupDirection.setDevType(currentDeviceBean.getDeviceTypeID());
			popupDirection.setOnDismissListener(new popupOnDismissListener());
			break;
		case 1:
			popupMode = new IrAirPopupWindow(this, type);
			popupMode.setDevType(currentDeviceBean.getDeviceTypeID());
			popupMode.setOnDismissListener(new popupOnDismissListener());
			break;
		case 2:
			popupLevel = new IrAirPopupWindow(this, type);
			popupLevel.setDevType(currentDeviceBean.getDeviceTypeID());
			popupLevel.setOnDismissListener(new popupOnDismissListener());
			break;

		default:
			break;
		}
	}

	/**
	 * Shared by every popup so that any dismissal, by tap outside or otherwise, restores full
	 * window opacity after the 0.7 dimming set before showing.
	 */
	class popupOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	@Override
	public void backgroundAlpha(float bgAlpha) {
		// Changing the window attributes' alpha fades the whole activity window, not just one
		// view.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onNumber(View view) {
		showNumberPopupWindow();
	}

	@Override
	public void onMore(View view) {
		showMorePopupWindow();
	}

	@Override
	public void onActionMenu(View view) {
		Intent intent = new Intent();
		intent.setClass(this, IrControlCustomCommandActivity.class);
		// Each of these screens receives the current device under the key initData reads.
		intent.putExtra("extra_currentDevice", currentDeviceBean);
		startActivity(intent);
	}

	@Override
	public void onCustom(View view) {
		Intent intent = new Intent();
		intent.setClass(this, IrCustomCommandActivity.class);
		intent.putExtra("extra_currentDevice", currentDeviceBean);
		startActivity(intent);
		if (actionMenuPopup != null) {
			actionMenuPopup.dismiss();
		}
	}

	@Override
	public void onOneKeyCode(View view) {
		Intent intent = new Intent();
		intent.setClass(this, IrOneKeyCodeActivity.class);
		intent.putExtra("extra_currentDevice", currentDeviceBean);
		startActivity(intent);
		if (actionMenuPopup != null) {
			actionMenuPopup.dismiss();
		}
	}

	@Override
	public void onCode(View view) {
		Intent intent = new Intent();
		intent.setClass(this, IrSelectCodeActivity.class);
		intent.putExtra("extra_currentDevice", currentDeviceBean);
		startActivity(intent);
		if (actionMenuPopup != null) {
			actionMenuPopup.dismiss();
		}
	}
	
	public void onAirTempAdd(View view) {
		// Raises progress by one up to 16 (32℃); at the top progress stays 16 and the same top
		// temperature is sent again. From progress 10 this sends state 21 and shows 27℃.
		int progress = 16;
		if (airPro < 16) {
			airPro++;
			progress = airPro;
		}
		// setProgress triggers onProgressChanged, which also refreshes the temperature text.
		airSeekBar.setProgress(progress);
		commandDevice(airPro + 10);
	}

	public void onAirTempSub(View view) {
		// Lowers progress by one down to 0 (16℃); at 0 the command still goes out with state 10.
		int progress = 0;
		if (airPro > 0) {
			airPro--;
			progress = airPro;
		}
		airSeekBar.setProgress(progress);
		commandDevice(airPro + 10);
	}

	@Override
	public void onAirMode(View view) {

		showAirPopupWindow(1);
	}

	@Override
	public void onAirWindDirection(View view) {
		showAirPopupWindow(0);
	}

	@Override
	public void onAirWindLevel(View view) {
		showAirPopupWindow(2);
	}

	@Override
	public void onCommand01(View view) {
		commandDevice(1);
	}

	@Override
	public void onCommand02(View view) {
		commandDevice(2);
	}

	@Override
	public void onCommand03(View view) {
		commandDevice(3);
	}

	@Override
	public void onCommand04(View view) {
		commandDevice(4);
	}

	@Override
	public void onCommand05(View view) {
		commandDevice(5);
	}

	@Override
	public void onCommand06(View view) {
		commandDevice(6);
	}

	@Override
	public void onCommand07(View view) {
		commandDevice(7);
	}

	@Override
	public void onCommand08(View view) {
		commandDevice(8);
	}

	@Override
	public void onCommand09(View view) {
		commandDevice(9);
	}

	@Override
	public void onCommand10(View view) {
		commandDevice(10);
	}

	@Override
	public void onCommand11(View view) {
		commandDevice(11);
	}

	@Override
	public void onCommand12(View view) {
		commandDevice(12);
	}

	@Override
	public void onCommand13(View view) {
		commandDevice(13);
	}

	@Override
	public void onCommand14(View view) {
		commandDevice(14);
	}

	@Override
	public void onCommand15(View view) {
		commandDevice(15);
	}

	@Override
	public void onCommand16(View view) {
		commandDevice(16);
	}

	@Override
	public void onCommand17(View view) {
		commandDevice(17);
	}

	@Override
	public void onCommand18(View view) {
		commandDevice(18);
	}

	@Override
	public void onCommand19(View view) {
		commandDevice(19);
	}

	@Override
	public void onCommand20(View view) {
		commandDevice(20);
	}

	@Override
	public void onCommand21(View view) {
		commandDevice(21);
	}

	@Override
	public void onCommand22(View view) {
		commandDevice(22);
	}

	@Override
	public void onCommand23(View view) {
		commandDevice(23);
	}

	@Override
	public void onCommand24(View view) {
		commandDevice(24);
	}

	@Override
	public void onCommand25(View view) {
		commandDevice(25);
	}
	
	@Override
	public void commandDevice(int state) {
		// *HA*UID*IMEI*COMMAND*areaId*deviceType*deviceId*state#
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*COMMAND*" + currentDeviceBean.getAreaID() + "*"
				+ currentDeviceBean.getDeviceTypeID() + "*" + currentDeviceBean.getDeviceID() + "*" + state + "#";
		Log.i("zzz", "command = " + strCmd);
		SmartComm.getInstance().sendMsg(strCmd);
		// The UI is updated as soon as the command is sent, not after a reply. Temperature states
		// 10–26 match no case in updateAirUI, so they leave the icons as they are.
		if (currentDeviceBean.getDeviceTypeID() == 42){
			updateAirUI(state);
		}
	}

	/**
	 * Each state changes only one group: 3, 4, 28 and 29 set direction; 5–8 and 27 set mode; 9 and
	 * 30–32 set wind level. All other states are ignored.
	 */
	private void updateAirUI(int state) {
		switch (state) {
		case 3:// 上
			ivAirDirection.setImageResource(R.drawable.ir_air_direction_1);
			tvAirDirection.setText(getString(R.string.ir_direction_up));
			break;
		case 28:// 自动
			ivAirDirection.setImageResource(R.drawable.ir_air_auto);
			tvAirDirection.setText(getString(R.string.ir_air_auto));
			break;
		case 29:// 中
			ivAirDirection.setImageResource(R.drawable.ir_air_direction_2);
			tvAirDirection.setText(getString(R.string.ir_direction_mid));
			break;
		case 4:// 下
			ivAirDirection.setImageResource(R.drawable.ir_air_direction_3);
			tvAirDirection.setText(getString(R.string.ir_direction_down));
			break;
		case 5:// 送风
			ivAirMode.setImageResource(R.drawable.ir_air_wind);
			tvAirMode.setText(getString(R.string.ir_mode_wind));
			break;
		case 6:// 自动
			ivAirMode.setImageResource(R.drawable.ir_air_auto);
			tvAirMode.setText(getString(R.string.ir_air_auto));
			break;
		case 7:// 制冷
			ivAirMode.setImageResource(R.drawable.ir_air_cool);
			tvAirMode.setText(getString(R.string.ir_mode_cool));
			break;
		case 8:// 制热
			ivAirMode.setImageResource(R.drawable.ir_air_hot);
			tvAirMode.setText(getString(R.string.ir_mode_hot));
			break;
		case 27:// 除湿
			ivAirMode.setImageResource(R.drawable.ir_air_dry);
			tvAirMode.setText(getString(R.string.ir_mode_him));
			break;
		case 9:// 自动
			ivAirWind.setImageResource(R.drawable.ir_air_auto);
			tvAirWind.setText(getString(R.string.ir_air_auto));
			break;
		case 30:// 低风
			ivAirWind.setImageResource(R.drawable.ir_air_wind_1);
			tvAirWind.setText(getString(R.string.ir_wind_low));
			break;
		case 31:// 中风
			ivAirWind.setImageResource(R.drawable.ir_air_wind_2);
			tvAirWind.setText(getString(R.string.ir_wind_mid));
			break;
		case 32:// 高风
			ivAirWind.setImageResource(R.drawable.ir_air_wind_3);
			tvAirWind.setText(getString(R.string.ir_wind_high));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener added in addEvents, so no server messages reach this activity after
		// it is destroyed.
		EventCenter.removeSource(this);
		
	}

	private IMessageEvent messageEvent = new IMessageEvent() {
		/**
		 * 接收到数据后进行的操作
		 */
		@Override
		public void onReceiveMessage(String content) {
			Message message = new Message();
			message.what = 1;
			message.obj = content;
			handler.sendMessage(message);
		}
	};
	
	@Override
	protected boolean checkDb(String dataBaseVersion) {
		// Returns true only when the stored DataVersion matches the server version exactly, string
		// for string.
		String localDataVersion = db.getParaValue("DataVersion");
		if (localDataVersion.equals(dataBaseVersion)) {
			return true;
		} else {
			return false;
		}
	}

	private void showUpdateDatabaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title));

		// setCancelable(false) leaves the buttons as the only way to close the dialog.
		builder.setMessage(getString(R.string.update_database_msg)).setCancelable(false)
				.setPositiveButton(getString(R.string.msg_btn_yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						try {
							String outFileName = "/data/data/com.smarthome.v201501/databases/zjdata.db";
							File dbFile = new File(outFileName);
							// Before the new file replaces the database, login and network values
							// are copied into Consts; after a successful download runDownDbFile
							// writes them back into the new database.
							if (dbFile.exists()) {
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
						// This progress dialog is reused by handler case 501 and dismissed by 502
						// or 503 when the download runs on the thread.
						pdDown = new CustomProgressDialog(SelrelioApplication.currentActivity);
						pdDown.show();
						MyLog.i(tag, "download databases");
						// Link style 1 downloads over HTTP on a background thread; styles 2 and 3
						// hand the file name to SmartComm. Any other value starts no download and
						// leaves the dialog showing.
						if (Consts.LINK_STYLE == 1) {
							new Thread(runDownDbFile).start();
						} else if (Consts.LINK_STYLE == 2) {
							SmartComm.getInstance().downloadDatabase("zjdata.db");
						} else if (Consts.LINK_STYLE == 3) {
							SmartComm.getInstance().downloadDatabase("zjdata.db");
						}
					}
				}).setNegativeButton(R.string.msg_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	Runnable runDownDbFile = new Runnable() {
		@Override
		public void run() {
			String ftpServer = Consts.FTP;
			MyLog.i(ftpServer, "ftp = " + ftpServer);
			try {
				boolean result = false;
				Message pdStart = new Message();
				pdStart.what = 501;
				handler.sendMessage(pdStart);
				// The HTTP download runs only when updataStyle is "HTTP"; otherwise result stays
				// false and failure (503) is reported.
				if (Consts.updataStyle.equals("HTTP")) {// 如果是HTTP升级方式
					result = SysUtil.downLoadDB("http://" + ftpServer + ":8088/cgi-bin/getDatabase.cgi", "zjdata.db",
							"/data/data/com.smarthome.v201501/databases/");
					MyLog.i(tag, "dounload result = " + result);
				}
				Message pdEnd = new Message();
				// On success the saved values go into the new database, and DataVersion is set to
				// the server version so the next checkDb matches and the prompt is not shown
				// again.
				if (result) {
					pdEnd.what = 502;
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
