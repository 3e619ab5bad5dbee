/*
 * Settings screen that builds two menu lists, opens sub-screens, runs a database version check and
 * download, and checks for a new app build. The database flow is asynchronous. Item 3 sends a
 * query command. The reply comes back as a broadcast. The receiver copies it into
 * Commdata.netbackstr and posts message 0 to the handler, which compares versions and may offer a
 * re-download. Before the download, login and connection values are copied from the old database
 * into Consts, and afterwards they are written back. The app update flow fetches JSON on a worker
 * thread, posts message 200 to show a dialog, and then streams the file to external storage.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.SettingCenterAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.SettingBean;
import com.smarthome.v201501.selfview.CustomProgressDialog;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.HttpUtil;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Most work runs on the main thread through the handler. The two download paths and the app update
 * check post back to it from worker threads.
 */
public class SettingActivity extends BaseActivity {
	// ui
	private TextView tvTitle;
	/**
	 * Shows setsList. A click position is used directly as an index into that list.
	 */
	private ListView lvCenter;
	/**
	 * Shows toolList, indexed the same way as lvCenter.
	 */
	private ListView lvBottom;
	// adapter
	private SettingCenterAdapter adapter1;
	private SettingCenterAdapter adapter2;
	/**
	 * Holds the last database query command that was sent.
	 */
	protected String strCmd;
	/**
	 * Shared by the confirm dialog, handler message 501, and the reply and result branches that
	 * dismiss it.
	 */
	protected CustomProgressDialog pdDown;// 更新数据进度条、
	/**
	 * Read from the old database before a re-download and written back only on the "File over"
	 * reply path. It stays null when the old database file does not exist.
	 */
	protected String isAutoLogin;
	protected String isVoiceControl;
	// data
	private DBHelper db;
	/**
	 * Types 1–8. The type, not the position, picks the action in setListener.
	 */
	private List<SettingBean> setsList = new ArrayList<SettingBean>();
	/**
	 * Types 10 and 11. The bottom list's click handler switches on these values.
	 */
	private List<SettingBean> toolList = new ArrayList<SettingBean>();
	/**
	 * appName, updateTime and downloadUrl are set by readJson on a worker thread. They are read on
	 * the main thread only after message 200 arrives.
	 */
	private String appName;
	private String updateTime;
	private String downloadUrl;// 更新地址
	private ProgressDialog pBar;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (SocketConnectUtil.socketSingle) {
					// Splitting "*HA*UID*IMEI*DATABASE*Version#" on '*' gives 6 parts, starting
					// with an empty string. Index 4 is "DATABASE" and index 5 is "Version#".
					// Stripping '#' gives the server version.
					String[] arrContent = Commdata.netbackstr.split("\\*");
					// 收到回码，都表示命令已经发送至主机
					MyLog.i(tag, "回码长度：" + arrContent.length);
					if (arrContent.length == 6 && arrContent[4].equals("DATABASE")) {
						Consts.dataBaseVersion = arrContent[5].replace("#", "");
						// checkDb returns false when the local DataVersion differs, and only then
						// is the user asked to re-download.
						if (!checkDb(Consts.dataBaseVersion)) {
							showUpdataDatabaseDialog();
						}
					}

					// This reply ends the SmartComm download path. It writes the values saved in
					// showUpdataDatabaseDialog back, so the downloaded file keeps the login,
					// address and option settings.
					if (Commdata.netbackstr.contains("File over")) {
						Log.i("info", "数据库下载完成");
						Toast.makeText(SettingActivity.this, getString(R.string.down_success), Toast.LENGTH_SHORT).show();
						db.setParaValue("IMEI", Consts.IMEI);
						db.setParaValue("LastUserName", Consts.username);
						db.setParaValue("LastPassword", Consts.userpwd);
						db.setParaValue("IntranetIP", Consts.innerIP);
						db.setParaValue("IntranetPort", Consts.port);
						db.setParaValue("OuterNetIP", Consts.outerIP);
						db.setParaValue("FTP", Consts.FTP);
						db.setParaValue("DataVersion", Consts.dataBaseVersion);
						db.setParaValue("IsAutoLogin", isAutoLogin);
						db.setParaValue("isVoiceControl", isVoiceControl);
						// 关闭dialog
						if (pdDown != null) {
							pdDown.dismiss();
						}
					} else if (Commdata.netbackstr.contains("Download error")) {
						Toast.makeText(SettingActivity.this, getString(R.string.down_fail), Toast.LENGTH_SHORT).show();
						if (pdDown != null) {
							pdDown.dismiss();
						}
					}
				}
				break;
			case 200:
				showUpdateDialog();
				break;
			// Reuses the existing progress dialog if one was already created.
			case 501:
				if (pdDown == null) {
					pdDown = new CustomProgressDialog(SelrelioApplication.currentActivity);
				}
				pdDown.show();
				break;
			case 502:
				Toast.makeText(SettingActivity.this, getString(R.string.down_success), Toast.LENGTH_SHORT).show();
				pdDown.dismiss();
				break;
			case 503:
				Toast.makeText(SettingActivity.this, getString(R.string.down_fail), Toast.LENGTH_SHORT).show();
				pdDown.dismiss();
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});
	
	/**
	 * Asks before replacing the local database. Only the positive button saves the old values and
	 * starts a download.
	 */
	void showUpdataDatabaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dialog_title));
		builder.setMessage(getString(R.string.update_database_confirm)).setCancelable(false)
				.setPositiveButton(getString(R.string.msg_btn_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 提取所需的原有信息
						try {
							String outFileName = "/data/data/com.smarthome.v201501/databases/zjdata.db";// 新创建的数据库文件
							File dir = new File(outFileName);
							// If the file is missing, nothing is read, and Consts keeps whatever
							// values it already holds.
							if (!dir.exists()) {
							} else {
								MyLog.i(tag, "将原数据库中部分内容提取出来");
								Consts.IMEI = db.getParaValue("IMEI");
								Consts.username = db.getParaValue("LastUserName");
								Consts.userpwd = db.getParaValue("LastPassword");
								Consts.outerIP = db.getParaValue("OuterNetIP");
								Consts.innerIP = db.getParaValue("IntranetIP");
								Consts.port = db.getParaValue("IntranetPort");
								Consts.FTP = db.getParaValue("FTP");
								isAutoLogin = db.getParaValue("IsAutoLogin");
								isVoiceControl = db.getParaValue("isVoiceControl");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						pdDown = new CustomProgressDialog(SelrelioApplication.currentActivity);
						pdDown.show();
						// 重新下载数据库
						MyLog.i(tag, "download databases");
						// LINK_STYLE 1 downloads over HTTP on a worker thread, and 2 goes through
						// SmartComm. For 3, isXLinkLan chooses between the two. Any other value
						// starts no download.
						if (Consts.LINK_STYLE==1) {							
							new Thread(runDownDbFile).start();
						}else if (Consts.LINK_STYLE==2) {
							SmartComm.getInstance().downloadDatabase("zjdata.db");
						}else if (Consts.LINK_STYLE==3) {
							if (Consts.isXLinkLan) {
								new Thread(runDownDbFile).start();
							}else {
								SmartComm.getInstance().downloadDatabase("zjdata.db");
							}
						}
						
					}
				}).setNegativeButton(R.string.msg_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Posts 501 first so the progress dialog shows. After the attempt it posts 502 on success or
	 * 503 on failure.
	 */
	Runnable runDownDbFile = new Runnable() {
		public void run() {
			MyLog.e("selrelio", "runDownDbFile......");
			String ftpServer = Consts.FTP;
			MyLog.i(ftpServer, "ftp = " + ftpServer);

			try {
				boolean result = false;
				Message pdStart = new Message();
				pdStart.what = 501;
				handler.sendMessage(pdStart);

				// When updataStyle is not "HTTP", result stays false and 503 is sent.
				if (Consts.updataStyle.equals("HTTP")) { // 通过Http下载资源
					// The host comes from Consts.FTP, and the file is saved as zjdata.db in the
					// app's databases directory.
					result = SysUtil.downLoadDB("http://" + ftpServer + ":8088/cgi-bin/getDatabase.cgi", "zjdata.db",
							"/data/data/com.smarthome.v201501/databases/");
					MyLog.i(tag, "dounload result = " + result);
				}

				Message pdEnd = new Message();
				// This path writes back login and connection values but not IsAutoLogin or
				// isVoiceControl.
				if (result) {
					pdEnd.what = 502; // 表示下载完成
					db.setParaValue("IMEI", Consts.IMEI);
					db.setParaValue("LastUserName", Consts.username);
					db.setParaValue("LastPassword", Consts.userpwd);
					db.setParaValue("IntranetIP", Consts.innerIP);
					db.setParaValue("IntranetPort", Consts.port);
					db.setParaValue("OuterNetIP", Consts.outerIP);
					db.setParaValue("FTP", Consts.FTP);
					db.setParaValue("DataVersion", Consts.dataBaseVersion);
				} else{
					pdEnd.what = 503; // 表示下载失败
				}
				handler.sendMessage(pdEnd);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fetches version JSON and parses it on this same worker thread. readJson posts 200 only when
	 * the server code is 200.
	 */
	Runnable runUpdateApp = new Runnable() {
		@Override
		public void run() {
			String url = "http://203.0.113.10:8081/update/update.php?t=apk&v=23";
			String htmlStr = HttpUtil.getUrl(url);
			MyLog.e("zzz", "Test HtmlStr = " + htmlStr);
			readJson(htmlStr);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getData runs first because it fills both lists and creates db. setAdapter needs those
		// lists and the views from setupView. The receiver is registered last and is removed in
		// onDestroy.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		
		getData();
		setupView();
		setData();
		setListener();
		setAdapter();
		registeBroadCastReceiver();
	}
	
	/**
	 * 检查服务器数据库是否有更新 数据库版本号
	 * 
	 * @param dataBaseVersion 回码中的服务器数据库最新版本号;
	 */
	protected boolean checkDb(String dataBaseVersion) {
		// Returns true when the versions match exactly. For example, local "V3" against server
		// "V3" is true, so no dialog is shown.
		boolean bool;
		String localDataVersion = db.getParaValue("DataVersion");
		bool = localDataVersion.equals(dataBaseVersion);
		return bool;
	}

	private void setData() {
		tvTitle.setText(R.string.setting);

	}

	private void setListener() {
		lvCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The type comes from the bean at this position, so reordering getData changes
				// positions without changing actions.
				int type = setsList.get(position).getType();
				Intent intent;
				switch (type) {
				case 1:
					// 主机参数
					intent = new Intent(SettingActivity.this, SettingHostParamActivity.class);
					startActivity(intent);
					break;
				case 2:
					// 服务器地址
					intent = new Intent(SettingActivity.this, SettingHostIpActivity.class);
					startActivity(intent);
					break;
				case 3:
					// 数据库更新
					// 发送*HA*UID*IMEI*DATABASE*QUERY#
					// 在确保ftp正常连接前提下，服务器会返回版本号，如*Ha*UID*IMEI*DATABASE*Version#
					strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*DATABASE*QUERY#";
					SysUtil.sendBCHex(11, strCmd);
					break;
				case 4:
					// 推送设置
					intent = new Intent(SettingActivity.this, SettingBindActivity.class);
					startActivity(intent);
					break;
				case 5:
					// 手势密码设置
					intent = new Intent(SettingActivity.this, GestureManagementActivity.class);
					startActivity(intent);
					break;
				default:
					break;

				}

			}
		});
		lvBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.i("info", "position" + position);
				// Positions 0 and 1 map to types 10 and 11 from getData.
				int type = toolList.get(position).getType();
				Intent intent = null;
				switch (type) {
				case 9:
					// 检查更新
					new Thread(runUpdateApp).start();
					break;
				case 10:
					// 关于我们
					intent = new Intent(SettingActivity.this, AboutUsActivity.class);
					startActivity(intent);
					break;
				case 11:
					// 退出
					showExitDialog();
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Any parse error, missing key or non-JSON body is only logged, and no dialog is shown. The
	 * URL key is read as "downLoadUrl".
	 */
	private void readJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			int code = object.getInt("code");
			if (code == 200) {
				JSONObject objDate = object.getJSONObject("data");
				MyLog.d("zzz", "Json date: " + object.getString("data"));
				appName = objDate.getString("appName");
				updateTime = objDate.getString("updateTime");
				downloadUrl = objDate.getString("downLoadUrl");
				MyLog.d("zzz", "Json date.url: " + downloadUrl);
				handler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the fields filled by readJson. Confirming starts downFile with downloadUrl.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("最新版本为：" + appName + "\n更新时间" + updateTime + "\n是否更新到最新版本");
		builder.setTitle("发现新版本");
		builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 更新
				dialog.dismiss();
				downFile(downloadUrl);
			}
		});
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows a horizontal progress dialog, then downloads on a new thread. The bar's maximum is the
	 * reported content length. The file is written to external storage under a fixed name, which
	 * update also uses.
	 */
	private void downFile(final String url) {
		pBar = new ProgressDialog(this);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setProgress(0);
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {

					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					int length = (int) entity.getContentLength();
					pBar.setMax(length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(Environment.getExternalStorageDirectory(), "智能家居V4.apk");
						fileOutputStream = new FileOutputStream(file);
						// The stream is copied in 1 KB chunks until read returns -1.
						byte[] buf = new byte[1024];
						int ch = -1;
						int process = 0;

						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							// Progress is the running byte total. For a 3000-byte file, reads of
							// 1024, 1024 and 952 give 1024, 2048 and 3000.
							process += ch;
							pBar.setProgress(process);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Runs only after the stream is flushed and closed. An exception skips it and
					// leaves the bar showing.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The dialog is closed through handler.post, so the cancel runs on the handler's thread rather
	 * than the download thread.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
			}
		});

	}

	/**
	 * Opens the package installer for the file that downFile saves.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), "智能家居V4.apk");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Confirming calls exitApp on the application instance, and cancelling just closes the dialog.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.confirm_exit));
		builder.setTitle(getString(R.string.dialog_title));
		builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SelrelioApplication.getInstance().exitApp();
			}
		});
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void setAdapter() {
		adapter1 = new SettingCenterAdapter(this, setsList);
		lvCenter.setAdapter(adapter1);

		adapter2 = new SettingCenterAdapter(this, toolList);
		lvBottom.setAdapter(adapter2);

		// Called after the adapters are set, because the height is computed from the adapter's
		// children.
		SelrelioApplication.getInstance().setListViewHeightBasedOnChildren(lvCenter);
		SelrelioApplication.getInstance().setListViewHeightBasedOnChildren(lvBottom);
	}

	/**
	 * The type numbers set here are the values the click listeners switch on. db is created here,
	 * before any handler message can use it.
	 */
	private void getData() {
		setsList.add(new SettingBean(1, getString(R.string.host_param)));
		setsList.add(new SettingBean(2, getString(R.string.server_address)));
		setsList.add(new SettingBean(3, getString(R.string.database_update)));
		setsList.add(new SettingBean(4, getString(R.string.push_setting)));
		setsList.add(new SettingBean(5, getString(R.string.gesture_setting)));
		setsList.add(new SettingBean(6, getString(R.string.remenber_pwd)));
		setsList.add(new SettingBean(7, getString(R.string.auto_login)));
		setsList.add(new SettingBean(8, getString(R.string.voice_control)));

		toolList.add(new SettingBean(10, getString(R.string.about_us)));
		toolList.add(new SettingBean(11, getString(R.string.exit)));
		db = new DBHelper();
	}

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvCenter = (ListView) findViewById(R.id.lv_setting_1);
		lvBottom = (ListView) findViewById(R.id.lv_setting_2);
	}

	/**
	 * Listens for the app's activity action. The receiver filters further by cmdID inside
	 * onReceive.
	 */
	private void registeBroadCastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smarthome.v201501.activity");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registeBroadCastReceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	// 广播接收器
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Ignores anything without cmdID 10. For netState 3 it stores the reply text in the shared
		// Commdata.netbackstr before posting message 0, so the handler reads the new value. The
		// values -1 and 1 update netconned_flag.
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			if (intent == null || intent.getIntExtra("cmdID", 0) != 10) {
				return;
			}
			int flag = intent.getIntExtra("netState", 0);
			switch (flag) {
			case 3:// 网络数据 回码内容
				Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
				handler.sendEmptyMessage(0);
				break;
			case -1:// 没网络
				Commdata.netconned_flag = false;
				handler.sendEmptyMessage(1);
				break;
			case 1:// 网络恢复连接
				Commdata.netconned_flag = true;
				handler.sendEmptyMessage(1);
				break;
			default:
				break;
			}
		};
	};
}
