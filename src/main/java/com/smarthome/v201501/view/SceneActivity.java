/*
 * Shows the scenes the current user group may use and reports the outcome of running one. getData
 * keeps the scenes whose area ID matches an area open to Consts.userGroupId, then appends all
 * global scenes, and setAdapter sizes the list to fit every row. A cmdID 19 broadcast opens a
 * progress dialog and starts a five-second timer. A cmdID 10 reply with netState 3 is parsed in
 * mhdl, and a SCENE EXEC OK reply closes the dialog. If the timer fires while the dialog is still
 * up and no reply has been parsed, message 20 closes the dialog with a failure toast.
 */
package com.smarthome.v201501.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.SceneLVAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.entity.SceneBean;
import com.smarthome.v201501.selfview.CustomProgressDialog;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 场景界面
 */
public class SceneActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView lvScene;
	private SceneLVAdapter adapter;
	
	private ArrayList<SceneBean> sceneList;//场景列表
	private BroadcastReceiver bcr = new BCReceiver();
	public String sceneName;
	public SceneBean currentSceneBean;
	public Timer t;
	protected CustomProgressDialog myDialog;
	/**
	 * Holds the latest reply split on '*'. It is reset to a single empty string when a scene
	 * starts, so the timer treats an empty first field as no reply yet.
	 */
	String[] arrContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene_layout);
		
		getData();//获取数据
		setupView();
		setData();//显示数据
		setAdapter();//设置适配器
		registerBoradcastReceiver();
	}
	/**
	 * 显示数据
	 */
	private void setData() {
		tvTitle.setText(R.string.scene);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		
		DBHelper db = new DBHelper();
		ArrayList<SceneBean> tempSceneList = db.getAllScene();//获取所有场景
		ArrayList<AreaBean> grpAreaBeans = db.getUserGroupArea(Consts.userGroupId);//当前用户组可访问的区域
		sceneList = new ArrayList<SceneBean>();
		// The break stops at the first matching area, so each permitted scene is added once;
		// scenes in areas the group cannot access are dropped.
		for (SceneBean sceneBean : tempSceneList) {//只保留有权限的场景
			for (AreaBean areaBean : grpAreaBeans) {
				if(sceneBean.getAreaID() == areaBean.getAreaID()){
					sceneList.add(sceneBean);
					break;
				}
			}
		}
		ArrayList<SceneBean> globalSceneList = db.getGlobalScene();
		for (int i=0; i<globalSceneList.size(); i++) {
			sceneList.add(globalSceneList.get(i));
		}
		MyLog.i("info", "sceneList = "+sceneList);
	}
	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		//初始化适配器
		adapter = new SceneLVAdapter(this, sceneList);
		//设置适配器
		lvScene.setAdapter(adapter);
		
		float height = getResources().getDimension(R.dimen.height_item_device);//列表项的高度
		float dp_1 = getResources().getDimension(R.dimen.height_item_divider);//分隔线的高度
		// The height is rows times (item plus divider), rounded by adding 0.5. For example, 3
		// scenes with 50 px items and 1 px dividers give (int)153.5 = 153.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (sceneList.size() * (height + dp_1) + 0.5f));
		lvScene.setLayoutParams(lp);
	}
	/**
	 * 设置控件
	 */
	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvScene = (ListView) findViewById(R.id.lv_scene);
	}
	// 注册广播接收器
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.smarthome.v201501.activity");
		// 注册广播
		registerReceiver(bcr, myIntentFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bcr != null) {
			unregisterReceiver(bcr);
		}
	}
	/**
	 * 广播接收器
	 */
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			if (i == null) {
				return;
			}
			int cmdid = i.getIntExtra("cmdID", 0);// default 0
			if (cmdid == 10) {// 网络状态；

				// 1 判断网络是否通？
				int flag = i.getIntExtra("netState", 0);

				switch (flag) {
				case 1:
					Commdata.netconned_flag = true;
					mhdl.sendEmptyMessage(1);
					break;
				case 3:// 命令返回
					Commdata.netbackstr = i.getStringExtra("cmdBackStr");
					mhdl.sendEmptyMessage(0);
					break;

				case -1:
					Commdata.netconned_flag = false;
					mhdl.sendEmptyMessage(1);
					break;
				}
			}else if (cmdid == 19) {// 执行场景
				// Cleared before the dialog appears so that an earlier reply is not taken as this
				// run's result.
				arrContent = new String[] { "" };
				mhdl.sendEmptyMessage(19);
				// Only one timer is kept, so a new execution cancels the pending check of the
				// previous one.
				if (t != null) {
					t.cancel();
				}
				t = new Timer();
				// This runs on the timer's background thread, so the failure path is posted to
				// mhdl, which handles the dialog on the thread that owns it.
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						Log.i("Timer", "myDialog.isShowing() = " + myDialog.isShowing() + "回码:"+ arrContent[0].length()+"---" );
						// 如果时间到了还没有返回数据就提示执行失败
						if (myDialog.isShowing()
								&& arrContent[0].length() == 0) {
							mhdl.sendEmptyMessage(20);
						}
					}
				}, 5000);
			}
		}
	}
	Handler mhdl = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			
			case 0:
				String recStr = Commdata.netbackstr;
				
				// 取出命令回码
				arrContent = recStr.split("\\*");
				MyLog.i("DeviceActivity", "回码长度：" + arrContent.length);
				
				// Success needs seven fields, with SCENE at index 4, EXEC at 5 and an
				// OK-containing result at 6. A result of "OK#" still matches because contains
				// ignores the trailing '#'.
				if (arrContent.length == 7 ) {
	            	if(arrContent[4].equals("SCENE") && arrContent[5].equals("EXEC") && arrContent[6].contains("OK")){
	            		myDialog.dismiss();
	            		MyLog.d("zzz", getString(R.string.scene_exe_success));
	            		showToast(currentSceneBean.getScenename()+getResources().getString(R.string.scene_exe_success));
	            	}
	            }
				break;
			case 19:
				// The dialog is built on SelrelioApplication.currentActivity rather than on this
				// activity.
				myDialog = new CustomProgressDialog(SelrelioApplication.currentActivity);
				myDialog.show();
				break;
			
			// Reached only from the timer, five seconds after message 19, when the dialog is still
			// showing and no reply has been parsed.
			case 20:
				myDialog.dismiss();
				showToast("场景执行失败");
				break;
			default:
				break;
			}
		};
	};
}
