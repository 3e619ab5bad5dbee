/*
 * Runs one-key infrared code matching for a device. The start button sends a match command through
 * SmartComm, and replies come back through the EventCenter listener to the handler, which drives
 * the UI. A numeric MATCH reply stores the mode in module and swaps the match panel for four test
 * images. Each test image sends a TEST command with module and one entry from codes. Confirming
 * the dialog sends SET; an OK reply saves module to the database and closes the screen after 500
 * ms, while delayed runnables close the loading dialogs if the next reply is late.
 */
package com.smarthome.v201501.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.IrCmdUtil;
import com.smarthome.v201501.utils.IrModeUtil;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.widget.CustomDialog;
import com.smarthome.v201501.widget.IrLoadingDialog;

import java.util.ArrayList;

public class IrOneKeyCodeActivity extends BaseActivity implements OnClickListener {

	private DeviceBean currentDeviceBean;
	private DBHelper db;
	/**
	 * Mode number sent in every TEST and SET command; starts at 1 and is replaced by the value of
	 * a numeric MATCH reply.
	 */
	private int module = 1;
	private LinearLayout llOneKeyCode, llTest;
	private CustomDialog dialog;
	/**
	 * Filled in initData by IrModeUtil for the device type; testCode reads indexes 0 to 3, one per
	 * test image.
	 */
	private ArrayList<Integer> codes = new ArrayList<Integer>();
	private IrLoadingDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ir_one_key_code_activity);
		// initData must run first, because initView reads the device name and addEvents lets
		// replies reach the handler, which uses currentDeviceBean.
		initData();
		initView();
		addEvents();
	}

	protected void addEvents() {
		EventCenter.addListenerWithSource(this, messageEvent);
	}

	private void initData() {
		if (getIntent() != null) {
			currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra("extra_currentDevice");
		} else {
			currentDeviceBean = new DeviceBean();
		}
		db = new DBHelper();
		// Loads codes once, before any test image can be clicked and index into the list.
		IrModeUtil.getInstance().getModeCodes(currentDeviceBean.getDeviceTypeID(), codes);
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		if (currentDeviceBean != null) {
			tvTitle.setText(currentDeviceBean.getDeviceName() + "-" + getString(R.string.ir_one_key_code));
		}
		llOneKeyCode = (LinearLayout) findViewById(R.id.ll_one_key_code);
		llTest = (LinearLayout) findViewById(R.id.ll_test);

		Button btnStart = (Button) findViewById(R.id.btn_one_key);
		btnStart.setOnClickListener(this);

		Button btnUpdateMode = (Button) findViewById(R.id.btn_mode_update_code);
		btnUpdateMode.setOnClickListener(this);

		ImageView ivTest01 = (ImageView) findViewById(R.id.iv_test_01);
		ivTest01.setOnClickListener(this);
		ImageView ivTest02 = (ImageView) findViewById(R.id.iv_test_02);
		ivTest02.setOnClickListener(this);
		ImageView ivTest03 = (ImageView) findViewById(R.id.iv_test_03);
		ivTest03.setOnClickListener(this);
		ImageView ivTest04 = (ImageView) findViewById(R.id.iv_test_04);
		ivTest04.setOnClickListener(this);
		dialog = new CustomDialog(this);
		dialog.setRightListener(updateListener);
	}

	private Handler handler = new Handler() {
		// Replies are '*'-separated: field 4 is the function, 6 the action, 7 the result
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String[] arrContent = msg.obj.toString().split("\\*");
			// Replies that are not eight fields long or not IRDALIB are ignored. For example, a
			// reply whose field 6 is MATCH and field 7 is "3#" takes the numeric branch below.
			if (arrContent.length == 8 && "IRDALIB".equals(arrContent[4])) {
				if ("MATCH".equals(arrContent[6])) {
					if ("START#".equals(arrContent[7])) {
						showIrLoadingDialog();
						// Starts the 10-second fallback that closes the IR loading dialog if GOT
						// never arrives.
						postDelayedHideInputLoad();
					} else if ("FAILED#".equals(arrContent[7])) {
						showToast(getString(R.string.ir_one_key_code_failed));
					} else if ("GOT#".equals(arrContent[7])) {
						hideIrLoadingDialog();
						// GOT arrived, so the pending 10-second hide is cancelled and replaced by
						// the 15-second code-loading wait.
						handler.removeCallbacks(runInputIrLoad);
						showLoadDialog(getString(R.string.ir_one_key_code_got));
						postDelayedHideCodeLoad();
					} else if ("NODATA#".equals(arrContent[7])) {
						showToast(getString(R.string.ir_one_key_code_nodata));
					} else if ("NOMATCH#".equals(arrContent[7])) {
						showToast(getString(R.string.ir_one_key_code_nomatch));
					} else {
						// Any other result is read as the matched mode: "12#" becomes module 12.
						module = Integer.parseInt(arrContent[7].replace("#", ""));
						MyLog.e ("zzz", "tmpMode = " + module);
						hideLoadDialog();
						// The mode arrived, so the 15-second fallback hide is no longer needed.
						handler.removeCallbacks(runCodeLoad);
						llOneKeyCode.setVisibility(View.GONE);
						llTest.setVisibility(View.VISIBLE);
					}
				} else if ("SET".equals(arrContent[6])) {
					if (arrContent[7].equals("OK#")) {
						// module is saved to the device and the database only after the device
						// confirms SET with OK#.
						currentDeviceBean.setIrModule(module);
						db.updateDevIrModule(currentDeviceBean);
						showToast(getString(R.string.ir_select_code_update_ok));
						gotoLastActivity();
					} else if (arrContent[7].equals("FAILED#")) {
						showToast(getString(R.string.ir_select_code_update_failed));
					}
				}
			}
		};
	};

	private IMessageEvent messageEvent = new IMessageEvent() {
		@Override
		public void onReceiveMessage(String content) {
			// Hands the raw reply to the handler, so the parsing and all view updates run in
			// handleMessage.
			Message message = new Message();
			message.obj = content;
			handler.sendMessage(message);
		}
	};

	private void testCode(int value) {
		// Same header as updateCode, plus the code: for value 2 the last field is codes.get(2),
		// after TEST and module.
		String msg = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%d*%d#", Consts.UID, Consts.IMEI, "IRDALIB",
				currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(), currentDeviceBean.getDeviceID(),
				"TEST", module, codes.get(value));
		Log.i("zzz", "IR_code.msg = " + msg);
		SmartComm.getInstance().sendMsg(msg);
	}

	private void updateCode() {
		String msg = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%d#", Consts.UID, Consts.IMEI, "IRDALIB",
				currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(), currentDeviceBean.getDeviceID(),
				"SET", module);
		Log.i("zzz", "IR_update.msg = " + msg);
		SmartComm.getInstance().sendMsg(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case (R.id.btn_one_key):
			// Starts matching; later steps depend only on the MATCH replies handled above.
			SmartComm.getInstance().sendMsg(IrCmdUtil.getInstance().getOneKeyMatchCmd(currentDeviceBean));
			break;
		case (R.id.iv_test_01):
			testCode(0);
			break;
		case (R.id.iv_test_02):
			testCode(1);
			break;
		case (R.id.iv_test_03):
			testCode(2);
			break;
		case (R.id.iv_test_04):
			testCode(3);
			break;
		case (R.id.btn_mode_update_code):
			// The update is sent only from the dialog's right button, through updateListener.
			dialog.show();
			break;
		default:
			break;
		}
	}

	private OnClickListener updateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends SET with the current module; the result comes back as a SET reply in the
			// handler.
			updateCode();
			dialog.dismiss();
		}
	};

	private void gotoLastActivity() {
		// finish runs 500 ms after the success toast instead of at once.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}

	private void postDelayedHideInputLoad() {
		handler.postDelayed(runInputIrLoad, 10000);
	}

	private void postDelayedHideCodeLoad() {
		handler.postDelayed(runCodeLoad, 15000);
	}

	private void showIrLoadingDialog() {
		if (loadDialog == null) {
			loadDialog = new IrLoadingDialog(IrOneKeyCodeActivity.this);
		}
		loadDialog.show();
	}

	private void hideIrLoadingDialog() {
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	private Runnable runInputIrLoad = new Runnable() {
		@Override
		public void run() {
			hideIrLoadingDialog();
		}
	};

	private Runnable runCodeLoad = new Runnable() {
		@Override
		public void run() {
			hideLoadDialog();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in addEvents, so replies after destruction no longer
		// reach this handler.
		EventCenter.removeSource(this);
	}
}
