/*
 * Shows one dimmable light as a ring slider with a percent label. The user sets brightness by
 * dragging the ring, holding the plus or minus controls, or tapping the 0/50/100 buttons, and each
 * final value goes out as a text command through SysUtil.sendBCHex. The shared int position
 * (0–100) is the single working value: every input path updates it through refreshDevice or
 * myHandler, and every command converts it to 0–255. BCReceiver passes device replies into
 * myHandler, which parses them and refreshes the view when the reply names this device. On back,
 * the percent becomes a 0–255 state and is returned to the caller.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.selfview.CircleSeekBar;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

import java.util.ArrayList;

/**
 * 调光类设备界面
 */
public class LightDimmerActivity extends BaseActivity {

	private Button btPercent0;
	private Button btPercent50;
	private Button btPercent100;
	private ImageView ivAdd;
	private ArrayList<Button> btList;
	private RelativeLayout rlLightDimmer;
	private LinearLayout llSub;
	private TextView tvLightPercent;
	private TextView tvTitle;
	private ImageView ivDeviceimg;
	private int screenY;
	private int screenX;
	private CircleSeekBar mSeekBar;
	private AddThread addThread;
	private SubThread subThread;
	/**
	 * Set true while a plus or minus control is held; the AddThread and SubThread loops keep
	 * running until ACTION_UP turns it false.
	 */
	public boolean isOnLongClick;
	/**
	 * Milliseconds between repeat steps while a control is held, so holding for one second moves
	 * the brightness by about 20 percent.
	 */
	public long sleepTime = 50;
	private CircleSeekBar.CenterPoint centerPoint;
	/**
	 * Current brightness in percent, 0 to 100; every command converts it with position * 255 / 100
	 * + 0.5 truncated, so 50 becomes 128 and 100 becomes 255.
	 */
	protected int position;
	private DeviceBean currentDevice;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only delivers while this screen
	 * exists.
	 */
	private BroadcastReceiver bcr = new BCReceiver();
	/** 一半高度 */
	protected int rlHeight;
	/** 一半宽度 */
	protected int rlWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.light_dimmer_layout);
		// The order matters: getSize must run before initCirleSeekBar because the ring's center
		// comes from screenX and rlHeight, and setData must follow initCirleSeekBar because
		// refreshDevice moves the seek bar's dot.
		getData(); // 获取数据
		setupView(); // 初始化View
		getSize(); // 获取屏幕尺寸
		initCirleSeekBar(); // 初始化调光的环形进度条
		setData(); // 为View赋值
		setListener(); // 设置事件
		registerBoradcastReceiver(); // 注册一个广播接受者
	}

	/**
	 * 进度改变时的逻辑处理
	 * 
	 * @param dotProgress
	 */
	protected void refreshDevice(int deviceID, int dotProgress) {
		// Updates the stored percent, the label and the dot together; the deviceID argument is not
		// used here.
		position = dotProgress;
		tvLightPercent.setText(dotProgress + "%");
		mSeekBar.setDotPosition(dotProgress);
	}

	private void getData() {
		// currentDevice stays null when the extra is missing, yet setData and every handler
		// dereference it, so the launching intent must carry a DeviceBean under
		// extra_currentDevice.
		DeviceBean deviceBean = (DeviceBean) getIntent().getSerializableExtra(
				"extra_currentDevice");
		if (deviceBean != null) {
			currentDevice = deviceBean;
		}
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();

		// Only intents with this action reach BCReceiver.
		myIntentFilter.addAction("com.smarthome.v201501.activity");
		// 注册广播
		this.registerReceiver(bcr, myIntentFilter);
	}

	private void setData() {
		tvTitle.setText(currentDevice.getAreaName() + "-"
				+ currentDevice.getDeviceName());
		// Converts the stored 0–255 state to a rounded percent, e.g. state 128 gives 128 * 100 /
		// 255 + 0.5 = 50.7, truncated to 50.
		position = (int) (currentDevice.getState() * 100. / 255 + 0.5);

		// A zero state picks the asset prefixed with "close_"; any other state uses the plain
		// image name.
		if (currentDevice.getState() == 0) { // 当状态为关闭时传入灰色图片
			ivDeviceimg.setBackground(new BitmapDrawable(getResources(),
					BitmapUtil.getImageFromAssetsFile(
							LightDimmerActivity.this, Consts.assetsImagePath
									+ "close_" + currentDevice.getImgIco())));
		} else { // 当状态为打开时传入彩色图片
			ivDeviceimg.setBackground(new BitmapDrawable(getResources(),
					BitmapUtil.getImageFromAssetsFile(
							LightDimmerActivity.this, Consts.assetsImagePath
									+ currentDevice.getImgIco())));
		}

		// Moves the ring and label to the starting percent without sending a command.
		refreshDevice(currentDevice.getDeviceID(), position);

		btPercent0.setBackground(BitmapUtil.getDrawableFromDrawableFile(this,
				R.drawable.selector_light_dimmer_top_bt));
		btPercent50.setBackground(BitmapUtil.getDrawableFromDrawableFile(this,
				R.drawable.selector_light_dimmer_top_bt));
		btPercent100.setBackground(BitmapUtil.getDrawableFromDrawableFile(this,
				R.drawable.selector_light_dimmer_top_bt));
	}

	/**
	 * 设置事件
	 */
	private void setListener() {
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// py lies 45 degrees below the ring center on the ring; touches lower on
					// screen than py are ignored.
					int py = (int) (mSeekBar.mCpoint.y + mSeekBar.mPadding
							* Math.sin(Math.PI / 4));
					// Distance from the touch to the ring center; a touch counts only within 50 px
					// of the ring radius mPadding, e.g. with mPadding 300 the accepted band is 250
					// to 350.
					float radius = (float) Math.sqrt(Math.pow(event.getX()
							- mSeekBar.mCpoint.x, 2)
							+ Math.pow(event.getY() - mSeekBar.mCpoint.y, 2));
					// 有效区域
					if (radius < mSeekBar.mPadding + 50
							&& radius > mSeekBar.mPadding - 50
							&& event.getY() < py) {
						mSeekBar.move2radius(event.getX(), event.getY());
						// Rounds the dot position to the nearest whole percent and clamps it to
						// 0–100, e.g. 99.6 becomes 100.
						int dotProgress = (int) (mSeekBar
								.getmDotPosition() + 0.5f);
						if (dotProgress > 100) {
							dotProgress = 100;
						}
						if (dotProgress < 0) {
							dotProgress = 0;
						}
						refreshDevice(currentDevice.getDeviceID(), dotProgress);

						// Returns true only when the thumb itself was hit; otherwise control falls
						// to return false and the event continues to the view's own handling.
						if (mSeekBar.isTouchThumb(event.getX(), event.getY())) {
							mSeekBar.drawDot.setColor(Color.BLUE);
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mSeekBar.move2radius(event.getX(), event.getY());
					int dotProgress = (int) (mSeekBar
							.getmDotPosition() + 0.5f);
					if (dotProgress > 100) {
						dotProgress = 100;
					}
					if (dotProgress < 0) {
						dotProgress = 0;
					}

					// Performs the same update as refreshDevice, done inline; no command is sent
					// while dragging.
					position = dotProgress;
					tvLightPercent.setText(dotProgress + "%");
					mSeekBar.setDotPosition(dotProgress);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Restores the normal dot color that ACTION_DOWN may have set to blue, then
					// sends the last position as one command, so a drag yields a single update at
					// release.
					mSeekBar.drawDot.setColor(mSeekBar.mDotColor);
					mSeekBar.move2radius(event.getX(), event.getY());
					mSeekBar.invalidate();

					Log.i(tag, "发指令 position值 = " + position);
					updateDevice(currentDevice.getAreaID(),
							currentDevice.getDeviceTypeID(),
							currentDevice.getDeviceID(),
							(int) (position * 255. / 100 + 0.5));
					break;
				default:
					break;
				}
				return false;
			}
		});

		ivAdd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Always returns true so this control receives the whole press, including the
				// ACTION_UP that stops the repeating and sends the command.
				onTouchChange("add", event.getAction());
				return true;
			}
		});

		llSub.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchChange("sub", event.getAction());
				return true;
			}

		});

		for (int i = 0; i < btList.size(); i++) {
			btList.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.bt_light_dimmer_percent_0:
						changeProgress(0);
						break;
					case R.id.bt_light_dimmer_percent_50:
						changeProgress(50);
						break;
					case R.id.bt_light_dimmer_percent_100:
						changeProgress(100);
						break;
					default:
						break;
					}
				}

				// refreshDevice must run first because updateDevice reads the position it sets;
				// tapping 50 sends 128.
				private void changeProgress(int i) {
					refreshDevice(currentDevice.getDeviceID(), i);
					updateDevice(currentDevice.getAreaID(),
							currentDevice.getDeviceTypeID(),
							currentDevice.getDeviceID(),
							(int) (position * 255. / 100 + 0.5));
				}
			});
		}
	}

	/**
	 * On press it starts a repeat thread and raises isOnLongClick; on release it lowers the flag,
	 * which ends that thread's loop, and sends the final position once. ACTION_MOVE raises the
	 * flag again only after a thread has been created.
	 */
	private void onTouchChange(String methodName, int eventAction) {
		if ("add".equals(methodName)) {
			if (eventAction == MotionEvent.ACTION_DOWN) {
				addThread = new AddThread();
				isOnLongClick = true;
				addThread.start();
			} else if (eventAction == MotionEvent.ACTION_UP) {
				if (addThread != null) {
					isOnLongClick = false;
					updateDevice(currentDevice.getAreaID(),
							currentDevice.getDeviceTypeID(),
							currentDevice.getDeviceID(),
							(int) (position * 255. / 100 + 0.5));
				}
			} else if (eventAction == MotionEvent.ACTION_MOVE) { // 手指移动时触发
				if (addThread != null) {
					isOnLongClick = true;
				}
			}
		} else if ("sub".equals(methodName)) {
			if (eventAction == MotionEvent.ACTION_DOWN) {
				subThread = new SubThread();
				isOnLongClick = true;
				subThread.start();
			} else if (eventAction == MotionEvent.ACTION_UP) {
				if (subThread != null) {
					isOnLongClick = false;
					Log.i("info", "发指令--亮度=" + position);
					updateDevice(currentDevice.getAreaID(),
							currentDevice.getDeviceTypeID(),
							currentDevice.getDeviceID(),
							(int) (position * 255. / 100 + 0.5));
				}
			} else if (eventAction == MotionEvent.ACTION_MOVE) { // 手指移动时触发
				if (subThread != null) {
					isOnLongClick = true;
				}
			}
		}
	}

	/**
	 * 获取屏幕尺寸
	 */
	private void getSize() {

		// 获取计算屏幕
		Point point = new Point();
		// screenX later sets the ring's horizontal center and its size.
		getWindowManager().getDefaultDisplay().getSize(point);
		screenX = point.x;
		screenY = point.y;

		// Measuring with 0, which equals an UNSPECIFIED MeasureSpec, gives the layout's wanted
		// size before layout; half the height becomes the ring's center y.
		rlLightDimmer.measure(0, 0);
		int height = rlLightDimmer.getMeasuredHeight();
		int width = rlLightDimmer.getMeasuredWidth();
		rlWidth = width / 2;
		rlHeight = height / 2;
	}

	/**
	 * 初始化View
	 */
	private void setupView() {
		btPercent0 = (Button) findViewById(R.id.bt_light_dimmer_percent_0);
		btPercent50 = (Button) findViewById(R.id.bt_light_dimmer_percent_50);
		btPercent100 = (Button) findViewById(R.id.bt_light_dimmer_percent_100);
		// Kept in a list so one loop in setListener can attach the same click listener to all
		// three buttons; the listener tells them apart by view id.
		btList = new ArrayList<Button>();
		btList.add(btPercent0);
		btList.add(btPercent50);
		btList.add(btPercent100);

		rlLightDimmer = (RelativeLayout) findViewById(R.id.rl_light_dimmer_bottom);
		tvLightPercent = (TextView) findViewById(R.id.tv_light_dimmer_inner_light_percent);

		llSub = (LinearLayout) findViewById(R.id.ll_light_dimmer_sub);
		ivAdd = (ImageView) findViewById(R.id.iv_light_dimmer_add);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivDeviceimg = (ImageView) findViewById(R.id.iv_light_dimmer_inner_devicetype_img);
	}

	/**
	 * 初始化调光的环形进度条
	 */
	@SuppressWarnings("deprecation")
	private void initCirleSeekBar() {
		mSeekBar = new CircleSeekBar(this);
		centerPoint = new CircleSeekBar.CenterPoint();
		// The center sits at half the measured bottom layout height and at half the screen width.
		centerPoint.y = rlHeight;
		centerPoint.x = screenX / 2;
		mSeekBar.setCenterPoint(centerPoint);
		mSeekBar.setCenterCircleRadius(0f);
		// arc
		mSeekBar.setArcColorBackground(Color.BLACK);
		mSeekBar.setArcStrokeWidth((int) Consts.windowDensity * 3, true);
		// The ring radius scales with screen width, e.g. a 1080 px screen gives 300 px, and the
		// dot radius set below gives 43 px.
		mSeekBar.setCenterCirclePadding((int) (screenX / 3.6));
		// dot
		mSeekBar.setDotCircleRadius(screenX / 25);
		mSeekBar.setDotColorBackground(Color.rgb(222, 222, 222));
		mSeekBar.setDotPosition(0f);
		mSeekBar.doDraw();

		// The seek bar is built in code and fills the bottom layout, so it is on screen only after
		// this call.
		rlLightDimmer.addView(mSeekBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 修改设备状态指令下发
	 * 
	 * @param areaID
	 * @param deviceTypeID
	 * @param deviceID
	 * @param operation
	 */
	@Override
	public void updateDevice(int areaID, int deviceTypeID, int deviceID,
			int operation) {
		// Builds a star-separated command ending in '#': "*HA*", the UID and IMEI, the word
		// COMMAND, then area, type, device id and the 0–255 operation value.
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*"
				+ "COMMAND" + "*" + areaID + "*" + deviceTypeID + "*"
				+ deviceID + "*" + operation + "#";
		SysUtil.sendBCHex(11, strCmd);
		Log.i("info", "DeviceActivity.updataDevice.strCmd = " + strCmd);
	}

	/**
	 * 这些数值是否在0-100之间
	 */
	protected boolean isInRange(int i) {
		// Inclusive at both ends, so 0 and 100 are in range.
		if (i <= 100 && i >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 加线程
	 */
	class AddThread extends Thread {

		@Override
		public void run() {
			// Posts step message -2 to myHandler every sleepTime ms; the position changes on the
			// handler's thread, so this thread never touches views.
			while (isOnLongClick) {
				try {
					myHandler.sendEmptyMessage(-2);
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}
	}

	/**
	 * 减线程
	 */
	class SubThread extends Thread {
		@Override
		public void run() {
			while (isOnLongClick) {
				try {
					// Uses the same loop as AddThread but posts -1, which lowers the brightness.
					myHandler.sendEmptyMessage(-1);
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Message 1, which BCReceiver posts on connection changes, has no case here and is
			// ignored.
			switch (msg.what) {
			// Decrements by one and stops at 0; the value is not sent until the press ends.
			case -1: // 亮度减点击事件
				if (isInRange(position)) {
					if (position == 0) { // 当为零时自减-1还为0，所以跳过
						tvLightPercent.setText(position + "%");
					} else {
						position -= 1;
						tvLightPercent.setText(position + "%");
					}
				}
				refreshDevice(currentDevice.getDeviceID(), position);
				break;
			// Increments by one and stops at 100.
			case -2: // 亮度加点击事件
				if (isInRange(position)) {
					if (position == 100) { // 防止多+1
						tvLightPercent.setText(position + "%");
					} else {
						position += 1;
						tvLightPercent.setText(position + "%");
					}
				}
				refreshDevice(currentDevice.getDeviceID(), position);
				break;
			// Parses a reply only when SocketConnectUtil.socketSingle is set. The string must
			// split on '*' into exactly five parts, with "BROADCAST" fourth and "deviceID:state;#"
			// last; e.g. "x*x*x*BROADCAST*12:255;#" sets device 12 to 100%. Any parse error is
			// caught and printed.
			case 0:
				if (SocketConnectUtil.socketSingle) {
					String netbackstr = Commdata.netbackstr;
					String[] arrContent = netbackstr.split("\\*");
					try {
						if (arrContent.length == 5) {
							if (arrContent[3].equals("BROADCAST")) {
								String stateInfo = arrContent[4].replace(";#",
										"");
								String[] arrState = stateInfo.split(":");
								if (arrState.length == 2) {
									if (arrState[0].length() > 0) {
										int deviceID = Integer
												.parseInt(arrState[0]);
										int state = Integer
												.parseInt(arrState[1]);
										if (currentDevice.getDeviceID() == deviceID) { // 验证deviceID
											// Stores the raw 0–255 state on the bean before
											// converting the local copy to a percent for display.
											currentDevice.setState(state);
											state = (int) (state * 100. / 255 + 0.5);
											// 调光时计算%率
											Log.i(tag, "回码：state = " + state);
											refreshDevice(deviceID, state);

											if (currentDevice.getState() == 0) {
												ivDeviceimg
														.setBackground(new BitmapDrawable(
																getResources(),
																BitmapUtil
																		.getImageFromAssetsFile(
																				LightDimmerActivity.this,
																				Consts.assetsImagePath
																						+ "close_"
																						+ currentDevice
																								.getImgIco())));
											} else {
												ivDeviceimg
														.setBackground(new BitmapDrawable(
																getResources(),
																BitmapUtil
																		.getImageFromAssetsFile(
																				LightDimmerActivity.this,
																				Consts.assetsImagePath
																						+ currentDevice
																								.getImgIco())));
											}
										}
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

	/**
	 * 接受互联的广播
	 */
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only cmdID 10 is handled; netState 1 and -1 record the connection flag, and 3
				// carries a device reply.
				if (intent.getIntExtra("cmdID", 0) == 10) {
					int flag = intent.getIntExtra("netState", 0);
					switch (flag) {
					case 1:
						Commdata.netconned_flag = true;
						myHandler.sendEmptyMessage(1);
						break;
					case 3:
						// The reply is stored in Commdata before message 0 is posted, because the
						// handler reads it from there.
						Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
						myHandler.sendEmptyMessage(0);
						break;
					case -1:
						Commdata.netconned_flag = false;
						myHandler.sendEmptyMessage(1);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		this.unregisterReceiver(bcr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Back is consumed and goes through finishThis, so the changed state reaches the caller.
		case KeyEvent.KEYCODE_BACK:
			finishThis();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * 返回(回传数据)
	 */
	@Override
	public void finishThis() {
		// Converts the percent back to 0–255 with rounding, e.g. 50 gives 128, so a state of 128
		// survives the round trip unchanged.
		currentDevice.setState((int) (position * 255. / 100 + 0.5)); // 转换为0-255之间
		Log.i("info", "调光 onDestroy  state=" + currentDevice.getState());
		Intent intent = new Intent(LightDimmerActivity.this,
				DeviceActivity.class);
		intent.putExtra("extra_currentDevice", currentDevice);
		// The caller receives the updated DeviceBean under the same extra key it was launched
		// with.
		setResult(RESULT_OK, intent);
		finish();
	}
}
