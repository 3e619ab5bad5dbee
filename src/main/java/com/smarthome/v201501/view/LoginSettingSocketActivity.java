/*
 * Edits the outer IP, inner IP and port used for socket mode, which are held in shared Consts
 * fields. At startup each box is filled from Consts or, when that is empty, from a stored
 * parameter. Text watchers then copy every change straight back into Consts, so confirm only has
 * to close the screen. The auto button fetches the three values over HTTP on a worker thread and
 * hands the reply to a main-thread Handler, which writes both Consts and the boxes.
 */
package com.smarthome.v201501.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.HttpUtil;
import com.smarthome.v201501.utils.MyLog;

public class LoginSettingSocketActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText editOuterIP;

	private EditText editInnerIP;

	private EditText editPort;

	private DBHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_socket);
		initView();
		initData();
		// Listeners are attached after initData so that filling the boxes from storage does not
		// fire the watchers; if it did, they would clear Consts.isAutoGetIP and copy the loaded
		// text into Consts.
		setListener();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("端口模式设置");
		editOuterIP = (EditText) findViewById(R.id.edit_login_setting_outer_ip);
		editInnerIP = (EditText) findViewById(R.id.edit_login_setting_inner_ip);
		editPort = (EditText) findViewById(R.id.edit_login_setting_port);
		Button btnConfirm = (Button) findViewById(R.id.btn_login_setting_confirm);
		btnConfirm.setOnClickListener(this);
		Button btnAuto = (Button) findViewById(R.id.btn_login_setting_auto);
		btnAuto.setOnClickListener(this);
	}

	private void initData() {
		db = new DBHelper();
		// Both null and "" count as unset; the inner IP and port below follow the same rule with
		// their own stored parameters.
		if (Consts.outerIP != null && !Consts.outerIP.equals("")) {
			editOuterIP.setText(Consts.outerIP);
		} else {
			editOuterIP.setText(db.getParaValue("OuterNetIP"));
		}

		if (Consts.innerIP != null && !Consts.innerIP.equals("")) {
			editInnerIP.setText(Consts.innerIP);
		} else {
			editInnerIP.setText(db.getParaValue("IntranetIP"));
		}

		if (Consts.port != null && !Consts.port.equals("")) {
			editPort.setText(Consts.port);
		} else {
			editPort.setText(db.getParaValue("IntranetPort"));
		}

	}

	private void setListener() {
		// Each watcher fires on any change, whether typed or set from code, and marks isAutoGetIP
		// false before storing the whole current text.
		editOuterIP.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Consts.isAutoGetIP = false;
				Consts.outerIP = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editInnerIP.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Consts.isAutoGetIP = false;
				Consts.innerIP = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editPort.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Consts.isAutoGetIP = false;
				Consts.port = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Nothing is saved here because the watchers have already written every edit into Consts.
		case R.id.btn_login_setting_confirm:
			finish();
			break;
		case R.id.btn_login_setting_auto:
			// The request runs on its own thread so the network call stays off the UI thread; the
			// flag is set as soon as the thread starts.
			new Thread(runGetDeviceInfo).start();
			Consts.isAutoGetIP = true;
			break;
		}
	}

	Runnable runGetDeviceInfo = new Runnable() {
		@Override
		public void run() {
			// Consts.IMEI is read when the thread runs and is sent as the device key in the query.
			String strUrl = "http://" + Consts.GETIP_SETTING_HOST + "/api/?action=getip&imei="
					+ Consts.IMEI;
			String htmlContent = HttpUtil.post(strUrl);

			MyLog.i("runGetDeviceInfo", "strUrl = " + strUrl + " content = "
					+ htmlContent);
			Message msg = new Message();
			// The raw reply travels in msg.obj; no what code is needed because this Handler
			// handles only this one reply.
			msg.obj = htmlContent;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * The Handler is created during field initialisation on the UI thread, so handleMessage runs
	 * on the main looper and may update the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String[] arrContent = msg.obj.toString().split(";");

			// The reply is split on ';', and fields 2, 3 and 4 become inner IP, outer IP and port;
			// with "a;b;in;out;9000" the port becomes 9000. A reply with fewer than five fields
			// leaves every value as it was.
			if (arrContent.length >= 5) {
				Consts.innerIP = arrContent[2];
				Consts.outerIP = arrContent[3];
				Consts.port = arrContent[4];
				editInnerIP.setText(Consts.innerIP);
				editOuterIP.setText(Consts.outerIP);
				editPort.setText(Consts.port);
			}
		}
	};
}
