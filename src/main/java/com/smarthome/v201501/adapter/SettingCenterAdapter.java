/*
 * Builds the rows of a settings list in which types 6, 7 and 8 carry an on/off switch button and
 * other rows show only their message text. The constructor reads the three switch states once.
 * Auto-login and voice control come from DBHelper parameters, and save-password comes from the
 * LoginDBHelper record of the user named by the LastUserName parameter. getView draws each switch
 * from those cached flags. A click flips the matching flag, redraws the button and writes the new
 * value back to where it was read. Enabling voice control also sets Consts.isVoiceControl and asks
 * the activity to start speech input and register a sensor.
 */
package com.smarthome.v201501.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DBUser;
import com.smarthome.v201501.entity.SettingBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.sqlite.LoginDBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class SettingCenterAdapter extends BaseAdapter {
	private List<SettingBean> setList = new ArrayList<SettingBean>();
	private BaseActivity activity;
	private DBHelper db = new DBHelper();
	private DBUser currentUser;
	private LoginDBHelper loginDB;
	/**
	 * Cached once in the constructor and shared by every row, so a row redrawn after scrolling
	 * shows the value as last toggled.
	 */
	private boolean isAutoLogin, isSavePassword, isVoiceControl;

	/**
	 * @param activity
	 * @param setList 设置条目类集合
	 * 
	 *            设置界面
	 */
	public SettingCenterAdapter(BaseActivity activity, List<SettingBean> setList) {
		loginDB = new LoginDBHelper(activity);
		// Boolean.parseBoolean is true only for "true" in any case, so a missing or other value
		// reads as off.
		isAutoLogin =  Boolean.parseBoolean(db.getParaValue("IsAutoLogin"));
		// The stored last user name selects which login record the save-password switch reads and
		// updates.
		currentUser = loginDB.queryUserByName(db.getParaValue("LastUserName"));
		isSavePassword = currentUser.getIsSavePwd();
		isVoiceControl = Boolean.parseBoolean(db.getParaValue("isVoiceControl"));
		MyLog.i("SettingCenterAdapter", "isSavePwd = " + isSavePassword + "  isVioceControl = " + isVoiceControl);
		this.activity = activity;
		if (!this.setList.isEmpty()) {
			this.setList.clear();
		}
		// Keeps the caller's list, which getCount and getItem read from then on.
		this.setList = setList;
	}

	@Override
	public int getCount() {
		return setList.size();
	}

	@Override
	public SettingBean getItem(int position) {
		return setList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row gets its
		// own button and listener.
		View view = LayoutInflater.from(activity).inflate(R.layout.item_setting_layout_listview_1, null);
		TextView tvSettingName = (TextView) view.findViewById(R.id.tv_item_setting_name);
		final Button btSettingSwitch = (Button) view.findViewById(R.id.bt_item_setting_switch);
		// Hidden by default; only the three switch types make it visible below.
		btSettingSwitch.setVisibility(View.INVISIBLE);

		String setting = getItem(position).getMessage();
		tvSettingName.setText(setting);
		int type = getItem(position).getType();
		
		/** 判断开关类型(保存密码，自动登陆，语音控制) **/
		if (type == 6 || type == 7 || type == 8) {
			btSettingSwitch.setVisibility(View.VISIBLE);
			/** 根据值设置开关状态 **/
			switch (type) {
			case 6:
				if (isSavePassword) {
					btSettingSwitch.setBackgroundResource(R.drawable.setting_switch_on);
				} else {
					btSettingSwitch.setBackgroundResource(R.drawable.setting_switch_off);
				}
				break;
			case 7:
				if (isAutoLogin) {
					btSettingSwitch.setBackgroundResource(R.drawable.setting_switch_on);
				} else {
					btSettingSwitch.setBackgroundResource(R.drawable.setting_switch_off);
				}
				break;
			case 8:
				if (isVoiceControl) {
					btSettingSwitch.setBackgroundResource(R.drawable.setting_switch_on);
				} else {
					btSettingSwitch.setBackgroundResource(R.drawable.setting_switch_off);
				}
				break;
			}

			// The listener reads the row index back from this tag rather than from the getView
			// argument.
			btSettingSwitch.setTag(position);
			btSettingSwitch.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					int position = (Integer) ((Button) v).getTag();
					// 1、获取对应的类别 type
					int type = getItem(position).getType();
					// Only a toast is shown when not logged in; the switch below still flips and
					// persists.
					if (!Consts.loginFlag) {
						activity.showToast(activity.getResources().getString(R.string.login_to_try_again));
					}
					switch (type) {
					case 6:
						if (isSavePassword) {
							// true 变为 false
							((Button) v).setBackgroundResource(R.drawable.setting_switch_off);
							isSavePassword = false;
							currentUser.setIsSavePwd(isSavePassword);
							// Writes the whole current user record back so the new save-password
							// flag survives restarts.
							loginDB.insertOrUpdateUser(currentUser);
						} else {
							// false 变为 true
							((Button) v).setBackgroundResource(R.drawable.setting_switch_on);
							isSavePassword = true;
							currentUser.setIsSavePwd(isSavePassword);
							loginDB.insertOrUpdateUser(currentUser);
						}
						break;
					case 7:
						if (isAutoLogin) {
							// true 变为 false
							((Button) v).setBackgroundResource(R.drawable.setting_switch_off);
							isAutoLogin = false;
							// Concatenation stores "true" or "false", which the constructor's
							// parseBoolean reads back.
							db.setParaValue("IsAutoLogin", isAutoLogin + "");
						} else {
							// false 变为 true
							((Button) v).setBackgroundResource(R.drawable.setting_switch_on);
							isAutoLogin = true;
							db.setParaValue("IsAutoLogin", isAutoLogin + "");
						}
						break;
					case 8:
						/**
						 * 设置是否进行语音控制
						 */
						if (isVoiceControl) {
							((Button) v).setBackgroundResource(R.drawable.setting_switch_off);
							isVoiceControl = false;
							// DB保存非语音控制
							db.setParaValue("isVoiceControl", String.valueOf(false));
							// Also updates the app-wide flag so other code sees the change without
							// reading the database.
							Consts.isVoiceControl = false;
						} else {
							((Button) v).setBackgroundResource(R.drawable.setting_switch_on);
							isVoiceControl = true;
							// DB保存语音控制
							db.setParaValue("isVoiceControl", String.valueOf(true));
							Consts.isVoiceControl = true;
							// Run only when switching on; switching off calls neither of these.
							activity.initIFLY();
							activity.registerSensor();
						}
						break;
					}
				}
			});
		}

		if (getItem(position).equals(activity.getResources().getString(R.string.about_us))) {
			btSettingSwitch.setVisibility(View.INVISIBLE);
		}
		if (getItem(position).equals(activity.getResources().getString(R.string.exit))) {
			btSettingSwitch.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
