/*
 * Intercom screen with two buttons, each sending a fixed INTERCOM command string built from
 * Consts.UID and Consts.IMEI through SysUtil.sendBCHex with code 11. The unlock button sends CMD 2
 * and the chat button sends CMD 1. Views are found before setData and setListener use them.
 */
package com.smarthome.v201501.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

/**
 * 
 * @ClassName: BuidingChatActivity
 * @Description: TODO(对讲界面)
 * 
 */
public class BuidingChatActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btUnlock, btChat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buiding_chat);
		setupView();
		setData();
		setListener();
	}

	private void setData() {
		tvTitle.setText(getResources().getString(R.string.tv_main_buiding_smart));
	}

	/**
	 * @Description: TODO(监听)
	 */
	private void setListener() {
		btUnlock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The command string carries no device or area fields, only the UID and IMEI
				// header and the command number.
				String str = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*" + "INTERCOM*CMD*2#";
				SysUtil.sendBCHex(11, str);
				
			}
		});
		btChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String str = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*" + "INTERCOM*CMD*1#";
				SysUtil.sendBCHex(11, str);
			}
		});
	}

	private void setupView() {
		btUnlock = (Button) findViewById(R.id.bt_buiding_chat_switch_unlock);
		btChat = (Button) findViewById(R.id.bt_buiding_chat_switch_chat);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}
}
