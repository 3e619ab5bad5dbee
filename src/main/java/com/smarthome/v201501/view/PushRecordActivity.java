/*
 * Shows the saved push notification history, which is kept as one serialized list of
 * JPushNotifactionBean objects in the private file "push_record_files". onCreate clears the system
 * notifications, loads the file into pushContent, binds the views, resets the new-record flag,
 * attaches the adapter and starts a list refresh. A refresh reloads the file on a worker thread
 * and posts message -1 to mHandler, which hands the new list to the adapter on the main thread.
 * The delete button overwrites the file with an empty list, and tapping a row shows its full text
 * in a dialog.
 */
package com.smarthome.v201501.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.PushRecordAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.JPushNotifactionBean;
import com.smarthome.v201501.selfview.MyListView;
import com.smarthome.v201501.utils.MyLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/*
 * 安防信息界面
 */
public class PushRecordActivity extends BaseActivity {
	private MyListView lvPushRecord;
	private PushRecordAdapter pushRecordAapater;
	private ArrayList<JPushNotifactionBean> pushContent;
	int count = 0;
	private TextView tvTitle;
	private ImageView ivDelete,ivBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_push_record);
		//删除推送之后再进来的时候清理下图标以及消息
		JPushInterface.clearAllNotifications(this);
		// getData must run before setAdapter, because the adapter is built from the pushContent
		// list loaded here.
		getData();
		setupView();
		setListener();
		setData();
		setAdapter();
		//加载推送的对比刷新
		lvPushRecord.refresh();

	}

	private void setListener() {
		lvPushRecord.setOnRefreshListener(new MyListView.OnRefreshListener() {
				
				@Override
				public void refresh() {
					// File reading runs off the main thread, then waits one second before posting
					// -1 so that mHandler updates the adapter on the main thread.
					new Thread(){
						public void run() {
							try {
								getData();
								Thread.sleep(1000);
								mHandler.sendEmptyMessage(-1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			});
		lvPushRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {// item点击
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Row positions are one ahead of pushContent indices, so position 1 maps
						// to element 0.
						final int index = position - 1;
						Log.i("kkk", "第"+position+"个的信息："+pushContent.get(index).getJPushContent());
						AlertDialog.Builder builder = new AlertDialog.Builder(PushRecordActivity.this);
						builder.setMessage(pushContent.get(index).getJPushContent());
						builder.setTitle("通知内容");
						builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								
								builder.create().dismiss();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
		});
		ivDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void showClearDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.clear_push_list);
		builder.setTitle(getString(R.string.dialog_title));
		builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ObjectOutputStream oos = null;
				FileOutputStream fos = null;
				// The adapter is emptied before the file is written, so the screen clears even if
				// the write below fails.
				pushRecordAapater.setPushList(new ArrayList<JPushNotifactionBean>());
				pushRecordAapater.notifyDataSetChanged();
				try {
					// Writes an empty list under the same file name that getData reads, so later
					// reloads also come back empty.
					fos = SelrelioApplication.currentActivity.openFileOutput("push_record_files", MODE_PRIVATE);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(new ArrayList<JPushNotifactionBean>());
					oos.flush();
				}catch(Exception e) {
					e.printStackTrace();
				}finally {
					try {
						if(oos != null) {
							oos.close();
						}
						if(fos != null) {
							fos.close();
						}
					}catch(Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void getData() {
		try {
			// Starting from a new empty list means a missing or unreadable file leaves an empty
			// history instead of the previous contents.
			pushContent = new ArrayList<JPushNotifactionBean>();
			FileInputStream in = SelrelioApplication.getInstance().openFileInput("push_record_files");
			ObjectInputStream ois = new ObjectInputStream(in);
			pushContent = (ArrayList<JPushNotifactionBean>) ois.readObject();
			MyLog.i(tag, "jPushs = " + pushContent.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages run
	 * there; only what == -1 is handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {// handler接收到消息后就会执行此方法
			switch (msg.what) {
			case -1:
				try {
					pushRecordAapater.setPushList(pushContent);
					pushRecordAapater.notifyDataSetChanged();
					lvPushRecord.refreshCompete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};


	private void setAdapter() {
		pushRecordAapater = new PushRecordAdapter(this, pushContent);
		lvPushRecord.setAdapter(pushRecordAapater);
	}

	/**
	 * Besides the title, opening this screen sets hasNewPushRecord in the push_set preferences to
	 * false each time.
	 */
	private void setData() {
		tvTitle.setText(R.string.safe_info);
		//将是否有推送信息写到xml中
		SharedPreferences sp = getSharedPreferences("push_set", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("hasNewPushRecord", false);
		ed.commit();
	}

	private void setupView() {
		tvTitle = (TextView) findViewById(R.id.tv_push_title);
		lvPushRecord = (MyListView) findViewById(R.id.lv_setting_push_record);
		ivDelete = (ImageView) findViewById(R.id.iv_delete);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		
	}
}
