/*
 * Keeps a socket link to a host in the background and connects it to the app's activities through
 * broadcasts. Activities send intents with action tag_service and a cmdID. CommandReceiver turns
 * these into byte sends, connect requests, status queries or a repeating alarm. SocketUtils
 * reports through connectState, which rebroadcasts the state with action tag_activity and, once
 * connected, starts a read thread that loops while SocketConnectUtil.getReadNetTh stays true.
 * netCheck sends a keep-alive and starts a five-second watchdog that can drop the socket, build a
 * new one and log in again. State is shared through static fields in Consts, SocketConnectUtil and
 * SocketUtils, and through mSocket, which the watchdog may replace.
 */
package com.smarthome.v201501.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.SelrelioApplication;
import com.selrelio.v4.crypto.Md5Util;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SocketUtils;
import com.smarthome.v201501.utils.SysUtil;

import java.util.Timer;
import java.util.TimerTask;

public class NetService extends Service implements SocketUtils.connBack{
	/** 后台服务日志标识 */
	public static final String tag_service = "com.smarthome.v201501.service";
	/** Activity日志标识 */
	public static final String tag_activity = "com.smarthome.v201501.activity";
	/**
	 * Guards netCheck so only one readJudgeThread is started at a time: netCheck clears it when a
	 * watchdog starts, and the watchdog sets it back after its wait.
	 */
	boolean temp = true;
	boolean numberOne = true;
	int numberTimesdata = 4;
	private Timer timer;
	private TimerTask checktask;
	MyHandler01 handler01 = null;

	/** 监听Activity广播 */
	private CommandReceiver commandReceiver;
	private AlarmReceiver alarmReceiver;

	/**
	 * Target host and port, taken from the last cmdID 10 or 12 broadcast; case 13 copies them into
	 * mSocket before connecting.
	 */
	String mHostAdds;
	int mHostPort;
	/**
	 * Can be replaced by a new instance in readJudgeThread, which registers this service as the
	 * new instance's callback.
	 */
	private SocketUtils mSocket;

	/**
	 * Goes up when a read thread starts and down when it ends, and is logged both times, so the
	 * logs show how many read loops are running.
	 */
	public int count;

	// ------后台service代码开始------
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	boolean securityBoolean = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be created before registerBoradcastReceiver, because that method registers this
		// instance.
		this.commandReceiver = new CommandReceiver();
		this.registerBoradcastReceiver();

		mSocket = new SocketUtils();
		mSocket.setCallback(this);

	}
	
	/**
	 * SocketUtils callback. States -1 (disconnected), 1 (connected) and 3 (reply in
	 * SocketUtils.cmdBackStr) go out as a cmdID 10 broadcast carrying netState. State 13 starts a
	 * new connection.
	 */
	@Override
	public void connectState(int state) {

		Intent it = new Intent();
		it.setAction(tag_activity);
		it.putExtra("cmdID", 10);
		it.putExtra("netState", state);
		switch (state) {
		case -1:
			sendBroadcast(it);
			break;
		case 1:
			sendBroadcast(it);
			// The flag must be true before the thread starts, or its while loop would exit at
			// once.
			SocketConnectUtil.getReadNetTh = true;
			// 连接socket成功后，开启read线程接收服务器的信息.
			readNetThread = new ReadNetTh();
			readNetThread.start();
			break;
		case 3:
			it.putExtra("cmdBackStr", SocketUtils.cmdBackStr);
			MyLog.d("NetService", "cmdBackStr = " + SocketUtils.cmdBackStr);

			String cmdBackStr = SocketUtils.cmdBackStr;
			// Splits on a literal '*'. A leading '*' gives an empty first element, so
			// "*HA*x*ACCESS*CHECK" becomes ["", "HA", "x", "ACCESS", "CHECK"] and cmdStr[2] is
			// "x".
			String[] cmdStr = cmdBackStr.split("\\*");

			// A login reply whose third field is not "1" counts as a quiet reconnect: field 8
			// becomes the group id, field 9 (minus '#') becomes the key, and nothing is broadcast.
			// The reply must have at least ten fields, or the indexing throws.
			if (cmdBackStr.contains("ACCESS*CHECK")
					&& !cmdStr[2].equals("1")) {
				MyLog.i("NetService", getString(R.string.break_line_reconnection_success));
				Consts.key = cmdStr[9].replace("#", "");
				Consts.userGroupId = Integer.parseInt(cmdStr[8]);
				Consts.loginFlag = true;
				// The Toast is posted to the main looper, and shown only when the app is in front.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(SelrelioApplication.getInstance().isTopActivity()){
							Toast.makeText(SelrelioApplication.currentActivity.getApplicationContext(),
											getString(R.string.break_line_reconnection_success), Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			} else {
				sendBroadcast(it);
			}
			break;


		// Connects on a new thread, because this path is reached from CommandReceiver on the main
		// thread, where Android forbids network I/O.
		case 13:
			mSocket.hostAdds = mHostAdds;
			mSocket.hostPort = mHostPort;
			connectThread = new conNetTh();
			connectThread.start();
			break;

		default:
			break;
		}
	}

	ReadNetTh readNetThread;
	conNetTh connectThread;

	/**
	 * Bound to the main looper by readJudgeThread. What 1 shows a Toast only when
	 * SocketConnectUtil.display is set.
	 */
	class MyHandler01 extends Handler {
		public MyHandler01(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if(SocketConnectUtil.display){
						Toast.makeText(NetService.this, "aaa", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	/**
	 * Calls readCmd over and over until readJudgeThread clears getReadNetTh. The stop is
	 * cooperative, so the loop ends only after the current readCmd returns.
	 */
	class ReadNetTh extends Thread {
		public void run() {
			super.run();
			MyLog.d("ReadNetTh", "启动线程，持续接收服务器数据" + "  count = " + count++);
			while (SocketConnectUtil.getReadNetTh) {
				mSocket.readCmd();
			}
			MyLog.d("ReadNetTh", "持续接收信息的线程结束" + "   count = " + count--);
		}
	}

	class conNetTh extends Thread {
		public void run() {
			super.run();
			mSocket.connect();
		}
	}

	/**
	 * Dispatches by cmdID. 11 and 100 send raw bytes, 10 connects or closes, 12 only reports
	 * status, and 99 arms the alarm.
	 */
	class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.i("NetService", "NetService.onReceive 后台服务收到广播  - - " + intent.getAction());
			if (intent.getAction() != null) {
				if (intent.getAction().equals(tag_service)) {
					int cmdID = intent.getIntExtra("cmdID", 0);
					switch (cmdID) {
						case 11:
							byte[] cmdBytes = intent
									.getByteArrayExtra("sendCmd");
							mSocket.sendCmdHex(cmdBytes);
							break;
						case 99:
							// socketTempOnOff makes sure the repeating "repeating" alarm, with a
							// 60 * 1000 ms interval, is scheduled only once.
							if (SocketConnectUtil.socketTempOnOff) {
								Intent itt = new Intent();
								itt.setAction("repeating");
								PendingIntent sendd = PendingIntent.getBroadcast(
										SelrelioApplication.currentActivity, 1, itt, 0);
								long firstime = SystemClock.elapsedRealtime();
								firstime += 2000;
								AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
								am.setRepeating(AlarmManager.RTC,
										firstime, 60 * 1000, sendd);
								SocketConnectUtil.socketTempOnOff = false;
							}
							break;
						case 10:
							mHostAdds = intent.getStringExtra("hostAdds");
							// Unlike case 12, this case reads the keys "hostAdds" and "hostPort".
							// The port defaults to 8000.
							mHostPort = intent.getIntExtra("hostPort", 8000);
							// When already connected to exactly this host and port, the socket is
							// closed on a background thread and no new connection starts here.
							// Otherwise state 13 connects.
							if (checkconnet(mHostAdds, mHostPort, false)) {// 如果之前已经有socket连接了就把之前的关掉
								new Thread() {
									public void run() {
										mSocket.disconnect();
										MyLog.i("NetService","之前的socket连接还在，将其关闭，置空");
									};
								}.start();
							} else {
								connectState(13);
							}
							break;
						case 12:
							mHostAdds = intent.getStringExtra("hostaddrs");
							mHostPort = intent.getIntExtra("hostport", 8000);
							// Only reports: connectState(1) or (-1) is broadcast, and no
							// connection is attempted.
							checkconnet(mHostAdds, mHostPort, true);
							break;
						case 100:
							byte[] sendCmd = intent.getByteArrayExtra("sendCmd");
							mSocket.sendCmdHex(sendCmd);
							break;
						default:
							break;
					}
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					MyLog.i("info", "手机屏幕 ON");
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					MyLog.i("info", "手机屏幕OFF");
				}
			}
		}
	}

	/**
	 * Sets securityBoolean back to true after 10 seconds.
	 */
	class myThreadNumberSecurity extends Thread {
		public void run() {
			super.run();
			try {
				Thread.sleep(10 * 1000);
				securityBoolean = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("repeating")) {
			}

		}
	}

	// 后台不用了，关闭service关闭所有线程
	@Override
	public void onDestroy() {
		// After disconnecting, the process kills itself, which ends every thread and component in
		// it.
		super.onDestroy();
		try {
			unregisterReceiver(commandReceiver);
			if (mSocket != null) {
				mSocket.disconnect();
			}
			//清除内存
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 网络连接判定
	 */
	boolean checkconnet(String hostaddrs, int hostport, boolean sendUi) {
		boolean flag = false;
		try {
			if (mSocket.isConnect()
					&& mSocket.hostAdds.equals(hostaddrs)
					&& mSocket.hostPort == hostport) {
				if (sendUi) {
					connectState(1);// 连接成功
				}
				flag = true;
			} else {
				if (sendUi) {
					connectState(-1);// 连接已经断开
				}
				flag = false;
			}
		} catch (Exception e) {
			if (sendUi) {
				connectState(-1);// 连接已经断开
			}
			flag = false;
		}
		return flag;
	}
	void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(tag_service);
		// 屏幕亮屏、灭屏广播
		myIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		myIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// 注册广播
		registerAppReceiver(commandReceiver, myIntentFilter);
		// 每60秒的广播
		alarmReceiver = new AlarmReceiver();
		IntentFilter alarmFilter = new IntentFilter();
		alarmFilter.addAction("repeating");
		registerAppReceiver(alarmReceiver, alarmFilter);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On API 33 and later the receivers are registered with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps do not reach them.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Watchdog started by netCheck. After 5 seconds it checks whether readJudge still holds the
	 * value netCheck set. If so, it rebuilds the link.
	 */
	class readJudgeThread extends Thread {
		public void run() {
			super.run();
			try {
				sleep(5 * 1000);
				if (mSocket.readJudge == "") { // 至少5秒未收到服务器回复 断开
					/*
					 * Handler.handleMessage运行在主线程中(UI线程中),
					 * 且该Handler绑定得有Looper对象。
					 * 因此将该handleMessage()方法所处理的代码看作是UI线程中的代码就可以修改控件的值了 。
					 */
					handler01 = new MyHandler01(getMainLooper()); // 创建一个主线程的handle对象，用于通知主线程去更新UI
					// 获得Message对象，第一个参数就是用来区分是哪个后台线程发送过来的消息
					Message message = handler01.obtainMessage(1);
					handler01.sendMessage(message);

					// Clears the read flag first so the old read loop ends. Then it disconnects,
					// marks the user logged out, and swaps in a fresh socket wired to this
					// service.
					SocketConnectUtil.getReadNetTh = false;
					// 接收的线程停止
					MyLog.e("netService", "off 断开socket");
					Consts.reconnectedFlag = true;
					mSocket.disconnect(); // 断开连接后socket就无效了，所以后面就重新启动了一个socket
					Consts.loginFlag = false;
					mSocket = new SocketUtils();
					//应该再把监听加上去
					mSocket.setCallback(NetService.this);
					new Handler(Looper.getMainLooper()).post(new Runnable() {// 根据looper来创建Handler，使用post发送消息
						@Override
						public void run() {
							if(SelrelioApplication.getInstance().isTopActivity()){
								Toast.makeText(SelrelioApplication.currentActivity.getApplicationContext(),
										getString(R.string.break_line_reconnection), Toast.LENGTH_SHORT).show();
								MyLog.i("NetService", getString(R.string.break_line_reconnection));
							}

						}
					});
					// Connects on this worker thread, then queues the login frame
					// "*HA*<UID>*<IMEI>*ACCESS*CHECK*<username>*<md5 of password>*NULL#" through
					// sendFirst with id 100.
					mSocket.connect();
					String cmdCon = "*HA*" + Consts.UID + "*"
							+ Consts.IMEI + "*ACCESS*CHECK*"
							+ Consts.username + "*"
							+ Md5Util.hash(Consts.userpwd)
							+ "*NULL#";
					SysUtil.sendFirst(100, cmdCon);
				}
				// Reset whether or not a reconnect happened, so the next netCheck can start a new
				// watchdog.
				temp = true;
			}

			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Heartbeat: the frame "*HA*<UID>*<IMEI>*CONNECT*KEEP#" is sent with id 11. readJudge is
	 * cleared before sending so the watchdog can tell whether anything arrived afterwards.
	 */
	public void netCheck() {
		MyLog.v("netService", "netcheck 心跳");
		mSocket.readJudge = "";
		String hearBeat = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*CONNECT*KEEP#";
		SysUtil.sendBCHex(11, hearBeat);

		if (temp) {
			temp = false;
			readJudgeThread rJudgeThread = new readJudgeThread();
			rJudgeThread.start();
		}
	}


	// ------后台service代码结束------

	public void sendNotification(String msg) {
	}


}
