/*
 * Lets the user set the device IMEI that the rest of the app reads from Consts.IMEI, either by
 * typing it or by scanning a code with CaptureActivity. The edit box is prefilled from
 * Consts.IMEI, or from the stored "IMEI" parameter when that is empty. Both a successful scan and
 * the confirm button write the value back to Consts.IMEI.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.zxing.activity.CaptureActivity;

public class LoginSettingP2PActivity extends BaseActivity implements View.OnClickListener {

	private EditText editIMEI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_p2p);
		initView();
		initData();
	}

	private void initView() {
		editIMEI = (EditText) findViewById(R.id.edit_login_setting_p2p_uid);
		LinearLayout llScan = (LinearLayout) findViewById(R.id.ll_login_setting_p2p_scan);
		llScan.setOnClickListener(this);
		Button btnConfirm = (Button) findViewById(R.id.btn_login_setting_p2p_confirm);
		btnConfirm.setOnClickListener(this);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}

	private void initData() {
		DBHelper db = new DBHelper();
		Log.i("zzz", "IMEI = " + Consts.IMEI);
		// TextUtils.isEmpty treats null and "" alike, so the database value is used only when no
		// IMEI is held in memory yet.
		if (TextUtils.isEmpty(Consts.IMEI)) {
			editIMEI.setText(db.getParaValue("IMEI"));
		} else {
			editIMEI.setText(Consts.IMEI);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes without reading the edit box, so typed but unconfirmed text is dropped; a
		// scanned value survives because onActivityResult has already stored it.
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.ll_login_setting_p2p_scan:
			Intent openCameraIntent = new Intent(LoginSettingP2PActivity.this,
					CaptureActivity.class);
			// Request code 1 is the value onActivityResult matches to recognise the scan result.
			startActivityForResult(openCameraIntent, 1);
			break;
		// Confirm takes the typed (or scanned) IMEI and closes the screen.
		case R.id.btn_login_setting_p2p_confirm:
			Consts.IMEI = editIMEI.getText().toString().trim();
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves both Consts.IMEI and the edit box unchanged.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			switch (requestCode) {
			case 1:
				Consts.IMEI = scanResult;
				editIMEI.setText(scanResult);
				break;
			}
		}
	}
}
