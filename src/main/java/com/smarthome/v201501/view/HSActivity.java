/*
 * Shows a live camera feed for one device and lets the user steer the camera. onCreate reads the
 * DeviceBean from the intent, builds the views and starts a background thread that connects the
 * PlayerClient, then posts message 1 so the handler starts P2P playback. onResume loads the
 * MonitorBean for the device, starts playback and starts a StateThread that posts the player state
 * every second. Holding a direction pad sends PTZ commands until release, a swipe on the picture
 * sends a short timed move, and taps toggle the top and bottom panels or, when doubled, the screen
 * orientation. Background threads reach the views only through the handler.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.MonitorBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

public class HSActivity extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener, GestureDetector.OnGestureListener {

	private String id = "";
	private ImageView img;
	private PlayerCore pc;// 视频播放库
	/**
	 * 云台及镜头控制命令
	 **/
	public static final byte MD_STOP = 0x00;
	public static final byte MD_UP = 0x09; // 向上
	public static final byte MD_DOWN = 0x0A; // 向下
	public static final byte MD_LEFT = 0x0B; // 向左
	public static final byte MD_RIGHT = 0x0C; // 向右
	public static final byte CORE_UP_LEFT = 0x23; // 向左上角
	public static final byte CORE_UP_RIGHT = 0x24; // 向右上角
	public static final byte CORE_DOWN_LEFT = 0x25; // 向左下角
	public static final byte CORE_DOWN_RIGHT = 0x26; // 向右下角
	public static final byte ACTION_ZOOMReduce = 0x05;
	public static final byte ACTION_ZOOMADD = 0x06;
	public static final byte ACTION_FOCUSADD = 0x07; // 聚焦+
	public static final byte ACTION_FOCUSReduce = 0x08; // 聚焦-
	
	public static final byte ACTION_Circle_Add = 0x0d; // 光圈+
	public static final byte ACTION_Circle_Reduce = 0x0e; // 光圈-

	public static final byte SHOW_STATE = 0;

	private Animation showTopAnim;
	private Animation dismissTopAnim;
	private Animation showBottomAnim;
	private Animation dismissBottomAnim;

	private LinearLayout ll_Left;
	private LinearLayout ll_Right;
	private LinearLayout ll_Up;
	private LinearLayout ll_Down;
	private RelativeLayout rl_bg;
	private ImageButton btnVideo;
	private ImageButton btnSnap;
	private ImageButton btnLeft;
	private ImageButton btnFull;
	private ImageButton btnRight;
	private ImageButton btnDown;
	private ImageButton btnCircleReduce;
	private ImageButton btnCircleAdd;
	private ImageButton btnNear;
	private ImageButton btnFar;
	private ImageButton btnZoomOut;
	private ImageButton btnZoomIn;
	private ImageButton btnAudio;
	private ImageButton btnPlay;
	private ImageButton btnSound;
	private ImageButton btnTalk;
	private ImageButton btnPPTAudio;
	private ImageButton btnUp;

	// 标题
	private RelativeLayout titleLayout;
	private TextView tvTitle;
	private DeviceBean currentDeviceBean;

	// 用于动画：上下面板
	private LinearLayout bottomLayout;
	private LinearLayout topLayout;
	private RelativeLayout layout1;

	private boolean isStopCloudCommand = false;
	/**
	 * Loop condition for StateThread; set true in onResume and false in onPause and onDestroy, so
	 * the thread stops after its current one-second sleep.
	 */
	private boolean isRun = true;
	/**
	 * Tracks whether the top and bottom panels are shown; flipped only by showLayout.
	 */
	private boolean isUpDownPressed = false;
	private boolean isAudio = false;
	private boolean isPPTAudio = false;
	/**
	 * Whether the feed is playing; set by the play button and by state messages from StateThread,
	 * where state 1 sets it and state 2 clears it.
	 */
	private boolean isPlay = true;
	/**
	 * Changed only in onConfigurationChanged, once the rotation has taken effect, not when a
	 * rotation is requested, so the button and the double tap read the orientation actually in
	 * use.
	 */
	private boolean isFullScreen = false;

	private TextView txtState;
	private TextView txtRec;

	private DBHelper db;
	/**
	 * Connection data (uid, username, password) for the current device, loaded in onResume and
	 * passed to every PlayP2P call.
	 */
	private MonitorBean moniter;

	/** 加载框 **/
	private LinearLayout progressLayout = null;

	// 更新播放状态；P2P服务连接后开始播放
	private Handler handler = new Handler() {
		// what 0 comes from StateThread: arg1 is the player state shown through GetDescription and
		// arg2 is 1 while recording. what 1 comes from the connect thread once the P2P server is
		// reached and starts playback.
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				txtState.setText(GetDescription(HSActivity.this, msg.arg1));
				if (msg.arg1 == 1) {
					isPlay = true;
					btnPlay.setImageResource(R.drawable.live_pause_selector);
				} else if (msg.arg1 == 2) {
					isPlay = false;
					btnPlay.setImageResource(R.drawable.live_play_selector);
				}
				// arg2 defaults to 0 in a new Message, so the recording label hides unless
				// StateThread set 1 in this message.
				txtRec.setVisibility(msg.arg2 == 1 ? View.VISIBLE : View.GONE);
			} else if (msg.what == 1) {
				progressLayout.setVisibility(View.GONE);
				// Uses moniter, which onResume loads from the database.
				pc.PlayP2P(moniter.getUid(), moniter.getUsername(), moniter.getPassword(), 0, 1);
				btnPlay.setImageResource(R.drawable.live_pause_selector);

			}

			super.handleMessage(msg);
		}
	};

	PlayerClient playClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huashi);
		// getData must run before initView, which reads currentDeviceBean for the title.
		getData();
		initView();
		//=========================动画==============================
		showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
		dismissTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
		showBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		dismissBottomAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
		playClient = new PlayerClient();
		// The connection runs on its own thread; its message 1 is handled on the main thread after
		// onCreate returns, by which point pc below exists.
		localModeCreateClient();
		pc = new PlayerCore(this);
		// The player draws frames into img, so initView must have found it first.
		pc.InitParam("", 0, img);
		// Audio starts muted, matching isAudio being false.
		pc.CloseAudio();
	}

	private void getData() {
		Intent intent = getIntent();
		// currentDeviceBean is left unchanged when the intent carries no device extra.
		if (intent != null) {
			DeviceBean deviceBean = (DeviceBean) intent
					.getSerializableExtra("extra_currentDevice");
			if (deviceBean != null) {
				currentDeviceBean = deviceBean;
			}
		}
	}

	public void localModeCreateClient() {
		new Thread() {
			@Override
			public void run() {
				String address = "app.umeye.cn";
				int port = 8300;
				// A return of 0 triggers one more create attempt with the same host and port; the
				// result of the second call is not checked.
				int ret = playClient.PlayerClient_RTS_CreateClient(address,
						port);
				if (ret == 0) {
					ret = playClient.PlayerClient_RTS_CreateClient(address,
							port);
				}
				try {
					// Polls once a second until the connection state reads 2, then posts message
					// 1; an interrupt leaves the loop early and the message is still posted.
					while (playClient.QueryP2pServerConnState() != 2) {
						sleep(1000);
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		db = new DBHelper();
		// Reloaded from the database by device ID on every resume.
		moniter = db.getMonitorByDeviceId(currentDeviceBean.getDeviceID());
		MyLog.i(tag, "moniter = " + moniter.toString());
		// Starts playback at once; the connect thread issues its own PlayP2P call once the server
		// connection is up.
		pc.PlayP2P(moniter.getUid(), moniter.getUsername(),
				moniter.getPassword(), 0, 1);
		isRun = true;
		// A new StateThread per resume; the previous one exits once onPause clears isRun.
		new StateThread().start();
		super.onResume();
	}

	void initView() {
		img = (ImageView) findViewById(R.id.imgLive);
		img.setOnTouchListener(this);// 设置监听
		img.setLongClickable(true);
		// Sizes the picture 4:3 from the screen width; the division runs first, so w = 1080 gives
		// 270 * 3 = 810, and w = 1082 gives the same 810.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = w / 4 * 3;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		img.setLayoutParams(lp);
		MyLog.d("Move2014", "w = " + img.getWidth()+ ";  h = " + img.getHeight());
		
		detector.setIsLongpressEnabled(true);
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		layout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		topLayout = (LinearLayout) findViewById(R.id.layout_top);
		titleLayout = (RelativeLayout) findViewById(R.id.hs_title);

		txtState = (TextView) findViewById(R.id.txt_state);
		txtRec = (TextView) findViewById(R.id.tvwRec);

		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnSnap = (ImageButton) findViewById(R.id.btnSnap);
		btnVideo = (ImageButton) findViewById(R.id.btnVideo);
		btnAudio = (ImageButton) findViewById(R.id.btnAudio);
		btnPPTAudio = (ImageButton) findViewById(R.id.btnPPTAudio);
		btnFull = (ImageButton) findViewById(R.id.btnFullScreen);

		btnPlay.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnAudio.setOnClickListener(this);
		btnPPTAudio.setOnClickListener(this);
		btnFull.setOnClickListener(this);

		ll_Up = (LinearLayout) findViewById(R.id.ll_up);
		// Direction pads use touch listeners rather than click listeners so both press and release
		// reach ExcuteCommand.
		ll_Up.setOnTouchListener(this);

		ll_Left = (LinearLayout) findViewById(R.id.ll_left);
		ll_Left.setOnTouchListener(this);

		ll_Right = (LinearLayout) findViewById(R.id.ll_right);
		ll_Right.setOnTouchListener(this);

		ll_Down = (LinearLayout) findViewById(R.id.ll_down);
		ll_Down.setOnTouchListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_title);

		tvTitle.setText(currentDeviceBean.getAreaName() + "-"
				+ currentDeviceBean.getDeviceName());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int oritation = getResources().getConfiguration().orientation;
		MyLog.d("Move2014", oritation + "");
		// Landscape hides the control area and title, lets img fill its parent and switches the
		// window to fullscreen; portrait restores them and the 4:3 size used in initView.
		if (oritation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			MyLog.d("Move2014", "横屏");
			isFullScreen = true;
			layout1.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			
			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = w / 16 * 9;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			MyLog.d("Move2014", "w = " + img.getWidth()+ ";  h = " + img.getHeight());
		} else if (oritation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			MyLog.d("Move2014", "竖屏");
			isFullScreen = false;
			layout1.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			
			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = w / 4 * 3;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
			img.setLayoutParams(lp);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			MyLog.d("Move2014", "w = " + img.getWidth()+ ";  h = " + img.getHeight());
		}
	}

	// 展示/隐藏动画
	public void showLayout() {
		// Shows or hides both panels together, starting the matching animation before changing
		// visibility.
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

	/**
	 * Sends a PTZ command when a direction pad is pressed and the stop command when it is
	 * released, swapping rl_bg between the pressed image rec1 and the normal image rec. Only the
	 * four direction commands get step 2; any other command is sent with step 0. Actions other
	 * than down and up, such as move, do nothing here.
	 */
	private void ExcuteCommand(View btn, int rec, int rec1, int action,
			byte command) {
		if (action == MotionEvent.ACTION_DOWN) {
			btn.setBackgroundResource(rec1);
			isStopCloudCommand = false;
			if (command == MD_UP || command == MD_DOWN || command == MD_LEFT
					|| command == MD_RIGHT) {
				int step = 2;
				System.out.println("发送云台命令：" + command + ",云台步长：" + step);
				MyLog.d("Move2014", "发送云台命令：" + command + ",云台步长：" + step);
				pc.SetPtz(command, step);
			} else {
				System.out.println("发送云台命令：" + command + ",云台步长：" + 0);
				pc.SetPtz(command, 0);
			}
		} else if (action == MotionEvent.ACTION_UP) {
			btn.setBackgroundResource(rec);
			isStopCloudCommand = true;
			// Release always sends MD_STOP, whichever command was held.
			pc.SetPtz(MD_STOP, 0);
		}
	}

	@Override
	public void onClick(View v) {// 按钮点击事件：全屏 声音 对讲 播放 抓拍 录像
		switch (v.getId()) {
		case R.id.btnFullScreen:
			// Only requests the rotation; isFullScreen changes later in onConfigurationChanged.
			if (!isFullScreen) {
				btnFull.setImageResource(R.drawable.screen_full);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				btnFull.setImageResource(R.drawable.screen_normal);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.btnAudio:// 网络音频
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
		case R.id.btnPlay:// 播放、暂停
			if (isPlay) {
				isPlay = false;
				pc.Stop();
				btnPlay.setImageResource(R.drawable.live_play_selector);
			} else {
				isPlay = true;
				// Resumes by calling PlayP2P again with the stored credentials after the earlier
				// Stop.
				pc.PlayP2P(moniter.getUid(), moniter.getUsername(), moniter.getPassword(), 0, 1);
				btnPlay.setImageResource(R.drawable.live_pause_selector);
			}
			break;
		case R.id.btnSnap:// 抓图
			pc.SetAlbumPath("/sdcard/SmartHome/UMEye_Snapshot/");
			pc.SetSnapPicture(true);
			break;
		case R.id.btnVideo:
			pc.SetVideoPath("/sdcard/SmartHome/UMEye_Video/");
			// Toggles recording from the player's own flag, which StateThread also reads to show
			// the recording label.
			if (pc.GetIsSnapVideo()) {
				pc.SetSnapVideo(false);
			} else {
				pc.SetSnapVideo(true);
			}
			break;
		}
	}

	/**
	 * Tap tracking on the picture: x1/y1 hold the first point of a gesture and x2/y2 the last move
	 * point, both reset after each release outside the pads, while count and the two times persist
	 * across taps to detect a double tap.
	 */
	private boolean isDown = false;
	private float x1 = 0;
	private float x2 = 0;
	private float y1 = 0;
	private float y2 = 0;
	private int count = 0;
	private long firTouch = 0;
	private long secTouch = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int selection = event.getAction();// 判断事件类型

		int viewId = v.getId();
		// Pads forward every action to ExcuteCommand; the tap logic below skips them on release,
		// but the detector still receives their events.
		switch (v.getId()) {
		case R.id.ll_up:// 向上移动
			ExcuteCommand(rl_bg, R.drawable.tv_btn, R.drawable.tv_btn_pre_5,
					selection, MD_UP);
			break;

		case R.id.ll_right:// 向右移动
			ExcuteCommand(rl_bg, R.drawable.tv_btn, R.drawable.tv_btn_pre_3,
					selection, MD_RIGHT);
			break;

		case R.id.ll_down:// 向下移动
			ExcuteCommand(rl_bg, R.drawable.tv_btn, R.drawable.tv_btn_pre_2,
					selection, MD_DOWN);
			break;

		case R.id.ll_left:// 向左移动
			ExcuteCommand(rl_bg, R.drawable.tv_btn, R.drawable.tv_btn_pre_4,
					selection, MD_LEFT);
			break;

		}

		// The first event after a reset records the start point.
		if (!isDown) {
			x1 = event.getX();
			y1 = event.getY();

			isDown = true;
		}

		if (selection == MotionEvent.ACTION_MOVE) {
			x2 = event.getX();
			y2 = event.getY();

		}
		// 画面上的轻触：切换面板显示，双击切换横竖屏
		if (selection == MotionEvent.ACTION_UP
				&& viewId != R.id.ll_up &&  viewId != R.id.ll_down &&  viewId != R.id.ll_left &&  viewId != R.id.ll_right) {

			// Counts as a tap when the finger moved under 25 pixels on each axis, or when no move
			// event arrived so x2 and y2 are still 0. Example: a second tap 400 ms after the first
			// is under 550, so count resets and the screen rotates; one 1000 ms later becomes the
			// new first tap with count 1.
			if((Math.abs(x1 - x2) < 25 && Math.abs(y1 - y2) < 25) || x2 ==0 && y2 == 0){
				count++;
				if(count == 1){
					firTouch = System.currentTimeMillis();
				} else {
					if(count == 2){
						secTouch = System.currentTimeMillis();
						if(Math.abs(firTouch - secTouch) < 550){
							MyLog.d("Move2014", "Time = " + Math.abs(firTouch - secTouch));
							count = 0;
							if(!isFullScreen){
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							} else {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						} else {
							firTouch = System.currentTimeMillis();
							count = 1;
						}
					} 
				}		
				// Runs for every tap, so a double tap toggles the panels twice and leaves them as
				// they were.
				showLayout();
			} 
			x1 = 0;
			x2 = 0;
			y1 = 0;
			y2 = 0;
			isDown = false;
		}
		// Always feeds the detector and returns true so this view keeps receiving the rest of the
		// gesture.
		detector.onTouchEvent(event);
		return true;
	}

	// 以下是手势处理+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private static final int MINLEN = 80;
	/**
	 * Created with the activity as listener for the gesture callbacks below.
	 */
	private GestureDetector detector = new GestureDetector(this);

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Picks the axis with the larger absolute distance and, if that distance exceeds MINLEN
		// (80), starts a ColudThread for it. Example: start (100,200), end (300,230) gives xx 200
		// and yy 30, so MD_RIGHT. A finger moving up the screen (y1 > y2) sends MD_DOWN.
		float xx, yy;
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();
		if (x1 > x2) {
			xx = x1 - x2;
		} else {
			xx = x2 - x1;
		}

		if (y1 > y2) {
			yy = y1 - y2;
		} else {
			yy = y2 - y1;
		}
		if (xx > yy) {
			if (x1 > x2 && xx > MINLEN) {
				MyLog.d("Move2014", "XX：" + xx + ", left");
				new ColudThread(MD_LEFT).start();
			} else {
				if (x1 < x2 && xx > MINLEN) {
					MyLog.d("Move2014", "XX：" + xx + ", right");
					new ColudThread(MD_RIGHT).start();
				}
			}
		} else {
			if (y1 > y2 && yy > MINLEN) {
				MyLog.d("Move2014", "YY：" + yy + ", down");
				new ColudThread(MD_DOWN).start();
			} else {
				if (y1 < y2 && yy > MINLEN) {
					MyLog.d("Move2014", "YY：" + yy + ", up");
					new ColudThread(MD_UP).start();
				}
			}
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		float xx, yy;
		float x1 = e1.getX();
		float x2 = e2.getX();
		float y1 = e1.getY();
		float y2 = e2.getY();
		if (x1 > x2) {
			xx = x1 - x2;
		} else {
			xx = x2 - x1;
		}

		if (y1 > y2) {
			yy = y1 - y2;
		} else {
			yy = y2 - y1;
		}

		// Scroll steps under 4 pixels on both axes send command 0, the value of MD_STOP, halting
		// movement.
		float disX = Math.abs(distanceX);
		float disY = Math.abs(distanceY);

		if (disX < 4 && disY < 4) {
			pc.SetPtz(0, 0);
			MyLog.d("Move2014", "Stop");
		}

		return false;
	}

	class StateThread extends Thread {
		/**
		 * Posts the player state every second while isRun holds; arg2 stays 0 unless recording.
		 * Any exception ends the loop without a message.
		 */
		public void run() {
			try {
				while (isRun) {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = pc.GetPlayerState();// 得到播放状态
					if (pc.GetIsSnapVideo()) {
						msg.arg2 = 1;
					}
					handler.sendMessage(msg);
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;

	}

	class ColudThread extends Thread {
		private byte cmd;

		public ColudThread(byte cmd) {
			this.cmd = cmd;
		}

		/**
		 * Moves in the given direction at step 1 for 700 ms, then sends the stop command; each
		 * swipe gets its own thread.
		 */
		public void run() {
			pc.SetPtz(cmd, 1);
			MyLog.d("Move2014", "发送云台命令：" + cmd);
			System.out.println("发送云台命令：" + cmd);
			try {
				sleep(700);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			pc.SetPtz(0, 0);
			MyLog.d("Move2014", "停止命令");
			System.out.println("停止命令");
		}
	}

	@Override
	protected void onPause() { // 停止播放
		// Clearing isRun ends StateThread; onResume starts playback and a new thread again.
		isRun = false;
		pc.Stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		pc.Stop();
		super.onDestroy();
	}

	public static String GetDescription(Context con, int state) // 得到播放库的执行状态对应的描述信息
	{
		MyLog.i("GetDescription", "GetDescription:" + state);
		// Starts as the error label followed by the code, which stays for any unlisted code: -5
		// gives that label plus ":-5". Listed codes, including states 1 and 2 that the handler
		// checks, replace it with their own text.
		String des = con.getString(R.string.error_code) + ":" + state;
		switch (state) {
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

		case -1:
			des = con.getString(R.string.passworderro);
			break;
		case -2:
			des = con.getString(R.string.usererro);
			break;
		case -3:
			des = con.getString(R.string.time_out);
			break;
		case -7:
			des = con.getString(R.string.unknown_error);
			break;
		case -9:
			des = con.getString(R.string.net_error);
			break;
		case -10:
			des = con.getString(R.string.no_data);
			break;
		case -11:
			des = con.getString(R.string.exception_error);
			break;
		case -12:
			des = con.getString(R.string.unsupport_device);
			break;
		case -13:
			des = con.getString(R.string.max_channel);
			break;
		}

		return des;
	}
}
