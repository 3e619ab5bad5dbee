package com.smarthome.v201501.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.Player.Core.PlayerClient;
import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.PlayNode;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.vstar.BridgeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：保存当前页面、页面列表和摄像头客户端状态
 */
public class SelrelioApplication extends Application {
	private static SelrelioApplication instance;

	/**
	 * 当前显示的页面，BaseActivity.onCreate设置，onDestroy回退到列表最后一个
	 */
	public static BaseActivity currentActivity;
	/**
	 * 所有未销毁的页面，退出应用时逐个关闭
	 */
	public static List<BaseActivity> listActivity = new ArrayList<BaseActivity>();
	/**
	 * 是否输出日志（MyLog），可调试的包才输出
	 */
	public static boolean isDebugMode = true;

	// 摇头机（UMEye）客户端、设备节点列表和刷新线程的运行标志
	public static PlayerClient pc;
	public static List<PlayNode> nodeList;
	public static boolean isRun = true;
	public static int currentNodeId;

	/**
	 * 已启动（可见）的页面数，大于0表示应用在前台
	 */
	private volatile int startedCount;

	public static SelrelioApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Commdata.AppContext = this;
		isDebugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedCount++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedCount--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
		// 首次运行时从raw复制数据库，已存在则不复制
		new SysUtil().copydbfile();
		JPushInterface.init(this);
		MyLog.i("SelrelioApplication", "onCreate");
	}

	/**
	 * 应用是否在前台
	 */
	public boolean isTopActivity() {
		return startedCount > 0;
	}

	/**
	 * 退出应用：关闭所有页面，停止服务，结束进程
	 */
	public void exitApp() {
		for (BaseActivity activity : new ArrayList<BaseActivity>(listActivity)) {
			activity.finish();
		}
		stopService(new Intent(this, ReceiveMessageService.class));
		stopService(new Intent(this, BridgeService.class));
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public PlayerClient getPc() {
		return pc;
	}

	public void setCurrentNodeId(int nodeId) {
		currentNodeId = nodeId;
	}

	public void setNodeList(List<PlayNode> list) {
		nodeList = list;
	}

	public void setRun(boolean run) {
		isRun = run;
	}

	/**
	 * ScrollView中的ListView：高度设为所有行高与分隔线之和
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 展开分组：列表高度加上该组子项的高度（每项为一行加一条分隔线）
	 */
	public void setExpandedListViewHeightBasedOnChildren(ExpandableListView listView, int groupPosition) {
		changeHeight(listView, getChildrenHeight(listView, groupPosition));
	}

	/**
	 * 收起分组：列表高度减去该组子项的高度
	 */
	public void setCollapseListViewHeightBasedOnChildren(ExpandableListView listView, int groupPosition) {
		changeHeight(listView, -getChildrenHeight(listView, groupPosition));
	}

	private int getChildrenHeight(ExpandableListView listView, int groupPosition) {
		float heightItem = getResources().getDimension(R.dimen.height_item_device);
		float heightDivider = getResources().getDimension(R.dimen.height_item_divider);
		int count = listView.getExpandableListAdapter().getChildrenCount(groupPosition);
		return (int) (count * (heightItem + heightDivider) + 0.5f);
	}

	private void changeHeight(ListView listView, int delta) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height += delta;
		listView.setLayoutParams(params);
	}
}
