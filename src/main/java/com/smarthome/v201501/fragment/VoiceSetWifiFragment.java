/*
 * Collects a Wi-Fi SSID and password and passes them to VoiceSettingActivity as two framed
 * strings. The SSID field is filled from the phone's current Wi-Fi connection when the view is
 * built, and again on each connectivity broadcast. The receiver also writes the Wi-Fi connected
 * state into the static Consts.WIFI_CONNECTED. It is registered on the activity in onCreateView
 * and unregistered in onDestroyView, and these two calls must stay paired so the receiver does not
 * stay registered after the view is gone.
 */
package com.smarthome.v201501.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.view.VoiceSettingActivity;

/**
 * 功能说明：语音设置的wifi设置
 */
public class VoiceSetWifiFragment extends Fragment implements OnClickListener{
    private EditText editSSID;
    private EditText editPwd;
    /**
     * Same text as ConnectivityManager.CONNECTIVITY_ACTION; it is used both in the filter and in
     * the check in onReceive.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This broadcast carries a NetworkInfo extra. Only the CONNECTED state sets the flag
            // true, so connecting, disconnected and every other state set it false.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
                    .getAction())) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    Consts.WIFI_CONNECTED = state == NetworkInfo.State.CONNECTED;
                    Log.e("zzz.", "Wifi.isConnected = "
                            + Consts.WIFI_CONNECTED);
                }
            }
            
          // The two actions are checked separately and one broadcast matches at most one of them.
          // A connectivity change reads the SSID again and overwrites anything the user typed.
          if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
              editSSID.setText(getssid());
          }

        }
    };
    
    private VoiceSettingActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_voice_wifi, container, false);
        
        activity = (VoiceSettingActivity) getActivity();
        initView(v);
        // Registered after initView has assigned editSSID, since onReceive writes to that field.
        registerBroadcastReceiver();
        
        return v;     
    }
    
    
    private void initView(View v) {
        editSSID = (EditText)v.findViewById(R.id.edit_wifi_ssid);
        editPwd = (EditText)v.findViewById(R.id.edit_wifi_pwd);
        editSSID.setText(getssid());

        Button btn_set_wifi = (Button)v.findViewById(R.id.bt_set_wifi);
        btn_set_wifi.setOnClickListener(this);
        ImageView iv_back = (ImageView)v.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
	}

	public void showLog(String msg){
        Log.e("zzz", msg);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_set_wifi:
		    // An empty SSID, or one longer than 23 characters, shows a toast and sends nothing.
		    if (TextUtils.isEmpty(editSSID.getText())) {
		        activity.showToast("SSID不能为空");
		        break;
		    }
		    
		    if (editSSID.getText().toString().length() > 23) {
                activity.showToast("SSID长度不能大于23");
                break;
            }
		    // Each frame is *Net@, the text length, a tag and the text, closed by #. SSID home
		    // gives *Net@4@SSID=home# and password abc123 gives *Net@6@PWD=abc123#. The password
		    // may be empty, which gives *Net@0@PWD=#.
		    String wifi= "*Net@"+editSSID.getText().toString().length()+"@SSID="+editSSID.getText().toString()+"#";
		    String pwd="*Net@"+editPwd.getText().toString().length()+"@PWD="+editPwd.getText().toString()+"#";
		    activity.setWifiMsg(wifi,pwd);
			break;
        case R.id.iv_back:
            activity.gotoHomeFragment();
            break;
		default :
			break;
		}

	}
	/**
	 * Returns an empty string when Wi-Fi is not enabled or no connection info comes back.
	 * Otherwise it returns the SSID with every double quote removed, because WifiInfo.getSSID
	 * wraps a UTF-8 name in quotes; for example "home" becomes home.
	 */
	private String getssid() {
        WifiManager wifiMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

        String name = "";
        int wifiState = wifiMgr.getWifiState(); // 获取Wifi状态

        if (WifiManager.WIFI_STATE_ENABLED != wifiState)
        {
            return name;
        }

        WifiInfo info = wifiMgr.getConnectionInfo();
        if (null != info)
        {
            name = info.getSSID();
        }
        name = name.replaceAll("\"", "");
        return name;
    }
    /* 注册Wi-Fi状态的广播 */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
        activity.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Unregistered from the same activity it was registered with in onCreateView, before
        // super.onDestroyView runs.
        activity.unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }
    
    
}
