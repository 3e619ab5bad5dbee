/*
 * Controls one curtain device passed in through the extra_currentDevice intent extra. It shows an
 * open/closed switch and an opening percent, and it sends commands built by updateDevice through
 * SysUtil.sendBCHex. Status broadcasts arrive through BCReceiver, which stores the reply text in
 * Commdata.netbackstr; the handler then parses it and redraws only when the device ID matches. The
 * back key encodes the switch and percent into the device state and returns the bean to the caller
 * through setResult. onDestroy unregisters the receiver and recycles the two scaled bitmaps.
 */
package com.smarthome.v201501.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

public class PushWindowActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	private DeviceBean currentDeviceBean;
	// 设备名称和区域
	private TextView tvTitle;
	// 进度条
	private SeekBar mseekBar;
	// 触摸图标
	private Bitmap bmThumb, bmProgress;
	// 关闭，停止，打开按钮
	private RelativeLayout rlSwtichClose, rlSwtichStop, rlSwtichOpen, rlBlindBg;

	// 关闭，停止，打开按钮的背景
	private LinearLayout rlSwitchBg;

	// 窗帘百分比
	private TextView tvSeekBarProgress;

	// 窗帘百分比大小缓存
	private int pro;
	// 当前开关/关
	private Button btnSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_window_layout);
		getData();
		setupView();
		setData();
		setListener();
		registBroadCastReceiver();
	}

	private void getData() {
		//获取要打开指定设备的状态
		Intent intent = getIntent();
		currentDeviceBean = (DeviceBean) intent
				.getSerializableExtra("extra_currentDevice");
		// The bean is used here without a null check, so callers must always supply
		// extra_currentDevice.
		Log.e("zzz", "PushWindow_value " +currentDeviceBean.getState());
	}

	private void setData() {
		// 加载资源图片
		bmThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.blind_thumb);
		bmProgress = BitmapFactory.decodeResource(getResources(),
				R.drawable.blind_progress_bg);
		// 缩放操作
		bmThumb = BitmapUtil.loadBitmap(bmThumb,
				(int) (Consts.interfaceWidth * 1.0 / 11 + 0.5),
				(int) (Consts.interfaceWidth * 1.0 / 8 + 0.5));
		bmProgress = BitmapUtil.loadBitmap(bmProgress,
				(int) (Consts.interfaceWidth * 2 * 1.0 / 3 + 0.5),
				(int) (Consts.interfaceWidth * 1.0 / 25 + 0.5));
		// 设置进度条拖动的图标和背景
		mseekBar.setThumb(new BitmapDrawable(getResources(), bmThumb));
		mseekBar.setProgressDrawable(new BitmapDrawable(getResources(),
				bmProgress));
		// 设置seekbar的父容器的大小
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				(int) (Consts.interfaceWidth * 4.5 / 5 + 0.6f),
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlBlindBg.setLayoutParams(lps);
		//设置控制开关的按钮
		btnSwitch = (Button) findViewById(R.id.btn_window_switch);
		btnSwitch.setOnClickListener(this);
		// 更新视图
		if (currentDeviceBean != null) {
			updateView(currentDeviceBean.getState());
		}
		tvTitle.setText(currentDeviceBean.getAreaName()
				+ "-" + currentDeviceBean.getDeviceName());
	}

	private void updateView(int value) {
		// 是否开窗
		boolean isSwitch = false;
		// At 0x1100 and above, the switch is shown as on and the low byte gives the percent: for
		// 0x11FF, 255*100/255 gives 100%. From 0x1000 the switch is off: for 0x1080,
		// 128*100/255+0.5 = 50.7, which gives 50%. Below 0x1000, pro keeps its previous value.
		if (value >= 0x1100) {
			isSwitch = true;
			// 如果返回值落在0x1100至0X11FF则需要判断窗帘的打开百分比
			pro = (int) ((value - 0x1100) * 100 / 255d + 0.5);
		} else if (value >= 0x1000) {
			isSwitch = false;
			pro = (int) ((value - 0x1000) * 100 / 255d + 0.5);
		}
		Log.e("zzz", "pro = "+pro);
		// 修改文字和背景
		btnSwitch.setSelected(isSwitch);
		if(pro != 94) {
			tvSeekBarProgress.setText(String.valueOf(pro) + "%");
			mseekBar.setProgress(pro);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_window_switch:
			//更改展现姿态
			btnSwitch.setSelected(!btnSwitch.isSelected());
			if(btnSwitch.isSelected()) {
				updateDevice(0x1100);//开关开
			} else {
				updateDevice(0x1000);//开关关
			}
			break;
		}
	}

	private void setListener() {
		// 设置几个按钮的点击监听
		rlSwtichClose.setOnTouchListener(this);
		rlSwtichStop.setOnTouchListener(this);
		rlSwtichOpen.setOnTouchListener(this);
		// 秒住ScrollView 不让滑动，解决seekbar和ScrollView的滑动冲突
		mseekBar.getParent().requestDisallowInterceptTouchEvent(true);
		// 设置拖动条的侦听
		mseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// 拖动停止的时候更新窗帘的百分比给网关
			public void onStopTrackingTouch(SeekBar seekBar) {
				//在精度换算的时候转化可能会出现问题，如果转化出来的是240，则转化为241，防止和停止冲突
				if((int) (pro * 255 / 100d + 0.5) == 240){
					updateDevice(241);
				}else{
				updateDevice((int) (pro * 255 / 100d + 0.5));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// 拖动过程中更新百分比和设备状态
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 拖动控动的时候更新百分比
				pro = progress;
				tvSeekBarProgress.setText(String.valueOf(progress) + "%");
				currentDeviceBean.setState((int) (pro * 255 / 100d + 0.5));
			}
		});
	}

	private void setupView() {
		// 初始化组件
		rlSwtichClose = (RelativeLayout) findViewById(R.id.rl_blind_switch_close);
		rlSwtichStop = (RelativeLayout) findViewById(R.id.rl_blind_switch_stop);
		rlSwtichOpen = (RelativeLayout) findViewById(R.id.rl_blind_switch_open);
		tvSeekBarProgress = (TextView) findViewById(R.id.tv_blind_progress_percent);
		rlSwitchBg = (LinearLayout) findViewById(R.id.ll_blind_center_bg);
		mseekBar = (SeekBar) findViewById(R.id.sb_self_seekbar);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		rlBlindBg = (RelativeLayout) findViewById(R.id.rl_blind_seekbar_bg);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Close, stop and open send 0, 240 and 255 as soon as they are pressed; release or cancel
		// only restores the background. Returning true keeps the rest of the touch sequence on
		// this view.
		case MotionEvent.ACTION_DOWN:// 按下的时候更换背景图片
			switch (v.getId()) {
			case R.id.rl_blind_switch_close:
				rlSwitchBg.setBackgroundResource(R.drawable.btn_blind_pre_2);
				updateDevice(0);
				break;
			case R.id.rl_blind_switch_stop:
				rlSwitchBg.setBackgroundResource(R.drawable.btn_blind_pre_3);
				updateDevice(240);
				break;
			case R.id.rl_blind_switch_open:
				rlSwitchBg.setBackgroundResource(R.drawable.btn_blind_pre_1);
				updateDevice(255);
				break;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:// 弹起的时候更换背景图片
			rlSwitchBg.setBackgroundResource(R.drawable.btn_blind_switch_bg);
			break;
		}
		return true;
	}

	/**
	 * 注册广播接收器
	 */
	private void registBroadCastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smarthome.v201501.activity");
		registerReceiver(bcr, intentFilter);
	}

	private BroadcastReceiver bcr = new BCReceiver();
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (SocketConnectUtil.socketSingle) {
					// A reply such as "*HA*a*b*BROADCAST*12:4352;#" splits into five fields,
					// because the leading '*' yields an empty first field. The last field is
					// stripped of ";#" and split into device ID 12 and state 4352 (0x1100). Any
					// parse failure is caught and ignored.
					String[] arrContent = Commdata.netbackstr.split("\\*");
					try {
						if (arrContent.length == 5
								&& arrContent[3].equals("BROADCAST")) {
							String[] arrState = arrContent[4].replace(";#", "")
									.split(":");
							if (arrState.length == 2) {
								if (arrState[0].length() > 0) {
									int deviceId = Integer.parseInt(arrState[0]);
									int state = Integer.parseInt(arrState[1]);
									if (deviceId == currentDeviceBean
											.getDeviceID()) {
										currentDeviceBean.setState(state);
										updateView(state);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
			return false;
		}
	});

	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with cmdID 10 and netState 3 carry a reply string; the string is
			// passed through the shared Commdata.netbackstr field rather than the message.
			if (intent != null && intent.getIntExtra("cmdID", 0) == 10) {
				int flag = intent.getIntExtra("netState", 0);
				switch (flag) {
				case 3: {
					Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
					handler.sendEmptyMessage(0);
					break;
				}
				}
			}
		}
	}

	private void updateDevice(int state) {
		// Builds "*HA*UID*IMEI*COMMAND*area*type*id*state#" from the current bean, with state
		// being any code used in this class.
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*COMMAND*"
				+ currentDeviceBean.getAreaID() + "*"
				+ currentDeviceBean.getDeviceTypeID() + "*"
				+ currentDeviceBean.getDeviceID() + "*" + state + "#";
		SysUtil.sendBCHex(11, strCmd);
		MyLog.i("info", "DeviceActivity.updataDevice.strCmd = " + strCmd);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is the Android back key code; it is routed to finishThis so the caller receives the
		// updated bean.
		if (keyCode == 4) {
			finishThis();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void finishThis() {
		// When the switch is on, the percent is folded into the 0x1100 range: pro 50 gives
		// 127.5+4352+0.5 = 4480, which is 0x1180. When it is off, the state is always 0x1000,
		// whatever the percent.
		if(btnSwitch.isSelected()) {
			currentDeviceBean.setState((int) (pro * 255 / 100d + 0x1100 + 0.5));
		} else {
			currentDeviceBean.setState(0x1000);
		}
		MyLog.i("info", "onDestroy" + "  state=" + currentDeviceBean.getState());
		Intent intent = new Intent(this, DeviceActivity.class);
		intent.putExtra("extra_currentDevice",currentDeviceBean);
		setResult(RESULT_OK,intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the bitmaps were decoded and scaled in setData
		// and are owned only by this activity.
		unregisterReceiver(bcr);
		// 回收图片资源
		if (!bmThumb.isRecycled()) {
			bmThumb.recycle();
		}
		if (!bmProgress.isRecycled()) {
			bmProgress.recycle();
		}
		System.gc();
	}
}
