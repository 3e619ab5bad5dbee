/*
 * Controls a single blind, taken from the intent extra "extra_currentDevice". The close, stop and
 * open buttons and a seek bar send command strings for that device. Device state runs from 0 to
 * 255, while the seek bar and its label show 0 to 100 percent, converted with rounding in both
 * directions. A receiver registered in onCreate and removed in onDestroy copies network replies
 * into Commdata and posts them to a main-thread Handler, which applies state broadcasts for this
 * device to the view. Pressing Back returns the updated bean as the activity result.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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

/**
 * @ClassName: BlindActivity
 * @Description: TODO(窗帘设备信息界面)
 * 
 */

public class BlindActivity extends BaseActivity implements View.OnTouchListener {
	private RelativeLayout rlSwtichClose;
	private RelativeLayout rlSwtichStop;
	private RelativeLayout rlSwtichOpen;
	private RelativeLayout rlBlindBg;
	private TextView tvSeekBarProgress;
	private LinearLayout rlSwitchBg;

	private TextView tvTitle;
	private Bitmap bmThumb;
	private Bitmap bmProgress;
	/**
	 * Current position in percent (0–100), kept in step with the seek bar and incoming broadcasts,
	 * and converted back to 0–255 on exit.
	 */
	private int pro;

	private SeekBar mseekBar;
	private DeviceBean currentDeviceBean;
	private BroadcastReceiver bcr = new BCReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blind_layout);
		getData();
		setupView();
		setData();
		setListener();
		// Registered after the views exist, because the handler that the receiver feeds writes to
		// the seek bar and label.
		registBroadCastReceiver();
	}

	/**
	 * @Description: TODO(获取数据)
	 */
	private void getData() {
		currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra(
				"extra_currentDevice");
	}

	/**
	 * @Description: TODO(给控件设置数据)
	 */
	private void setData() {
		bmThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.blind_thumb);
		bmProgress = BitmapFactory.decodeResource(getResources(),
				R.drawable.blind_progress_bg);

		// Scales both images to Consts.interfaceWidth. At a width of 1080, the thumb gets 98 and
		// 135 and the track gets 720 and 43 (1080/25=43.2, +0.5 truncated to 43).
		bmThumb = BitmapUtil.loadBitmap(bmThumb,
				(int) (Consts.interfaceWidth * 1.0 / 11.0 + 0.5),
				(int) (Consts.interfaceWidth * 1.0 / 8.0 + 0.5));

		bmProgress = BitmapUtil.loadBitmap(bmProgress,
				(int) ((Consts.interfaceWidth * 2) * 1.0 / 3.0 + 0.5),
				(int) (Consts.interfaceWidth * 1.0 / 25.0 + 0.5));

		mseekBar.setThumb(new BitmapDrawable(getResources(), bmThumb));
		mseekBar.setProgressDrawable(new BitmapDrawable(getResources(),
				bmProgress));

		// The seek bar background takes 90% of the interface width; for example, 1080 gives
		// (int)(972+0.6)=972.
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				(int) (Consts.interfaceWidth * 90 / 100.0 + 0.6f),
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlBlindBg.setLayoutParams(lps);

		if (currentDeviceBean != null) {
			// Maps the 0–255 state to percent; for example, state 128 gives 128*100/255=50.196,
			// +0.5 truncated to 50%.
			pro = (int) (currentDeviceBean.getState() * 100.0 / 255.0 + 0.5);
			tvSeekBarProgress.setText(String.valueOf(pro) + "%");
			mseekBar.setProgress(pro);
		}
		tvTitle.setText(currentDeviceBean.getAreaName() + "-"
				+ currentDeviceBean.getDeviceName());

	}

	/**
	 * @Description: TODO(监听)
	 */
	private void setListener() {
		rlSwtichClose.setOnTouchListener(this);
		rlSwtichStop.setOnTouchListener(this);
		rlSwtichOpen.setOnTouchListener(this);

		// Asks the parent not to intercept touches, so that dragging the thumb is not taken over
		// by the container.
		mseekBar.getParent().requestDisallowInterceptTouchEvent(true);

		mseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The stop button sends 240, so a slider position that rounds to 240 is sent as
				// 241 instead. For example, 94% gives 94*255/100=239.7, +0.5 truncated to 240, so
				// 241 is sent. Other positions are sent as converted.
				if ((int) (pro * 255.0 / 100.0 + 0.5) == 240) {
					updateDevice(
							currentDeviceBean.getAreaID(),
							currentDeviceBean.getDeviceTypeID(),
							currentDeviceBean.getDeviceID(),
							241);

				} else {
					updateDevice(
							currentDeviceBean.getAreaID(),
							currentDeviceBean.getDeviceTypeID(),
							currentDeviceBean.getDeviceID(),
							(int) (pro * 255.0 / 100.0 + 0.5));

				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each step updates the label and the bean's 0–255 state, but the command is sent
				// only when the drag ends.
				pro = progress;
				tvSeekBarProgress.setText(String.valueOf(progress) + "%");
				currentDeviceBean
						.setState((int) (pro * 255.0 / 100.0 + 0.5));

			}
		});
	}

	/**
	 * @Description: TODO(UI)
	 */
	private void setupView() {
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
		// On ACTION_DOWN a button swaps in its pressed background and sends 0 (close), 240 (stop)
		// or 255 (open). On UP or CANCEL the normal background is restored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.rl_blind_switch_close:
				rlSwitchBg.setBackgroundResource(R.drawable.btn_blind_pre_2);
				updateDevice(
						currentDeviceBean.getAreaID(),
						currentDeviceBean.getDeviceTypeID(),
						currentDeviceBean.getDeviceID(),
						0);
				break;
			case R.id.rl_blind_switch_stop:
				rlSwitchBg.setBackgroundResource(R.drawable.btn_blind_pre_3);
				updateDevice(
						currentDeviceBean.getAreaID(),
						currentDeviceBean.getDeviceTypeID(),
						currentDeviceBean.getDeviceID(),
						240);
				break;
			case R.id.rl_blind_switch_open:
				rlSwitchBg.setBackgroundResource(R.drawable.btn_blind_pre_1);
				updateDevice(
						currentDeviceBean.getAreaID(),
						currentDeviceBean.getDeviceTypeID(),
						currentDeviceBean.getDeviceID(),
						255);
				break;

			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			rlSwitchBg.setBackgroundResource(R.drawable.btn_blind_switch_bg);
			break;

		default:
			break;
		}

		// Consuming ACTION_DOWN is what lets this view receive the later UP and CANCEL events that
		// restore the background.
		return true;
	}

	/**
	 * @Description: TODO(注册广播接收者)
	 */
	private void registBroadCastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smarthome.v201501.activity");
		// From API 33 on, a runtime receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bcr, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcr, intentFilter);
		}
	}

	/**
	 * @param areaId
	 * @param deviceTypeId
	 * @param deviceId
	 * @param state
	 * @Description: TODO(发送设备状态)
	 */
	@Override
	public void updateDevice(int areaId, int deviceTypeId, int deviceId, int state) {
		// Builds the command; for example, area 2, type 3, device 5 and state 255 give
		// "*HA*<UID>*<IMEI>*COMMAND*2*3*5*255#".
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*COMMAND*"
				+ areaId + "*" + deviceTypeId + "*" + deviceId
				+ "*" + state + "#";
		SysUtil.sendBCHex(11, strCmd);
		MyLog.i("info", "DeviceActivity.updataDevice.strCmd = " + strCmd);
	}

	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Back is consumed here so that finishThis can set the result before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThis();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	/**
	 * @Description: TODO(构建结束本Activity时候的共同处理)
	 */
	@Override
	public void finishThis() {

		// Writes the last percentage back as a 0–255 state and returns the bean through setResult,
		// so the calling screen sees the new position.
		currentDeviceBean.setState(((int) (pro * 255.0 / 100.0 + 0.5)));
		MyLog.i("info", "调光 onDestroy  state=" + currentDeviceBean.getState());
		Intent i = new Intent(BlindActivity.this, DeviceActivity.class);
		i.putExtra("extra_currentDevice", currentDeviceBean);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
		// The two scaled bitmaps are freed here, once the activity is being destroyed.
		if (!bmThumb.isRecycled()) {
			bmThumb.recycle();
		}
		if (!bmProgress.isRecycled()) {
			bmProgress.recycle();
		}
		System.gc();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (SocketConnectUtil.socketSingle) {
					// Expects five "*"-separated fields with "BROADCAST" as the fourth. The fifth
					// field loses ";#" and splits on ":" into a device id and a state; for
					// example, "7:128;#" gives id 7 and state 128. Parse failures are caught and
					// printed.
					String[] arrContent = Commdata.netbackstr.split("\\*");
					try {
						if (arrContent.length == 5
								&& arrContent[3].equals("BROADCAST")) {
							String[] arrState = arrContent[4]
									.replace(";#", "").split(":");
							if (arrState.length == 2 && arrState[0].length() > 0) {
								int deviceId = Integer.parseInt(arrState[0]);
								int state = Integer.parseInt(arrState[1]);

								if (deviceId == currentDeviceBean.getDeviceID()) {
									currentDeviceBean.setState(state);
									pro = (int) (currentDeviceBean.getState()
											* 100.0 / 255.0 + 0.5);

									// A state of 240 is stored in the bean but leaves the seek bar
									// and label where they are.
									if (state != 240) {
										tvSeekBarProgress.setText(pro + "%");
										mseekBar.setProgress(pro);
									}

								}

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
	 * @ClassName: BCReceiver
	 * @Description: TODO(广播接收者)
	 * 
	 */
	class BCReceiver extends BroadcastReceiver {

		/**
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
		 *      android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only cmdID 10 is handled. netState 3 stores the reply string and posts message
				// 0. netState 1 and -1 set the connection flag and both post message 1, which the
				// handler ignores.
				int cmdID = intent.getIntExtra("cmdID", 0);

				if (cmdID == 10) {
					int flag = intent.getIntExtra("netState", 0);

					switch (flag) {
					case 3:

						Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
						handler.sendEmptyMessage(flag - 3);
						break;
					case 1:
						Commdata.netconned_flag = true;
						handler.sendEmptyMessage(flag);
						break;
					case -1:
						Commdata.netconned_flag = false;
						handler.sendEmptyMessage(flag + 2);
						break;

					default:
						break;
					}

				}
			}

		}
	}

}
