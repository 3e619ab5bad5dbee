/*
 * Splash screen: it stores the system language, reads the installed version code and name and
 * shows the name, then after one second opens either the guide or the login screen and finishes
 * itself. The choice comes from isFirstLuncher, which compares the version code against the one
 * saved in shared preferences and writes the newer one.
 */
package com.smarthome.v201501.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.Locale;

public class WelcomeActivity extends BaseActivity {
	/** 当前app版本号 */
	private int currentVersionCode;
	/** 当前App版本名称 */
	private String currentVersionName;
	/** 数据库中的App版本名称 */
	private String dbAppVersionName;
	/** TextView 广告 */
	private TextView tvAd;
	private TextView tvAppVersion;
	/**
	 * Message 0 opens GuideActivity and 1 opens LoginActivity; finishing afterwards keeps the
	 * splash out of the back stack.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case 0:
				intent.setClass(SelrelioApplication.currentActivity,
						GuideActivity.class);
				break;

			case 1:
				intent.setClass(SelrelioApplication.currentActivity,
						LoginActivity.class);
				break;
			}
			startActivity(intent);
			WelcomeActivity.this.finish();
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		// 1.获取系统语言
		getSystemLanguage();
		// 2.获取版本信息
		getVersionInfo();
		// 初始化控件

		tvAd = (TextView) findViewById(R.id.tv_welcome_ad);
		tvAppVersion = (TextView) findViewById(R.id.tv_welcome_app_version);
		tvAppVersion.setText(currentVersionName);

		// The one-second delay keeps the splash visible before the version check chooses the next
		// screen.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFirstLuncher()) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}, 1000);
		
		new Thread(){
			@Override
			public void run() {
				
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	/** 1.获取系统语言 */
	private void getSystemLanguage() {
		String language = Locale.getDefault().getLanguage();
		Locale.getDefault().getCountry();
		Consts.SYSTEM_LANGUAGE = language;
	}

	/** 2.获取版本信息 */
	private void getVersionInfo() {
		try {
			// 获取包的管理者
			PackageManager pm = getPackageManager();
			// 获取对应的包的信息
			PackageInfo packageInfo = pm.getPackageInfo(
					SelrelioApplication.getInstance().getPackageName(), 0);
			// 获取版本code
			currentVersionCode = packageInfo.versionCode;
			// 获取版本名称
			currentVersionName = packageInfo.versionName;
			// 获取数据库数据
			dbAppVersionName = new DBHelper().getParaValue("AppVersion");
			MyLog.i(tag, "currentVersion = " + currentVersionCode);
			MyLog.i(tag, "currentVersionName = " + currentVersionName);
			MyLog.i(tag, "dbAppVersionName = " + dbAppVersionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 3.判断是否第一次进入 */
	protected boolean isFirstLuncher() {
		// Default 0 means a fresh install counts as first launch; for example, code 3 over a
		// stored 2 saves 3 and returns true, and the next launch (3 vs 3) returns false. If
		// getVersionInfo failed, the code stays 0 and this returns false; an exception here
		// returns true.
		boolean isFirstLuncher = true;
		try {
			SharedPreferences sp = getSharedPreferences("version_pref",
					Context.MODE_PRIVATE);
			int lastVersion = sp.getInt("VERSION_KEY", 0);// sp获取上个版本，没有值默认为0
			MyLog.i(tag, "lastVersion = " + lastVersion);
			if (currentVersionCode > lastVersion) {// 如果当前版本大于上一个版本
				// 是否第一次下载更改为true,否则false
				isFirstLuncher = true;
				// 将当前版本信息保存到VERSION_KEY
				sp.edit().putInt("VERSION_KEY", currentVersionCode).commit();
			} else {
				isFirstLuncher = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFirstLuncher;
	}

	/**
	 * The empty body ignores the back key while the splash is showing.
	 */
	@Override
	public void onBackPressed() {

	}

}
