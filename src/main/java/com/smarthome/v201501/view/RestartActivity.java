/*
 * Lets the user ask the host to reboot. Once both fields are filled in, the password is MD5-hashed
 * and a CONFIG*REBOOT command string is handed to SysUtil.sendBCHex. Replies arrive as broadcasts
 * with action com.smarthome.v201501.activity. The receiver stores the reply text in the shared
 * Commdata.netbackstr and posts message 0 to the handler, which splits the reply on '*' and reacts
 * to the reboot result. An OK result starts a ten-second countdown that shows the remaining
 * seconds in a dialog and then exits the app.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.selrelio.v4.crypto.Md5Util;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.widget.LoadingDialog;

/**
 * 主机重启界面
 */
public class RestartActivity extends BaseActivity{
	private TextView tvTitle;
	private EditText username;
	private EditText userpassword;
	private Button btn;
	private BroadcastReceiver brc = new MyBroadCastReceiver();
	protected LoadingDialog dlg;
	private MyCountDownTimer myCountDownTimer;
	/**
	 * Seconds shown in the countdown dialog; onTick decrements it before displaying, so the first
	 * tick shows 9.
	 */
	private int time = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.restart_activity);
		
		tvTitle = (TextView)findViewById(R.id.tv_title);
		username = (EditText)findViewById(R.id.user_id);
		userpassword = (EditText)findViewById(R.id.user_password);
		btn = (Button)findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(username.getText().toString())){
					showToast("账号不能为空");
				}else if(TextUtils.isEmpty(userpassword.getText().toString())){
					showToast("密码不能为空");
				}else{
					String name = username.getText().toString();
					String password = userpassword.getText().toString();
					// The command carries the hashed password rather than the typed text.
					password = Md5Util.hash(password);
					
					// Fields are joined with '*' and the command ends with '#'; the handler relies
					// on the reply using the same layout when it splits on '*'.
					String cmdStr = "*HA*"+Consts.UID+"*"+Consts.IMEI+"*CONFIG*REBOOT*"+name+"*"+password+"#";
					SysUtil.sendBCHex(11, cmdStr);
				}
			}
		});
		
		setData();
		registeBRC();
	}
	/**
	 * 显示对应的数据
	 */
	private void setData() {
		tvTitle.setText("重启主机");
	}
	/**
	 * 注册广播接收者
	 */
	private void registeBRC() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smarthome.v201501.activity");
		registerReceiver(brc, filter);
	}
	@Override
	protected void onDestroy() {
		// Cancelling the countdown first keeps onTick and onFinish from running after the activity
		// is destroyed, where onFinish would still exit the app.
		end();
		if (brc != null) {
			unregisterReceiver(brc);
		}
		super.onDestroy();
	}
	class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			if (i == null) {
				return;
			}
			int cmdid = i.getIntExtra("cmdID", 0); // default 0
			// Only cmdID 10 is handled. netState 3 carries the command reply, while 1 and -1 only
			// update the shared connection flag and post message 1, which the handler's default
			// branch ignores.
			if (cmdid == 10) {
				// 1 判断网络是否通？
				int flag = i.getIntExtra("netState", 0);
				switch (flag) {
				case 1:
					Commdata.netconned_flag = true;
					handler.sendEmptyMessage(1);
					break;
				case 3:// 命令返回
					Commdata.netbackstr = i.getStringExtra("cmdBackStr");
					handler.sendEmptyMessage(0);
					break;

				case -1:
					Commdata.netconned_flag = false;
					handler.sendEmptyMessage(1);
					break;
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Replies are parsed only while SocketConnectUtil.socketSingle is true; otherwise
				// the stored reply is left unread.
				if (SocketConnectUtil.socketSingle == true) {
					try {
						// 接收到从后台服务传回的服务器信息
						MyLog.d("kkk", "Commdata.netbackstr:"+Commdata.netbackstr);
						String[] arrContent = Commdata.netbackstr.split("\\*");
						// 回码长度
						MyLog.e("kkk", "arrContent.length:"+arrContent.length);
						if(Commdata.netbackstr.equals("conn to host failed")){
							hideLoadingDlg();
							showToast("连接超时");
						}
						// 返回是不是“reboot”
						if (arrContent.length == 7&& "reboot".equalsIgnoreCase(arrContent[5])) {
							String strDate = arrContent[6];
							strDate = strDate.replace("#", "");

							if (strDate.equalsIgnoreCase("OK")) {
								strat();
								
							}
							if (strDate.equalsIgnoreCase("PWDERR")) {
								showToast("密码错误");
							}
							if (strDate.equalsIgnoreCase("NOADMIN")) {
								showToast("不是管理员");
							}
							if (strDate.equalsIgnoreCase("FAILED")) {
								showToast("不支持该操作");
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
		};

	};
	private void strat() {
		// Ten seconds in total with one-second ticks, matching the starting value of time.
		long total = 10 * 1000;
		long countDownInterval = 1 * 1000;
		myCountDownTimer = new MyCountDownTimer(total, countDownInterval);
		myCountDownTimer.start();
	}

	/**
	 * 销毁计时器
	 */
	private void end() {
		if (myCountDownTimer != null) {
			myCountDownTimer.cancel();
			
		}
	}

	/**
	 * 创建一个计时器
	 */
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long total, long countDownInterval) {
			super(total, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("kkk", "millisUntilFinished ==" + millisUntilFinished);
			time = time - 1;

			Log.i("kkk", "time==" + time);

			// On the first tick dlg is null, so the dialog is created with the current count;
			// later ticks only rewrite its message while it is showing.
			if (time >= 0) {
				if (dlg != null) {
					if (dlg.isShowing()) {
						dlg.setMessage("验证通过,请退出应用,等待主机重启后重新登录," + time + "秒后退出应用");
					}

				}
				if (dlg == null) {
					dlg = new LoadingDialog(RestartActivity.this,
							R.layout.shutdown, R.style.dialog_msg);
					dlg.setMessage("验证通过,请退出应用,等待主机重启后重新登录," + time + "秒后退出应用");
					dlg.show();
				}
			}

		}
		@Override
		public void onFinish() {
			// The app exits only if the dialog was created during the countdown.
			if (dlg != null) {
				dlg.dismiss();
				SelrelioApplication.getInstance().exitApp();
			}

		}
	}
}
