/*
 * Shows an about screen with firmware and app version lines and a list built from an init.cfg
 * file, one row per line of that file. onCreate sends a version query through SysUtil and
 * registers a receiver. A network reply that splits into six star-separated fields, with VERSION
 * as the fifth, updates the firmware line and is saved in the database. Worker threads read,
 * download or unzip files and post results to the main-thread handler by message code: 3 carries
 * file text, 2 re-reads from the unzipped folder, 1 starts unzipping, and negative codes only log.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.HttpUtil;
import com.smarthome.v201501.utils.IOUtil;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 关于我们界面
 */

public class AboutUsActivity extends BaseActivity
{
	/**
	 * Built in getData and read only by getZipPackage.
	 */
	protected String reqUrl;	// 请求 URL
	/**
	 * Null until getAboutUs points it at the app files dir; message 2 repoints it to external
	 * storage before reading again.
	 */
	protected File cfgFile;	// 配置文件
	private ListView listView;
	private TextView tvTitle;
	private TextView tvSoftVersion;
	private TextView tvAppVersion;
	private String currentVersionName;
	/**
	 * Replaced on each message 3 and handed to a new adapter, so it never needs clearing.
	 */
	private ArrayList<String> list;
	private String strCmd;
	/**
	 * Created in setData, and message 0 writes to it, so setData must run before any version reply
	 * is handled.
	 */
	private DBHelper db;

	/**
	 * 初始化 Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case -2:
					MyLog.i(tag, "解压失败");
					break;
				case -1:
					MyLog.i(tag, "下载失败");
					break;
				case 0 :
					// A reply is parsed only while SocketConnectUtil.socketSingle is set;
					// otherwise it is ignored.
					if (SocketConnectUtil.socketSingle)
					{
						// Example: "*HA*u*i*VERSION*1.2#" splits into "", "HA", "u", "i",
						// "VERSION", "1.2#", giving length 6; the leading star yields the empty
						// first field, and stripping '#' leaves "1.2".
						String[] arrContent = Commdata.netbackstr.split("\\*");
						MyLog.i("DeviceActivity", "回码长度：" + arrContent.length);
						if (arrContent.length == 6 && arrContent[4].equals("VERSION"))
						{
							Consts.appVersion = arrContent[5].replace("#", "");
							tvSoftVersion.setText(getResources().getString(
									R.string.firmware_version)
									+ Consts.appVersion);
							db.setParaValue("AppVersion", Consts.appVersion);
						}
					}
					break;
				case 1: // 调用解压方法
					upZipFile();
					break;
				case 2: // 读取init.cfg文件
					File fileDir = Environment
							.getExternalStoragePublicDirectory("SmartHome/init/initDir/init");
					cfgFile = new File(fileDir, "init.cfg");
					getAboutUs();
					break;
				case 3:
					// readCfgFile ended every line with '*', so splitting restores the lines;
					// split drops trailing empty strings, so "a*b*" gives two rows, while an empty
					// middle line stays as an empty row.
					StringBuilder sbAboutUsInfo = (StringBuilder) msg.obj;
					MyLog.d(tag, "aboutus -- " + sbAboutUsInfo.toString());
					String[] arrAboutUs = sbAboutUsInfo.toString().split("\\*");
					list = new ArrayList<String>();
					for (int i = 0; i < arrAboutUs.length; i++)
					{
						list.add(arrAboutUs[i]);
					}
					setAdapter();
					break;
			}
			// Returning false lets the Handler also run its own handleMessage, which adds nothing
			// here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us_layout);

		// Order matters: setupView must precede setData and setAdapter, which use the views, and
		// getData creates the empty list the first adapter shows.
		getData();
		setupView();
		getVersionInfo();
		setData();
		setAdapter();

		// 注册广播
		registeBroadCastReceiver();

		// 读取配置文件
		getAboutUs();
	}

	/**
	 * 获取关于我们内容
	 */
	protected void getAboutUs()
	{
		if (cfgFile == null)
		{
			cfgFile = new File(getFilesDir(), "initDir/init/init.cfg");
		}
		// When the file is missing nothing is read and the list stays empty.
		if (cfgFile.exists())
		{
			// File reading runs off the main thread; the text reaches the UI only through message
			// 3.
			new Thread()
			{
				@Override
				public void run()
				{
					MyLog.i("info", "读文件...");
					readCfgFile(cfgFile);
				}
			}.start();
		}
	}

	/**
	 * 读取配置文件
	 * 
	 * @param file
	 */
	private void readCfgFile(File file)
	{
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try
		{
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			String strLine = "";
			StringBuilder sb = new StringBuilder("");
			// Each line gets a '*' terminator, which the handler splits on to rebuild rows.
			while ((strLine = br.readLine()) != null)
			{
				sb.append(strLine + "*");
			}
			// The message runs on the handler's thread, so the worker never touches views.
			Message msg = handler.obtainMessage(3, sb);
			msg.sendToTarget();
		}
		catch (FileNotFoundException e)
		{
			// On a read failure no message is sent and the list keeps its old rows.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Readers close outermost first; a failure closing one skips closing the rest.
			try
			{
				if (br != null)
				{
					br.close();
				}

				if (isr != null)
				{
					isr.close();
				}

				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();

			}
		}
	}

	/**
	 * 解压,并取得 init.cfg 文件
	 */
	protected void upZipFile()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// 获取固件包及解压后目录
				File file = Environment.getExternalStoragePublicDirectory("SmartHome/init");
				File fileZipFile = new File(file, "init.zip");
				// Unzips into SmartHome/init/initDir, and message 2 then reads
				// initDir/init/init.cfg, so the archive must hold init/init.cfg.
				File fileDir = new File(file + "/initDir");
				if (!fileDir.exists())
				{
					fileDir.mkdirs();
				}

				// 调用解压方法
				Log.i("info", "解压缩...");
				boolean success = IOUtil.unZip(fileZipFile.getAbsolutePath(), fileDir.getAbsolutePath());

				// Success triggers message 2; failure sends -2, which only logs.
				if (success)
				{
					handler.sendEmptyMessage(2); // 读取init.cfg文件
				}
				else
				{
					handler.sendEmptyMessage(-2); // 解压失败
				}
			}
		}.start();
	}

	/**
	 * 下载固件包（zip）
	 */
	private void getZipPackage()
	{
		// 存放的目录,此处设为init
		final File dirFile = Environment.getExternalStoragePublicDirectory("SmartHome/init");
		// The download is followed by message 1, which starts upZipFile; the save path in msg.obj
		// is not read there.
		new Thread()
		{
			@Override
			public void run()
			{

				boolean downLoadSuccess = HttpUtil.downLoadFile2(reqUrl, "init.zip",
						dirFile.getAbsolutePath());
				if (downLoadSuccess)
				{
					String savePath = dirFile + "/init.zip";
					Message msg = handler.obtainMessage(1, savePath);
					msg.sendToTarget();
				}
				else
				{
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * 设置数据
	 */
	private void setData()
	{
		tvTitle.setText(R.string.about_us);
		db = new DBHelper();
		// Shows the stored AppVersion until a live reply replaces it in message 0.
		tvSoftVersion.setText(getResources().getString(R.string.firmware_version)
				+ db.getParaValue("AppVersion"));
		tvAppVersion.setText(getResources().getString(R.string.app_version)
				+ currentVersionName);
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter()
	{
		// A new adapter is built on every call, so it always reflects the current list object.
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list));

	}

	/**
	 * 获取数据
	 */
	private void getData()
	{
		reqUrl = "http://" + Consts.FTP + ":8088/cgi-bin/main.cgi?cmd=appinit";
		list = new ArrayList<String>();
		
		// The query has the same six-field star layout that message 0 expects back, with VERSION
		// as the fifth field.
		strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*VERSION*QUERY#";
		SysUtil.sendBCHex(11, strCmd);
	}

	/**
	 * 设置 ListView
	 */
	private void setupView()
	{
		listView = (ListView) findViewById(R.id.lv_about_us_company_info);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvSoftVersion = (TextView) findViewById(R.id.tv_about_us_version);
		tvAppVersion = (TextView) findViewById(R.id.tv_about_app_version);
	}
	
	/**
	 * 获取app版本号
	 */
	private void getVersionInfo()
	{
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(SelrelioApplication.getInstance().getPackageName(), 0);
			// If the lookup fails this stays null, and setData shows the text "null".
			currentVersionName = info.versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 注册广播
	 */
	private void registeBroadCastReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smarthome.v201501.activity");
		registerReceiver(broadcastReceiver, filter);
	}
	
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver broadcastReceiver  = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
				if(intent != null)
				{
					// A missing cmdID defaults to 0, and only 10 is handled.
					int commID = intent.getIntExtra("cmdID", 0);

					if (commID == 10)
					{
						int flag = intent.getIntExtra("netState", 0);
						// netState 1 and -1 record the connection flag and both start an unzip via
						// message 1; 3 stores the reply string for message 0 to parse.
						switch (flag)
						{
							case 1 :
								Commdata.netconned_flag = true;
								handler.sendEmptyMessage(1);
								break;
							case -1 :
								Commdata.netconned_flag = false;
								handler.sendEmptyMessage(1);
								break;
							case 3 :
								Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
								handler.sendEmptyMessage(0);
								break;
						}
					}					
				}
		}		
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(broadcastReceiver);
	}
}
