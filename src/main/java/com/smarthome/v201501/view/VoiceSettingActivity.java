/*
 * Configures a smart-home host by sound: commands are played as audio tokens through the native
 * SinVoice player, and the host's spoken-back reply is picked up by SinVoice recognition.
 * Recognition callbacks arrive as messages on RegHandler, which buffers the received characters
 * and, at the end of a reply, decodes them as UTF-8 and passes the string to processResult.
 * processResult reads CMD_TYPE, which the latest sendVoiceCmd set, to decide which reply it
 * expects. Each command shows a loading dialog that either a matching reply or a 20-second
 * runnable on handler hides. Three fragments share one frame, and index records which one is
 * showing for the back key and the Wi-Fi flow.
 */
package com.smarthome.v201501.view;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.libra.sinvoice.SinVoicePlayer;
import com.libra.sinvoice.SinVoiceRecognition;
import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.fragment.VoiceHomeFragment;
import com.smarthome.v201501.fragment.VoiceSetHostFragment;
import com.smarthome.v201501.fragment.VoiceSetWifiFragment;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.widget.CustomDialog;

import java.io.UnsupportedEncodingException;

public class VoiceSettingActivity extends BaseActivity implements
		SinVoiceRecognition.Listener, SinVoicePlayer.Listener {

	private static final String TAG = "zzz.VoiceSetting";

	/**
	 * What codes RegHandler receives from the recognition callbacks: start of a reply, one
	 * received character, end of a reply.
	 */
	private static final int MSG_SET_RECG_TEXT = 1;
	private static final int MSG_RECG_START = 2;
	private static final int MSG_RECG_END = 3;

	private static final int MSG_PLAY_TEXT = 4;

	private static final String BAKCUP_LOG_PATH = "/sinvoice_backup";

	static {
		// The native library has to be loaded before any SinVoicePlayer or SinVoiceRecognition is
		// created in onCreate.
		System.loadLibrary("sinvoice");
	}

	private SinVoicePlayer mSinVoicePlayer;
	private SinVoiceRecognition mRecognition;

	private Handler mHandler;
	private PowerManager.WakeLock mWakeLock;

	private boolean mIsReadFromFile;
	private String mSdcardPath;
	/**
	 * Runs the 20-second timeout runnables; mHandler is the separate RegHandler that receives
	 * recognition messages.
	 */
	private Handler handler;
	private CustomDialog dialog;
	private FragmentManager manager; // 一般的Activity组件，不是v4包的Fragment

	/**
	 * 0 = home, 1 = Wi-Fi, 2 = host fragment; onKeyDown and onSinVoicePlayEnd read it.
	 */
	public int index = 0;
	/**
	 * Holds the last command sent (-1 before any), so an incoming reply is matched against what
	 * was asked.
	 */
	public int CMD_TYPE = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_set_main);

		handler = new Handler();
		mIsReadFromFile = false;
		// A dim-screen wake lock, acquired in onResume and released in onPause, keeps the device
		// awake while audio plays and is listened to.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);

		mSdcardPath = Environment.getExternalStorageDirectory().getPath();

		mSinVoicePlayer = new SinVoicePlayer();
		mSinVoicePlayer.init(this);
		mSinVoicePlayer.setListener(this);

		mRecognition = new SinVoiceRecognition();
		mRecognition.init(this);
		mRecognition.setListener(this);
		mHandler = new RegHandler(this);

		// Single-button dialog that shows the IMEI or IP result; its confirm button runs
		// ensureListener.
		dialog = new CustomDialog(this, 0.75, 0.32, false);
		dialog.setRightListener(ensureListener);
		dialog.setOneButton();

		manager = getFragmentManager();
		gotoHomeFragment(); // 跳转至主界面
	}

	@Override
	public void onResume() {
		super.onResume();
		mWakeLock.acquire();
		// Listening starts on every resume because onPause stops it.
		startRec();
	}

	/**
	 * replace() adds nothing to the back stack, so going back between fragments is handled in
	 * onKeyDown through index.
	 */
	public void gotoHomeFragment() { // 主页
		index = 0;
		VoiceHomeFragment homeFragment = new VoiceHomeFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.voice_frame_layout, homeFragment); // 将FragmentLayout替换成Home
		transaction.commit(); // 提交更改
	}

	public void gotoWifiFragment() { // 跳转至设置WIFI
		index = 1;
		VoiceSetWifiFragment wifiFragment = new VoiceSetWifiFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.voice_frame_layout, wifiFragment); // 将FragmentLayout替换
		transaction.commit(); // 提交更改
	}

	public void gotoSetHostFragment() { // 跳转至设置主机
		index = 2;
		VoiceSetHostFragment setHostFragment = new VoiceSetHostFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.voice_frame_layout, setHostFragment); // 将FragmentLayout替换
		transaction.commit(); // 提交更改
	}

	private void test1() { // 测试actitivy向fragment传递信息
		VoiceSetWifiFragment fragment = (VoiceSetWifiFragment) getFragmentManager()
				.findFragmentById(R.id.voice_frame_layout);
		fragment.showLog("The message from activity");
	}

	// /wifi
	private boolean isSetWifiMsg = false;
	private String wifiMsg = "";

	/**
	 * Wi-Fi timeout: after 20 seconds it drops any pending second Wi-Fi message and hides the
	 * dialog.
	 */
	private Runnable runStopWifi = new Runnable() {
		@Override
		public void run() {
			isSetWifiMsg = false;
			hideLoadDialog();
			Log.i(TAG, "hide loadDialog");
		}
	};

	/**
	 * Wi-Fi setup plays two sounds: wifiCmd now, and msg once this playback ends (see
	 * onSinVoicePlayEnd), which the flag and stored text arrange.
	 */
	public void setWifiMsg(String wifiCmd, String msg) {
		sendVoiceCmd(VOICE_CMD_SET_WIFI, wifiCmd);
		isSetWifiMsg = true;
		wifiMsg = msg;
		handler.postDelayed(runStopWifi, 20 * 1000);
	}

	/**
	 * Each host command plays a fixed string and schedules runSendMsg, so the dialog closes after
	 * 20 seconds if no matching reply cancels it.
	 */
	public void setHostSmart() {
		sendVoiceCmd(VOICE_CMD_SET_HOST_SMART, "*Mode@Smart#");
		handler.postDelayed(runSendMsg, 20 * 1000);
	}

	public void setHostSlave() {
		sendVoiceCmd(VOICE_CMD_SET_HOST_SLAVE, "*Mode@Slave#");
		handler.postDelayed(runSendMsg, 20 * 1000);
	}

	public void getImeiOfVoice() {
		sendVoiceCmd(VOICE_CMD_GET_IMEI, "*IMEI#");
		handler.postDelayed(runSendMsg, 20 * 1000);
	}

	public void getIpOfVoice() {
		sendVoiceCmd(VOICE_CMD_GET_IP, "*IP#");
		handler.postDelayed(runSendMsg, 20 * 1000);
	}

	public void resetHost() {
		sendVoiceCmd(VOICE_CMD_RESET_HOST, "*Reset#");
		handler.postDelayed(runSendMsg, 20 * 1000);
	}

	private String resultIMEI = "123456";
	/**
	 * Returns Consts.IMEI, which the IMEI reply filled in, to the caller under "result" with
	 * RESULT_OK, then closes.
	 */
	private android.view.View.OnClickListener ensureListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击确定 回传IMEI
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", Consts.IMEI);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);

			dialog.dismiss();
			finish();
		}
	};

	private Runnable runSendMsg = new Runnable() { // 延迟执行 判断有无响应的声波信息

		@Override
		public void run() {
			hideLoadDialog();
		}
	};

	public static final int VOICE_HOME = 0;
	public static final int VOICE_CMD_SET_WIFI = 1;
	public static final int VOICE_CMD_SET_HOST_SMART = 2;
	public static final int VOICE_CMD_SET_HOST_SLAVE = 3;
	public static final int VOICE_CMD_GET_IMEI = 4;
	public static final int VOICE_CMD_GET_IP = 5;
	public static final int VOICE_CMD_RESET_HOST = 6;

	/**
	 * Sets CMD_TYPE before playing, so a reply arriving during or after playback is read against
	 * this command; VOICE_HOME or an unknown type plays without a dialog.
	 */
	public void sendVoiceCmd(int type, String cmd) {
		CMD_TYPE = type;
		switch (type) {
		case VOICE_CMD_SET_WIFI: // 正在设置手机WIFI
			showLoadDialog(getString(R.string.voice_set_wifi_loading));
			break;
		case VOICE_CMD_SET_HOST_SLAVE: // 正在设置主机为从机模式
			showLoadDialog(getString(R.string.voice_set_slave_loading));
			break;
		case VOICE_CMD_SET_HOST_SMART: // 正在设置主机为智能模式
			showLoadDialog(getString(R.string.voice_set_smart_loading));
			break;
		case VOICE_CMD_GET_IMEI: // 正在获取主机IMEI
			showLoadDialog(getString(R.string.voice_get_imei_txt));
			break;
		case VOICE_CMD_GET_IP: // 正在获取主机IP
			showLoadDialog(getString(R.string.voice_get_ip_txt));
			break;
		case VOICE_CMD_RESET_HOST: // 正在重置主机
			showLoadDialog("正在重置主机");
			break;
		default:
			break;
		}
		byte[] strs;
		try {
			strs = cmd.getBytes("UTF8");

			if (null != strs) {

				int[] tokens = new int[strs.length];
				int maxEncoderIndex = mSinVoicePlayer.getMaxEncoderIndex();

				Log.e(TAG, "msg = " + cmd);

				// When the encoder range is below 0xFF, each byte becomes its position in the
				// character list, for example '0' → 0, 'a' → 10, 'A' → 36, and a character not in
				// the list gives -1; otherwise the raw signed byte is used, so bytes above 127
				// become negative.
				for (int index = 0; index < strs.length; ++index) {
					if (maxEncoderIndex < 0xFF) {
						tokens[index] = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ@_~!#$%^&*,:;./\\[]{}<>|`+-=\""
								.indexOf((char) strs[index]); // 该方式能用在bytearray.length
																// < 255 的
					} else {
						tokens[index] = strs[index]; // 超过255，只能用在UTF-8 或
														// UTF-16 文字
					}
				}

				mSinVoicePlayer.play(tokens, tokens.length, false, 2000);
			} else {

				// Fallback that plays the six example TOKENS.
				mSinVoicePlayer.play(TOKENS, TOKEN_LEN, false, 2000);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void stopPlay() {
		mSinVoicePlayer.stop();
	}

	public void startRec() {

		// The expected token count is TOKEN_LEN (6), and file input is off because mIsReadFromFile
		// is false.
		mRecognition.start(TOKEN_LEN, mIsReadFromFile);
	}

	public void stopRec() {
		mRecognition.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the acquire in onResume; stopping both engines here means no playback or
		// listening continues in the background.
		mWakeLock.release();
		mSinVoicePlayer.stop();
		mRecognition.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mRecognition.uninit();
		mSinVoicePlayer.uninit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is the Android back key: a sub-fragment returns to home, and home finishes the
		// activity; the key is consumed in both cases.
		if (keyCode == 4) {
			if (index != 0) { // 不是HOME 就返回HOME
				gotoHomeFragment();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs on the main thread, so the buffer, dialog and toasts are touched from one thread even
	 * though the SinVoice callbacks post from elsewhere.
	 */
	private class RegHandler extends Handler {

		private VoiceSettingActivity mAct;
		private StringBuilder mTextBuilder = new StringBuilder();

		public RegHandler(VoiceSettingActivity act) {
			mAct = act;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_RECG_TEXT:
				char ch = (char) msg.arg1;
				// The buffer holds 100 characters; anything after that is silently dropped until
				// the next start message resets the count.
				if (mRecgCount >= 0 && mRecgCount < mRecgs.length) {
					mRecgs[mRecgCount++] = ch;
				}
				break;

			case MSG_RECG_START:
				mRecgCount = 0;
				break;

			case MSG_RECG_END:
				Log.i(TAG, "recognition end gIsError:" + msg.arg1);
				// An empty reply is ignored. Each char is cut to one byte and the bytes are
				// decoded as UTF-8; both a success and an error result (arg1 < 0) are still passed
				// to processResult.
				if (mRecgCount > 0) {
					byte[] strs = new byte[mRecgCount];
					for (int i = 0; i < mRecgCount; ++i) {
						strs[i] = (byte) mRecgs[i];
					}
					try {
						String strReg = new String(strs, "UTF8");

						if (msg.arg1 >= 0) {
							Log.i(TAG, "reg ok!!!!!!!!!!!!");
							if (null != mAct) {
								Log.e(TAG, "strReg = " + strReg);
								processResult(strReg);
							}
						} else {
							Log.i(TAG, "reg error!!!!!!!!!!!!!");
							Log.e(TAG, "strReg = " + strReg);
							processResult(strReg);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Only replies that exactly match (or, for IMEI and IP, contain the tag of) the current
	 * CMD_TYPE act; anything else is ignored, and RESET_HOST has no reply case.
	 */
	private void processResult(String voiceMsg) {
		Log.e(TAG, "result_type = " + CMD_TYPE);
		switch (CMD_TYPE) {
		case VOICE_CMD_SET_WIFI:
			if (voiceMsg.equals("*Net@OK#")) { // 发送设置WIFI成功
				hideLoadDialog();
				handler.removeCallbacks(runSendMsg);
				// 发送成功 等待联网
				showToast("发送成功，等待主机联网");
			} else if (voiceMsg.equals("*Net@Failed#")) {
				hideLoadDialog();
				handler.removeCallbacks(runSendMsg);
				// 发送失败 重新发送
				showToast("发送失败，请重新发送");
			}
			break;

		case VOICE_CMD_SET_HOST_SMART:
			if (voiceMsg.equals("*Mode@Smart@OK#")) {
				hideLoadDialog();
				handler.removeCallbacks(runSendMsg);
				showToast("设置成功，等待主机重启");
			}
			break;

		case VOICE_CMD_SET_HOST_SLAVE:
			if (voiceMsg.equals("*Mode@Slave@OK#")) {
				hideLoadDialog();
				handler.removeCallbacks(runSendMsg);
				showToast("设置成功，等待主机重启");
			}
			break;

		case VOICE_CMD_GET_IMEI:
			if (voiceMsg.contains("*IMEI@")) {
				hideLoadDialog();
				handler.removeCallbacks(runSendMsg);
				resultIMEI = voiceMsg;
				// Strips the tag and the last character, for example "*IMEI@123#" → "123", which
				// is stored in Consts.IMEI for ensureListener to return.
				resultIMEI = resultIMEI.substring("*IMEI@".length(),
						resultIMEI.length() - 1);
				Consts.IMEI = resultIMEI;
				dialog.setMessage(resultIMEI);
				dialog.setTitle("主机IMEI");
				dialog.show();
			}
			break;

		case VOICE_CMD_GET_IP:
			if (voiceMsg.contains("*IP@")) {
				hideLoadDialog();
				handler.removeCallbacks(runSendMsg);
				String ip = voiceMsg;
				ip = ip.substring("*IP@".length(), ip.length() - 1);
				dialog.setMessage(ip);
				dialog.setTitle("主机IP");
				dialog.show();
			}
			break;
		}
	}

	@Override
	public void onSinVoiceRecognitionStart() {
		// Each callback only forwards to mHandler, so the UI work happens in RegHandler on the
		// main thread.
		mHandler.sendEmptyMessage(MSG_RECG_START);
	}

	@Override
	public void onSinVoiceRecognition(char ch) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_RECG_TEXT, ch, 0));
	}

	@Override
	public void onSinVoiceRecognitionEnd(int result) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_RECG_END, result, 0));
	}

	@Override
	public void onSinVoicePlayStart() {
		Log.i(TAG, "start play");
	}

	@Override
	public void onSinVoicePlayEnd() {
		Log.i(TAG, "stop play");
		// The first end of playback in the Wi-Fi flow sends the stored message and clears the
		// flag; a later end while still on the Wi-Fi fragment hides the dialog and cancels its
		// timeout.
		if (isSetWifiMsg && !wifiMsg.equals("")) {
			sendVoiceCmd(VOICE_CMD_SET_WIFI, wifiMsg);
			isSetWifiMsg = false;
			wifiMsg = "";
		} else if (!isSetWifiMsg && index == 1) { // 取消声音配置WIFI
			hideLoadDialog();
			handler.removeCallbacks(runStopWifi);
		}
	}

	@Override
	public void onSinToken(int[] tokens) {
	}

	/**
	 * some example of token
	 */
	private static final int[] TOKENS = { 32, 32, 32, 32, 32,32 };

	/**
	 * 6, used both as the recognition length and as the fallback play length.
	 */
	private static final int TOKEN_LEN = TOKENS.length;

	String test = "****100M*jr778899#";
	private int mRecgCount;
	private char[] mRecgs = new char[100];

}
