/*
 * Shows the cloud video nodes for a device passed in the launching intent, logging into the SDK on
 * a worker thread and reporting each outcome to the main thread as a handler message code.
 * onCreate reads the device, builds the views, then starts the login thread, which fetches the
 * top-level nodes and stores them in the application. Tapping a directory or DVR node expands or
 * collapses its children inside the flat nodeList, and tapping any other node opens
 * UmPlayActivity. Add and delete run on worker threads and answer with their own codes. onDestroy
 * logs out, releases the shared PlayerClient and unregisters the refresh receiver.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.DeviceManagerAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.PlayNode;
import com.smarthome.v201501.selfview.CustomProgressDialog;
import com.smarthome.v201501.umeye.LoginStateCode;
import com.smarthome.v201501.umeye.SdkApi;
import com.smarthome.v201501.umeye.Show;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.List;

public class UMActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener {
	ListView listView;
	Button addDevice;
	DeviceManagerAdapter adapter;
	public Context context;
	/**
	 * Flat list behind the adapter: expanded children sit right after their parent, so a ListView
	 * position is also the index here.
	 */
	public List<PlayNode> nodeList;
	/**
	 * Shared client from the application; worker threads use it and onDestroy releases it.
	 */
	public PlayerClient pc;
	/**
	 * Identifier passed to login, set in onCreate before the login thread starts.
	 */
	String imsi;
	public CustomProgressDialog progressDialog;
	com.smarthome.v201501.umeye.RefreshData refresh;
	private TextView tvTitle;
	private DeviceBean currentDeviceBean;
	private Intent intent;
	/**
	 * Runs on the main thread, so worker threads report through it instead of touching views.
	 * Codes: -1 login failed, 0 and 1 login with empty or filled list, 20/21 add failed/succeeded,
	 * 18/19 delete failed/succeeded, 17 refresh.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				progressDialog.dismiss();
				// The SDK's last error code is turned into readable text for the toast.
				int state = pc.GetLastErrorEx();
				String des = LoginStateCode.GetDes(state, context);
				Show.toast(context, des);
				break;
			case 0:
				progressDialog.dismiss();
				Show.toast(context, R.string.login_succeed_no_data);
				// falls through: the empty list gets its adapter, so a refresh (17) can fill it
			case 1:
				progressDialog.dismiss();
				adapter = new DeviceManagerAdapter(context, nodeList);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(UMActivity.this);
				listView.setOnItemLongClickListener(UMActivity.this);
				break;
			case 21:
				progressDialog.dismiss();
				Show.toast(context, R.string.add_succeed);
				break;
			case 20:
				progressDialog.dismiss();
				Show.toast(context, R.string.add_failed);
				break;
			case 19:
				progressDialog.dismiss();
				Show.toast(context, R.string.delete_succeed);
				break;
			case 18:
				progressDialog.dismiss();
				Show.toast(context, R.string.delete_failed);
				break;
			// adapter is assigned in case 0 or 1, so this case expects the login to have
			// succeeded first. The refresh thread has put the new list in the application.
			case 17:
				nodeList = SelrelioApplication.nodeList;
				adapter.setNodeList(nodeList);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_live_list);
		context = this;
		// Must run before initView, which builds the title from currentDeviceBean; without the
		// extra, currentDeviceBean stays null and initView throws.
		getData();
		pc = SelrelioApplication.getInstance().getPc();
		initView();
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId();
		// Falls back from the subscriber ID to the device ID, then to a fixed string, so login
		// always gets a non-null value.
		if (imsi == null) {
			imsi = mTelephonyMgr.getDeviceId();
			if (imsi == null)
				imsi = "000000000000";
		}
		// Stays visible until the login thread's message dismisses it.
		progressDialog = new CustomProgressDialog(
				SelrelioApplication.currentActivity);
		progressDialog.show();
		final String configPath = "//data//data//" + getPackageName()
				+ "//Config";
		new Thread() {
			@Override
			public void run() {
				MyLog.d("UM2015", "Thread");
				if (SdkApi.login(pc, "203.0.113.10",
						8300, "demo_user",
						"YOUR_PASSWORD", imsi, configPath)) {
					nodeList = SdkApi.GetDevList(pc, Consts.um_ID);
					SelrelioApplication.getInstance().setCurrentNodeId(
							Consts.um_ID);
					MyLog.d("UM2015", "Size = " + nodeList.size());
					SelrelioApplication.getInstance().setNodeList(nodeList);
					// Either code installs the adapter; 0 also toasts that the list is empty.
					if (nodeList.size() > 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
		IntentFilter filter = new IntentFilter(
				"com.example.umeyesdk.RefreshData");
		// This handler is handed to the umeye package's receiver, whose refresh is read back in
		// case 17 from the application's list.
		refresh = new com.smarthome.v201501.umeye.RefreshData();
		refresh.setHandler(handler);
		this.registerReceiver(refresh, filter);
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			DeviceBean deviceBean = (DeviceBean) intent
					.getSerializableExtra("extra_currentDevice");
			if (deviceBean != null) {
				currentDeviceBean = deviceBean;
			}
		}
	}

	void initView() {
		listView = (ListView) findViewById(R.id.lvLive);
		addDevice = (Button) findViewById(R.id.btnAdd);
		addDevice.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(currentDeviceBean.getAreaName() + "-"
				+ currentDeviceBean.getDeviceName());
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Clears the application run flag, then logs out before releasing the client, and
		// unregisters the receiver added in onCreate.
		SelrelioApplication.getInstance().setRun(false);
		pc.Logout();
		pc.RealseClient();
		unregisterReceiver(refresh);
		MyLog.d("UM2015", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Directory and DVR nodes toggle in the same way; only leaf nodes open playback.
		PlayNode node = nodeList.get(position);
		if (node.IsDirectory()) {
			if (!node.getIsExpand()) {
				node.setIsExpand(true);
				// Children are inserted right after the parent: a parent at 2 with three children
				// puts them at 3, 4 and 5. The SDK call runs on the main thread.
				nodeList.addAll(position + 1,
						SdkApi.GetDevList(pc, node.getNodeID()));
				// The stored count is what a later collapse removes, so it must match the rows
				// inserted here.
				node.setChildrenCount(Consts.um_count);
				MyLog.d("UM2015", "Size 2 = " + nodeList.size());
				adapter.notifyDataSetChanged();
			} else {
				node.setIsExpand(false);
				deletePlayNode(position + 1, node.getChildrenCount());
				adapter.notifyDataSetChanged();
			}
		} else if (node.IsDvr()) {
			if (!node.getIsExpand()) {
				node.setIsExpand(true);
				nodeList.addAll(position + 1,
						SdkApi.GetDevList(pc, node.getNodeID()));
				node.setChildrenCount(Consts.um_count);
				MyLog.d("UM2015", "Size 2 = " + nodeList.size());
				adapter.notifyDataSetChanged();
			} else {
				node.setIsExpand(false);
				deletePlayNode(position + 1, node.getChildrenCount());
				adapter.notifyDataSetChanged();
			}
		} else {
			Intent intent = new Intent(context, UmPlayActivity.class);
			intent.putExtra("id", node.getDeviceId());
			// Reads the name through the adapter, which was given this same nodeList, so position
			// picks the same node.
			intent.putExtra("current_um", adapter.getItem(position).getName());
			startActivity(intent);
		}
	}

	// Removes num entries starting at pos (the collapsed children).
	public void deletePlayNode(int pos, int num) {
		// Removes index pos num times, since each removal shifts the rest down: pos 3, num 2 drops
		// the entries first at 3 and 4. num must not pass the end of the list, or remove throws.
		for (int i = pos; i < pos + num; i++) {

			nodeList.remove(pos);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			Show.dialog(context, R.string.info, R.string.add_device,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							progressDialog.show();
							new Thread() {

								@Override
								public void run() {
									// Runs off the main thread; a result above zero posts 21,
									// otherwise 20.
									if (SdkApi.AddUmeyeCloud(pc, true, null,
											"测试UM151", "xmumqtrpymyp", 0,
											"admin", "", 0) > 0) {
										handler.sendEmptyMessage(21);
									} else {
										handler.sendEmptyMessage(20);
									}
								}
							}.start();
						}
					});
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		Show.dialog(context, getString(R.string.info), getResources()
				.getString(R.string.delete_device),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.show();
						new Thread() {
							@Override
							public void run() {

								// position is captured when the long press happened, so the node
								// is looked up again when the thread runs.
								if (SdkApi.DeleteNode(pc, nodeList.get(position)
										.getNode())) {
									handler.sendEmptyMessage(19);
								} else {
									handler.sendEmptyMessage(18);
								}
							}
						}.start();
					}
				});
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	/**
	 * Only logs; the receiver registered in onCreate is the umeye package's RefreshData.
	 */
	public class RefreshData extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.i("new Data", "Updata~~~~~~~~~~~~~~~~~~~~");
		}

	}
}
