/*
 * Shows and controls one smart-door device. It sends star-delimited text commands through
 * SysUtil.sendBCHex and updates the screen from replies that arrive as broadcasts. BCReceiver
 * copies each reply into the shared static Commdata.netbackstr and posts message 0 to the handler,
 * which splits the reply on "*" and matches it by field count and keywords. When the login flag is
 * set, startup sends a DOOR query, and each reply sends the next query in the chain DOOR, ALARM,
 * TEMPERATURE, HUMIDITY, LIGHT. The LIGHT reply closes the progress dialog and cancels the
 * ten-second timeout that otherwise reports failure.
 */
package com.smarthome.v201501.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.selfview.CustomProgressDialog;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

public class SmartDoorActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tvTitle;
	
	/**
	 * 门锁状态显示
	 */
	private ImageView ivDoorState;
	/**
	 * 报警器状态显示
	 */
	private ImageView ivAlertState;
	/**
	 * 门锁开锁
	 */
	private Button btnLockOn;
	/**
	 * 报警器关闭
	 */
	private Button btnAlertOff;
	/**
	 * 电机上行
	 */
	private ImageView ivUp;
	/**
	 * 电机停止
	 */
	private ImageView ivPasue;
	/**
	 * 电机下行
	 */
	private ImageView ivDown;
	/**
	 * 温度状态显示
	 */
	private TextView tvTempState;
	/**
	 * 温度实时
	 */
	private TextView tvTempNum;
	/**
	 * 湿度
	 */
	private TextView tvHum;
	/**
	 * 亮度
	 */
	private TextView tvLight;
	/**
	 * 温度通过进度条展示
	 */
	private SeekBar seekBar;
	/**
	 * Code of the last control command sent (255, 3, 4, 5 or 6). The OK# reply reads it to pick
	 * the toast and then resets it to 0, so an OK# with no pending command shows nothing.
	 */
	private int type;
	/**
	 * Holds the most recently built command; every sender overwrites it just before sending.
	 */
	private String strCmd;
	/**
	 * Created lazily by showLoginDialog and reused afterwards. It is made not cancelable, so only
	 * the LIGHT reply or the timeout runnable closes it.
	 */
	protected ProgressDialog pdLogin;
	/**
	 * Fields of the latest reply split on "*", rewritten on every message 0 the handler receives.
	 */
	protected String[] arrContent;
	/**
	 * Read from the launching intent's "extra_currentDevice" extra; it stays null if the intent
	 * has no such extra.
	 */
	private DeviceBean currentDeviceBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smart_door_activity);
		
		getData();
		initView();
		setData();
		registerBroadcastReceiver();
		if(Consts.loginFlag){
			initParam();// 拿数据并且显示
			showLoginDialog();
		}
	}

	private void getData(){
		Intent intent = getIntent();
		if(intent != null){
			currentDeviceBean = (DeviceBean) intent.getSerializableExtra("extra_currentDevice");
		}
	}
	
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		ivDoorState = (ImageView) findViewById(R.id.iv_door_state);
		ivAlertState = (ImageView) findViewById(R.id.iv_sd_alert_state);
		btnLockOn = (Button) findViewById(R.id.btn_sd_lock_on);
		btnLockOn.setOnClickListener(this);
		btnAlertOff = (Button) findViewById(R.id.btn_sd_alert_off);
		btnAlertOff.setOnClickListener(this);
		btnAlertOff.setEnabled(false);
		
		ivUp = (ImageView) findViewById(R.id.iv_sd_up);
		ivUp.setOnClickListener(this);
		ivPasue = (ImageView) findViewById(R.id.iv_sd_pause);
		ivPasue.setOnClickListener(this);
		ivDown = (ImageView) findViewById(R.id.iv_sd_down);
		ivDown.setOnClickListener(this);
		
		tvTempState = (TextView) findViewById(R.id.tv_sd_temp_state);
		tvTempNum = (TextView) findViewById(R.id.tv_sd_temp_num);
		tvHum = (TextView) findViewById(R.id.tv_sd_hum_txt);
		tvLight = (TextView) findViewById(R.id.tv_sd_light_txt);
		seekBar = (SeekBar) findViewById(R.id.sb_sd_temp);
		// 进度条只用于显示，屏蔽触摸
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void setData(){
		if(currentDeviceBean != null){
			tvTitle.setText(currentDeviceBean.getAreaName()+"-"+currentDeviceBean.getDeviceName());
		}
	}
	
	/**
	 * Step of the startup query chain: 1 after the DOOR query, 2 after ALARM, and 0 once
	 * TEMPERATURE has been requested. A BROADCAST or STATE reply for this device uses it to send
	 * whichever query is still pending.
	 */
	private int query;

	/**
	 * Query commands carry only the device id, as in
	 * "*HA*<UID>*<IMEI>*SMARTDOOR*<deviceID>*QUERY*DOOR#". Control commands also carry the area
	 * and type ids.
	 */
	private void initParam() {
		strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+
				"*SMARTDOOR*"+currentDeviceBean.getDeviceID()
				+"*QUERY*DOOR#";
		SysUtil.sendBCHex(11, strCmd);
		query = 1;

		handler.postDelayed(runnable, 10000L);
	}
	protected void showLoginDialog() {
		if (pdLogin == null) {
			pdLogin = new CustomProgressDialog(this);
		}
		pdLogin.show();
		pdLogin.setCancelable(false);
	}

	protected void dismissDialog() {
		if (pdLogin != null && pdLogin.isShowing()) {
			pdLogin.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sd_lock_on:
			strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI
			+"*SMARTDOOR*"+currentDeviceBean.getAreaID()
			+"*"+currentDeviceBean.getDeviceTypeID()+
			"*"+currentDeviceBean.getDeviceID()
			+"*255#";
			SysUtil.sendBCHex(11, strCmd);
			type = 255;
			break;
		case R.id.btn_sd_alert_off:
			strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI
			+"*SMARTDOOR*"+currentDeviceBean.getAreaID()
			+"*"+currentDeviceBean.getDeviceTypeID()+
			"*"+currentDeviceBean.getDeviceID()
			+"*3#";
			SysUtil.sendBCHex(11, strCmd);
			type = 3;
			break;
		case R.id.iv_sd_pause:
			strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI
			+"*SMARTDOOR*"+currentDeviceBean.getAreaID()
			+"*"+currentDeviceBean.getDeviceTypeID()+
			"*"+currentDeviceBean.getDeviceID()
			+"*5#";
			SysUtil.sendBCHex(11, strCmd);
			type = 5;
			break;
		case R.id.iv_sd_up:
			strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI
			+"*SMARTDOOR*"+currentDeviceBean.getAreaID()
			+"*"+currentDeviceBean.getDeviceTypeID()+
			"*"+currentDeviceBean.getDeviceID()
			+"*6#";
			SysUtil.sendBCHex(11, strCmd);
			type = 6;
			break;
		case R.id.iv_sd_down:
			strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI
			+"*SMARTDOOR*"+currentDeviceBean.getAreaID()
			+"*"+currentDeviceBean.getDeviceTypeID()+
			"*"+currentDeviceBean.getDeviceID()
			+"*4#";
			SysUtil.sendBCHex(11, strCmd);
			type = 4;
			break;
		default:
			break;
		}
	}
	
	// 第15位为符号位，高字节为整数部分，低字节为小数部分
	private void setTempState(int num){
		// Worked example: num 6405 gives sign 0, integer part 25 and low byte 5, so 25.5 with
		// progress 40. num 33538 gives sign 1; the remaining 770 splits into integer part 3 and
		// low byte 2, so -3.2 with progress 12. A low byte of 10 or more is dropped, so integer
		// part 25 with low byte 12 shows 25.0.
		int temp_type = (num) >> 15;
		int temp_type_a = (num - (temp_type << 15))>>8;
		int temp_type_b = ((num - (temp_type << 15))) - (temp_type_a<<8);
		double temp = 0;
		if(temp_type == 0){
			if(temp_type_b < 10){
			temp = temp_type_a + temp_type_b * 0.1;
			}else
				temp = temp_type_a + 0.0;
			// The bar maps -15 to 45 onto progress 0 to 60. Positive values set 15 plus the
			// integer part, capped at 60. Negative values set 15 minus the integer part, floored
			// at 0. The fraction is ignored.
			if (temp_type_a <=45) {
				seekBar.setProgress(15+temp_type_a);
			} else {
				seekBar.setProgress(60);
			}
		}else{
			if(temp_type_b < 10){
			temp = -temp_type_a - (temp_type_b * 0.1);
			}else
				temp = -temp_type_a - 0.0;
			if (temp_type_a <=15) {
				seekBar.setProgress(15-temp_type_a);
			} else {
				seekBar.setProgress(0);
			}
		}
		MyLog.e("zzz.SmartDoor", "TEMP = " + temp);
		tvTempNum.setText(""+temp);
		// Each label band includes its upper bound, so 29.0 reads as the 20 to 29 band and 29.1 as
		// the next one.
		if(temp < 0){
			tvTempState.setText("极寒");
		}else if(temp >0 && temp <=10){
			tvTempState.setText("寒冷");
		}else if(temp > 10 && temp <= 20){
			tvTempState.setText("偏冷");
		}else if(temp > 20 && temp <= 29){
			tvTempState.setText("适宜");
		}else if(temp > 29 && temp <= 33){
			tvTempState.setText("偏热");
		}else if(temp > 33 && temp <= 36){
			tvTempState.setText("炎热");
		}else if(temp > 36){
			tvTempState.setText("高温");
		}
	}
	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch views.
	 * Only what 0 is handled; the what 1 sent on connect or disconnect falls to default and does
	 * nothing.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Replies are parsed only while SocketConnectUtil.socketSingle is true; otherwise
				// the message is dropped and the timeout eventually fires.
				if(SocketConnectUtil.socketSingle){
					arrContent = Commdata.netbackstr.split("\\*");
					
					//主动发来的报警器和开锁状态信息解析
					if(arrContent.length == 5 && (arrContent[3].equals("BROADCAST")||arrContent[3].equals("STATE"))){
						String[] arrState = arrContent[4].replace(";#", "").split(":");
						if(arrState.length == 2 && arrState[0].length() > 0){
							int DeviceID = Integer.parseInt(arrState[0]);
							int status = Integer.parseInt(arrState[1]);
							
							if(DeviceID == currentDeviceBean.getDeviceID()){
								if(status == 0){
									ivDoorState.setImageResource(R.drawable.smart_door_off);
								}else if(status == 255){
									ivDoorState.setImageResource(R.drawable.smart_door_on);
								}else if(status == 14||status == 15){
									ivAlertState.setImageResource(R.drawable.sd_alertor_off);
									btnAlertOff.setBackgroundResource(R.drawable.sd_alertor_off_0);
									btnAlertOff.setEnabled(false);
								}else if(status == 16){
									ivAlertState.setImageResource(R.drawable.sd_alertor_on);
									btnAlertOff.setBackgroundResource(R.drawable.selector_sd_alertor_off);
									btnAlertOff.setEnabled(true);
								}
								// A state reply arriving mid-chain advances the chain as if the
								// pending DOOR or ALARM reply had come.
								if(query==1){
									strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+
											"*SMARTDOOR*"+currentDeviceBean.getDeviceID()
											+"*QUERY*ALARM#";
									SysUtil.sendBCHex(11, strCmd);
									query =2;
								}else if(query==2){
									strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+
											"*SMARTDOOR*"+currentDeviceBean.getDeviceID()
											+"*QUERY*TEMPERATURE#";
									SysUtil.sendBCHex(11, strCmd);
									query =0;
								}
							}
						}
					}
					
					//操作反馈
					if (arrContent.length == 6
							&& arrContent[4].equals("SMARTDOOR")
							&& arrContent[5].equals("OK#")) {
						if(type==255){
							showToast("开锁成功");
						}else if(type == 3){
							// 关闭报警器不提示
						}else if(type == 4){
							showToast("控制电机下行成功");
						}else if(type == 5){
							showToast("控制电机停止成功");
						}else if(type == 6){
							showToast("控制电机上行成功");
						}
						type = 0;
					}
					
					//*HA*App标识*IMEI*SMARTDOOR*设备类型*设备ID*QUERY*门状态#
					//门状态解析
					if (arrContent.length == 9
							&& arrContent[4].equals("SMARTDOOR")
							&& arrContent[7].equals("DOOR")) {
						// The door value is stored on the bean as well as shown. The ALARM query
						// is always sent next, even when the value is neither 255 nor 0.
						arrContent[8] = arrContent[8].replace("#", "");
						MyLog.d("zzz.SmartDoor", "Door = " + arrContent[8]);
						if(arrContent[8].equals("255")){
							ivDoorState.setImageResource(R.drawable.smart_door_on);
							currentDeviceBean.setState(255);
						}else if(arrContent[8].equals("0")){
							ivDoorState.setImageResource(R.drawable.smart_door_off);
							currentDeviceBean.setState(0);
						}
							strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+
									"*SMARTDOOR*"+currentDeviceBean.getDeviceID()
									+"*QUERY*ALARM#";
							SysUtil.sendBCHex(11, strCmd);
							query =2;
					}
					
					//报警器状态解析
					if (arrContent.length == 9
							&& arrContent[4].equals("SMARTDOOR")
							&& arrContent[7].equals("ALARM")) {
						// A value of 16 enables the alarm-off button, and 14 or 15 disables it.
						// The TEMPERATURE query follows either way.
						arrContent[8] = arrContent[8].replace("#", "");
						MyLog.d("zzz.SmartDoor", "ALARM = " + arrContent[8]);
						if(arrContent[8].equals("16")){
							ivAlertState.setImageResource(R.drawable.sd_alertor_on);
							btnAlertOff.setBackgroundResource(R.drawable.selector_sd_alertor_off);
							btnAlertOff.setEnabled(true);
						}else if(arrContent[8].equals("14") || arrContent[8].equals("15")){
							ivAlertState.setImageResource(R.drawable.sd_alertor_off);
							btnAlertOff.setBackgroundResource(R.drawable.sd_alertor_off_0);
							btnAlertOff.setEnabled(false);
						}
							strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+
									"*SMARTDOOR*"+currentDeviceBean.getDeviceID()
									+"*QUERY*TEMPERATURE#";
							SysUtil.sendBCHex(11, strCmd);
							query =0;
					}
					
					if (arrContent.length == 9
							&& arrContent[4].equals("SMARTDOOR")
							&& arrContent[7].equals("TEMPERATURE")) {
						
						arrContent[8] = arrContent[8].replace("#", "");
						query=0;
						MyLog.d("zzz.SmartDoor", "TEMPERATURE = " + arrContent[8]);
						
						// "NODATA" skips decoding, but the chain still continues with the HUMIDITY
						// query.
						if(!arrContent[8].contains("NODATA")){
							int num = Integer.parseInt(arrContent[8]);
							setTempState(num);
						}
						strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+
								"*SMARTDOOR*"+currentDeviceBean.getDeviceID()
								+"*QUERY*HUMIDITY#";
						SysUtil.sendBCHex(11, strCmd);
					}
					
					if (arrContent.length == 9
							&& arrContent[4].equals("SMARTDOOR")
							&& arrContent[7].equals("HUMIDITY")) {
						arrContent[8] = arrContent[8].replace("#", "");
						MyLog.d("zzz.SmartDoor", "HUMIDITY = " + arrContent[8]);
						
						if(!arrContent[8].contains("NODATA")){
							int numHum = Integer.parseInt(arrContent[8]);
							double hum = 0;
							// Uses the same byte layout without a sign bit: low takes the upper
							// byte and high the lower byte. For example, 14855 gives low 58 and
							// high 7, so 58.7. A high value of 10 or more is dropped.
							int low = numHum>>8;
							int high = numHum - (low<<8);
							if(high < 10)
								hum = (double)low + ((double)high * 0.1);
							else
								hum = (double)low + 0.0;
							tvHum.setText(""+hum);
						}
						strCmd = "*HA*"+Consts.UID+"*"+Consts.IMEI+
								"*SMARTDOOR*"+currentDeviceBean.getDeviceID()
								+"*QUERY*LIGHT#";
						SysUtil.sendBCHex(11, strCmd);
					}
					
					if (arrContent.length == 9
							&& arrContent[4].equals("SMARTDOOR")
							&& arrContent[7].equals("LIGHT")) {
						arrContent[8] = arrContent[8].replace("#", "");
						MyLog.d("zzz.SmartDoor", "LIGHT = " + arrContent[8]);
						// LIGHT ends the chain: the dialog closes, and the timeout is removed
						// below. The value is shown as a raw integer.
						dismissDialog();
						if(!arrContent[8].contains("NODATA")){
							int num = Integer.parseInt(arrContent[8]);
							tvLight.setText(""+num);
						}else{
							showToast(getString(R.string.update_failed));
						}
						handler.removeCallbacks(runnable);
					}
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Posted ten seconds after initParam and removed only by the LIGHT reply, so a break anywhere
	 * in the chain ends here. Replies that come later still update the screen.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			showToast(getString(R.string.update_failed));
			dismissDialog();
					
		}
	};

	private BroadcastReceiver bcr = new BCReceiver();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, after which no more replies reach this
		// activity.
		unregisterReceiver(bcr);
	}
	
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Only broadcasts with this action reach bcr.
		myIntentFilter.addAction("com.smarthome.v201501.activity");
		// 注册广播
		registerReceiver(bcr, myIntentFilter);

	}
	
	/**
	 * Acts only on cmdID 10. netState 3 carries a reply, while 1 and -1 set
	 * Commdata.netconned_flag.
	 */
	class BCReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			int id = intent.getIntExtra("cmdID", 0);

			switch (id) {
			case 10:
				int flag = intent.getIntExtra("netState", 0);
				switch (flag) {
				case 1:
					Commdata.netconned_flag = true;
					handler.sendEmptyMessage(1);
					break;
				case 3:
					// The reply is stored in the shared static before the message is posted,
					// because the handler reads Commdata.netbackstr rather than the message. A
					// broadcast arriving before handling overwrites the earlier reply.
					Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
					handler.sendEmptyMessage(0);
					break;
				case -1:
					Commdata.netconned_flag = false;
					handler.sendEmptyMessage(1);
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
		}

	}

}
