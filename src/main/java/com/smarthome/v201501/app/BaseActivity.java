/*
 * Base for the app's screens: it keeps the application-wide activity list and current activity in
 * step, offers shared dialog and toast helpers, and turns a shake into a voice command. With voice
 * control on at creation, resuming attaches an accelerometer listener; a strong reading posts a
 * message whose handler vibrates and opens the speech dialog. Recognized text is corrected and
 * matched by refreshDeviceFromVoice against areas, tasks, scenes, devices and commands from the
 * local database. A match becomes a star-delimited string for SysUtil.sendBCHex, or a chooser when
 * several areas match.
 */
package com.smarthome.v201501.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.entity.CommandBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.SceneBean;
import com.smarthome.v201501.entity.TaskBean;
import com.smarthome.v201501.ifly.JsonParser;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.view.GuideActivity;
import com.smarthome.v201501.view.LoginActivity;
import com.smarthome.v201501.view.WelcomeActivity;
import com.smarthome.v201501.widget.LoadingDialog;
import com.smarthome.v201501.widget.UnlockDialog;
import com.smarthome.v201501.zxing.activity.CaptureActivity;

import java.util.ArrayList;

/**
 * 
 * Activity基类
 * 
 */
@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {
	/**
	 * Message code the accelerometer listener posts to handler; any other what value falls into
	 * the handler's default branch and is ignored.
	 */
	private static final int SENSOR_SHAKE = 10;
	private static final String TAG = "BaseActivity";

	/**
	 * Simple class name of the concrete subclass, set in onCreate and used as the log tag; it is
	 * null before onCreate runs.
	 */
	public String tag;
	/**
	 * One Toast reused by showToast, so quick successive messages replace the text on screen
	 * instead of queueing separate toasts.
	 */
	public Toast mToast;
	public DeviceBean currentDeviceBean;

	/**
	 * Speech text buffer: startListen resets it, each recognizer result appends to it, and the
	 * final result swaps in the corrected copy that refreshDeviceFromVoice reads. It is null until
	 * startListen has run once.
	 */
	public StringBuilder voiceStr = null; // 语音识别
	/**
	 * Loading dialog for showLoadDialog, built on first use with the dialog_msg layout and reused
	 * for the life of the activity.
	 */
	protected LoadingDialog dlgTip;
	/**
	 * Second loading dialog, used by showLoadingDlg with the dialog_msg2 layout; it is separate
	 * from dlgTip, so both can be open at once.
	 */
	protected LoadingDialog dlg;
	/**
	 * Password dialog, built on first showUnlockDialog and reused for every later device.
	 */
	protected UnlockDialog dlgUnlock;
	protected long downTime;
	protected float downX;
	protected float downY;

	/**
	 * Set only in initIFLY, so it stays null when voice control was off at creation;
	 * registerSensor and onStop test it for null and then do nothing.
	 */
	private SensorManager sensorManager;
	/**
	 * Also set only in initIFLY; the handler calls it without a null check, and within this class
	 * SENSOR_SHAKE is posted only by the sensor listener, which registerSensor attaches only once
	 * initIFLY has set both fields.
	 */
	private Vibrator vibrator;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; the
	 * shake message is therefore handled where the vibration call and the speech dialog can run.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The page check uses the application's current activity, not this instance, so the
			// check tracks whichever screen was most recently created or restored in onDestroy.
			case SENSOR_SHAKE:
				MyLog.i(TAG, "检测到摇晃，执行操作！");
				// 登录、欢迎、引导、扫码页面不进行语音控制
				if (!(SelrelioApplication.currentActivity instanceof LoginActivity)
						&& !(SelrelioApplication.currentActivity instanceof WelcomeActivity)
						&& !(SelrelioApplication.currentActivity instanceof GuideActivity)
						&& !(SelrelioApplication.currentActivity instanceof CaptureActivity)
						&& Consts.isVoiceControl) { // 启用语音控制功能
					// A 200 ms vibration tells the user the shake was caught before the speech
					// dialog opens.
					vibrator.vibrate(200); // 开启震动
					startListen(); // 开始监听语音输入
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Speech dialog, created in initIFLY; startListen uses it without a check, so a subclass must
	 * only start listening when initIFLY has run.
	 */
	private RecognizerDialog iatDialog;
	/**
	 * Reports the recognizer's start-up code; zero passes silently, any other value is shown in a
	 * toast with the code appended.
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			MyLog.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				MyLog.d("zzz", SelrelioApplication.currentActivity.getResources().getString(
						R.string.init_err_code));
				showToast(getString(R.string.init_err_code) + code);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new screen becomes the current one and is appended to the shared list; onDestroy
		// removes it and makes the last remaining entry current, so the list runs in creation
		// order.
		SelrelioApplication.currentActivity = this;
		SelrelioApplication.listActivity.add(this);
		MyLog.i("info", "将" + toString() + "放入Application.listActivity中");
		tag = getClass().getSimpleName();
		// Boolean.parseBoolean gives true only for the text "true" in any case, so a missing or
		// other stored value turns voice control off. The flag is a shared static, so every new
		// screen re-reads it and overwrites the value left by the last one.
		Consts.isVoiceControl = Boolean.parseBoolean(new DBHelper()
				.getParaValue("isVoiceControl")); // 获取是否启动语音控制的标志
		if (Consts.isVoiceControl) { // 开启语音控制功能
			// Without this call, sensorManager, vibrator and iatDialog stay null, so shake and
			// voice control stay off for this screen unless initIFLY is called later.
			initIFLY();
		}
	}

	// 初始化讯飞语音识别
	public void initIFLY() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The recognizer dialog is given mInitListener, which receives the engine's start-up
		// result code.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// 创建语音识别对话框
		iatDialog = new RecognizerDialog(this, mInitListener);
	}

	/**
	 * Builds the device command; for area 2, type 5, device 7 and state 1 it sends
	 * "*HA*<UID>*<IMEI>*COMMAND*2*5*7*1#". Every command in this file goes through
	 * SysUtil.sendBCHex with 11 as its first argument.
	 */
	public void updateDevice(int AreaId, int deviceTypeId, int deviceId,
			int state) {
		// 发送一个控制指定设备状态的消息
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*COMMAND*" + AreaId + "*"
				+ deviceTypeId + "*" + deviceId + "*" + state + "#";
		SysUtil.sendBCHex(11, strCmd);
	}

	// 显示、关闭动画提示框
	public void showLoadDialog(String msg) {
		// A call while the dialog is already visible is ignored, including its new message text.
		if (dlgTip == null || !dlgTip.isShowing()) {
			if (dlgTip == null)
				dlgTip = new LoadingDialog(this, R.layout.dialog_msg,
						R.style.dialog_msg);
			dlgTip.showMessage(msg);
		}
	}

	/**
	 * Empty message, outside taps cancel, and cancelling leaves the screen open.
	 */
	public void showLoadingDlg() {
		showLoadingDlg("", true);
	}

	/**
	 * With isNotBackFinish true, an outside tap cancels the dialog and the screen stays; with
	 * false, outside taps do nothing and cancelling by back finishes the screen.
	 */
	public void showLoadingDlg(String msg, final boolean isNotBackFinish) {
		if (dlg == null || !dlg.isShowing()) {
			if (dlg == null)
				dlg = new LoadingDialog(this, R.layout.dialog_msg2,
						R.style.dialog_msg);
			// The flag and cancel listener are set again on every call that finds the dialog
			// hidden, so the latest call's flag decides what cancelling does.
			dlg.setCanceledOnTouchOutside(isNotBackFinish);
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (!isNotBackFinish)
						finish();
				}
			});
			dlg.showMessage(msg);
		}
	}

	public void hideLoadingDlg() {
		// Does nothing when the dialog was never created.
		if (dlg != null)
			dlg.dismiss();
	}

	public void hideLoadDialog() {
		// Does nothing when the dialog was never created.
		if (dlgTip != null)
			dlgTip.dismiss();
	}

	// 显示密码窗口
	public void showUnlockDialog(DeviceBean device) {
		// The same dialog is reused; show(device) passes the current device on each call.
		if (dlgUnlock == null) {
			dlgUnlock = new UnlockDialog(this);
		}
		dlgUnlock.show(device);
	}

	public void hideUnlockDialog() {
		if (dlgUnlock != null)
			dlgUnlock.dismiss();
	}

	// ListView 动画
	public LayoutAnimationController getAnimationController() {
		// Each list row fades in while sliding down from one row height above its place, over 300
		// ms. The 0.5 delay is a fraction of that duration, so rows start 150 ms apart: the third
		// row begins at 300 ms.
		int duration = 300;
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);

		// A fromY of -1.0 relative to self starts each row one own height above its final place
		// and ends at 0.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		// Rows animate from first to last.
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}

	/**
	 * 关闭当前页面
	 */
	public void finishThis() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
		// Registered on every resume but only removed in onStop, so shakes are still caught while
		// the screen is paused but visible.
		registerSensor();// 注册摇晃监听
	}

	// 注册摇晃监听
	public void registerSensor() {
		// No-op when initIFLY never ran on this screen.
		if (sensorManager != null) {
			MyLog.i(tag, "注册--摇动监听器");

			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Shows nothing unless the application reports this app as the top activity. The toast is
	 * created with the current activity as context on first use, then only its text is changed.
	 */
	public void showToast(String text) {
		MyLog.i(tag,
				"isTopActivity? -- "
						+ SelrelioApplication.getInstance().isTopActivity());
		if (SelrelioApplication.getInstance().isTopActivity()) {
			if (mToast != null) {
				mToast.setText(text);
			} else {
				mToast = Toast.makeText(SelrelioApplication.currentActivity, text,
						Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the whole window's opacity; for example 0.5f makes it half transparent and 1.0f
		// makes it opaque again.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from the shared list and makes the last remaining screen current;
		// when the list becomes empty, currentActivity is left unchanged.
		super.onDestroy();
		if (this != null) {
			finish();
			SelrelioApplication.listActivity.remove(this);
			MyLog.i(tag, toString() + " -- 销毁");
			if (SelrelioApplication.listActivity.size() != 0) {
				SelrelioApplication.currentActivity = SelrelioApplication.listActivity
						.get(SelrelioApplication.listActivity.size() - 1);
				MyLog.i(tag, "当前  activity -- " + SelrelioApplication.currentActivity.toString());
			}
		}
	}

	// 监听语音输入
	protected void startListen() {
		// A fresh buffer keeps text from an earlier session from being mixed into this one; the
		// listener is set before show so results reach recognizerDialogListener.
		voiceStr = new StringBuilder("");
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
	}

	// 根据语音输入值刷新对应设备状态
	protected void refreshDeviceFromVoice() {
		// Turns voiceStr into one command. The first area whose name appears in the text picks the
		// branch. With no area, it tries in turn music play or stop, previous or next, play mode,
		// task on or off, scene, device command and arming; a match in the current area is sent at
		// once, other matches are sent directly when there is one or offered in a chooser when
		// there are several. With an area, the same order runs on that area's items and the first
		// match is sent. Falling through all checks shows the error toast.
		try {
			// A new database helper for each voice command.
			DBHelper db = new DBHelper();
			// All areas, not filtered by user group, are used for area-name matching and arming,
			// while scenes, devices and tasks below are narrowed to the group's areas.
			areaBeans = db.getAllAreaBean(); // 所有区域
			sceneBeans = new ArrayList<SceneBean>(); // 当前用户群组区域下的场景
			ArrayList<SceneBean> tempSceneList = db.getAllScene(); // 所有场景
			ArrayList<AreaBean> grpAreaBeans = db
					.getUserGroupArea(Consts.userGroupId); // 当前用户群组下的所有区域
			// Keeps each scene whose area ID is among the group's areas; the break adds a scene at
			// most once even if an area ID appears twice in the group list.
			for (int i = 0; i < tempSceneList.size(); i++) { // 取出属于当前用户群组区域的场景放入sceneBeans中
				for (int j = 0; j < grpAreaBeans.size(); j++) { // 循环查找当前用户群组下的所有区域
					if (tempSceneList.get(i).getAreaID() == grpAreaBeans.get(j)
							.getAreaID()) { // 场景所在区域属于用户群组下的区域
						sceneBeans.add(tempSceneList.get(i));
						break;
					}
				}
			}
			// Same group filter as for scenes, applied to devices.
			deviceBeans = new ArrayList<DeviceBean>();
			ArrayList<DeviceBean> tempDeviceBean = db.getAllDeviceBean();
			for (int i = 0; i < tempDeviceBean.size(); i++) { // 查找用户群组区域下的设备
				for (int j = 0; j < grpAreaBeans.size(); j++) { // 循环查找当前用户群组下的所有区域
					if (tempDeviceBean.get(i).getAreaID() == grpAreaBeans
							.get(j).getAreaID()) { // 设备所在区域属于用户群组下的区域
						deviceBeans.add(tempDeviceBean.get(i));
						break;
					}
				}
			}
			// Same group filter again, applied to tasks.
			taskBeans = new ArrayList<TaskBean>();
			ArrayList<TaskBean> tempTaskBean = db.getAllTask(); // 所有任务
			for (int i = 0; i < tempTaskBean.size(); i++) { // 查找用户群组区域下的任务
				for (int j = 0; j < grpAreaBeans.size(); j++) { // 循环查找当前用户群组下的所有区域
					if (tempTaskBean.get(i).getAreaID() == grpAreaBeans.get(j)
							.getAreaID()) { // 任务所在区域属于用户群组下的区域
						taskBeans.add(tempTaskBean.get(i));
						break;
					}
				}
			}
			// Reset on each call; the first area in database order whose name is a substring wins.
			// If "卧室" comes before "主卧室", a phrase naming "主卧室" also contains "卧室" and resolves to
			// "卧室".
			voiceArea = null;
			for (AreaBean areaBean : areaBeans) { // 从语句中找出操作区域
				if (voiceStr.indexOf(areaBean.getAreaName()) != -1) { // 找到区域
					voiceArea = areaBean;
					MyLog.i("voiceStr",
							"voiceStr中包含 区域：" + voiceArea.getAreaName());
					break;
				}
			}
			// No area spoken: each category is tried in order, preferring the current area and
			// otherwise collecting candidates.
			if (voiceArea == null) { // 语音内不包含区域信息
				voiceOpt = "";
				voiceMusicName = "";
				// In this branch only the stop word blocks PLAY, so a phrase with the play word
				// and the pause word is treated as PLAY.
				if (voiceStr.indexOf(getString(R.string.bofan)) != -1
						&& voiceStr.indexOf(getString(R.string.tingzhi)) == -1) { // 包含操作：播放
					MyLog.i("info", "voiceStr中包含操作 ：播放 ");
					voiceOpt = "PLAY";
				} else if (voiceStr.indexOf(getString(R.string.tingzhi)) != -1
						|| voiceStr.indexOf(getString(R.string.zanting)) != -1) { // 包含操作：停止|暂停
					MyLog.i("info", "voiceStr中包含操作 ：停止 |暂停");
					voiceOpt = "STOP";
				}
				// Music play or stop is handled only when the text also contains the music word;
				// otherwise processing moves on to the previous and next check.
				if (voiceOpt != null && voiceOpt != "") { // 有要执行的操作
					if (voiceStr.indexOf(getString(R.string.yinyue)) != -1) { // 指令中包含"音乐"
						MyLog.i("vioceStr", "指令中包含'音乐'");
						// The song name is the text two characters past the start of the music
						// word, with full-width periods "。" removed; if the word starts at index
						// 4, the name starts at index 6.
						voiceMusicName = voiceStr.substring(voiceStr
								.indexOf(getString(R.string.yinyue)) + 2)
								.replace("。", "");
						MyLog.i("voiceStr", "歌曲名:" + voiceMusicName);
						ArrayList<DeviceBean> deBeans = new ArrayList<DeviceBean>(); // 设备列表
						for (int i = 0; i < deviceBeans.size(); i++) {
							// Device type 63 is what this method treats as a music player; the
							// first one in the current area gets the command and ends processing,
							// and players in other areas become candidates.
							if (deviceBeans.get(i).getDeviceTypeID() == 63) { // 音乐设备
								if (Consts.currentAreaBean != null
										&& deviceBeans.get(i).getAreaID() == Consts.currentAreaBean
												.getAreaID()) { // 当前区域的mp3播放器
									if (voiceOpt.equals("PLAY")) {
										if (voiceMusicName != null && !voiceMusicName.equals("")) { // 有要播放的音乐名
											MyLog.i("voiceStr", "voiceStr\t中包含音乐名："
													+ voiceMusicName.replace("-", ""));
											// Produces "*HA*<UID>*<IMEI>*MP3*<area>*PLAY*<name>#";
											// with no song name the fixed file name "abc.mp3" is
											// sent instead.
											String strCmd = "*HA*"
													+ Consts.UID
													+ "*"
													+ Consts.IMEI
													+ "*MP3*"
													+ Consts.currentAreaBean
															.getAreaID()
													+ "*PLAY*" + voiceMusicName + "#";
											SysUtil.sendBCHex(
													11, strCmd);
										} else { // 无要播放的音乐名
											String strCmd = "*HA*"
													+ Consts.UID
													+ "*"
													+ Consts.IMEI
													+ "*MP3*"
													+ Consts.currentAreaBean
															.getAreaID()
													+ "*PLAY*abc.mp3#";
											SysUtil.sendBCHex(
													11, strCmd);
											MyLog.i("voiceStr", "从头开始播放音乐");
										}
									} else if (voiceOpt.equals("STOP")) { // 停止|暂停播放
										// Stop and pause both send "*MP3*<area>*STOP*#" with an
										// empty last field.
										String strCmd = "*HA*"
												+ Consts.UID
												+ "*"
												+ Consts.IMEI
												+ "*MP3*"
												+ Consts.currentAreaBean
														.getAreaID() + "*STOP*#";
										SysUtil.sendBCHex(11,
												strCmd);
										MyLog.i("voiceStr", "停止播放");
									}
									return;
								} else { // 不是当前区域的mp3播放器
									deBeans.add(deviceBeans.get(i));
								}
							}
						}
						// Several players elsewhere: each row reads "area-device-PLAY" or "-STOP"
						// and the method returns without waiting for a choice.
						if (deBeans.size() > 1) { // 多个设备需要用户进一步选择
							final ArrayList<DeviceBean> tempDeviceBeans = deBeans;
							String[] tempItems = new String[deBeans.size()];
							for (int i = 0; i < deBeans.size(); i++) {
								tempItems[i] = deBeans.get(i).getAreaName()
										+ "-" + deBeans.get(i).getDeviceName()
										+ "-" + voiceOpt;
							}
							final String[] items = tempItems;
							new AlertDialog.Builder(this)
									.setTitle(R.string.choose_area)
									.setSingleChoiceItems(items, -1,
											new DialogInterface.OnClickListener() {
												// Runs when a row is tapped and reads voiceOpt and
												// voiceMusicName from the fields at that moment, so
												// they hold whatever the latest recognition left
												// there.
												public void onClick(
														DialogInterface dialog,
														int item) {
													// Any failure is only printed; the dialog is closed
													// afterwards in both cases.
													try {
														DeviceBean db = tempDeviceBeans
																.get(item);
														MyLog.i(
																"info",
																"执行"
																		+ db.getAreaName()
																		+ "--"
																		+ db.getDeviceName());
														if (voiceOpt
																.equals("PLAY")) {
															if (voiceMusicName != null
																	&& !voiceMusicName.equals("")) { // 有要播放的音乐名
																MyLog.i(
																		"voiceStr",
																		"voiceStr\t中包含音乐名："
																				+ voiceMusicName
																						.replace(
																								"-",
																								""));
																String strCmd = "*HA*"
																		+ Consts.UID
																		+ "*"
																		+ Consts.IMEI
																		+ "*MP3*"
																		+ db.getAreaID()
																		+ "*PLAY*"
																		+ voiceMusicName
																		+ "#";
																SysUtil.sendBCHex(
																		11,
																		strCmd);
															} else { // 无要播放的音乐名
																String strCmd = "*HA*"
																		+ Consts.UID
																		+ "*"
																		+ Consts.IMEI
																		+ "*MP3*"
																		+ db.getAreaID()
																		+ "*PLAY*abc.mp3#";
																SysUtil.sendBCHex(
																		11,
																		strCmd);
																MyLog.i(
																		"voiceStr",
																		"从头开始播放音乐");
															}
														} else if (voiceOpt
																.equals("STOP")) { // 停止|暂停播放
															String strCmd = "*HA*"
																	+ Consts.UID
																	+ "*"
																	+ Consts.IMEI
																	+ "*MP3*"
																	+ db.getAreaID()
																	+ "*STOP*#";
															SysUtil.sendBCHex(
																	11,
																	strCmd);
															MyLog.i("voiceStr",
																	"停止播放");
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
													dialog.cancel();
												}
											}).show();
							return;
						} else if (deBeans.size() == 1) {
							// Exactly one player elsewhere gets the command without a chooser.
							if (voiceOpt.equals("PLAY")) {
								if (voiceMusicName != null && !voiceMusicName.equals("")) { // 有要播放的音乐名
									MyLog.i("voiceStr", "voiceStr\t中包含音乐名："
											+ voiceMusicName.replace("-", ""));
									String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
											+ "*MP3*"
											+ deBeans.get(0).getAreaID()
											+ "*PLAY*" + voiceMusicName + "#";
									SysUtil.sendBCHex(11,
											strCmd);
								} else { // 无要播放的音乐名
									String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
											+ "*MP3*"
											+ deBeans.get(0).getAreaID()
											+ "*PLAY*abc.mp3#";
									SysUtil.sendBCHex(11,
											strCmd);
									MyLog.i("voiceStr", "从头开始播放音乐");
								}
							} else if (voiceOpt.equals("STOP")) { // 停止|暂停播放
								MyLog.i("voiceStr", "停止播放");
								String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
										+ "*MP3*" + deBeans.get(0).getAreaID()
										+ "*STOP*#";
								SysUtil.sendBCHex(11, strCmd);
								MyLog.i("voiceStr", "停止播放");
							}
							return;
						}
					}
				}
				// Reached when there was no play or stop word, no music word, or no music player.
				// Each option holds "protocol word-label": for "NEXT-下一曲", split("-")[0] gives
				// "NEXT" for the command and [1] gives the log text.
				voiceOpt = "";
				if (voiceStr.indexOf(getString(R.string.prev)) != -1) { // 包含操作:上1曲
					voiceOpt = "PREV-上一曲";
				} else if (voiceStr.indexOf(getString(R.string.next)) != -1) { // 包括操作:下一曲
					voiceOpt = "NEXT-下一曲";
				}
				if (voiceOpt != "") { // 有要执行的操作
					ArrayList<DeviceBean> devBean = new ArrayList<DeviceBean>(); // 设备列表
					for (int i = 0; i < deviceBeans.size(); i++) {
						if (deviceBeans.get(i).getDeviceTypeID() == 63) { // 音乐设备
							if (Consts.currentAreaBean != null
									&& deviceBeans.get(i).getAreaID() == Consts.currentAreaBean
											.getAreaID()) { // 当前区域的mp3播放器
								// Produces "*HA*<UID>*<IMEI>*MP3*<area>*NEXT*NULL#" or the PREV
								// form, addressed to the player's area.
								String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
										+ "*MP3*" + deviceBeans.get(i).getAreaID()
										+ "*" + voiceOpt.split("-")[0] + "*NULL#";
								SysUtil.sendBCHex(11, strCmd);
								MyLog.i("voicStr",
										"播放上|下一曲  -- " + voiceOpt.split("-")[1]);
								return;
							} else { // 不是当前区域的mp3播放器
								devBean.add(deviceBeans.get(i));
							}
						}
					}
					// Several players elsewhere: the chooser rows end with the label part of
					// voiceOpt, which the tap handler again reads from the field.
					if (devBean.size() > 1) {
						final ArrayList<DeviceBean> tempDeviceBeans = devBean;
						String[] tempItems = new String[devBean.size()];
						for (int i = 0; i < devBean.size(); i++) {
							tempItems[i] = devBean.get(i).getAreaName()
									+ "-"
									+ devBean.get(i).getDeviceName() + "-"
									+ voiceOpt.split("-")[1];
						}
						final String[] items = tempItems;
						new AlertDialog.Builder(this)
								.setTitle(R.string.choose_area)
								.setSingleChoiceItems(items, -1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int item) {
												try {
													DeviceBean db = tempDeviceBeans
															.get(item);
													MyLog.i(
															"info",
															"执行"
																	+ db.getAreaName()
																	+ "--"
																	+ db.getDeviceName()
																	+ "--"
																	+ voiceOpt
																			.split("-")[1]);
													String strCmd = "*HA*"
															+ Consts.UID
															+ "*"
															+ Consts.IMEI
															+ "*MP3*"
															+ db.getAreaID()
															+ "*"
															+ voiceOpt
																	.split("-")[0]
															+ "*NULL#";
													SysUtil.sendBCHex(
															11,
															strCmd);
													MyLog.i(
															"voicStr",
															"播放上|下一曲 --"
																	+ voiceOpt
																			.split("-")[1]);
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.cancel();
											}
										}).show();
						return;
					} else if (devBean.size() == 1) {
						String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3*"
								+ devBean.get(0).getAreaID() + "*"
								+ voiceOpt.split("-")[0] + "*NULL#";
						SysUtil.sendBCHex(11, strCmd);
						MyLog.i("voicStr",
								"播放上|下一曲 --" + voiceOpt.split("-")[1]);
					}
				}
				// The number before the dash is the mode value sent in "*MODE*<n>#"; the first
				// phrase found in this order wins, so single play is checked before single cycle.
				voiceOpt = "";
				if (voiceStr.indexOf(getString(R.string.single_play)) != -1) { // 包含操作:单曲播放
					voiceOpt = "1-单曲播放";
				} else if (voiceStr.indexOf(getString(R.string.single_cycle)) != -1) { // 包括操作:单曲循环
					voiceOpt = "2-单曲循环";
				} else if (voiceStr.indexOf(getString(R.string.list_play)) != -1) { // 包括操作:顺序播放
					voiceOpt = "3-顺序播放";
				} else if (voiceStr.indexOf(getString(R.string.cirulation)) != -1) { // 包括操作:顺序循环
					voiceOpt = "4-顺序循环";
				}
				if (voiceOpt != "") { // 有要执行的操作:单曲播放|单曲循环|顺序播放|顺序循环
					ArrayList<DeviceBean> devBean = new ArrayList<DeviceBean>(); // 设备列表
					for (int i = 0; i < deviceBeans.size(); i++) {
						if (deviceBeans.get(i).getDeviceTypeID() == 63) { // 音乐设备
							if (Consts.currentAreaBean != null
									&& deviceBeans.get(i).getAreaID() == Consts.currentAreaBean
											.getAreaID()) { // 当前区域的mp3播放器
								// Produces "*HA*<UID>*<IMEI>*MP3*<area>*MODE*3#" for list play in
								// the current area's player.
								String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
										+ "*MP3*" + deviceBeans.get(i).getAreaID()
										+ "*MODE*" + voiceOpt.split("-")[0] + "#";
								SysUtil.sendBCHex(11, strCmd);
								MyLog.i("voiceStr",
										"播放模式 --" + voiceOpt.split("-")[1]);
								return;
							} else { // 不是当前区域的mp3播放器
								devBean.add(deviceBeans.get(i));
							}
						}
					}
					// Several players elsewhere: rows show the mode label and a tap sends the mode
					// number for the chosen player's area.
					if (devBean.size() > 1) {
						final ArrayList<DeviceBean> tempDeviceBeans = devBean;
						String[] tempItems = new String[devBean.size()];
						for (int i = 0; i < devBean.size(); i++) {
							tempItems[i] = devBean.get(i).getAreaName()
									+ "-"
									+ devBean.get(i).getDeviceName() + "-"
									+ voiceOpt.split("-")[1];
						}
						final String[] items = tempItems;
						new AlertDialog.Builder(this)
								.setTitle(R.string.choose_area)
								.setSingleChoiceItems(items, -1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int item) {
												try {
													DeviceBean db = tempDeviceBeans
															.get(item);
													MyLog.i(
															"info",
															"执行"
																	+ db.getAreaName()
																	+ "--"
																	+ db.getDeviceName()
																	+ "--"
																	+ voiceOpt
																			.split("-")[1]);
													String strCmd = "*HA*"
															+ Consts.UID
															+ "*"
															+ Consts.IMEI
															+ "*MP3*"
															+ db.getAreaID()
															+ "*MODE*"
															+ voiceOpt
																	.split("-")[0]
															+ "#";
													SysUtil.sendBCHex(
															11,
															strCmd);
													MyLog.i(
															"voiceStr",
															"播放模式 --"
																	+ voiceOpt
																			.split("-")[0]);
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.cancel();
											}
										}).show();
						return;
					} else if (devBean.size() == 1) {
						String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3*"
								+ devBean.get(0).getAreaID() + "*MODE*"
								+ voiceOpt.split("-")[0] + "#";
						SysUtil.sendBCHex(11, strCmd);
						MyLog.i("voiceStr", "播放模式 --" + voiceOpt.split("-")[1]);
					}
				}
				// Task candidates outside the current area, collected only when an on or off word
				// is present.
				ArrayList<TaskBean> tBean = new ArrayList<TaskBean>();
				String opt = ""; // 操作
				// The open word is checked first, so a phrase containing both words counts as ON.
				if (voiceStr.indexOf(getString(R.string.dakai)) != -1) { // 包含操作:打开
					opt = "ON";
					MyLog.i("voiceStr", "voiceStr中包含打开");
				} else if (voiceStr.indexOf(getString(R.string.guanbi)) != -1) { // 包含操作：关闭
					opt = "OFF";
					MyLog.i("voiceStr", "voiceStr中包含关闭");
				}
				// A final copy of the local opt for the chooser's tap handler, which cannot read
				// the non-final local.
				final String tempOpt = opt;
				if (opt != null && opt != "") {
					// Tasks match by name substring; one in the current area sends
					// "*TASK*<id>*ON#" or OFF and ends processing, and the rest become candidates.
					for (TaskBean taskBean : taskBeans) {
						if (voiceStr.indexOf(taskBean.getName()) != -1) { // 找到匹配的任务
							if (Consts.currentAreaBean != null
									&& Consts.currentAreaBean.getAreaID() == taskBean
											.getAreaID()) {
								String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
										+ "*TASK*" + taskBean.getId() + "*"
										+ opt + "#";
								SysUtil.sendBCHex(11, strCmd);
								MyLog.i("voiceStr", "指令中包含 任务："
										+ taskBean.getName());
								voiceTask = taskBean;
								return;
							} else {
								tBean.add(taskBean);
							}
						}
					}
					// Several candidates open a chooser; one candidate is sent directly; none lets
					// the scene check run.
					if (tBean.size() > 1) {
						final ArrayList<TaskBean> temptaskBean = tBean;
						String[] tempItems = new String[tBean.size()];
						for (int i = 0; i < tBean.size(); i++) {
							tempItems[i] = tBean.get(i).getAreaName()
									+ "-" + tBean.get(i).getName() + "-"
									+ opt;
						}
						final String[] items = tempItems;
						new AlertDialog.Builder(this)
								.setTitle(R.string.choose_area)
								.setSingleChoiceItems(items, -1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int item) {
												try {
													TaskBean tb = temptaskBean
															.get(item);
													MyLog.i("info",
															"执行"
																	+ tb.getAreaName()
																	+ "--"
																	+ tb.getName());
													String strCmd = "*HA*"
															+ Consts.UID
															+ "*"
															+ Consts.IMEI
															+ "*TASK*"
															+ tb.getId()
															+ "*"
															+ tempOpt
															+ "#";
													SysUtil.sendBCHex(
															11,
															strCmd);
												} catch (Exception e) {
													e.printStackTrace();
												}
												dialog.cancel();
											}
										}).show();
						return;
					} else if (tBean.size() == 1) {
						MyLog.i("voiceStr",
								"发指令" + tBean.get(0).getAreaName() + "--"
										+ tBean.get(0).getName());
						String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*TASK*"
								+ tBean.get(0).getId() + "*" + opt + "#";
						SysUtil.sendBCHex(11, strCmd);
						return;
					}
				}
				// Scenes are checked whether or not an on or off word was found; a current-area
				// scene is executed at once with "*SCENE*EXEC*<id>*2#".
				ArrayList<SceneBean> sBean = new ArrayList<SceneBean>();
				for (SceneBean sceneBean : sceneBeans) {
					if (voiceStr.indexOf(sceneBean.getScenename()) != -1) { // 找到匹配的场景
						if (Consts.currentAreaBean != null
								&& Consts.currentAreaBean.getAreaID() == sceneBean
										.getAreaID()) {
							voiceScene = sceneBean;
							MyLog.i("voiceStr", "voiceStr中包含场景："
									+ sceneBean.getScenename());
							String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
									+ "*SCENE*EXEC*" + sceneBean.getSceneID()
									+ "*2#";
							SysUtil.sendBCHex(11, strCmd);
							return;
						} else {
							sBean.add(sceneBean);
						}
					}
				}
				// Same rule as tasks: several matching scenes elsewhere open a chooser, one is
				// executed directly.
				if (sBean.size() > 1) {
					final ArrayList<SceneBean> tempSceneBean = sBean;
					String[] tempItems = new String[sBean.size()];
					for (int i = 0; i < sBean.size(); i++) {
						tempItems[i] = sBean.get(i).getAreaName() + "-"
								+ sBean.get(i).getScenename();
					}
					final String[] items = tempItems;
					new AlertDialog.Builder(this)
							.setTitle(R.string.choose_area)
							.setSingleChoiceItems(items, -1,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int item) {
											try {
												SceneBean sb = tempSceneBean
														.get(item);
												MyLog.i("info",
														"执行" + sb.getAreaName()
																+ "--"
																+ sb.getScenename());
												String strCmd = "*HA*"
														+ Consts.UID
														+ "*"
														+ Consts.IMEI
														+ "*SCENE*EXEC*"
														+ sb.getSceneID()
														+ "*2#";
												SysUtil.sendBCHex(
														11,
														strCmd);
											} catch (Exception e) {
												e.printStackTrace();
											}
											dialog.cancel();
										}
									}).show();
					return;
				} else if (sBean.size() == 1) {
					MyLog.i("info", "执行" + sBean.get(0).getAreaName() + "--"
							+ sBean.get(0).getScenename());
					String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
							+ "*SCENE*EXEC*" + sBean.get(0).getSceneID()
							+ "*2#";
					SysUtil.sendBCHex(11, strCmd);
					return;
				}
				// Devices match by name only when the music word is absent. For a current-area
				// device the first command whose Chinese name is in the text is sent; with no
				// commands, or none matching, the loop goes on to the next device.
				ArrayList<DeviceBean> dBean = new ArrayList<DeviceBean>();
				for (DeviceBean deviceBean : deviceBeans) {
					if (voiceStr.indexOf(deviceBean.getDeviceName()) != -1
							&& voiceStr.indexOf(getString(R.string.yinyue)) == -1) { // 找到匹配的设备
						voiceDevice = deviceBean;
						MyLog.i("voiceStr", "voiceStr中包含 设备:"
								+ deviceBean.getDeviceName());
						if (Consts.currentAreaBean != null
								&& Consts.currentAreaBean.getAreaID() == deviceBean
										.getAreaID()) {
							ArrayList<CommandBean> comdBean = db
									.getCommandsByDeviceType(deviceBean
											.getDeviceTypeID());
							if (null == comdBean || comdBean.size() == 0) {
								MyLog.i("info", "数据库没有对应操作指令");
								continue;
							}
							for (CommandBean commandBean : comdBean) {
								if (voiceStr.indexOf(commandBean
										.getCommandNameCn()) != -1) { // 找到匹配的操作指令
									MyLog.i(
											"voiceStr",
											"voiceStr中包含 指令:"
													+ commandBean
															.getCommandNameCn());
									updateDevice(deviceBean.getAreaID(),
											deviceBean.getDeviceTypeID(),
											deviceBean.getDeviceID(),
											commandBean.getCommandValue());
									return;
								}
							}
						} else {
							dBean.add(deviceBean);
						}
					}
				}
				// For several devices elsewhere, each one's first matching command is found up
				// front. A device with commands but no match stops everything with the error
				// toast; a device with no commands gets a row whose tap only closes the dialog.
				if (dBean.size() > 1 ) {
					final ArrayList<DeviceBean> tempDevicebean = dBean;
					String[] tempItems = new String[dBean.size()];
					final CommandBean[] tempCommands = new CommandBean[dBean.size()];
					for (int i = 0; i < dBean.size(); i++) {
						ArrayList<CommandBean> comdBean = db
								.getCommandsByDeviceType(dBean.get(i)
										.getDeviceTypeID());
						if (null == comdBean || comdBean.size() == 0) {
							MyLog.i("info",
									dBean.get(i).getDeviceName() + "没有指令");
							tempItems[i] = dBean.get(i).getAreaName()
									+ "-" + dBean.get(i).getDeviceName();
						}else{
							// Cleared for each device so a command found for an earlier row is not
							// reused.
							voiceCommandBean = null;
							for (CommandBean commandBean : comdBean) {
								if (voiceStr.indexOf(commandBean
										.getCommandNameCn()) != -1) { // 找到匹配的操作指令
									voiceCommandBean = commandBean;
									break;
								}
							}
							if (voiceCommandBean == null) {
								MyLog.i("inf", "数据库没相应的操作指令");
								showToast(getString(R.string.error_cmd)
										+ voiceStr);
								return;
							}
							tempCommands[i] = voiceCommandBean;
							tempItems[i] = dBean.get(i).getAreaName()
									+ "-" + dBean.get(i).getDeviceName()
									+ "-"
									+ voiceCommandBean.getCommandNameCn();
						}
					}
					final String[] items = tempItems;
					new AlertDialog.Builder(this)
							.setTitle(
									getResources().getString(
											R.string.choose_area))
							.setSingleChoiceItems(items, -1,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int item) {
											try {
												DeviceBean devB = tempDevicebean
														.get(item);
												MyLog.i(
														"info",
														"执行"
																+ devB.getAreaName()
																+ "--"
																+ devB.getDeviceName()
																+ "--"
																+ voiceOpt);
												// The command value is the one found for the
												// tapped device when the chooser was built.
												if (tempCommands[item] != null)
													updateDevice(devB.getAreaID(),
														devB.getDeviceTypeID(),
														devB.getDeviceID(),
														tempCommands[item]
																.getCommandValue());
											} catch (Exception e) {
												e.printStackTrace();
											}
											dialog.cancel();
										}
									}).show();
					return;
				} else if (dBean.size() == 1) {
					// One device elsewhere: no commands shows the error toast; commands without a
					// match let processing fall through to the arming check.
					ArrayList<CommandBean> comdBean = db.getCommandsByDeviceType(dBean.get(0).getDeviceTypeID());
					if(null == comdBean || comdBean.size() == 0){
						MyLog.i("inf", "数据库没相应的操作指令");
						showToast(getString(R.string.error_cmd)
								+ voiceStr);
						return;
					}
					for (CommandBean commandBean : comdBean) {
						if(voiceStr.indexOf(commandBean.getCommandNameCn()) != -1){
							MyLog.i("info", "voiceStr中包含指令 值"+commandBean.getCommandNameCn());
							updateDevice(dBean.get(0).getAreaID(),
									dBean.get(0).getDeviceTypeID(),
									dBean.get(0).getDeviceID(),
									commandBean.getCommandValue());
							return;
						}
					}
				}
				// 对没有指定区域的安防操作
				String securityOpt = "";
				// The arm word is checked before the disarm word.
				if (voiceStr.indexOf(getString(R.string.bufang_1)) != -1) { // 包含操作:布防
					securityOpt = "ON";
					MyLog.i("voiceStr", "voiceStr中包含： 布防");
				} else if (voiceStr.indexOf(getString(R.string.chefang_1)) != -1) { // 包括操作:撤防
					securityOpt = "OFF";
					MyLog.i("voiceStr", "voiceStr中包含： 撤防");
				}
				final String tempSecurityOpt = securityOpt;
				if (securityOpt != null && securityOpt != "") { // 有要执行的安防操作
					// With the whole-home word, area 0 is sent, which the existing note ties to
					// all secured areas.
					if (voiceStr.indexOf(getString(R.string.zhengti)) != -1) { // 针对所有安防区域的指令
						MyLog.i("voiceStr", "voiceStr中包含： 整体");
						String cmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
								+ "*SECURITY*0*" + securityOpt + "*DELAY#";
						SysUtil.sendBCHex(11, cmd);
						return;
					} else {
						// Walks every area, not only the group's; the current area is armed or
						// disarmed at once, and when no current area is set every area goes into
						// the chooser.
						ArrayList<AreaBean> areb = new ArrayList<AreaBean>();
						for (AreaBean areabean : areaBeans) {
							if (Consts.currentAreaBean != null
									&& Consts.currentAreaBean.getAreaID() == areabean
											.getAreaID()) {
								// 当前区域的安防操作
								String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
										+ "*SECURITY*"
										+ Consts.currentAreaBean.getAreaID()
										+ "*" + tempSecurityOpt + "*DELAY#";
								SysUtil.sendBCHex(11,
										strCmd);
								MyLog.i(
										"voiceStr",
										"是当前区域 ："
												+ Consts.currentAreaBean
														.getAreaName());
								return;
							} else {
								areb.add(areabean);
							}
						}
						// Several areas open a chooser whose rows read "area-安防-ON" or OFF; a tap
						// sends that area's SECURITY command with the DELAY suffix.
						if (areb.size() > 1) {
							final ArrayList<AreaBean> tempAreaBean = areb;
							String[] tempItems = new String[areb.size()];
							for (int i = 0; i < areb.size(); i++) {
								tempItems[i] = areb.get(i).getAreaName()
										+ "-安防-" + securityOpt;
							}
							final String[] items = tempItems;
							new AlertDialog.Builder(this)
									.setTitle(R.string.choose_area)
									.setSingleChoiceItems(items, -1,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int item) {
													try {
														AreaBean ab = tempAreaBean
																.get(item);
														MyLog.i(
																"info",
																"执行"
																		+ ab.getAreaName()
																		+ "-安防-"
																		+ tempSecurityOpt);
														String strCmd = "*HA*"
																+ Consts.UID
																+ "*"
																+ Consts.IMEI
																+ "*SECURITY*"
																+ ab.getAreaID()
																+ "*"
																+ tempSecurityOpt
																+ "*DELAY#";
														SysUtil.sendBCHex(
																11,
																strCmd);
													} catch (Exception e) {
														e.printStackTrace();
													}
													dialog.cancel();
												}
											}).show();
							return;
						} else if (areb.size() == 1) {
							// 只有一个区域就直接执行
							MyLog.i("voiceStr", "只有一个区域");
							// Only one area besides the current one exists, so it is sent without
							// asking.
							String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
									+ "*SECURITY*" + areb.get(0).getAreaID()
									+ "*" + securityOpt + "*DELAY#";
							SysUtil.sendBCHex(11, strCmd);
							return;
						}
					}
				}
			} else {
				// The area lists here come straight from the database for the spoken area, without
				// the user-group filter.
				ArrayList<DeviceBean> devBeans = db
						.getDeviceBeanByArea(voiceArea); // 语音指定区域下的设备
				ArrayList<SceneBean> sceBeans = db.getSceneByArea(voiceArea); // 语音指定区域下的场景
				ArrayList<TaskBean> tasBeans = db.getTaskByArea(voiceArea); // 语音指定区域下的任务
				voiceOpt = "";
				voiceMusicName = "";
				// Unlike the branch above, the pause word also blocks PLAY here.
				if (voiceStr.indexOf(getString(R.string.bofan)) != -1
						&& voiceStr.indexOf(getString(R.string.tingzhi)) == -1
						&& voiceStr.indexOf(getString(R.string.zanting)) == -1) { // 包含操作：播放
					MyLog.i("info", "voiceStr中包含操作 ：播放 ");
					voiceOpt = "PLAY";
				} else if (voiceStr.indexOf(getString(R.string.tingzhi)) != -1
						|| voiceStr.indexOf(getString(R.string.zanting)) != -1) { // 包含操作：停止|暂停
					MyLog.i("info", "voiceStr中包含操作 ：停止|暂停 ");
					voiceOpt = "STOP";
				}
				// The song name is taken whenever the music word is present, whatever the
				// operation.
				if (voiceStr.indexOf(getString(R.string.yinyue)) != -1) { // 指令中包含"音乐"
					voiceMusicName = voiceStr.substring(voiceStr
							.indexOf(getString(R.string.yinyue)) + 2)
							.replace("。", "");
				}
				// The first music player in the area triggers the command, which is addressed to
				// the spoken area's ID; with no play or stop word the loop only inspects the
				// devices and sends nothing.
				for (DeviceBean bean : db.getDeviceBeanByArea(voiceArea)) {
					if (bean.getDeviceTypeID() == 63) { // 音乐设备
						if (voiceOpt.equals("PLAY")) {
							if (voiceMusicName != null && !voiceMusicName.equals("")) { // 有要播放的音乐名
								MyLog.i("voiceStr", "voiceStr\t中包含音乐名："
										+ voiceMusicName.replace("-", ""));
								String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
										+ "*MP3*" + voiceArea.getAreaID()
										+ "*PLAY*" + voiceMusicName + "#";
								SysUtil.sendBCHex(11, strCmd);
							} else { // 无要播放的音乐名
								String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
										+ "*MP3*" + voiceArea.getAreaID()
										+ "*PLAY*abc.mp3#";
								SysUtil.sendBCHex(11, strCmd);
								MyLog.i("voiceStr", "从头开始播放音乐");
							}
							return;
						} else if (voiceOpt.equals("STOP")) { // 停止|暂停播放
							String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
									+ "*MP3*" + voiceArea.getAreaID()
									+ "*STOP*#";
							SysUtil.sendBCHex(11, strCmd);
							MyLog.i("voiceStr", "停止播放");
							return;
						}
					}
				}
				// Previous and next use the bare protocol word here and are sent to the area
				// without checking that it has a music player.
				voiceOpt = "";
				if (voiceStr.indexOf(getString(R.string.prev)) != -1) { // 包含操作:上1曲
					voiceOpt = "PREV";
				} else if (voiceStr.indexOf(getString(R.string.next)) != -1) { // 包括操作:下一曲
					voiceOpt = "NEXT";
				}
				if (voiceOpt != null && voiceOpt != "") { // 有要执行的操作
					String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3*"
							+ voiceArea.getAreaID() + "*" + voiceOpt + "*NULL#";
					SysUtil.sendBCHex(11, strCmd);
					MyLog.i("voicStr", "播放上|下一曲" + voiceOpt);
					return;
				}
				voiceOpt = "";
				// The digits 1 to 4 are sent as the mode value, as in the no-area branch.
				if (voiceStr.indexOf(getString(R.string.single_play)) != -1) { // 包含操作:单曲播放
					voiceOpt = "1";
				} else if (voiceStr.indexOf(getString(R.string.single_cycle)) != -1) { // 包括操作:单曲循环
					voiceOpt = "2";
				} else if (voiceStr.indexOf(getString(R.string.list_play)) != -1) { // 包括操作:顺序播放
					voiceOpt = "3";
				} else if (voiceStr.indexOf(getString(R.string.cirulation)) != -1) { // 包括操作:顺序循环
					voiceOpt = "4";
				}

				if (voiceOpt != "") { // 有要执行的操作:单曲播放|单曲循环|顺序播放|顺序循环
					String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3*"
							+ voiceArea.getAreaID() + "*MODE*" + voiceOpt + "#";
					SysUtil.sendBCHex(11, strCmd);
					return;
				}
				String opt = ""; // 操作
				if (voiceStr.indexOf(getString(R.string.dakai)) != -1) { // 包含操作:打开
					opt = "ON";
					MyLog.i("voiceStr", "voiceStr中包含打开");
				} else if (voiceStr.indexOf(getString(R.string.guanbi)) != -1) { // 包含操作：关闭
					opt = "OFF";
					MyLog.i("voiceStr", "voiceStr中包含关闭");
				}
				// The first task of the area whose name is in the text gets ON or OFF.
				if (opt != null && opt != "") {
					for (TaskBean taskBean : tasBeans) {
						if (voiceStr.indexOf(taskBean.getName()) != -1) { // 找到匹配的任务
							voiceTask = taskBean;
							MyLog.i("voiceStr",
									"voiceStr中包含任务：" + voiceTask.getName());
							String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
									+ "*TASK*" + taskBean.getId() + "*" + opt
									+ "#";
							SysUtil.sendBCHex(11, strCmd);
							return;
						}
					}
				}
				// Scenes of the area are checked whether or not an on or off word was found; the
				// first name match is executed.
				for (SceneBean sceneBean : sceBeans) {
					if (voiceStr.indexOf(sceneBean.getScenename()) != -1) { // 找到匹配的场景
						voiceScene = sceneBean;
						MyLog.i("voiceStr", "voiceStr中包含 场景："
								+ voiceScene.getScenename());
						String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
								+ "*SCENE*EXEC*" + sceneBean.getSceneID()
								+ "*2#";
						SysUtil.sendBCHex(11, strCmd);
						return;
					}
				}
				// Same device and command matching as the no-area branch; only a device with a
				// matching command ends processing.
				for (DeviceBean deviceBean : devBeans) {
					if (voiceStr.indexOf(deviceBean.getDeviceName()) != -1
							&& voiceStr.indexOf(getString(R.string.yinyue)) == -1) { // 找到匹配的设备
						voiceDevice = deviceBean;
						MyLog.i("voiceStr", "voiceStr中包含 设备："
								+ voiceDevice.getDeviceName());
						ArrayList<CommandBean> comdBeans = db
								.getCommandsByDeviceType(deviceBean
										.getDeviceTypeID());
						if (null == comdBeans || comdBeans.size() == 0) {
							MyLog.i("info", deviceBean.getDeviceName() + "没有指令");
							continue;
						}
						for (CommandBean commandBean : comdBeans) {
							if (voiceStr.indexOf(commandBean
									.getCommandNameCn()) != -1) { // 找到匹配的操作指令
								MyLog.i(
										"voiceStr",
										"指令值 = "
												+ commandBean
														.getCommandNameCn());
								updateDevice(deviceBean.getAreaID(), deviceBean
										.getDeviceTypeID(), deviceBean
										.getDeviceID(), commandBean
										.getCommandValue());
								return;
							}
						}
					}
				}
				String securityOpt = "";
				if (voiceStr.indexOf(getString(R.string.bufang_1)) != -1) { // 包含操作:布防
					securityOpt = "ON";
					MyLog.i("voiceStr", "voiceStr中包含： 布防");
				} else if (voiceStr.indexOf(getString(R.string.chefang_1)) != -1) { // 包括操作:撤防
					securityOpt = "OFF";
					MyLog.i("voiceStr", "voiceStr中包含： 撤防");
				}
				// Arming or disarming targets the spoken area.
				if (securityOpt != "") { // 有要执行的安防操作
					String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
							+ "*SECURITY*" + voiceArea.getAreaID() + "*"
							+ securityOpt + "*DELAY#";
					SysUtil.sendBCHex(11, strCmd);
					return;
				}
			}
			// Reached only when no branch sent a command or opened a chooser.
			showToast(getString(R.string.error_cmd) + voiceStr);
		} catch (Exception e) {
			// Any exception from the lookups or string handling is printed and no error toast is
			// shown.
			e.printStackTrace();
		}
	}

	// 语音输入预处理，替换识别错误的词条
	protected StringBuilder pretreatmentVoiceStr(String voiceStr2) {
		// Replaces common misrecognitions and turns Chinese digits into Arabic ones. Order
		// matters: "上一曲" first becomes "上1曲" through the digit step, which the later entries then
		// map to the prev resource string; "上1首" is turned back into "上一首". Every "一" elsewhere in
		// the text also becomes "1", and "加", "减", "度" become "+", "-", "C".
		voiceStr2 = voiceStr2.replace("等待", "灯带").replace("不凡", "布防")
				.replace("不防", "布防").replace("不妨", "布防").replace("不放", "布防")
				.replace("不烦", "布防").replace("点击", "电机").replace("侧房", "撤防")
				.replace("侧翻", "撤防").replace("度", "C").replace("y字", "外置")
				.replace("外资", "外置").replace("单相", "单向").replace("党项", "单向")
				.replace("加", "+").replace("减", "-").replace("零", "0")
				.replace("一", "1").replace("二", "2").replace("三", "3")
				.replace("四", "4").replace("五", "5").replace("六", "6")
				.replace("七", "7").replace("八", "8").replace("九", "9")
				.replace("上1曲", getString(R.string.prev))
				.replace("下1曲", getString(R.string.next))
				.replace("上1首", "上一首").replace("下1首", "下一首");
		// A new builder so the caller can replace voiceStr with it.
		return new StringBuilder(voiceStr2);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Same null guard as registerSensor; removing the listener stops shake detection once the
		// screen is no longer visible.
		if(sensorManager != null){
			sensorManager.unregisterListener(sensorEventListener);
		}
		Log.i(tag, "BaseActivity.onStop()");
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	// 重力感应器监听事件
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Accelerometer readings are in m/s² per axis, including gravity of about 9.8, so a
			// device at rest stays under 17 on every axis. Each reading above it on any axis posts
			// a message, so one shake can post several in a row.
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			float medumValue = 17;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {

				MyLog.i(TAG, "------------------------------------------\n" + "x轴方向的重力加速度"
						+ x + "；\n" + "y轴方向的重力加速度" + y + "；\n" + "z轴方向的重力加速度" + z);

				Message msg = new Message(); // 摇一摇操作
				msg.what = SENSOR_SHAKE;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	private AreaBean voiceArea;
	private TaskBean voiceTask;
	private CommandBean voiceCommandBean;
	private SceneBean voiceScene;
	private DeviceBean voiceDevice;
	private String voiceOpt;
	private String voiceMusicName;
	private ArrayList<TaskBean> taskBeans;
	private ArrayList<SceneBean> sceneBeans;
	private ArrayList<DeviceBean> deviceBeans;
	private ArrayList<AreaBean> areaBeans; // 所有区域列表
	/**
	 * Receives recognizer results, possibly in several parts; only the last one triggers
	 * correction, an echo toast and command matching.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Each part is reduced to plain text by JsonParser.parseIatResult and appended to the
			// buffer.
			String text = JsonParser.parseIatResult(results.getResultString());
			voiceStr.append(text);
			if (isLast) {
				// The corrected text replaces the buffer before matching, so
				// refreshDeviceFromVoice sees the corrected form.
				voiceStr = pretreatmentVoiceStr(voiceStr.toString());
				MyLog.i("数据返回", "返回 " + voiceStr);
				showToast(voiceStr.toString()); 
				// Times the whole matching step, including any database reads and the sending of a
				// command.
				long time = System.currentTimeMillis();
				refreshDeviceFromVoice();
				MyLog.d("debug", "语音处理耗时 time = "
						+ (System.currentTimeMillis() - time) + "ms");
			}
		}

		// 错误处理回调
		@Override
		public void onError(SpeechError error) {
			// The dialog is closed on any error; only descriptions containing one of the listed
			// codes get a toast, and any other error is just logged.
			iatDialog.dismiss();
			String err = error.getPlainDescription(true);
			MyLog.i("onError()", err);
			if (err.contains("10118")) {
				MyLog.d("zzz", getString(R.string.you_say_nothing));
				showToast(getString(R.string.you_say_nothing));
			} else if (err.contains("20001")) {
				MyLog.d("zzz", getString(R.string.no_network));
				showToast(getString(R.string.no_network));
			} else if (err.contains("10204") || err.contains("10202")) {
				MyLog.d("zzz", getString(R.string.net_connect_exception));
				showToast(getString(R.string.net_connect_exception));
			} else if (err.contains("20017")) {
				MyLog.d("zzz", getString(R.string.native_engine_err));
				showToast(getString(R.string.native_engine_err));
			}
		}
	};
}
