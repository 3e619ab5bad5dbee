/*
 * Shows a live camera stream for one device and lets the user pan the camera, take snapshots,
 * record, toggle audio and intercom, and switch between a 4:3 portrait view and a landscape
 * full-screen view. onCreate builds the views and binds the PlayerCore to the image view. onResume
 * starts playback and a polling thread that posts the player state every 500 ms to a Handler,
 * which updates the status text, the play button and the recording label on the UI thread.
 * Direction pads send pan commands while held, a fling sends a timed pan, and a tap or double tap
 * on the picture toggles the control panels or the orientation.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.MyLog;

public class UmPlayActivity extends BaseActivity implements OnTouchListener,
		OnClickListener, OnGestureListener {
	/**
	 * Message code for state updates that StateThread posts to handler.
	 */
	public static final byte SHOW_STATE = 0x00;
	private String id = "";
	private DeviceBean currentDeviceBean;
	private PlayerCore pc;
	private ImageView img;
	private RelativeLayout layout1;
	/**
	 * isUpDownPressed records whether this bar and topLayout are shown; showLayout flips both
	 * together.
	 */
	private LinearLayout bottomLayout; // 操作栏
	private LinearLayout topLayout; // 顶部栏
	private Animation showTopAnim; // 顶部栏显示
	private Animation dismissTopAnim; // 顶部栏隐藏
	private Animation showBottomAnim; // 底部栏显示
	private Animation dismissBottomAnim; // 底部栏隐藏
	private RelativeLayout titleLayout; // 标题
	private TextView txtRec;
	private TextView txtState;// 显示设备状态文本
	private boolean isStopCloudCommand = false;

	private ImageButton btnFar, btnNear, btnPlay, btnSnap, btnVideo, btnAudio,
			btnSound, btnPPTAudio, btnTalk;
	private ImageButton btnLeft, btnRight, btnUp, btnDown;
	private ImageButton btnZoomIn, btnZoomOut, btnCircleAdd, btnCircleReduce;
	private ImageButton btnFullScreen; // 全屏、正常按钮
	/**
	 * True while the top and bottom panels are visible; showLayout reads and flips it.
	 */
	private boolean isUpDownPressed = false;
	private boolean isAudio = false;
	private boolean isPPTAudio = false;
	/**
	 * Keeps StateThread looping; onResume sets it, and onPause and onDestroy clear it so the
	 * current thread exits after its next sleep.
	 */
	private boolean isRun = true; // 线程循环标志
	/**
	 * Set only in onConfigurationChanged from the actual orientation, and read by the full-screen
	 * button and the double-tap handler to pick the opposite orientation.
	 */
	private boolean isFullScreen = false; // 是否全屏标志位
	/**
	 * Mirrors playback so btnPlay knows whether to stop or play; handler also overwrites it when
	 * the polled state is 1 or 2.
	 */
	private boolean isPlay = true; // 播放停止按钮标志位
	private String name;// 当前设备名称
	private TextView tvTitle;// 标题
	public static final byte ACTION_FOCUSADD = 0x07;// 焦距加
	public static final byte ACTION_FOCUSReduce = 0x08;// 焦距减
	public static final byte ACTION_ZOOMReduce = 0x05;// 变倍小
	public static final byte ACTION_ZOOMADD = 0x06;// 变倍大
	public static final byte ACTION_Circle_Add = 0x0d;// 光圈+
	public static final byte ACTION_Circle_Reduce = 0x0e;// 光圈-

	/**
	 * MD_STOP ends a pan started by one of the four direction codes that follow.
	 */
	public static final byte MD_STOP = 0x00;// 停止
	public static final byte MD_UP = 0x09;// 向上
	public static final byte MD_DOWN = 0x0a;// 向下
	public static final byte MD_LEFT = 0x0b;// 向左
	public static final byte MD_RIGHT = 0x0c;// 向右

	private LinearLayout ll_Left, ll_Right, ll_Up, ll_Down;
	private RelativeLayout rl_bg;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题

		setContentView(R.layout.um_play);
		// initView must run before InitParam below, because img is the view the player draws into.
		initView();
		// 获取动画
		showTopAnim = AnimationUtils.loadAnimation(this,
				R.anim.ptz_top_anim_show);
		dismissTopAnim = AnimationUtils.loadAnimation(this,
				R.anim.ptz_top_anim_dismiss);

		showBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.ptz_otherset_anim_show);
		dismissBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.ptz_otherset_anim_dismiss);
		pc = new PlayerCore(this);

		id = getIntent().getStringExtra("id");// 设备id
		pc.InitParam(id, -1, img);
		// Audio starts closed so it matches isAudio being false and the audio button's off state.
		pc.CloseAudio();// 关闭声音
		name = getIntent().getStringExtra("current_um");// 当前设备名称
		tvTitle.setText(name);// 设置标题
	}

	// 横竖屏方法重载
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		MyLog.d("Move2014", orientation + "");
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 如果是横屏
			MyLog.d("Move2014", "横屏");
			isFullScreen = true;// 是否处于全面状态标志位
			layout1.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);

			LayoutParams lp = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			img.setLayoutParams(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			// 取消不是全屏标志位
			btnFullScreen.setImageResource(R.drawable.screen_full);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			MyLog.d("Move2014", "竖屏");
			isFullScreen = false;// 切换到竖屏
			layout1.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			int width = this.getWindowManager().getDefaultDisplay().getWidth();
			// Integer division keeps a 4:3 frame: a width of 1080 gives 1080 / 4 = 270, then 270 *
			// 3 = 810; a width of 1081 also gives 810.
			int height = width / 4 * 3;
			LayoutParams lp = new LayoutParams(width,
					height);
			img.setLayoutParams(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			btnFullScreen.setImageResource(R.drawable.screen_normal);
		}
	}

	/** 遥控器显示操作 */
	public void showLayout() {
		// Each call flips both bars together, playing the matching show or dismiss animation
		// before changing visibility.
		if (isUpDownPressed) {
			isUpDownPressed = false;
			topLayout.startAnimation(dismissTopAnim);
			topLayout.setVisibility(View.GONE);

			bottomLayout.startAnimation(dismissBottomAnim);
			bottomLayout.setVisibility(View.GONE);
		} else {
			isUpDownPressed = true;
			topLayout.startAnimation(showTopAnim);
			topLayout.setVisibility(View.VISIBLE);

			bottomLayout.startAnimation(showBottomAnim);
			bottomLayout.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void onResume() {
		pc.Play();// 开始播放
		isRun = true;// 界面在运行
		// Each resume starts a fresh poller; the previous one stops once onPause has cleared
		// isRun.
		new StateThread().start();// 开启线程
		super.onResume();
	}

	/**
	 * Runs off the UI thread and only builds Messages; all view updates happen in handler on the
	 * main thread.
	 */
	class StateThread extends Thread {
		@Override
		public void run() {
			try {
				while (isRun) {
					// Any exception, including an interrupt during this sleep, ends the loop and
					// the thread without a message.
					Thread.sleep(500);// 500ms进来一次
					Message msg = new Message();
					msg.what = SHOW_STATE;
					msg.arg1 = pc.GetPlayerState();// 获得当前播放状态
					// arg2 stays at its default 0 unless recording is in progress, so handler
					// hides txtRec in that case.
					if (pc.GetIsSnapVideo()) {// 是否在录像
						msg.arg2 = 1;
					}
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	/** 初始化控件 */
	void initView() {
		img = (ImageView) findViewById(R.id.imgLive);
		img.setOnTouchListener(this);
		img.setLongClickable(true);
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		// Same 4:3 sizing as the portrait branch of onConfigurationChanged, so the first layout
		// matches a later return to portrait.
		int height = width / 4 * 3;
		LayoutParams lp = new LayoutParams(width, height);
		img.setLayoutParams(lp);
		// Long presses stay enabled; onLongPress is empty.
		detector.setIsLongpressEnabled(true);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		topLayout = (LinearLayout) findViewById(R.id.layout_top);
		titleLayout = (RelativeLayout) findViewById(R.id.um_title);// 头部标题栏
		txtState = (TextView) findViewById(R.id.txt_state);
		txtRec = (TextView) findViewById(R.id.tvwRec);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnSnap = (ImageButton) findViewById(R.id.btnSnap);
		btnVideo = (ImageButton) findViewById(R.id.btnVideo);
		btnAudio = (ImageButton) findViewById(R.id.btnAudio);
		btnPPTAudio = (ImageButton) findViewById(R.id.btnPPTAudio);
		btnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
		btnPlay.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnAudio.setOnClickListener(this);
		btnPPTAudio.setOnClickListener(this);
		btnFullScreen.setOnClickListener(this);
		// 四个云台控制方向
		ll_Up = (LinearLayout) findViewById(R.id.ll_up);
		// All four direction pads route through onTouch, which maps each to its pan code by view
		// id.
		ll_Up.setOnTouchListener(this);

		ll_Left = (LinearLayout) findViewById(R.id.ll_left);
		ll_Left.setOnTouchListener(this);

		ll_Right = (LinearLayout) findViewById(R.id.ll_right);
		ll_Right.setOnTouchListener(this);

		ll_Down = (LinearLayout) findViewById(R.id.ll_down);
		ll_Down.setOnTouchListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title);

	}

	private Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STATE:
				txtState.setText(GetDescription(UmPlayActivity.this,
						msg.arg1));
				// State 1 means playing and 2 means stopped, per GetDescription; any other state
				// leaves isPlay and the button icon unchanged.
				if (msg.arg1 == 1) {
					isPlay = true;
					btnPlay.setImageResource(R.drawable.live_pause_selector);
				} else if (msg.arg1 == 2) {
					isPlay = false;
					btnPlay.setImageResource(R.drawable.live_play_selector);
				}
				txtRec.setVisibility(msg.arg2 == 1 ? View.VISIBLE : View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 用于点击按压方式切换背景
	private void ExcuteCommand(View btn, int bg0, int bg1, int action,
			byte command) {
		// On press, the shared pad background shows the direction-specific image and the command
		// is sent; on release the normal image returns and MD_STOP is sent. Any other action, such
		// as a move, changes nothing.
		if (action == MotionEvent.ACTION_DOWN) {
			btn.setBackgroundResource(bg1);
			isStopCloudCommand = false;
			if (command == MD_DOWN || command == MD_UP || command == MD_LEFT
					|| command == MD_RIGHT) {

				// Direction commands are sent with step 2; all other commands go with 0.
				int length = 2;

				System.out.println("发送云台命令：" + command + ",云台步长：" + length);
				MyLog.d("Move2014", "发送云台命令：" + (int) command + ",云台步长：" + length);
				pc.SetPtz(command, length);// 发送云台命令
			} else {
				pc.SetPtz(command, 0);
				System.out.println("发送云台命令：" + command + ",云台步长：0");
			}
		} else if (action == MotionEvent.ACTION_UP) {
			btn.setBackgroundResource(bg0);
			isStopCloudCommand = true;
			pc.SetPtz(MD_STOP, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFullScreen:// 全屏
			// Only the orientation is requested here; isFullScreen and the layout change when
			// onConfigurationChanged reports the new orientation.
			if (!isFullScreen) {
				btnFullScreen.setImageResource(R.drawable.screen_full);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				btnFullScreen.setImageResource(R.drawable.screen_normal);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.btnAudio:// 音频
			if (isAudio) {
				isAudio = false;
				btnAudio.setImageResource(R.drawable.ptz_audio_off);
				pc.CloseAudio();
			} else {
				isAudio = true;
				btnAudio.setImageResource(R.drawable.ptz_audio_on);
				pc.OpenAudio();
			}
			break;
		case R.id.btnPPTAudio:// 对讲
			// Toggles intercom: the flag, the microphone icon and the start or stop call always
			// change together.
			if (isPPTAudio) {
				isPPTAudio = false;
				btnPPTAudio.setImageResource(R.drawable.ptz_microphone_off);
				pc.StopPPTAudio();
			} else {
				isPPTAudio = true;
				btnPPTAudio.setImageResource(R.drawable.ptz_microphone_on);
				pc.StartPPTAudio();
			}
			break;
		case R.id.btnPlay:// 播放或停止按钮按钮
			if (isPlay) {
				isPlay = false;
				pc.Stop();
				btnPlay.setImageResource(R.drawable.live_play_selector);
			} else {
				isPlay = true;
				pc.Play();
				btnPlay.setImageResource(R.drawable.live_pause_selector);
			}
			break;
		case R.id.btnSnap:// 拍照
			pc.SetAlbumPath("/sdcard/SmartHome/UMEye_Snapshot/");// 设置照片路径
			pc.SetSnapPicture(true);// 保存图片
			break;
		case R.id.btnVideo:// 录像
			pc.SetVideoPath("/sdcard/SmartHome/UMEye_Video/");// 录像保存路径
			// Recording toggles on the player's own state rather than a local flag; StateThread
			// then shows or hides txtRec to match.
			if (pc.GetIsSnapVideo()) {// 是否录制视频
				pc.SetSnapVideo(false);// 停止录像
			} else {
				pc.SetSnapVideo(true);// 开始录制
			}
			break;
		}

	}

	/**
	 * isDown with x1 and y1 holds where the current touch began; x2 and y2 hold the last move
	 * position, and all are reset when a picture touch is released.
	 */
	private boolean isDown = false;// 是否按下
	private float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
	/**
	 * count and firTouch track taps to detect a double tap within 550 ms.
	 */
	private int count = 0;// 识别几次
	private long firTouch = 0;// 单击时间
	private long secTouch = 0;// 单击时间

	/** touch onTouch事件 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int id = v.getId();
		// Pad touches become pan commands here; the tap logic below skips their releases by
		// checking id.
		switch (v.getId()) {
		case R.id.ll_up:
			ExcuteCommand(rl_bg, R.drawable.tv_btn, R.drawable.tv_btn_pre_5,
					action, MD_UP);
			break;
		case R.id.ll_right:
			ExcuteCommand(rl_bg, R.drawable.tv_btn, R.drawable.tv_btn_pre_3,
					action, MD_RIGHT);
			break;
		case R.id.ll_down:
			ExcuteCommand(rl_bg, R.drawable.tv_btn, R.drawable.tv_btn_pre_2,
					action, MD_DOWN);
			break;
		case R.id.ll_left:
			ExcuteCommand(rl_bg, R.drawable.tv_btn, R.drawable.tv_btn_pre_4,
					action, MD_LEFT);
			break;
		default:
			break;
		}

		// The first event after a reset, normally ACTION_DOWN, fixes the start point.
		if (isDown == false) {// 第一次按下
			x1 = event.getX();
			y1 = event.getY();
			isDown = true;
		}

		if (action == MotionEvent.ACTION_MOVE) {// 移动
			x2 = event.getX();
			y2 = event.getY();
		}

		if (action == MotionEvent.ACTION_UP
				&& id != R.id.ll_up
				&& id != R.id.ll_down
				&& id != R.id.ll_left
				&& id != R.id.ll_right) {// 抬起
			// && binds tighter than ||, so a release is a tap if it stayed within 25 px on both
			// axes, or if no move was seen (x2 and y2 still 0). Example: down at (100,100) and
			// last move at (110,130) gives dx 10 and dy 30, which is not a tap.
			if (Math.abs(x1 - x2) < 25 && Math.abs(y1 - y2) < 25 || x2 == 0
					&& y2 == 0) {// 认为是单击
				count++; // 点击一次
				// 计算点击时间
				if (count == 1) {// 点击一次
					firTouch = System.currentTimeMillis();
				} else if (count == 2) {// 点击两次
					secTouch = System.currentTimeMillis();
					// Example: taps at 1000 ms and 1400 ms differ by 400 < 550, a double tap that
					// resets count to 0; taps 700 ms apart instead make the second tap the new
					// first, with count 1.
					if (Math.abs(firTouch - secTouch) < 550) {// 双击

						MyLog.d("Move2014",
								"Time = " + Math.abs(firTouch - secTouch));
						count = 0;
						if (!isFullScreen) {// 切换横屏
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {// 切换竖屏
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
					} else {// 单击
						count = 1;
						firTouch = System.currentTimeMillis();
					}

				}

				// Runs on every release judged a tap, including each tap of a double tap.
				showLayout();// 显示控制面板
			}
			x1 = 0;
			x2 = 0;
			y1 = 0;
			y2 = 0;
			isDown = false;
		}

		// The detector sees every event, pads included, and returning true keeps the whole gesture
		// coming to this listener so onFling can fire.
		detector.onTouchEvent(event);
		return true;
	}

	/**
	 * onDown第一次触摸按下时触发 onFling滑动抛时触发 onLongPress长按时触发 onScroll滚动
	 * onShowPress按下有不松开，不拖动
	 */
	private final int MINLEN = 80;// 滑动最小距离

	@Override
	public boolean onDown(MotionEvent e) {// 按下
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {// 滑动
		float xx = 0, yy = 0;
		float x1 = e1.getX(), x2 = e2.getX(), y1 = e1.getY(), y2 = e2.getY();
		xx = x1 > x2 ? x1 - x2 : x2 - x1;
		yy = y1 > y2 ? y1 - y2 : y2 - y1;
		// The larger displacement picks the axis. Example: from (300,200) to (150,230) gives xx
		// 150 and yy 30; x fell by more than 80, so MD_LEFT is sent.
		if (xx > yy) {// 水平移动
			if (x1 > x2 && xx > MINLEN) {// 向左
				MyLog.d("Move2014", "XX：" + xx + ", left");
				new ColudThread(MD_LEFT).start();
			} else if (x1 < x2 && xx > MINLEN) {// 向右
				MyLog.d("Move2014", "XX：" + xx + ", right");
				new ColudThread(MD_RIGHT).start();
			}
		} else {// 垂直移动
			// A fling whose y decreases sends MD_DOWN; one whose y increases sends MD_UP.
			if (y1 > y2 && yy > MINLEN) {// 向下
				MyLog.d("Move2014", "YY：" + yy + ", down");
				new ColudThread(MD_DOWN).start();
			} else if (y1 < y2 && yy > MINLEN) {// 向上
				MyLog.d("Move2014", "YY：" + yy + ", up");
				new ColudThread(MD_UP).start();
			}
		}

		// Returning false does not affect panning; the command threads have already been started.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {// 长按
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {// 滚动
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {// 按下（不滑动，不拖动）
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {// 单击
		return false;
	}

	/**
	 * Built from this activity as the gesture listener; initView enables long presses on it.
	 */
	private GestureDetector detector = new GestureDetector(this);// 手势探测器

	/** 云台命令线程 */
	class ColudThread extends Thread {
		private byte cmd;

		public ColudThread(byte cmd) {
			this.cmd = cmd;
		}

		@Override
		public void run() {
			pc.SetPtz(cmd, 1);
			MyLog.d("Move2014", "发送云台命令：" + cmd);
			System.out.println("发送云台命令：" + cmd);
			try {
				// If interrupted, the stack trace is printed and the stop command is still sent.
				Thread.sleep(700);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			pc.SetPtz(MD_STOP, 0);
			MyLog.d("Move2014", "停止命令");
			System.out.println("停止命令");
		}

	}

	/** 停止播放 */
	@Override
	protected void onPause() {
		// Clearing isRun ends StateThread within about 500 ms; playback is stopped, and onResume
		// starts both again.
		isRun = false;
		if (pc != null) {
			pc.Stop();
		}
		super.onPause();
	}

	/** 销毁时停止播放 */
	@Override
	protected void onDestroy() {
		// Repeats the onPause cleanup; the null check covers a player that was never created.
		isRun = false;
		if (pc != null) {
			pc.Stop();
		}
		super.onDestroy();
	}

	// 播放状态描述
	public static String GetDescription(Context con, int state) {
		// Codes not listed below keep this default, for example state 6 gives the error_code
		// string followed by ":6".
		String des = con.getString(R.string.error_code) + ":" + state;
		switch (state) {
		case -13:
			des = con.getString(R.string.max_channel);
			break;
		case -12:
			des = con.getString(R.string.unsupport_device);
			break;
		case -10:
			des = con.getString(R.string.no_data);
			break;
		case -11:
			des = con.getString(R.string.exception_error);
			break;
		case -9:
			des = con.getString(R.string.net_error);
			break;
		case -7:
			des = con.getString(R.string.unknown_error);
			break;
		case -2:
			des = con.getString(R.string.usererro);
			break;
		case -1:
			des = con.getString(R.string.passworderro);
			break;
		case 0:
			des = con.getString(R.string.ready);
			break;
		case 1:
			des = con.getString(R.string.playing);
			break;
		case 2:
			des = con.getString(R.string.stop);
			break;
		case 3:
			des = con.getString(R.string.connect_fail);
			break;
		case 4:
			des = con.getString(R.string.connecting);
			break;
		case 5:
			des = con.getString(R.string.connect_success);
			break;
		case -3:
			des = con.getString(R.string.time_out);
			break;
		}
		return des;
	}

}
