/*
 * Shows the armed or disarmed state of each security area loaded from the local database, and
 * keeps it in step with replies from the network connection. On create it reads the areas, sends a
 * state query, binds the views and list, and registers a broadcast receiver. The receiver copies
 * each reply string into Commdata.netbackstr and posts message 0, which the handler parses to
 * update the area beans, Consts.globalSafeState, the status icon and the list. The two menu
 * buttons only send ON or OFF commands; the screen changes once the matching reply arrives. A left
 * drawer holds the menu, and isMenu tracks whether it is open.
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
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.SecurityAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.selfview.MyOntouchListener;
import com.smarthome.v201501.selfview.SlidingLayout;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.widget.CustomDrawerLayout;

import java.util.ArrayList;

public class SecurityActivity extends BaseActivity implements OnClickListener {

	private CustomDrawerLayout drawerLayout;
	private TextView tvTitle;
	private ListView lvSecurity;
	private LinearLayout llMore;
	private Button btSecurityAllOn, btSecurityAllOff;
	private ArrayList<AreaBean> areaBeans;
	private SecurityAdapter adapter;
	private ImageView ivSecurityState;
	private TextView tvSecurityStateTxt;
	private LinearLayout llMenu;
	private String strCmd;

	/**
	 * Always returns null; this screen has no sliding layout.
	 */
	public SlidingLayout getSlidingLayout() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.security_layout);
		// getData must run before setAdapter, which reads areaBeans. setupView must run before
		// setData, which writes into the views.
		getData();
		setupView();
		setData();
		setListener();
		setAdapter();

		registerBoradcastReceiver();
	}

	@SuppressLint("HandlerLeak")
	Handler mhdl = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 长链接广播过来的数据
				// The reply starts with '*', so the first element is empty. A reply such as
				// "*HA*u*i*STATE*7*1:1;2:0;#" gives seven elements, with the area list in element
				// 6.
				String[] arrContent = Commdata.netbackstr.split("\\*");
				MyLog.i(tag, "回码长度：" + arrContent.length);
				if (arrContent.length == 7 && arrContent[4].equals("STATE") && arrContent[5].equals("7")) {
					// 安防状态查询
					String arrDrive[] = arrContent[6].replace(";#", "").split(
							";");
					// The whole system counts as armed if any area reports state 1. If none does,
					// state 2 is set after the loop.
					boolean armed = false;
					for (int i = 0; i < arrDrive.length; i++) {
						String arrState[] = arrDrive[i].split(":");
						// Skips entries without exactly one ':' or with an empty area id. A
						// non-numeric part still throws from parseInt.
						if (arrState.length == 2 && arrState[0].length() > 0) {
							int areaId = Integer.parseInt(arrState[0]);
							int alarmState = Integer.parseInt(arrState[1]);
							MyLog.i(tag, "areaId = " + areaId + " alarmState = " + alarmState);
							if (alarmState == 1) {
								armed = true;
								Consts.globalSafeState = 1;
								ivSecurityState
										.setBackgroundResource(R.drawable.protection_set);
								tvSecurityStateTxt.setText(getString(R.string.arming));
							}
							refreshListView(areaId, alarmState);
						}
					}
					if (!armed) {
						Consts.globalSafeState = 2;
						ivSecurityState
								.setBackgroundResource(R.drawable.protection_release);
						tvSecurityStateTxt.setText(getString(R.string.disarming));
					}
					adapter.setAreaBeans(areaBeans);
					adapter.notifyDataSetChanged();
					MyLog.i(tag, "更新listview");
				} else if (arrContent.length == 8 && arrContent[4].equals("SECURITY") && arrContent[7].contains("OK") && arrContent[5].equals("0")) {
					// 安防所有布防
					int state;
					int resId;
					int txtId;
					if (arrContent[6].equals("ON")) {
						state = 1;
						resId = R.drawable.protection_set;
						txtId = R.string.arming;
					} else {
						state = 2;
						resId = R.drawable.protection_release;
						txtId = R.string.disarming;
					}
					Consts.globalSafeState = state;
					// A system-wide reply overwrites every area with the same state.
					for (int i = 0; i < areaBeans.size(); i++) {
						AreaBean ab = areaBeans.get(i);
						ab.setAlarmState(state);
					}
					adapter.setAreaBeans(areaBeans);
					adapter.notifyDataSetChanged();
					MyLog.i(tag, "更新listview");
					ivSecurityState.setBackgroundResource(resId);
					tvSecurityStateTxt.setText(getString(txtId));
				} else if (arrContent.length == 8 && arrContent[4].equals("SECURITY") && arrContent[7].contains("OK") && !arrContent[5].equals("0")) {
					// 某一区有报警
					int state;
					if (arrContent[6].equals("ON")) {
						state = 1;
					} else {
						state = 2;
					}
					int areaId = Integer.parseInt(arrContent[5]);
					refreshListView(areaId, state);
					adapter.setAreaBeans(areaBeans);
					adapter.notifyDataSetChanged();
					int size = areaBeans.size();
					// Sets state 1 at the first armed area. If no area is armed it ends at 2. An
					// empty list leaves the global state unchanged.
					for (int i = 0; i < size; i++) {
						if (areaBeans.get(i).getAlarmState() == 1) {
							Consts.globalSafeState = 1;
							break;
						} else {
							Consts.globalSafeState = 2;
						}
					}
					// Redraws the status icon and text from the global state just computed. It
					// also sets the title and menu width again.
					setData();
				}

				break;

			// Connection changes are posted here, but they change nothing on this screen.
			case 1:// 连接状态变化

				break;
			}
		}
	};

	/**
	 * Changes every bean whose id matches, and does nothing if none matches. It does not notify
	 * the adapter; callers do that afterwards.
	 */
	protected void refreshListView(int areaId, int alarmState) {
		for (int i = 0; i < areaBeans.size(); i++) {
			AreaBean ab = areaBeans.get(i);
			if (ab.getAreaID() == areaId) {
				ab.setAlarmState(alarmState);
			}
		}
	}

	private void setAdapter() {
		adapter = new SecurityAdapter(this, areaBeans);
		lvSecurity.setAdapter(adapter);
		float height = getResources().getDimension(
				R.dimen.height_item_device);
		float dp_1 = getResources().getDimension(R.dimen.height_item_divider);
		// Sizes the list to show every row without scrolling: n rows plus n-1 dividers, rounded.
		// For example, 3 rows of 50 px with 1 px dividers gives 3*51-1 = 152 px, and 0 rows gives
		// 0.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (areaBeans.size()
				* (height + dp_1) - dp_1 + 0.5f));
		lvSecurity.setLayoutParams(lp);
	}

	private void getData() {
		DBHelper db = new DBHelper();
		areaBeans = db.getAllAreaBean();
		MyLog.i(tag, " 安防 areaBeans = " + areaBeans.toString());
		// Asks for the per-area state. The answer comes back through the receiver and is handled
		// by the handler's STATE branch.
		strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI
				+ "*STATE*7*0#";
		SysUtil.sendBCHex(11, strCmd);
	}

	private void setData() {
		tvTitle.setText(R.string.security);
		// Any other global value leaves the icon and text as they are in the layout.
		if (Consts.globalSafeState == 1) {
			ivSecurityState.setBackgroundResource(R.drawable.protection_set);
			tvSecurityStateTxt.setText(getString(R.string.arming));
		} else if (Consts.globalSafeState == 2) {
			ivSecurityState.setBackgroundResource(R.drawable.protection_release);
			tvSecurityStateTxt.setText(getString(R.string.disarming));
		}
		DrawerLayout.LayoutParams lps = (android.support.v4.widget.DrawerLayout.LayoutParams) llMenu
				.getLayoutParams();
		// The drawer menu takes three quarters of Consts.interfaceWidth, rounded. For example,
		// 1080 gives 810.
		lps.width = (int) (Consts.interfaceWidth * 3.0 / 4.0 + 0.5);
		llMenu.setLayoutParams(lps);
	}

	private void setListener() {

		llMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateDrawerLayout();
			}
		});
		llMore.setOnTouchListener(new MyOntouchListener(llMore));

		btSecurityAllOn.setOnClickListener(this);
		btSecurityAllOff.setOnClickListener(this);

	}

	private void updateDrawerLayout() {
		// isMenu changes only in the drawer listener callbacks, so the toggle follows the drawer's
		// real state, including swipes.
		if (isMenu) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	private boolean isMenu = false;
	private android.support.v4.widget.DrawerLayout.DrawerListener drawerListener = new android.support.v4.widget.DrawerLayout.DrawerListener() {

		@Override
		public void onDrawerStateChanged(int newState) {

		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			isMenu = true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			isMenu = false;
		}
	};

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the screen only when the drawer is shut.
		if (isMenu) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			this.finishThis();
		}

	}

	private void setupView() {
		drawerLayout = (CustomDrawerLayout) findViewById(R.id.main_drawer_layout);
		drawerLayout.setDrawerListener(drawerListener);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvSecurity = (ListView) findViewById(R.id.lv_security);
		llMore = (LinearLayout) findViewById(R.id.ll_more);
		llMore.setVisibility(View.VISIBLE);
		
		btSecurityAllOn = (Button) findViewById(R.id.bt_security_menu_switch_on);
		btSecurityAllOff = (Button) findViewById(R.id.bt_security_menu_switch_off);
		ivSecurityState = (ImageView) findViewById(R.id.iv_security_menu_state);
		tvSecurityStateTxt = (TextView) findViewById(R.id.tv_security_state);
		llMenu = (LinearLayout) findViewById(R.id.ll_security_menu);
	}

	private BroadcastReceiver bcr = new BCReceiver();

	// 注册广播接收器
	public void registerBoradcastReceiver() {
		// The receiver is registered in onCreate and removed in onDestroy, so replies update this
		// screen only while the activity exists.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.smarthome.v201501.activity");
		registerReceiver(bcr, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
	}

	@Override
	public void onClick(View v) {
		// Only the two menu buttons use this listener, so state is always set to ON or OFF.
		String state = "";
		switch (v.getId()) {
		case R.id.bt_security_menu_switch_on:
			state = "ON";
			break;

		case R.id.bt_security_menu_switch_off:
			state = "OFF";
			break;

		default:
			break;
		}
		// Area 0 addresses all areas. The view is not changed here; the SECURITY reply in the
		// handler updates it.
		String cmd = "*HA*" + Consts.UID + "*"
				+ Consts.IMEI + "*SECURITY*0*" + state + "*DELAY#";
		SysUtil.sendBCHex(11, cmd);
	}

	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Only broadcasts with cmdID 10 are handled. netState 1 or -1 records whether the
				// connection is up and posts message 1. netState 3 stores the reply text in the
				// shared field and posts message 0 for parsing.
				int cmdid = intent.getIntExtra("cmdID", 0);
				MyLog.e(tag, "cmdid=" + cmdid);
				if (cmdid == 10) {
					int flag = intent.getIntExtra("netState", 0);
					switch (flag) {
					case 1:
						Commdata.netconned_flag = true;
						mhdl.sendEmptyMessage(1);
						break;
					case -1:
						Commdata.netconned_flag = false;
						mhdl.sendEmptyMessage(1);
						break;
					case 3:
						Commdata.netbackstr = intent
								.getStringExtra("cmdBackStr");
						mhdl.sendEmptyMessage(0);
						break;
					}
				}
			}
		}
	}
}
