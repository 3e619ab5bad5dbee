/*
 * Shows the host's date, time, user id, update status and auto-update switch, and lets admin users
 * change them. onCreate sends a TIME GET command, and replies come back as broadcasts.
 * MyBroadCastReceiver stores each reply in Commdata.netbackstr and wakes handler, which parses the
 * star-separated text and sends the next query in a chain: time, then user id, then update query,
 * then auto-update state. The date and time popups fill the fields and send one TIME SET command
 * once both fields hold text. An update OK reply starts a ten-second countdown that ends by
 * exiting the app.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.widget.CustomDialog;
import com.smarthome.v201501.widget.CustomUpDateDialog;
import com.smarthome.v201501.widget.LoadingDialog;
import com.smarthome.v201501.widget.UpdateLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置页面
 */
public class SettingHostParamActivity extends BaseActivity implements OnTouchListener, OnClickListener {
	private TextView tvTitle, version,tv_test,tv_update,tv_restart;
	private Button btUpdateTime,update_switch;
	private EditText etHostData, etHostTime, etUserId;
	private DatePicker dpDate;
	private TimePicker tpTime;
	private PopupWindow mPopupWindowDate, mPopupWindowTime;
	private RelativeLayout testUpdate;
	private ScrollView scrollView;
	private LinearLayout reststart;
	
	/**
	 * Last date taken from the date popup; m is already one-based here, unlike the picker.
	 */
	protected int y;
	protected int m;
	protected int d;

	protected Integer hour;
	protected Integer min;

	/**
	 * Mirrors the last AUTOUPDATE reply; onClick sends the opposite value of this flag.
	 */
	private boolean switch_state;
	/**
	 * Set by a TIMEOUT update reply; while true, the test-update row re-sends QUERY instead of
	 * asking for DETAIL.
	 */
	private boolean isTimeOut;
	private MyCountDownTimer myCountDownTimer;

	/**
	 * Also reused by the countdown, which creates it lazily on its first tick.
	 */
	protected LoadingDialog dlg;
	protected CustomDialog dlg2;
	private UpdateLoading loading;
	private String content;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so replies reach only a live activity.
	 */
	private BroadcastReceiver brc = new MyBroadCastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before data, listeners and level checks use them, and the receiver
		// is registered before the first command so its reply is not missed.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_host_param_layout);
		setupView();
		setData();
		registeBRC();
		setListener();
		getlevel();
		initPopupWindowDate();
		initPopupWindowTime();
		String cmdStr = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*CONFIG*TIME*GET"+"*#";
		SysUtil.sendBCHex(11,cmdStr);
	}


	/**
	 * Touch rather than click listeners, because the fields take no keyboard input and open the
	 * pickers instead.
	 */
	private void setListener() {
		etHostData.setOnTouchListener(this);
		etHostTime.setOnTouchListener(this);
	}

	private void initPopupWindowDate() {
		View popupViewDate = getLayoutInflater().inflate(
				R.layout.popupwindow_update_date, null);
		// The last argument makes the popup focusable; with outside touch enabled, the non-null
		// background lets a tap outside close it.
		mPopupWindowDate = new PopupWindow(popupViewDate,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow是否能响应触摸事件
		mPopupWindowDate.setTouchable(true);
		// 设置PopupWindow动画
		mPopupWindowDate.setAnimationStyle(R.style.PopupAnim);
		// 设置PopupWindow可否被关闭
		mPopupWindowDate.setOutsideTouchable(true);
		mPopupWindowDate.setBackgroundDrawable(new ColorDrawable(0xffffffff));

		dpDate = (DatePicker) popupViewDate
				.findViewById(R.id.tp_popupwindow_date);
		resizePicker(dpDate);
		Button btCommitDate = (Button) popupViewDate
				.findViewById(R.id.bt_popupwindow_commit_date);

		btCommitDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭popup
				closePopupWindowDate();
				// DatePicker months are zero-based, so add one: the picker's third month gives
				// m=3, which is written as "03".
				y = dpDate.getYear();
				m = dpDate.getMonth() + 1;
				d = dpDate.getDayOfMonth();
				String strM = null;
				String strD = null;
				if (m < 10) {
					strM = "0" + m;
				} else {
					strM = m + "";
				}
				if (d < 10) {
					strD = "0" + d;
				} else {
					strD = d + "";
				}
				etHostData.setText(strM + "/"+ strD + "/" + y);
				// Colons in the time become slashes, so the only colon splits date from time:
				// "03/07/2015" and "09/05/00" become "03/07/2015:09/05/00", the same form the TIME
				// reply parser checks for.
				if (etHostData.getText()!=null&&etHostData.getText().toString().length()!=0&&etHostTime.getText()!=null&&etHostTime.getText().toString().length()!=0) {
					String time = etHostTime.getText().toString().replace(":", "/");
					String date = etHostData.getText().toString();
					String etDateTime = date+":"+time; 
					String cmdStr = "*HA*"+ Consts.UID + "*" + Consts.IMEI +"*CONFIG*TIME*SET"+"*"+etDateTime+"#";
					SysUtil.sendBCHex(11,cmdStr);
				}
			}
		});
	}

	private void initPopupWindowTime() {
		View popupViewTime = getLayoutInflater().inflate(
				R.layout.popupwindow_update_time, null);
		mPopupWindowTime = new PopupWindow(popupViewTime,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow是否能响应触摸事件
		mPopupWindowTime.setTouchable(true);
		// 设置PopupWindow动画
		mPopupWindowTime.setAnimationStyle(R.style.PopupAnim);
		// 设置PopupWindow可否被关闭
		mPopupWindowTime.setOutsideTouchable(true);
		mPopupWindowTime.setBackgroundDrawable(new ColorDrawable(0xffffffff));

		tpTime = (TimePicker) popupViewTime
				.findViewById(R.id.tp_popupwindow_time);
		tpTime.setIs24HourView(true);
		resizePicker(tpTime);
		Button btCommitTime = (Button) popupViewTime
				.findViewById(R.id.bt_popupwindow_commit_time);

		btCommitTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭popup
				closePopupWindowTime();
				// The picker is in 24-hour mode, so hour runs 0–23; seconds are always sent as
				// "00".
				hour = tpTime.getCurrentHour();
				min = tpTime.getCurrentMinute();
				String hourStr = null;
				String s = null;
				if (hour < 10) {
					hourStr = "0" + hour;
				} else {
					hourStr = hour + "";
				}
				if (min < 10) {
					s = "0" + min;
				} else {
					s = min + "";
				}
				etHostTime.setText(hourStr + ":" + s + ":" +"00");
				if (etHostData.getText()!=null&&etHostData.getText().toString().length()!=0&&etHostTime.getText()!=null&&etHostTime.getText().toString().length()!=0) {
					String time = etHostTime.getText().toString().replace(":", "/");
					String date = etHostData.getText().toString();
					String etDateTime = date+":"+time; 
					String cmdStr = "*HA*"+ Consts.UID + "*" + Consts.IMEI +"*CONFIG*TIME*SET"+"*"+etDateTime+"#";
					SysUtil.sendBCHex(11,cmdStr);
				}
			}
		});
	}
	
	/**
	 * Expects the MM/dd/yyyy text written above: part 2 is the year, part 0 the month, and the
	 * month is lowered by one for the zero-based picker.
	 */
	private void initdate() {
		if (etHostData.getText()!=null&&etHostData.getText().toString().length()!=0) {
			int y = Integer.parseInt(etHostData.getText().toString().split("/")[2]);
			int m = Integer.parseInt(etHostData.getText().toString().split("/")[0]);
			int d = Integer.parseInt(etHostData.getText().toString().split("/")[1]);
			MyLog.i("日期","y = "+y+" m = "+m+" d = "+d);
			dpDate.init(y, m-1, d, null);
		}
	}
	
	/**
	 * Reads hour and minute from hh:mm:ss text; seconds are ignored.
	 */
	private void initTime() {
		if (etHostTime.getText()!=null&&etHostTime.getText().toString().length()!=0) {
			int h = Integer.parseInt(etHostTime.getText().toString().split(":")[0]);
			int m = Integer.parseInt(etHostTime.getText().toString().split(":")[1]);
			MyLog.i("时间","h = "+h+" m = "+m);
			tpTime.setCurrentHour(h);
			tpTime.setCurrentMinute(m);
		}
	}

	// 关闭popupwindow
	protected void closePopupWindowDate() {
		if (mPopupWindowDate != null) {
			mPopupWindowDate.dismiss();
			mPopupWindowDate = null;
		}
	}

	protected void closePopupWindowTime() {
		if (mPopupWindowTime != null) {
			mPopupWindowTime.dismiss();
			mPopupWindowTime = null;
		}
	}

	private void setData() {
		tvTitle.setText(R.string.set_host_param);
	}

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		etHostData = (EditText) findViewById(R.id.et_setting_hostparam_data);
		etHostTime = (EditText) findViewById(R.id.et_setting_hostparam_time);
		etUserId = (EditText) findViewById(R.id.et_setting_hostparam_userid);
		
		tv_update = (TextView) findViewById(R.id.tv_update);
		tv_test = (TextView) findViewById(R.id.tv_test);
		tv_restart = (TextView) findViewById(R.id.tv_restart);

		testUpdate = (RelativeLayout) findViewById(R.id.et_setting_hostparam_testUpdate);
		reststart = (LinearLayout) findViewById(R.id.et_setting_hostparam_restart);
		update_switch = (Button) findViewById(R.id.update_switch);
		version = (TextView) findViewById(R.id.version);

		testUpdate.setOnClickListener(this);
		reststart.setOnClickListener(this);
		update_switch.setOnClickListener(this);

		// Never enabled here, so the user id is display-only and is set only from the USERID
		// reply.
		etUserId.setEnabled(false);
		// TYPE_NULL keeps the soft keyboard closed; these fields change only through the pickers
		// or host replies.
		etHostData.setInputType(InputType.TYPE_NULL);
		etHostTime.setInputType(InputType.TYPE_NULL);
	}

	private void registeBRC() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smarthome.v201501.activity");
		registerReceiver(brc, filter);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown first so exitApp cannot fire after the activity is gone.
		end();
		super.onDestroy();
		unregisterReceiver(brc);
	}


	/**
	 * Finds the column pickers inside a DatePicker or TimePicker and narrows each one so all
	 * columns fit across the popup.
	 */
	public static void resizePicker(FrameLayout tp) {
		List<NumberPicker> npList = findNumberPicker(tp);
		for (NumberPicker np : npList) {
			resizeNumberPicker(np);
		}
	}

	/**
	 * Depth-first over LinearLayout children. As soon as a nested layout yields pickers, that list
	 * is returned at once, so pickers collected at the current level before it are left out.
	 */
	private static List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	private static void resizeNumberPicker(NumberPicker np) {
		// Fixed width of 130 pixels plus 10 on each side per column.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(130,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 10, 0);
		np.setLayoutParams(params);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.et_setting_hostparam_data:
				if (mPopupWindowDate != null) {
					if (!mPopupWindowDate.isShowing()) {
						initdate();
						mPopupWindowDate.showAtLocation((View) findViewById(R.id.setting),Gravity.BOTTOM, 0, 0);
					} else {
						closePopupWindowDate();
					}
				} else {
					// The popup was nulled by its close method, so rebuild it before loading the
					// field's value and showing it.
					initPopupWindowDate();
					initdate();
					mPopupWindowDate.showAtLocation((View) findViewById(R.id.setting),Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.et_setting_hostparam_time:
				if (mPopupWindowTime != null) {
					if (!mPopupWindowTime.isShowing()) {
						initTime();
						mPopupWindowTime.showAtLocation((View) findViewById(R.id.setting),Gravity.BOTTOM, 0, 0);
					} else {
						closePopupWindowTime();
					}
				} else {
					initPopupWindowTime();
					initTime();
					mPopupWindowTime.showAtLocation((View) findViewById(R.id.setting),Gravity.BOTTOM, 0, 0);
				}
				break;
			}
			break;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		String cmdStr;
		switch (v.getId()) {
		case R.id.update_switch:
			// Only sends the request; the button image and switch_state change when the AUTOUPDATE
			// reply arrives.
			if(switch_state){
				cmdStr = "*HA*"+ Consts.UID + "*" + Consts.IMEI +"*CONFIG*AUTOUPDATE*SET"+"*"+"OFF"+"#";
				SysUtil.sendBCHex(11,cmdStr);
			}else{
				cmdStr = "*HA*"+ Consts.UID + "*" + Consts.IMEI +"*CONFIG*AUTOUPDATE*SET"+"*"+"ON"+"#";
				SysUtil.sendBCHex(11,cmdStr);
			}
			showLoadingDlg();
			break;
		case R.id.et_setting_hostparam_testUpdate:
			if (isTimeOut) {
				cmdStr = "*HA*"+ Consts.UID + "*" + Consts.IMEI +"*CONFIG*UPDATE*QUERY"+"#";
				SysUtil.sendBCHex(11,cmdStr);
			}else {
				cmdStr = "*HA*"+ Consts.UID + "*" + Consts.IMEI +"*CONFIG*UPDATE*DETAIL"+"#";
				SysUtil.sendBCHex(11,cmdStr);
				showLoadingDlg();
			}
			break;
		case R.id.et_setting_hostparam_restart:
			Intent intent = new Intent(this,RestartActivity.class);
			startActivity(intent);
			break;

		}
	}


	/**
	 * Message 0 means a reply is waiting in Commdata.netbackstr; message 1 (network state) falls
	 * to default and is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(SocketConnectUtil.socketSingle){
					try {
						MyLog.d("kkk", "Commdata.netbackstr:"+Commdata.netbackstr);
						// Replies begin with '*', so part 0 is empty. "*HA*u*i*CONFIG*TIME*v#"
						// splits into 7 parts, with the topic at index 5 and the value plus '#' at
						// index 6.
						String []arrContent = Commdata.netbackstr.split("\\*");
						MyLog.e("kkk", "arrContent.length:"+arrContent.length);
						if(Commdata.netbackstr.equals("conn to host failed")){
							hideLoadingDlg();
							showToast("连接超时");
						} 
						//获取设置时间,日期
						if (arrContent.length == 7&&"time".equalsIgnoreCase(arrContent[5])) {
							String strDate = arrContent[6].replace("#", "");
							MyLog.e("SettingActivity", "strDate:"+strDate);
							// "03/07/2015:09/05/00" splits on '/' into 5 parts (the middle one is
							// "2015:09"), then on ':' into date and time.
							if (strDate.split("/").length==5) {
								String[] arrDate = strDate.split(":");
								if (arrDate.length==2) {
									etHostData.setText(arrDate[0]);
									etHostTime.setText(arrDate[1].replace("/", ":"));
									// The next link in the reply chain: after the time arrives,
									// ask for the user id.
									String strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+"*USERID*GET"+"*USERID"+"#";
									SysUtil.sendBCHex(11, strCmd);
								}
							}
						}
						//UserId
						else if (arrContent.length == 7&&"userid".equalsIgnoreCase(arrContent[4])) {
							etUserId.setText(arrContent[6].replace("#", ""));
							etUserId.setSelection(arrContent[6].replace("#", "").length());
							String strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+"*CONFIG*UPDATE*QUERY"+"#";
							SysUtil.sendBCHex(11, strCmd);
						}
						// Acknowledges a TIME SET command sent from either popup.
						if (arrContent.length==7&&Commdata.netbackstr.contains("CONFIG*TIME*OK")) {
							MyLog.d("zzz", getString(R.string.update_time_success));
							showToast(getString(R.string.update_time_success));
						}
						// Update status replies: START opens the progress dialog, OK starts the
						// exit countdown, "50" and "100" mark the unpack stages, and any other
						// value is taken as an available version string.
						if (arrContent.length==7&&"update".equalsIgnoreCase(arrContent[5])) {
							hideLoadingDlg();
							String strDate = arrContent[6].replace("#", "");
							if(strDate.equalsIgnoreCase("START")){
								loading = new UpdateLoading(SettingHostParamActivity.this);
								loading.show();
							}else if(strDate.equalsIgnoreCase("OK")){
								// Starts the ten-second countdown that ends in exitApp.
								strat();
								hideLoadDialog();
								if (loading!=null&&loading.isShowing()) {
									loading.dismiss();
								}
							}else if(strDate.equals("STOP")){
								showToast("升级中断");
							}else if(strDate.equals("FAILED")){
								showToast("升级失败");
							}else if(strDate.equalsIgnoreCase("TIMEOUT")){
								// A timeout or a no-data reply still goes on to ask for the
								// auto-update state, the last step of the chain.
								version.setText("网络超时，请重试");
								isTimeOut = true;
								String strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+"*CONFIG*AUTOUPDATE*GET"+"#";
								SysUtil.sendBCHex(11, strCmd);
							}else if(strDate.equalsIgnoreCase("NODATA")){
								isTimeOut = false;
								// Already up to date, so the check row is disabled and greyed.
								testUpdate.setEnabled(false);
								version.setText("已是最新版本");
								version.setTextColor(getResources().getColor(R.color.color_gray_c2));
								tv_test.setTextColor(getResources().getColor(R.color.color_gray_c2));
								String strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+"*CONFIG*AUTOUPDATE*GET"+"#";
								SysUtil.sendBCHex(11, strCmd);
							}else if(strDate.equalsIgnoreCase("50")){
								showLoadDialog("更新包下载完成，正在解压更新包");
							}else if(strDate.equalsIgnoreCase("100")){
								showLoadDialog("解压更新包完毕，进行最后准备");
							}else{
								isTimeOut = false;
								version.setText(strDate+"(可更新)");
								String strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+"*CONFIG*AUTOUPDATE*GET"+"#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
						//获取是否自动下载更新包
						if (arrContent.length==7&&"AUTOUPDATE".equalsIgnoreCase(arrContent[5])) {
							hideLoadingDlg();
							String strDate = arrContent[6].replace("#", "");
							if("ON".equalsIgnoreCase(strDate)){
								update_switch.setBackgroundResource(R.drawable.switch_on);
								switch_state = true;
							}else if("OFF".equalsIgnoreCase(strDate)){
								update_switch.setBackgroundResource(R.drawable.switch_off);
								switch_state = false;
							}else{
								showToast("设置失败，不支持该操作");
							}
						}
						// An eight-part reply carries the update details at index 7; "nodate"
						// means no update is offered.
						if (arrContent.length==8&&"update".equalsIgnoreCase(arrContent[5])) {
							String strDate = arrContent[7].replace("#", "");
							hideLoadingDlg();
							if (strDate.equalsIgnoreCase("nodate")) {
								showToast("没有可用更新");
							}else{
								content = strDate;
								Log.i("kkk", "content=="+content);
								final CustomUpDateDialog dialog = new CustomUpDateDialog(SettingHostParamActivity.this);
								dialog.setTitle("更新版本");
								dialog.setMessage(content+"");
								dialog.setTwoButton();
								dialog.setCancel("下次升级");
								dialog.setEnsure("立即升级");
								dialog.setRightListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Starting the update moves progress into the seven-part
										// update branch above: START, 50, 100, then OK.
										String strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+"*CONFIG*UPDATE*START"+"#";
										SysUtil.sendBCHex(11, strCmd);
										dialog.dismiss();
									}
								});
								dialog.show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Seconds left in the countdown text; each tick lowers it by one, and nothing here resets it.
	 */
	private int time = 10;
	class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// Only cmdID 10 is handled. netState 3 carries the reply text, while -1 and 1 only
			// change Commdata.netconned_flag.
			int cmdID = intent.getIntExtra("cmdID", 0);
			if (cmdID == 10) {
				int flag = intent.getIntExtra("netState", 0);
				switch (flag) {
				case -1:
					Commdata.netconned_flag = false;
					handler.sendEmptyMessage(1);
					break;
				case 1:
					Commdata.netconned_flag = true;
					handler.sendEmptyMessage(1);
					break;
				case 3:
					String tmpRecvStr = intent.getStringExtra("cmdBackStr");
					Commdata.netbackstr = tmpRecvStr;
					handler.sendEmptyMessage(0);
					break;
				default:
					break;
				}
			}
		}
	}
	private void strat() {
		// 10000 ms total with a 1000 ms interval gives about ten ticks.
		long millisInFuture = 10000;
		long countDownInterval = 1000;
		myCountDownTimer = new MyCountDownTimer(millisInFuture, countDownInterval);
		myCountDownTimer.start();
	}

	private void end() {
		if (myCountDownTimer!=null) {
			myCountDownTimer.cancel();
		}
	}
	
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("kkk", "millisUntilFinished =="+millisUntilFinished);
			// Lowered before display, so the first tick shows 9 seconds.
			time = time-1;
			Log.i("kkk", "time=="+time);;
			if (time>=0) {
				if (dlg!=null&&dlg.isShowing()) {
					dlg.setMessage("升级准备完毕,"+time+"秒后退出应用");
				}
				// Created on the first tick if no dialog exists yet; later ticks only update its
				// message.
				if (dlg==null) {
					dlg = new LoadingDialog(SettingHostParamActivity.this, R.layout.shutdown, R.style.dialog_msg);
					dlg.setMessage("升级准备完毕,"+time+"秒后退出应用");
					dlg.show();
				}
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {
			// Exits the app only if a tick created or showed dlg.
			if (dlg!=null) {
				dlg.dismiss();
				SelrelioApplication.getInstance().exitApp();
			}
		}

	}
	
	/**
	 * Any user level other than admin, in any letter case, gets every control disabled and greyed
	 * out. This must run after setupView.
	 */
	public void getlevel(){
		if (!Consts.user_level.equalsIgnoreCase("admin")) {
			etHostData.setEnabled(false);
			etHostTime.setEnabled(false);
			etUserId.setEnabled(false);
			testUpdate.setEnabled(false);
			reststart.setEnabled(false);
			update_switch.setEnabled(false);
			
			tv_test.setTextColor(getResources().getColor(R.color.color_gray_c2));
			tv_update.setTextColor(getResources().getColor(R.color.color_gray_c2));
			tv_restart.setTextColor(getResources().getColor(R.color.color_gray_c2));
		}
	}
}
