/*
 * Shows the tasks visible to the current user group and keeps their on/off state current from
 * replies received over a broadcast. onCreate loads and filters the tasks, sizes the list,
 * registers BCReceiver and only then requests all task states. BCReceiver puts each reply into the
 * shared Commdata.netbackstr and signals mhdl. mhdl parses either a full STATE 6 list or a single
 * TASK report and writes the states into taskBeans through refreshListView before refreshing the
 * adapter.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.TaskAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.entity.TaskBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SysUtil;

import java.util.ArrayList;

public class TaskActivity extends BaseActivity{
	private ArrayList<TaskBean> taskBeans;
	private ListView lvTask;
	private TextView tvTitle;
	private TaskAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_layout);
		
		getData();
		setupView();
		setData();
		setAdapter();
		registerBroadcastReceiver();
		getTaskState();
	}
	
	private void getData() {
		DBHelper db = new DBHelper();
		// Keeps only tasks whose area belongs to the user's group. The inner break stops at the
		// first matching area, so each task is added at most once. Global tasks are then appended
		// without filtering.
		ArrayList<TaskBean> tempTaskBeans = db.getAllTask();
		taskBeans = new ArrayList<TaskBean>();
		ArrayList<AreaBean> grpAreaBeans = db.getUserGroupArea(Consts.userGroupId);
		for (TaskBean taskBean : tempTaskBeans) {
			for (AreaBean areaBean : grpAreaBeans) {
				if (taskBean.getAreaID() == areaBean.getAreaID()) {
					taskBeans.add(taskBean);
					break;
				}
			}
		}
		
		ArrayList<TaskBean> globalTaskList = db.getGlobalTask();
		for (TaskBean taskBean : globalTaskList) {
			taskBeans.add(taskBean);
		}
		
	}
	
	private void setAdapter() {
		adapter = new TaskAdapter(this, taskBeans);
		lvTask.setAdapter(adapter);
		
		float height = getResources().getDimension(R.dimen.height_item_device);
		float dp_1 = getResources().getDimension(R.dimen.height_item_divider);
		// Sets the list tall enough for every row plus one divider per row. getDimension returns
		// pixels and +0.5f rounds on the int cast; for example, 3 tasks at 48.5 px with 1 px
		// dividers give 148.5 + 0.5 = 149.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) (taskBeans.size() * (height + dp_1) + 0.5f));
		lvTask.setLayoutParams(lp);
	}
	
	private void setData() {
		tvTitle.setText(R.string.task);
	}
	
	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvTask = (ListView) findViewById(R.id.lv_task);
	}
	
	private void getTaskState() {
		// Requests every task's state. The reply comes back through BCReceiver and is matched in
		// mhdl by the STATE and 6 fields.
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*STATE*6*0#";
		SysUtil.sendBCHex(11, strCmd);
	}
	
	@SuppressLint("HandlerLeak")
	Handler mhdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For example, "*HA*u*i*STATE*6*1:255;2:0;#" splits into 7 parts, the first empty
				// because of the leading '*'. Part 6 loses ";#" and splits into "1:255" and "2:0",
				// which set task 1 to 255 and task 2 to 0. A pair with an empty ID, or that does
				// not split into exactly two parts, is skipped.
				arrContent = Commdata.netbackstr.split("\\*");
				MyLog.i(tag, "回码长度：" + arrContent.length);
				if (arrContent.length == 7 && arrContent[4].equals("STATE") && arrContent[5].equals("6")) {
					String[] arrDrive = arrContent[6].replace(";#", "").split(";");
					for (int i = 0; i < arrDrive.length; i++) {
						String[] arrState = arrDrive[i].split(":");
						if (arrState.length == 2 && arrState[0].length() > 0) {
							int taskId = Integer.parseInt(arrState[0]);
							int taskState = Integer.parseInt(arrState[1]);
							MyLog.i(tag, "taskId" + taskId + " taskState = " + taskState);
							refreshListView(taskId, taskState);
						}
					}
					
					// refreshListView changed the beans in place, so handing over the same list
					// and notifying is enough to redraw the rows.
					adapter.setTaskBeans(taskBeans);
					adapter.notifyDataSetChanged();
					MyLog.i(tag, "更新listview");
				} else if (arrContent.length == 8 && arrContent[4].equals("TASK")) {
					int taskId = Integer.parseInt(arrContent[5]);
					int taskState;
					if (arrContent[6].equals("ON")) {
						taskState = 255;
					} else {
						taskState = 0;
					}
					refreshListView(taskId, taskState);
					
					adapter.setTaskBeans(taskBeans);
					adapter.notifyDataSetChanged();
					MyLog.i(tag, "更新listview");
				}
				break;

			default:
				break;
			}
		};
	};
	
	protected String[] arrContent;
	
	protected void refreshListView(int taskId, int taskState) {
		// Updates every bean with this ID, so a task listed twice changes in both places. An
		// unknown ID changes nothing.
		for (TaskBean taskBean : taskBeans) {
			if (taskBean.getId() == taskId) {
				taskBean.setState(taskState);
			}
		}
	}
	
	private BroadcastReceiver bcr = new BCReceiver();
	
	public void registerBroadcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the activity.
		myIntentFilter.addAction("com.smarthome.v201501.activity");
		registerReceiver(bcr, myIntentFilter);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bcr!=null) unregisterReceiver(bcr); 
	}
	
	class BCReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null) { 
			   int cmdid=intent.getIntExtra("cmdID", 0); 
			   MyLog.e(tag,"cmdid="+cmdid);
			   // Only cmdID 10 is handled. netState 1 and -1 set or clear Commdata.netconned_flag
			   // and post message 1, which mhdl's default case ignores. netState 3 stores
			   // cmdBackStr in Commdata.netbackstr and posts message 0, so mhdl parses it on the
			   // main thread.
			   if(cmdid==10){
				   int flag=intent.getIntExtra("netState", 0);
					switch(flag){
					case 1://网络联接成功
						Commdata.netconned_flag=true;
						mhdl.sendEmptyMessage(1);
						break;
					case -1://连接网络失败
						Commdata.netconned_flag=false;
						mhdl.sendEmptyMessage(1);
						break;
					case 3: //更新界面
						Commdata.netbackstr=intent.getStringExtra("cmdBackStr");
						mhdl.sendEmptyMessage(0);
						break;
					}
			   }
			}
		}		
    }
	
}
