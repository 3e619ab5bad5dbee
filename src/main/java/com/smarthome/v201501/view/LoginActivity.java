/*
 * Drives the sign-in screen. It restores the last device number, user name and password from local
 * storage. It then logs in through one of three link styles chosen by Consts.LINK_STYLE: address
 * lookup plus socket, P2P, or JLinkConnected. Every server reply arrives as a string through
 * EventCenter and is forwarded to the main-thread handler as message 4. A star-delimited
 * ACCESS*CHECK reply stores the session key and user data in Consts and opens SelrelioActivity. A
 * Wi-Fi receiver starts a six-second UDP broadcast whenever the access point changes, and two
 * dropdown popups list and delete saved devices and users.
 */
package com.smarthome.v201501.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DBUser;
import com.smarthome.v201501.entity.HostParameterBean;
import com.smarthome.v201501.selfview.CustomProgressDialog;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.connection.UdpSocket;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.sqlite.LoginDBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.HostParameterUtil;
import com.smarthome.v201501.utils.HttpUtil;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;

/**
 * Replies only reach this screen after addEvents has registered messageEvent, so that registration
 * must happen before any login attempt.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	protected ProgressDialog pdLogin;
	private EditText editIMEI, editUser, editPwd;
	private Button btnSignIn;
	private ImageView ivDropdownIEMI, ivDropdownUser;
	private SoundPool soundPool;
	private int soundID;
	private WifiManager wifiManager;
	private DBHelper db;
	private LoginDBHelper loginDB;
	private RelativeLayout rlImei, rlUser;
	/**
	 * isAutoLogin comes from the stored "IsAutoLogin" value. isLogin is set by login() and decides
	 * whether a getip answer (message 2) goes on to open a connection.
	 */
	private boolean isAutoLogin, isLogin;
	private PopupWindow imeiPopView, userPopView;
	private MyAdapter imeiDropDownAdapter, userDropDownAdapter;
	private ArrayList<String> imeis, userNames;
	private ArrayList<DBUser> users;
	/**
	 * Holds host entries built from *REPLY*MASTER* replies. It stays empty until such a reply
	 * arrives, which is why onActivityResult starts a UDP broadcast when it is empty.
	 */
	private ArrayList<HostParameterBean> hosts = new ArrayList<HostParameterBean>();
	private DBUser lastUser;
	private SharedPreferences sp;
	/**
	 * Written on the worker thread by runGetDeviceInfo and read on the handler thread when message
	 * 2 is handled.
	 */
	private String htmlContent;
	/**
	 * Set to true once the three-second fallback has connected, so that a late HTTP answer no
	 * longer posts message 2.
	 */
	private boolean isHttpTimeout;
	
	/**
	 * Created on the thread that builds the activity, so all UI work from replies runs there.
	 * Message 1 is ignored, 2 is the getip answer, 4 is a server reply, 9 is the login timeout,
	 * and any other value just closes the dialog. Every exception is caught and printed, so a
	 * malformed reply cannot end the activity.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			try {
			switch (msg.what) {
			case 1:
				break;
				
			case 2:
				if (htmlContent != null) {
					// The getip answer is split on semicolons, and fields 2, 3 and 4 are taken as
					// inner address, outer address and port. For example "f0;f1;IN;OUT;8000" gives
					// innerIP IN, outerIP OUT and port 8000. With fewer than five fields, the
					// values loaded from storage are kept.
					String[] arrContent = htmlContent.split(";");
					MyLog.d("htmlContent", "arrContent.length =  "
							+ arrContent.length);
					if (arrContent.length >= 5) {
						Consts.innerIP = arrContent[2];
						Consts.outerIP = arrContent[3];
						Consts.port = arrContent[4];
						// Whether the host is local is recomputed from the hosts gathered by UDP
						// replies.
						Consts.LOCAL_HOST = HostParameterUtil.isInLocal(hosts);
					}
					// A connection starts only while a login is in progress, and only when all
					// three values are present; otherwise the user gets the illegal-character
					// toast.
					if (isLogin) {
						if (!TextUtils.isEmpty(Consts.outerIP)
								&& !TextUtils.isEmpty(Consts.innerIP)
								&& !TextUtils.isEmpty(Consts.port)) {
							SmartComm.getInstance().socketConnected(
									editIMEI.getText().toString(),
									Consts.outerIP, Consts.innerIP,
									Integer.parseInt(Consts.port),
									editUser.getText().toString(),
									editPwd.getText().toString());
						} else {
							MyLog.d("zzz", getString(R.string.illegal_char));
							showToast(getString(R.string.illegal_char));
						}
					}
				}
				break;
				
			case 4:
				String strReceive = msg.obj.toString();
				// Replies are split on '*'. Success needs exactly ten fields plus the ACCESS*CHECK
				// marker. Field 9 without its last character becomes the key, field 8 the group id
				// and field 7 the user level.
				String strTemp[] = strReceive.split("\\*");
				if (strTemp.length == 10 && strReceive.contains("ACCESS*CHECK")) {
					Consts.key = strTemp[9].substring(0,
							strTemp[9].length() - 1);
					Consts.username = editUser.getText().toString();
					Consts.userpwd =  editPwd.getText().toString();
					// The fetched record is updated rather than replaced by a new DBUser, so
					// fields other than name and password carry over when it is written back.
					DBUser loginUser = loginDB.queryUserByName(Consts.username);
					loginUser.setUserName(Consts.username);
					loginUser.setPassWord(Consts.userpwd);
					
					loginDB.insertOrUpdateUser(loginUser);
					MyLog.d("SocketKey", "登录成功");
					// Setting loginFlag stops the 20-second watchdog in login() from sending
					// message 9.
					Consts.loginFlag = true;
					SmartComm.getInstance().getVersionNum();
					
					soundPool.play(soundID, 1, 1, 1, 0, 1);
					
					// The device number is stored only after a successful login, so the next start
					// restores one that worked.
					db.setParaValue("IMEI", editIMEI.getText().toString());
					Consts.IMEI = editIMEI.getText().toString();
					
					if (mToast != null) {
						mToast.cancel();
					}
					
					// Only link style 1 picks an FTP host (inner address on LAN, outer otherwise)
					// and saves the addresses under the keys initData reads back on the next
					// start.
					if (Consts.LINK_STYLE == 1) {
						if(SmartComm.getInstance().isLan()) {
							Consts.FTP = Consts.innerIP;
						} else {
							Consts.FTP = Consts.outerIP;
						}
						MyLog.e("zzz", "-------saved----");
						db.setParaValue("LastUserName", editUser.getText()
								.toString().trim());
						db.setParaValue("LastPassword", editPwd.getText()
								.toString().trim());
						db.setParaValue("OuterNetIP", Consts.outerIP);
						db.setParaValue("IntranetIP", Consts.innerIP);
						db.setParaValue("IntranetPort", Consts.port);
						db.setParaValue("FTP", Consts.FTP);
					}
					// The link style is saved so that initData restores it, with 1 as the default
					// when nothing is stored.
					SharedPreferences.Editor et = sp.edit();
					et.putInt("link_style", Consts.LINK_STYLE);
					et.commit();
					
					Consts.userGroupId = Integer.parseInt(strTemp[8]); // 用户群组id
					Consts.user_level = strTemp[7]; // 用户级别
					Log.i("kkk", "用户权限级别：" + Consts.user_level);
					
					Intent intentSelrelio = new Intent(LoginActivity.this,
							SelrelioActivity.class);
					startActivity(intentSelrelio);
					MyLog.i(tag, "登录成功，页面跳转");
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					
					// The dialog is closed and this screen finished only after the next screen has
					// been started.
					dismissDialog();
					finishThis();
				} else if (strTemp.length == 8 && strTemp[7].replace("#", "").equals("PWDERR")) {
					dismissDialog();
					MyLog.d("zzz", getString(R.string.username_or_pwd_err));
					showToast(getString(R.string.username_or_pwd_err));
				} else if (strTemp.length == 3 && strReceive.contains("SMARTHOME*ERROR1")) {
					EventCenter.notifyEvent(ISystemEvent.class, 1, 10);
				} else if (strTemp.length == 3 && strReceive.contains("ERROR")) {
					dismissDialog();
					MyLog.d("zzz", getString(R.string.login_failed));
					showToast(getString(R.string.login_failed));
				}
				// These checks run for every reply, whichever branch above matched.
				if (strReceive.contains("conn to host failed")) {
					MyLog.d("zzz",
							getString(R.string.connect_host_failed));
					showToast(getString(R.string.connect_host_failed));
					dismissDialog();
				}
				if (strReceive.contains("P2P conn failed")) {
					MyLog.d("zzz",
							getString(R.string.connect_host_failed));
					showToast("P2P " + getString(R.string.connect_host_failed));
					dismissDialog();
				}
				
				// Fields 5, 6 and 10 of a master reply are added to hosts, and the parameters for
				// the current device number are applied right away.
				if (strReceive.contains("*REPLY*MASTER*")) {
					HostParameterUtil.addHostParameter(hosts, strTemp[5],
							strTemp[6], strTemp[10].replace("#", ""));
					HostParameterUtil.getHostParameter(hosts, Consts.IMEI);
				}
				break;
				
			// Sent by the 20-second watchdog posted in login().
			case 9:
				dismissDialog();
				MyLog.d("zzz", getString(R.string.login_timeout));
				showToast(getResources().getString(
						R.string.login_timeout));
				break;
			default:
				dismissDialog();
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});
	
	/**
	 * Wraps each reply string as message 4, so parsing and UI updates happen on mHandler's thread
	 * instead of the caller's.
	 */
	private IMessageEvent messageEvent = new IMessageEvent() {
		
		@Override
		public void onReceiveMessage(String content) {
			Message message = new Message();
			message.what = 4;
			message.obj = content;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * Runs on a worker thread started by login(), with HttpUtil.post blocking there. Uri.encode
	 * escapes the device number for the query string. If the fallback has not yet connected, it
	 * cancels the pending fallback and posts message 2.
	 */
	Runnable runGetDeviceInfo = new Runnable() {
		public void run() {
			String strUrl = "http://" + Consts.GETIP_HOST + "/api/?action=getip&imei="
					+ Uri.encode(editIMEI.getText().toString());
			htmlContent = HttpUtil.post(strUrl);
			MyLog.i("runGetDeviceInfo", "strUrl = " + strUrl + " content = "
					+ htmlContent);
			if (!isHttpTimeout) {
				mHandler.removeCallbacks(runLoginFoInner);
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Posted three seconds ahead of the HTTP lookup as a fallback that connects with the stored
	 * addresses.
	 */
	Runnable runLoginFoInner = new Runnable() {
		public void run() {
			if (TextUtils.isEmpty(Consts.outerIP)
					|| TextUtils.isEmpty(Consts.innerIP)
					|| TextUtils.isEmpty(Consts.port)) {
				// 无已存地址或端口时不连接，等待getip应答
				return;
			}
			// Set only when a connection is actually attempted, so an early return above still
			// lets a later getip answer proceed.
			isHttpTimeout = true;
			SmartComm.getInstance().socketConnected(
					editIMEI.getText().toString(), Consts.outerIP,
					Consts.innerIP, Integer.parseInt(Consts.port),
					editUser.getText().toString(),
					editPwd.getText().toString());
		}
	};

	/**
	 * The order matters here. Views are bound before initData fills them, and the message listener
	 * is added before a possible auto-login so that no reply is missed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginlayout);
		
		// Taken from the application context because the receiver reads connection info through it
		// whenever Wi-Fi state changes.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Intent intentService = new Intent(LoginActivity.this, ReceiveMessageService.class);
		startService(intentService);
		
		initView();
		initData();
		addEvents();
		if (isAutoLogin) {
			login();
		}
	}
	
	protected void addEvents() {
		// 添加消息监听
		EventCenter.addListenerWithSource(this, messageEvent);
	}
	
	private void initView() {
		rlImei = (RelativeLayout) findViewById(R.id.rl_imei);
		rlUser = (RelativeLayout) findViewById(R.id.rl_user);
		editIMEI = (EditText) findViewById(R.id.edit_login_imei);
		editUser = (EditText) findViewById(R.id.edit_login_user);
		editPwd = (EditText) findViewById(R.id.edit_login_pwd);
		ivDropdownIEMI = (ImageView) findViewById(R.id.iv_dropdown_imei);
		ivDropdownIEMI.setOnClickListener(this);
		ivDropdownUser = (ImageView) findViewById(R.id.iv_dropdown_user);
		ivDropdownUser.setOnClickListener(this);
		ImageView ivSetting = (ImageView) findViewById(R.id.iv_login_setting);
		ivSetting.setOnClickListener(this);
		btnSignIn = (Button) findViewById(R.id.btn_login_sign_in);
		btnSignIn.setOnClickListener(this);
		Button btnExperience = (Button) findViewById(R.id.btn_login_experience);
		btnExperience.setOnClickListener(this);
	}
	
	/**
	 * Loads the saved device number, last user, auto-login flag, addresses and link style into the
	 * fields and Consts.
	 */
	private void initData() {
		loginDB = new LoginDBHelper(LoginActivity.this);
		db = new DBHelper(); // sqlite保存当前IMEI号、外网IP、内网IP 端口号
		sp = getSharedPreferences("login_pref", MODE_PRIVATE);
		
		Consts.IMEI = db.getParaValue("IMEI");
		editIMEI.setText(Consts.IMEI);
		String lastUserName = db.getParaValue("LastUserName");
		if (!TextUtils.isEmpty(lastUserName)) {
			editUser.setText(lastUserName);
			lastUser = loginDB.queryUserByName(lastUserName); // 最后一次登录的用户
			MyLog.i("zzz", "lastUser = " + lastUser);
			// A saved password is restored from the user record first, and from the "LastPassword"
			// value only when that record's password is empty.
			if (lastUser.getIsSavePwd()) {
				if (!TextUtils.isEmpty(lastUser.getPassWord())) {
					editPwd.setText(lastUser.getPassWord());
				} else {
					editPwd.setText(db.getParaValue("LastPassword"));
				}
			} else {
				editPwd.setText("");
			}
		}
		
		isAutoLogin = Boolean.parseBoolean(db.getParaValue("IsAutoLogin"));
		
		Consts.outerIP = db.getParaValue("OuterNetIP");
		Consts.innerIP = db.getParaValue("IntranetIP");
		Consts.port = db.getParaValue("IntranetPort");
		
		// isAutoGetIP is true only when the stored outer address is four dot-separated numbers
		// from 0 to 255. For example, a part of 256 fails the match, and so does a host name.
		Consts.isAutoGetIP = Consts.outerIP
				.matches("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
		
		Consts.LINK_STYLE = sp.getInt("link_style", 1);

		// Refreshed again whenever the device number changes, through the popup or the settings
		// screen.
		users = loginDB.queryAllUser(Consts.IMEI);
		
		// Writes the current field values back as a user record. It keeps the saved-password flag
		// of the last user, or uses true when there is none.
		DBUser dbUser = new DBUser();
		dbUser.setUserName(editUser.getText().toString().trim());
		dbUser.setPassWord(editPwd.getText().toString().trim());
		dbUser.setIsSavePwd(lastUser == null || lastUser.getIsSavePwd());
		loginDB.insertOrUpdateUser(dbUser);
		
		// A single notification-stream slot is enough because only the one success sound is
		// played.
		soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 1);
		soundID = soundPool.load(this, R.raw.opera, 0);
	}
	
	/**
	 * A new dialog is created on every call, and dismissDialog tolerates it being null or already
	 * hidden.
	 */
	protected void showLoginDialog() {
		pdLogin = new CustomProgressDialog(this);
		pdLogin.show();
	}
	
	protected void dismissDialog() {
		if (pdLogin != null && pdLogin.isShowing()) {
			pdLogin.dismiss();
		}
	}

	/**
	 * Validates the fields, shows the progress dialog, starts the connection for the current link
	 * style and arms a 20-second timeout.
	 */
	private void login() {
		MyLog.i("zzz", "Login mode = " + Consts.LINK_STYLE);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(btnSignIn.getWindowToken(), 0);

		// isLogin is set before the empty-field check, so it stays true even when that check
		// rejects the input.
		Consts.reconnectedFlag = false;
		isLogin = true;
		
		// All three fields are required, and on failure no dialog is shown.
		if (TextUtils.isEmpty(editIMEI.getText().toString())
				|| TextUtils.isEmpty(editUser.getText().toString())
				|| TextUtils.isEmpty(editPwd.getText().toString())) {
			showToast(getString(R.string.illegal_char));
			return;
		}
		
		showLoginDialog();
		
		if (Consts.LINK_STYLE == 1) {
			MyLog.i("zzz", "Login mode 1");
			// With auto lookup, the stored addresses are only the three-second fallback. Otherwise
			// they are used right away, and connecting is refused when any of them is empty.
			if (Consts.isAutoGetIP) {
				isHttpTimeout = false;
				// 先定好超时登录，查询线程的应答才能取消它
				mHandler.postDelayed(runLoginFoInner, 3000);
				new Thread(runGetDeviceInfo).start();
			} else if (TextUtils.isEmpty(Consts.outerIP)
					|| TextUtils.isEmpty(Consts.innerIP)
					|| TextUtils.isEmpty(Consts.port)) {
				// 同getip应答的检查：地址或端口为空时不连接
				dismissDialog();
				showToast(getString(R.string.illegal_char));
			} else {
				SmartComm.getInstance().socketConnected(
						editIMEI.getText().toString(), Consts.outerIP,
						Consts.innerIP, Integer.parseInt(Consts.port),
						editUser.getText().toString(),
						editPwd.getText().toString());
			}
		} else if (Consts.LINK_STYLE == 2) {
			MyLog.i("zzz", "Login mode 2");
			if (!TextUtils.isEmpty(editIMEI.getText().toString())) {
				// The device number is passed as both of the first two arguments.
				SmartComm.getInstance().p2pConnected(
						editIMEI.getText().toString(),
						editIMEI.getText().toString(),
						editUser.getText().toString(),
						editPwd.getText().toString());
			} else {
				showToast(getResources().getString(R.string.illegal_char));
			}
		} else if (Consts.LINK_STYLE == 3) {
			MyLog.i("zzz", "Login mode 3");
			// jlink连接
			SmartComm.getInstance().JLinkConnected(
					editIMEI.getText().toString(),
					editUser.getText().toString(),
					editPwd.getText().toString());
		}

		// The watchdog sends message 9 only when login has not succeeded and the dialog is still
		// showing. This way a failure that already closed the dialog gets no second toast. Each
		// call to login() posts its own watchdog.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!Consts.loginFlag && pdLogin != null
						&& pdLogin.isShowing()) {
					mHandler.sendEmptyMessage(9);
				}
			}
		}, 20000);

	}

	/**
	 * Each dropdown icon toggles its popup: it closes the popup when open, and otherwise opens it
	 * only if records exist.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_dropdown_imei:
			if (imeiPopView != null && imeiPopView.isShowing()) {
				closeImeiPopView();
			} else {
				// The list is queried again on each opening, so deletions made earlier are
				// reflected.
				imeis = loginDB.queryAllImei();
				if (imeis.size() > 0) {
					ivDropdownIEMI.setImageResource(R.drawable.ic_config_up);
					initImeiPopView(imeis);
					imeiPopView.showAsDropDown(rlImei);
				} else {
					showToast(getString(R.string.no_record));
				}
			}
			break;
			
		case R.id.iv_dropdown_user:
			if (userPopView != null && userPopView.isShowing()) {
				closeUserPopView();
			} else {
				userNames = loginDB.queryAllUserName(Consts.IMEI);
				if (userNames.size() > 0) {
					ivDropdownUser.setImageResource(R.drawable.ic_config_up);
					initUserPopView(userNames);
					userPopView.showAsDropDown(rlUser);
				} else {
					showToast(getString(R.string.no_record));
				}
			}
			break;
			
		case R.id.btn_login_sign_in:
			// 登 录
			login();
			break;
			
		case R.id.btn_login_experience:
			// 演 示
			Intent intent = new Intent(LoginActivity.this, SelrelioActivity.class);
			startActivity(intent);
			break;
			
		case R.id.iv_login_setting:
			// The typed device number is copied to Consts before settings open. Settings return
			// through onActivityResult with request code 1.
			Consts.IMEI = editIMEI.getText().toString().trim();
			Intent intentSetting = new Intent(LoginActivity.this, LoginSettingActivity.class);
			startActivityForResult(intentSetting, 1);
			break;

		default:
			break;
		}
	}
	
	/**
	 * After settings return OK, the device field is reloaded from Consts.IMEI. A UDP broadcast
	 * runs if no hosts are known yet and Wi-Fi is up, and the first saved user for that device is
	 * filled in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				editIMEI.setText(Consts.IMEI);
				if (hosts.size() == 0) {
					if (Consts.WIFI_CONNECTED) {
						startUdpBroadcast();
					}
				}
				// 设备号改变，初始化用户ListView列表
				users = loginDB.queryAllUser(Consts.IMEI);
				if (users.size() > 0) {
					initUser(users.get(0));
				}
				HostParameterUtil.getHostParameter(hosts, Consts.IMEI);
				break;
			}
		}
	}
	
	/**
	 * The password field is cleared when the record does not keep its password.
	 */
	private void initUser(DBUser dbUser) {
		editUser.setText(dbUser.getUserName());
		if (dbUser.getIsSavePwd()) {
			editPwd.setText(dbUser.getPassWord());
		} else {
			editPwd.setText("");
		}
	}
	
	/**
	 * The popup is as wide as the device row. Being focusable and outside-touchable lets a tap
	 * elsewhere close it, and closing it restores the down arrow.
	 */
	private void initImeiPopView(ArrayList<String> imeis) {
		imeiDropDownAdapter = new MyAdapter(this, imeis, true);
		
		ListView listView = new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(imeiDropDownAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				MyLog.i("ListView", "position = " + position + "\nUser = " + imeiDropDownAdapter.getItem(position));
				
				Consts.IMEI = imeiDropDownAdapter.getItem(position);
				editIMEI.setText(Consts.IMEI);
				// 设备号改变，初始化用户ListView列表
				users = loginDB.queryAllUser(Consts.IMEI);
				if (users.size() > 0) {
					initUser(users.get(0));
				}
				// When the host is on the LAN, the gathered host parameters are used; otherwise
				// the next login falls back to the getip lookup.
				if (HostParameterUtil.isInLocal(hosts)) {
					HostParameterUtil.getHostParameter(hosts, Consts.IMEI);
				} else {
					Consts.isAutoGetIP = true;
				}
				
				closeImeiPopView();
			}
		});
		
		imeiPopView = new PopupWindow(listView, rlImei.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		imeiPopView.setFocusable(true);
		imeiPopView.setOutsideTouchable(true);
		imeiPopView.setBackgroundDrawable(getResources().getDrawable(R.color.color_null));
		imeiPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivDropdownIEMI.setImageResource(R.drawable.ic_config_down);
			}
		});
	}
	
	private void initUserPopView(ArrayList<String> userNames) {
		userDropDownAdapter = new MyAdapter(this, userNames, false);
		
		ListView listView = new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setAdapter(userDropDownAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				MyLog.i("ListView", "position = " + position + "\nUser = " + userDropDownAdapter.getItem(position));
				// 点哪一项，即显示那一项
				DBUser user = loginDB.queryUserByName(userDropDownAdapter.getItem(position));
				initUser(user);
				closeUserPopView();
			}
		});
		
		userPopView = new PopupWindow(listView, rlUser.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		userPopView.setFocusable(true);
		userPopView.setOutsideTouchable(true);
		userPopView.setBackgroundDrawable(getResources().getDrawable(R.color.color_null));
		userPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivDropdownUser.setImageResource(R.drawable.ic_config_down);
			}
		});
	}
	
	// 关闭popupWindow
	private void closeImeiPopView() {
		if (imeiPopView != null) {
			imeiPopView.dismiss();
		}
	}
	
	private void closeUserPopView() {
		if (userPopView != null) {
			userPopView.dismiss();
		}
	}
	
	// listView的自定义适配器
	private class MyAdapter extends BaseAdapter {
		
		/**
		 * The rows shown, either device numbers or user names depending on isIMEI.
		 */
		private ArrayList<String> list;
		private Context context;
		private boolean isIMEI;
		
		public MyAdapter(Context context, ArrayList<String> names, boolean isIMEI) {
			this.context = context;
			this.isIMEI = isIMEI;
			setListUsers(names);
		}
		
		/**
		 * A null list becomes empty, so getCount returns 0 rather than failing.
		 */
		private void setListUsers(ArrayList<String> names) {
			if (names == null) {
				list = new ArrayList<String>();
			} else {
				list = names;
			}
		}
		
		@Override
		public int getCount() {
			return list.size();
		}
		
		@Override
		public String getItem(int position) {
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A fresh row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.item_login_hostory_user, parent,false);
			TextView tvUserName = (TextView) view.findViewById(R.id.tv_item_login_username);
			ImageButton ibDelete = (ImageButton) view.findViewById(R.id.ib_item_login_delete_username);
			
			tvUserName.setText(getItem(position));
			ibDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 删除对应ListView条目
					if (isIMEI) { // IMEI号
						// After a deletion the popup is closed and rebuilt from a fresh query. It
						// is reopened only when entries remain.
						loginDB.deleteImei(getItem(position));
						
						ArrayList<String> newImeis = loginDB.queryAllImei();
						
						closeImeiPopView();
						if (newImeis.size() > 0) {
							initImeiPopView(newImeis);
							imeiPopView.showAsDropDown(rlImei);
						}
						
					} else { // 用户
						loginDB.deleteUser(getItem(position));
						
						ArrayList<String> newUsers = loginDB.queryAllUserName(Consts.IMEI);
						
						closeUserPopView();
						if (newUsers.size() > 0) {
							initUserPopView(newUsers);
							userPopView.showAsDropDown(rlUser);
						}
					}
				}
			});
			
			return view;
		}
	}
	
	// 广播Start
	@Override
	protected void onStart() {
		super.onStart();
		registerBroadcastReceiver();
	}
	
	/**
	 * Registered in onStart and unregistered in onDestroy.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	/**
	 * Tracks Wi-Fi state in Consts.WIFI_CONNECTED and starts host discovery when a new access
	 * point is joined.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION
					.equals(intent.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					Consts.WIFI_CONNECTED = state == NetworkInfo.State.CONNECTED;
					MyLog.e("zzz.", "Wifi.isConnected = " + Consts.WIFI_CONNECTED);
					
					// 当前连接状态
					if (Consts.WIFI_CONNECTED) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						// 若连接成功，开始发送广播
						if (!Consts.WIFI_BSSID.equals(wifiInfo.getBSSID()) && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
							
							Consts.WIFI_BSSID = wifiInfo.getBSSID();
							MyLog.e("zzz.", "Wifi.BSSID = " + wifiInfo.getBSSID());
							MyLog.e("zzz.", "Wifi.udp = " + getUdpBroadcastAdds(wifiInfo.getIpAddress()));
							
							Consts.UDP_ADDS = getUdpBroadcastAdds(wifiInfo.getIpAddress());
							startUdpBroadcast();
							
						}
					}
					
				}
			}
		}
	};
	
	/**
	 * The UDP socket runs for six seconds, then closes through a delayed task on mHandler.
	 */
	private void startUdpBroadcast() {
		UdpSocket.getInstance().startUdp();
		
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				UdpSocket.getInstance().closeUdp();
				
			}
		}, 6000);
	}

	/**
	 * Removing this source stops EventCenter from delivering replies to a finished screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		
		EventCenter.removeSource(this);
	}
	
	// int形式的IP转为点分十进制字符串
	@SuppressWarnings("unused")
	private String intToInfo(int ip) {
		return (ip & 0xFF) + "." +
				((ip >> 8) & 0xFF) + "." +
				((ip >> 16) & 0xFF) + "." +
				(ip >> 24 & 0xFF);
	}
	
	private String getUdpBroadcastAdds(int ip) {
		return (ip & 0xFF) + "." +
				((ip >> 8) & 0xFF) + "." +
				((ip >> 16) & 0xFF) + ".255";
	}
	
	// 广播End
}
