/*
 * Lets the user pick a light colour and sends it as the device state. The hsv array is the single
 * source of the colour: the board touch, the brightness bar and the preset buttons write into it,
 * showColor previews it, and sendColor pushes it as 0xBBRRGG through updateDevice. State
 * broadcasts for this device come back through BCReceiver and myHandler into showState. On back,
 * the latest device is returned as the result.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;

/**
 * 调色灯界面：色盘取色相和饱和度，亮度条取亮度，下方为预设颜色。
 * 设备状态值为 0xBBRRGG（蓝色在高字节），与 DeviceLVAdapter 的解析一致
 */
@SuppressLint("ClickableViewAccessibility")
public class ColorPickerActivity extends BaseActivity {

	/**
	 * Must stay as long as DEFAULT_BUTTONS, because the loop indexes both with the same counter.
	 */
	private static final int[] DEFAULT_COLORS = { Color.RED, Color.GREEN, Color.BLUE,
			Color.YELLOW, Color.MAGENTA, Color.WHITE };
	private static final int[] DEFAULT_BUTTONS = { R.id.btn_color_default_0,
			R.id.btn_color_default_1, R.id.btn_color_default_2, R.id.btn_color_default_3,
			R.id.btn_color_default_4, R.id.btn_color_default_5 };

	private TextView tvTitle;
	private View viewColorShow;
	private ImageView ivColorBoard;
	private ImageView ivColorKnob;
	private SeekBar barBright;
	private DeviceBean currentDevice;
	/** 色相、饱和度、亮度 */
	private float[] hsv = new float[3];
	private BroadcastReceiver bcr = new BCReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.colorpicker);
		// The device extra must be present; it is used right away for the title and the first
		// state.
		currentDevice = (DeviceBean) getIntent().getSerializableExtra("extra_currentDevice");
		setupView();
		setListener();
		tvTitle.setText(currentDevice.getAreaName() + "-" + currentDevice.getDeviceName());
		showState(currentDevice.getState());
		registerBoradcastReceiver();
	}

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		viewColorShow = findViewById(R.id.viewColorShow);
		ivColorBoard = (ImageView) findViewById(R.id.ivColorBoard);
		ivColorKnob = (ImageView) findViewById(R.id.ivColorKnob);
		barBright = (SeekBar) findViewById(R.id.bar_bright);
	}

	private void setListener() {
		ivColorBoard.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hue is the touch angle around the board centre, and saturation is its distance
				// over the radius, capped at 1. With r = 100, a touch 50 px right of centre gives
				// hue 0 and saturation 0.5; a touch straight below gives hue 90, since screen y
				// grows downward.
				float r = Math.min(v.getWidth(), v.getHeight()) / 2f;
				if (r <= 0) {
					return false;
				}
				float dx = event.getX() - v.getWidth() / 2f;
				float dy = event.getY() - v.getHeight() / 2f;
				float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
				hsv[0] = hue < 0 ? hue + 360 : hue;
				hsv[1] = (float) Math.min(1, Math.hypot(dx, dy) / r);
				if (hsv[2] == 0) { // 从关闭状态取色时用最大亮度
					hsv[2] = 1;
					barBright.setProgress(100);
				}
				showColor();
				// Moving only previews the colour; the device is told once, when the finger lifts.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					sendColor();
				}
				return true;
			}
		});

		barBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags change brightness, so setProgress calls from showState or the
				// board touch do not write back into hsv.
				if (fromUser) {
					hsv[2] = progress / 100f;
					showColor();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				sendColor();
			}
		});

		for (int i = 0; i < DEFAULT_BUTTONS.length; i++) {
			final int color = DEFAULT_COLORS[i];
			Button bt = (Button) findViewById(DEFAULT_BUTTONS[i]);
			bt.setBackgroundColor(color);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showState(toState(color));
					sendColor();
				}
			});
		}
	}

	/** 0xBBRRGG 转为颜色 */
	private static int toColor(int state) {
		// Blue sits in bits 16-23, red in 8-15 and green in 0-7, so state 0x3311AA gives red 0x11,
		// green 0xAA and blue 0x33.
		return Color.rgb((state >> 8) & 0xFF, state & 0xFF, (state >> 16) & 0xFF);
	}

	/** 颜色转为 0xBBRRGG */
	private static int toState(int color) {
		// Pure red (255, 0, 0) gives 0x00FF00, that is 65280.
		return (Color.blue(color) << 16) | (Color.red(color) << 8) | Color.green(color);
	}

	/** 按状态值刷新色盘、亮度条和颜色显示 */
	private void showState(int state) {
		Color.colorToHSV(toColor(state), hsv);
		// Rounds brightness to a whole percent, so 0.505 gives 51.
		barBright.setProgress((int) (hsv[2] * 100 + 0.5));
		showColor();
	}

	private void showColor() {
		viewColorShow.setBackgroundColor(Color.HSVToColor(hsv));
		// 旋钮放在色盘上对应色相、饱和度的位置
		ivColorBoard.post(new Runnable() {
			@Override
			public void run() {
				// Runs the touch mapping backwards and centres the knob on that point, in the
				// coordinates of the board's parent; it is posted so sizes are known after layout.
				float r = Math.min(ivColorBoard.getWidth(), ivColorBoard.getHeight()) / 2f;
				double a = Math.toRadians(hsv[0]);
				ivColorKnob.setX((float) (ivColorBoard.getX() + ivColorBoard.getWidth() / 2f
						+ r * hsv[1] * Math.cos(a) - ivColorKnob.getWidth() / 2f));
				ivColorKnob.setY((float) (ivColorBoard.getY() + ivColorBoard.getHeight() / 2f
						+ r * hsv[1] * Math.sin(a) - ivColorKnob.getHeight() / 2f));
			}
		});
	}

	private void sendColor() {
		// The state is stored on currentDevice first, so finishThis hands back the colour last
		// sent.
		currentDevice.setState(toState(Color.HSVToColor(hsv)));
		updateDevice(currentDevice.getAreaID(), currentDevice.getDeviceTypeID(),
				currentDevice.getDeviceID(), currentDevice.getState());
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.smarthome.v201501.activity");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcr, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcr, myIntentFilter);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && SocketConnectUtil.socketSingle) {
				// *HA*x*BROADCAST*deviceID:state;#
				String[] arrContent = Commdata.netbackstr.split("\\*");
				try {
					if (arrContent.length == 5 && arrContent[3].equals("BROADCAST")) {
						String[] arrState = arrContent[4].replace(";#", "").split(":");
						if (arrState.length == 2
								&& Integer.parseInt(arrState[0]) == currentDevice.getDeviceID()) {
							currentDevice.setState(Integer.parseInt(arrState[1]));
							showState(currentDevice.getState());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only command 10 is handled: netState 3 carries a reply string that is stored and
			// passed to the handler, while 1 and -1 record whether the link is up.
			if (intent != null && intent.getIntExtra("cmdID", 0) == 10) {
				int flag = intent.getIntExtra("netState", 0);
				if (flag == 3) {
					Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
					myHandler.sendEmptyMessage(0);
				} else if (flag == 1 || flag == -1) {
					Commdata.netconned_flag = flag == 1;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThis();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回(回传数据)
	 */
	@Override
	public void finishThis() {
		MyLog.i("info", "调色 state=" + currentDevice.getState());
		// setResult reaches the activity that started this one for a result; the class set on the
		// intent does not route it.
		Intent intent = new Intent(ColorPickerActivity.this, DeviceActivity.class);
		intent.putExtra("extra_currentDevice", currentDevice);
		setResult(RESULT_OK, intent);
		finish();
	}
}
