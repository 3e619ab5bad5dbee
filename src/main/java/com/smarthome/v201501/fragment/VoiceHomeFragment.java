package com.smarthome.v201501.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.smarthome.v201501.R;
import com.smarthome.v201501.view.VoiceSettingActivity;

/**
 * 功能说明：声波设置主菜单
 */
public class VoiceHomeFragment extends Fragment implements OnClickListener {

	private VoiceSettingActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_voice_menu, container, false);
		activity = (VoiceSettingActivity) getActivity();
		initView(v);
		return v;
	}

	private void initView(View v) {
		v.findViewById(R.id.rl_wifi_setting).setOnClickListener(this);
		v.findViewById(R.id.rl_set_host).setOnClickListener(this);
		v.findViewById(R.id.rl_get_imei).setOnClickListener(this);
		v.findViewById(R.id.rl_get_ip).setOnClickListener(this);
		v.findViewById(R.id.rl_reset_host).setOnClickListener(this);
	}

	/**
	 * 设置WiFi和设置主机打开子页面，其余各项直接向主机发送声波命令
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_wifi_setting:
			activity.gotoWifiFragment();
			break;
		case R.id.rl_set_host:
			activity.gotoSetHostFragment();
			break;
		case R.id.rl_get_imei:
			activity.getImeiOfVoice();
			break;
		case R.id.rl_get_ip:
			activity.getIpOfVoice();
			break;
		case R.id.rl_reset_host:
			activity.resetHost();
			break;
		default:
			break;
		}
	}
}
