/*
 * Shows one P2P camera's live picture, turns it by touch and records it to MP4. onCreate registers
 * this activity with BridgeService and opens the connection; the library then calls callBackStatus
 * and callBackVideoData on its own thread, and both hand their results to the main-thread handler,
 * which starts the live stream once the device is online and draws each frame. Recording is shared
 * between those threads: startRecord and stopRecord swap mp4, videoPath and waitKeyFrame under the
 * activity's lock, and callBackVideoData writes frames under the same lock. The finished file is
 * assembled on a separate thread after recording stops.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp4.maker.MP4Thread;
import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.vstar.BridgeService;
import com.smarthome.v201501.vstar.SystemValue;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vstc2.nativecaller.NativeCaller;

/**
 * vstc2 P2P摄像头（设备类型56）实时画面：云台控制、录像（MP4）。
 * 设备ID、用户名、密码由DeviceLVAdapter放在SystemValue中，BridgeService转来库的回调。
 */
public class VstarActivity extends BaseActivity implements BridgeService.PlayInterface,
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Handler message codes: MSG_STATUS carries the connection status in arg1, MSG_FRAME carries a
	 * Bitmap in obj.
	 */
	private static final int MSG_STATUS = 0;
	private static final int MSG_FRAME = 1;
	/**
	 * Frame rate given to the MP4 writer both when it is created and again when the first key
	 * frame fixes the size.
	 */
	private static final int FPS = 5;

	private TextView tvTitle;
	private TextView tvOsd;
	private ImageView videoView;
	private ImageButton btnRecord;
	private LinearLayout llRecording;
	private RelativeLayout rlCameraBg;

	/** 录像中不为null；第一帧必须是关键帧（带SPS、PPS） */
	private MP4Thread mp4;
	/**
	 * Set when recording starts and cleared by the first frame of type 0; until then incoming
	 * frames are not written.
	 */
	private boolean waitKeyFrame;
	private String videoPath;
	/**
	 * Size of the most recent frame, updated by every callback; startRecord creates the writer
	 * with whatever size was last seen, 0 before any frame arrived.
	 */
	private int width, height;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STATUS:
				tvOsd.setText(getStatusDes(msg.arg1));
				// The live stream is requested only once the device reports online; every other
				// status only changes the text.
				if (msg.arg1 == NativeCaller.PPPP_STATUS_ON_LINE) {
					NativeCaller.StartPPPPLivestream(SystemValue.deviceId, 10);
				}
				break;
			case MSG_FRAME:
				videoView.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vstar);
		// currentDeviceBean must be set before initView, which builds the title from it.
		currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra("extra_currentDevice");
		initView();
		// Registered before StartPPPP so that the first status callbacks already reach this
		// activity.
		BridgeService.setPlayInterface(this);
		NativeCaller.StartPPPP(SystemValue.deviceId, SystemValue.deviceName,
				SystemValue.devicePass);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title_vstar);
		tvTitle.setText(currentDeviceBean.getAreaName() + "-"
				+ currentDeviceBean.getDeviceName());
		tvOsd = (TextView) findViewById(R.id.textosd);
		videoView = (ImageView) findViewById(R.id.vedioview);
		llRecording = (LinearLayout) findViewById(R.id.video_lu_linear);
		btnRecord = (ImageButton) findViewById(R.id.ptz_play2);
		btnRecord.setOnClickListener(this);
		rlCameraBg = (RelativeLayout) findViewById(R.id.rl_camera_bg);
		findViewById(R.id.ll_control_camera_up).setOnTouchListener(this);
		findViewById(R.id.ll_control_camera_down).setOnTouchListener(this);
		findViewById(R.id.ll_control_camera_left).setOnTouchListener(this);
		findViewById(R.id.ll_control_camera_right).setOnTouchListener(this);
	}

	private String getStatusDes(int status) {
		switch (status) {
		case NativeCaller.PPPP_STATUS_CONNECTING:
			return getString(R.string.connecting);
		case NativeCaller.PPPP_STATUS_ON_LINE:
			return getString(R.string.connect_success);
		case NativeCaller.PPPP_STATUS_CONNECT_FAILED:
			return getString(R.string.connect_fail);
		// Any status other than the three named ones, including disconnection, shows the stop
		// text.
		default:
			return getString(R.string.stop);
		}
	}

	// 按下时转动并换背景，抬起时停止
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each arrow view maps to a PTZ command and the background that shows it pressed; the
		// default branch covers the left arrow.
		int command, pressed;
		switch (v.getId()) {
		case R.id.ll_control_camera_up:
			command = NativeCaller.PTZ_UP;
			pressed = R.drawable.tv_btn_pre_5;
			break;
		case R.id.ll_control_camera_right:
			command = NativeCaller.PTZ_RIGHT;
			pressed = R.drawable.tv_btn_pre_3;
			break;
		case R.id.ll_control_camera_down:
			command = NativeCaller.PTZ_DOWN;
			pressed = R.drawable.tv_btn_pre_2;
			break;
		default:
			command = NativeCaller.PTZ_LEFT;
			pressed = R.drawable.tv_btn_pre_4;
			break;
		}
		// Only a press and a release act: a press starts turning and a release sends PTZ_STOP,
		// while moves are ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			rlCameraBg.setBackgroundResource(pressed);
			NativeCaller.PPPPPTZControl(SystemValue.deviceId, command);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			rlCameraBg.setBackgroundResource(R.drawable.tv_btn);
			NativeCaller.PPPPPTZControl(SystemValue.deviceId, NativeCaller.PTZ_STOP);
		}
		// Returning true consumes the press, which is what makes the matching ACTION_UP reach this
		// listener.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ptz_play2) {
			// A non-null mp4 means a recording is running, so the same button toggles between
			// starting and stopping.
			if (mp4 == null) {
				startRecord();
			} else {
				stopRecord();
			}
		}
	}

	// 录像：帧先写临时文件，停止时由MP4Thread合成MP4（SmartHome/Vstar_Video）
	private void startRecord() {
		File dir = Environment.getExternalStoragePublicDirectory("SmartHome/Vstar_Video");
		dir.mkdirs();
		// The base name is the device ID, an underscore and a 14-digit local timestamp, shared by
		// the temporary file and the final .mp4.
		String name = SystemValue.deviceId + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		MP4Thread m = new MP4Thread();
		// If the writer cannot be set up, nothing changes: no state, button image or toast.
		if (!m.initMP4Writer(width, height, FPS, new File(dir, name + ".tmp").getPath())) {
			return;
		}
		// The callback thread reads these three fields under the same lock, so it sees either no
		// recording or a complete one.
		synchronized (this) {
			videoPath = new File(dir, name + ".mp4").getPath();
			waitKeyFrame = true;
			mp4 = m;
		}
		btnRecord.setImageResource(R.drawable.ptz_takevideo_pressed);
		llRecording.setVisibility(View.VISIBLE);
		showToast(getString(R.string.ptz_takevideo_begin));
	}

	private void stopRecord() {
		final MP4Thread m;
		final String path;
		// Taking and clearing mp4 under the lock stops the callback thread from writing further
		// frames before the file is assembled.
		synchronized (this) {
			m = mp4;
			path = videoPath;
			mp4 = null;
		}
		// Reached when nothing is being recorded, as when onDestroy calls stopRecord
		// unconditionally.
		if (m == null) {
			return;
		}
		btnRecord.setImageResource(R.drawable.ptz_takevideo);
		llRecording.setVisibility(View.GONE);
		// WriteMP4 runs off the main thread; the end toast is posted back through the handler only
		// when it succeeds.
		new Thread() {
			@Override
			public void run() {
				if (m.WriteMP4(path)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showToast(getString(R.string.ptz_takevideo_end));
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void callBackStatus(String did, int status) {
		// Runs on the library's thread, so the status travels to the main thread as arg1.
		handler.obtainMessage(MSG_STATUS, status, 0).sendToTarget();
	}

	@Override
	public void callBackVideoData(String did, byte[] h264, int type, int width, int height,
			int[] picture) {
		synchronized (this) {
			this.width = width;
			this.height = height;
			// Frames are dropped until a type 0 frame arrives; that frame fixes the writer's size
			// and clears the wait, and afterwards every frame is written whatever its type. For
			// example, frames of types 1, 1, 0, 1 after starting a recording write only the last
			// two.
			if (mp4 != null && (type == 0 || !waitKeyFrame)) {
				if (waitKeyFrame) {
					mp4.SetMP4WHF(width, height, FPS);
					waitKeyFrame = false;
				}
				try {
					mp4.writeQueue(h264);
				} catch (IOException e) {
					MyLog.e(tag, "record: " + e);
				}
			}
		}
		// The bitmap is built from the decoded ARGB pixels outside the lock, so drawing never
		// waits on the recorder.
		Bitmap bitmap = Bitmap.createBitmap(picture, width, height, Bitmap.Config.ARGB_8888);
		handler.obtainMessage(MSG_FRAME, bitmap).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		// Recording is finished first so the file is assembled, then callbacks are detached before
		// the stream and the connection are stopped.
		stopRecord();
		BridgeService.setPlayInterface(null);
		NativeCaller.StopPPPPLivestream(SystemValue.deviceId);
		NativeCaller.StopPPPP(SystemValue.deviceId);
		super.onDestroy();
	}
}
