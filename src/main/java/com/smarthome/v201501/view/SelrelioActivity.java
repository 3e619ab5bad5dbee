/*
 * Builds the main control screen and makes sure an init package holding a title image is on local
 * storage. onCreate first reads the screen size and density into Consts, which the view setup and
 * the layout sizing then depend on. If the unpacked init files are missing, the package is fetched
 * either over HTTP on a worker thread or through SmartComm, depending on Consts.LINK_STYLE. Worker
 * threads and the broadcast receiver report back only through the shared handler, whose message
 * codes drive the chain from download to unzip to showing the title image. The receiver is
 * registered in onStart and unregistered in onStop.
 */
package com.smarthome.v201501.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.selfview.MyOntouchListener;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.ConfigManager;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.HttpUtil;
import com.smarthome.v201501.utils.IOUtil;
import com.smarthome.v201501.utils.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 主操作界面
 */
public class SelrelioActivity extends BaseActivity {

	private LinearLayout llMore;
	private LinearLayout llType;
	private LinearLayout llArea;
	private LinearLayout llScene;
	private LinearLayout llBack;
	private LinearLayout llTask;
	public boolean moveOut = false;

	/**
	 * Time of the last Back press that armed the exit; starts at 0, so the first press always arms
	 * rather than exits.
	 */
	private long lastBackTime;
	private LinearLayout llSecurity;
	private LinearLayout llSmartCommunity;
	private LinearLayout llBuidingSpeak;
	private LinearLayout llTop;
	private LinearLayout llBottom;
	private LinearLayout llCenter;
	private ImageView ivTitle;

	protected String reqUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selrelio_layout);
		// getData must run first because setupView and setAutoToFitScreenSize read the density and
		// height it stores in Consts; getZipInfo comes last since it may set ivTitle.
		getData();
		setupView();
		setData();
		setListener();
		setAutoToFitScreenSize();
		getZipInfo();
	}

	/**
	 * 解压缩
	 */
	protected void upZipFile() {
		// 获取目录文件夹名
		// 开启新线程解压缩
		new Thread() {
			@Override
			public void run() {
				boolean success;
				// Unzips initDir/init.zip into initDir itself, so an archive whose entries start
				// with "init/" gives the initDir/init files that getZipInfo checks for.
				File file = new File(getFilesDir(), "initDir");
				File file2 = new File(file, "init.zip");

				File dirFile = new File(getFilesDir() + "/initDir");
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				} else {
					dirFile.delete();
					dirFile.mkdirs();
				}
				Log.i("info", "解压缩...");
				success = IOUtil.unZip(file2.getAbsolutePath(),
						dirFile.getAbsolutePath());
				// Runs off the UI thread, so the outcome goes back through the handler: 2 shows
				// the title image and -2 is only logged.
				if (success) {
					handler.sendEmptyMessage(2);
				} else {
					// 解压失败
					handler.sendEmptyMessage(-2);
				}
			}
		}.start();
	}


	private void getZipInfo() {
		File file1 = new File(getFilesDir() + "/initDir/init/init.cfg");
		File file2 = new File(getFilesDir() + "/initDir/init/title.png");
		// Both init.cfg and title.png must exist to skip the download; if either is missing the
		// whole package is fetched again.
		if (file1.exists() && file2.exists()) {
			// 设置图片
			getTitleImage();
		} else {
			// 下载init 包
			MyLog.i("SelrelioActivity", "下载zip包");
			// A LINK_STYLE other than 1, 2 or 3 starts no download, and the title image stays
			// unset.
			if (Consts.LINK_STYLE == 1) {
				getHostInit();
			} else if (Consts.LINK_STYLE == 2) {
				// No result is returned here; the handler's case 0 unzips once a network callback
				// string containing "File over" arrives through the broadcast receiver.
				SmartComm.getInstance().downloadInit("init.zip");
			} else if (Consts.LINK_STYLE == 3) {
				SmartComm.getInstance().downloadInit("init.zip");
			}
		}
	}


	/**
	 * 获取TitleBitmap
	 */
	private Bitmap getTitleBitmap(InputStream is) {
		Bitmap bitmap = null;
		if (is != null) {
			Bitmap laBitmap = BitmapFactory.decodeStream(is);
			if (laBitmap == null) {
				// A stream that does not decode gives null, and so does a null stream;
				// setImageBitmap then clears the title image.
				return null;
			}
			int width = laBitmap.getWidth();
			int height = laBitmap.getHeight();
			float scaleWidth;
			float scaleHeight;
			// Scales so the image ends up 22 times the screen density pixels tall, keeping its
			// aspect ratio by using the same factor for width; for example density 2.0 and a 88 px
			// tall image give 44 / 88 = 0.5, so a 200x88 image becomes 100x44.
			scaleHeight = (float) (22 * Consts.windowDensity / height);
			scaleWidth = scaleHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			bitmap = Bitmap
					.createBitmap(laBitmap, 0, 0, width, height, matrix, true);
		}
		return bitmap;
	}

	private void getTitleImage() {
		MyLog.i("SelrelioActivity", "设置图片");
		File file3 = new File(getFilesDir(), "initDir/init/title.png");
		InputStream is = null;
		if (file3.exists()) {
			try {
				is = new FileInputStream(file3);
				ivTitle.setImageBitmap(getTitleBitmap(is));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 真正执行获取zip包的方法
	 */
	private void getHostInit() {
		final File dirFile = new File(getFilesDir(), "initDir");
		new Thread() {
			@Override
			public void run() {
				// Stored in the field from the worker thread before the blocking download call.
				reqUrl = "http://" + Consts.FTP + ":8088/cgi-bin/main.cgi?cmd=appinit";
				boolean downLoadSuccess = HttpUtil.downLoadFile2(reqUrl, "init.zip", dirFile.getAbsolutePath());
				if (downLoadSuccess) {
					String savePath = dirFile + "/init.zip";
					// The save path travels as the message object, but case 1 does not read it;
					// upZipFile rebuilds the same initDir/init.zip path itself.
					Message msg = handler.obtainMessage(1, savePath);
					msg.sendToTarget();
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}


	// 动态调整屏幕适分辨率
	private void setAutoToFitScreenSize() {
		// Splits the screen height in fixed proportions, rounded to the nearest pixel; a 1116 px
		// tall screen gives 400 px top, 340 px center and 150 px bottom.
		LinearLayout.LayoutParams llpTop = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (Consts.interfaceHeight * 20.0 / 55.8 + 0.5));
		llTop.setLayoutParams(llpTop);

		LinearLayout.LayoutParams llpCenter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (Consts.interfaceHeight * 17.0 / 55.8 + 0.5));
		llCenter.setLayoutParams(llpCenter);

		LinearLayout.LayoutParams llpBottom = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (Consts.interfaceHeight * 7.5 / 55.8 + 0.5));
		llBottom.setLayoutParams(llpBottom);
	}

	private void getData() {
		Point p = new Point();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getSize(p);
		// Display.getSize gives the usable window size, which is the basis for the proportional
		// heights set later.
		Consts.interfaceHeight = p.y;
		Consts.interfaceWidth = p.x;
		Consts.windowDensity = getResources().getDisplayMetrics().density;
	}

	private void setData() {
		// Copies the stored pattern password and gesture switch into Consts so other screens can
		// read them without going back to ConfigManager.
		Consts.PATTERN_PASSWORD = ConfigManager.getInstance(this)
				.getPatternPassword();
		Consts.isGesture = ConfigManager.getInstance(this).getGestureState();
		Log.e("zzz", "Consts.isGesture = " + Consts.isGesture);
	}

	private void setListener() {
		llMore.setOnTouchListener(new MyOntouchListener(llMore));
		llType.setOnTouchListener(new MyOntouchListener(llType));
		llArea.setOnTouchListener(new MyOntouchListener(llArea));
		llScene.setOnTouchListener(new MyOntouchListener(llScene));
		llTask.setOnTouchListener(new MyOntouchListener(llTask));
		llSecurity.setOnTouchListener(new MyOntouchListener(llSecurity));
		llSmartCommunity.setOnTouchListener(new MyOntouchListener(
				llSmartCommunity));
		llBuidingSpeak.setOnTouchListener(new MyOntouchListener(llBuidingSpeak));
	}

	private void setupView() {
		llMore = (LinearLayout) findViewById(R.id.ll_more);
		llMore.setVisibility(View.VISIBLE);
		llBack = (LinearLayout) findViewById(R.id.ll_main_back);
		llBack.setVisibility(View.INVISIBLE);
		llSecurity = (LinearLayout) findViewById(R.id.ll_security_manage);
		llType = (LinearLayout) findViewById(R.id.ll_main_type_manage);
		// Converts 3 units to pixels with rounding; density 2.0 gives 6.5, truncated to 6 px.
		llType.setPadding(0, (int) (3 * Consts.windowDensity + 0.5f), 0, 0);
		llArea = (LinearLayout) findViewById(R.id.ll_main_area_manage);
		llArea.setPadding(0, (int) (3 * Consts.windowDensity + 0.5f), 0, 0);
		llScene = (LinearLayout) findViewById(R.id.ll_main_scene_manage);
		llScene.setPadding(0, 0, 0, (int) (3 * Consts.windowDensity + 0.5f));
		TextView textview = (TextView) findViewById(R.id.tv_main_scene_manage);
		// Only the scene label is shrunk to 13sp when the system language is English.
		if (Consts.SYSTEM_LANGUAGE.equals("en")) {
			textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}
		llTask = (LinearLayout) findViewById(R.id.ll_main_task_manage);
		llTask.setPadding(0, 0, 0, (int) (3 * Consts.windowDensity + 0.5f));
		llSmartCommunity = (LinearLayout) findViewById(R.id.ll_main_smart_community);
		llBuidingSpeak = (LinearLayout) findViewById(R.id.ll_main_buiding_speak);

		llTop = (LinearLayout) findViewById(R.id.ll_selrelio_top);
		llCenter = (LinearLayout) findViewById(R.id.ll_selrelio_center);
		llBottom = (LinearLayout) findViewById(R.id.ll_selrelio_bottom);

		ivTitle = (ImageView) findViewById(R.id.iv_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回按钮结束程序
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyLog.e("zzz", getString(R.string.click_again_to_exit));
			showToast(getString(R.string.click_again_to_exit));
			MyLog.i("info",
					"间隔时间=" + (System.currentTimeMillis() - lastBackTime));
			// Two Back presses within 2000 ms exit the app; with lastBackTime at 10000, a press at
			// 11500 exits while a press at 12500 re-arms. Each press shows the toast, which is
			// cancelled before exiting.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				lastBackTime = System.currentTimeMillis();
			} else {
				if (mToast != null) {
					mToast.cancel();
				}
				SelrelioApplication.getInstance().exitApp();
			}
			// Returning true consumes Back in both branches, so the activity is never finished by
			// the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyLog.i(tag, "onStart()");
		registeBroadCastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(tag, "onResume()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.i(tag, "onPause()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MyLog.i(tag, "onRestart()");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyLog.i(tag, "onStop()");
		// Pairs with the registration in onStart, so the receiver is only active while the screen
		// is visible.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.i(tag, "onDestroy()");
	}

	private void registeBroadCastReceiver() {
		IntentFilter mIntentFiter = new IntentFilter();
		mIntentFiter.addAction("com.smarthome.v201501.activity");
		this.registerReceiver(broadcastReceiver, mIntentFiter);
	}

	/**
	 * Created during construction on the main thread, so the callback runs on the main looper and
	 * may touch views. Returning false lets the handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Splits the latest network callback on '*' only to log how many parts it has; the
				// unzip is decided by the "File over" text alone.
				String[] arrContent = Commdata.netbackstr.split("\\*");
				MyLog.i(tag, "回码长度：" + arrContent.length);
				if (Commdata.netbackstr.contains("File over")) {
					MyLog.i(tag, "下载成功");
					// 解压文件
					upZipFile();
				}
				break;
			case -1:
				MyLog.i(tag, "下载失败");
				break;
			case -2:
				MyLog.i(tag, "解压失败");
				break;
			// Case 1 is posted after an HTTP download and by the receiver for netState 1 and -1,
			// and each time it starts a new unzip.
			case 1:
				upZipFile();
				break;
			case 2:
				getTitleImage();
				break;
			}
			return false;
		}
	});

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents missing a cmdID of 10 are ignored; a missing netState reads as 0 and falls
			// to default.
			if ((intent == null)
					|| (intent.getIntExtra("cmdID", 0) != 10))
				return;
			int flag = intent.getIntExtra("netState", 0);
			switch (flag) {
			// 登陆成功
			case 1:
				Commdata.netconned_flag = true;
				handler.sendEmptyMessage(1);
				break;
			// 连接断开
			case -1:
				Commdata.netconned_flag = false;
				handler.sendEmptyMessage(1);
				break;
			// 收到回调
			case 3:
				// The callback text is kept in the shared Commdata.netbackstr, which case 0 of the
				// handler reads after this message is posted.
				Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
				handler.sendEmptyMessage(0);
				break;

			default:
				break;
			}
		}
	};
}
