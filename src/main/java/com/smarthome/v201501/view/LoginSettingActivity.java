/*
 * Settings screen for how the app connects. Picking socket, P2P or the linked mode writes 1, 2 or
 * 3 into the shared Consts.LINK_STYLE and moves the check marks, and the socket and P2P rows also
 * open their own setting screens. The scan, search and voice rows start child screens with request
 * code 1, and an OK result from any of them stores its "result" extra as Consts.IMEI and closes
 * this screen. Leaving by the back icon or the back key reports RESULT_OK.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.zxing.activity.CaptureActivity;

public class LoginSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ivModeSocket;// [联网方式]socket
	private ImageView ivModeP2P;// [联网方式]p2p
	private ImageView ivModeLink;// [联网方式]互联

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_setting);
		initView();
	}

	private void initView() {
		// 直连模式
		RelativeLayout itemSocket = (RelativeLayout) findViewById(R.id.rl_item_socket);
		itemSocket.setOnClickListener(this);
		// p2p模式
		RelativeLayout itemP2P = (RelativeLayout) findViewById(R.id.rl_item_p2p);
		itemP2P.setOnClickListener(this);
		// 互联模式
		RelativeLayout itemLink = (RelativeLayout) findViewById(R.id.rl_item_link);
		itemLink.setOnClickListener(this);
		// 扫码联网
		RelativeLayout itemScan = (RelativeLayout) findViewById(R.id.rl_item_scan);
		itemScan.setOnClickListener(this);
		// 搜索网络
		RelativeLayout itemSearch = (RelativeLayout) findViewById(R.id.rl_item_search);
		itemSearch.setOnClickListener(this);
		// 声波联网
		RelativeLayout itemVoice = (RelativeLayout) findViewById(R.id.rl_item_voice);
		itemVoice.setOnClickListener(this);

		// socket
		ivModeSocket = (ImageView) findViewById(R.id.iv_checked_socket);
		ivModeSocket.setOnClickListener(this);
		// The check marks start from the mode already stored in Consts.LINK_STYLE.
		ivModeSocket.setSelected(1 == Consts.LINK_STYLE);
		// p2p
		ivModeP2P = (ImageView) findViewById(R.id.iv_checked_p2p);
		ivModeP2P.setOnClickListener(this);
		ivModeP2P.setSelected(2 == Consts.LINK_STYLE);
		// 互联
		ivModeLink = (ImageView) findViewById(R.id.iv_checked_link);
		ivModeLink.setOnClickListener(this);
		ivModeLink.setSelected(3 == Consts.LINK_STYLE);

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(RESULT_OK);
			finish();
			break;
		// 直连模式
		case R.id.rl_item_socket: {
			// The mode is saved before the detail screen opens, so that screen already sees the
			// new value.
			setLoginMode(1);
			Intent intent = new Intent(this, LoginSettingSocketActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.iv_checked_socket:
			setLoginMode(1);
			break;
		// p2p
		case R.id.rl_item_p2p: {
			setLoginMode(2);
			Intent intent = new Intent(this, LoginSettingP2PActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.iv_checked_p2p:
			setLoginMode(2);
			break;
		// The linked mode has no detail screen; its row only changes the mode.
		case R.id.rl_item_link:
			setLoginMode(3);
			break;
		case R.id.iv_checked_link:
			setLoginMode(3);
			break;
		// 扫码
		case R.id.rl_item_scan: {
			// All three child screens share request code 1, so onActivityResult handles their
			// results the same way.
			Intent scanIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(scanIntent, 1);
			break;
		}
		// 搜索
		case R.id.rl_item_search:
			Intent searchIntent = new Intent(this, HostSearchActivity.class);
			startActivityForResult(searchIntent, 1);
			break;
		// 声波
		case R.id.rl_item_voice:
			Intent voiceIntent = new Intent(this, VoiceSettingActivity.class);
			startActivityForResult(voiceIntent, 1);
			break;
		}
	}

	/**
	 * 设置方式
	 * 
	 * @param type
	 *            类型1socket，2p2p，3互联
	 */
	private void setLoginMode(int type) {
		// Exactly one check mark is selected for 1, 2 or 3; any other value clears all three.
		Consts.LINK_STYLE = type;
		ivModeSocket.setSelected(1 == type);
		ivModeP2P.setSelected(2 == type);
		ivModeLink.setSelected(3 == type);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果
		if (resultCode == RESULT_OK) {
			// An OK result must carry extras, since they are read without a null check; a missing
			// "result" key stores null as the IMEI.
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			switch (requestCode) {
			case 1:
				Consts.IMEI = scanResult;
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
}
