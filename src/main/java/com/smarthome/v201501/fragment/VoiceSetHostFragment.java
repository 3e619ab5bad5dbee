/*
 * Shows the host recognition menu of the voice settings screen and forwards each tap to the host
 * VoiceSettingActivity. Two rows call setHostSmart or setHostSlave, and the back icon returns to
 * the activity's home fragment. The fragment keeps no state of its own beyond the activity
 * reference.
 */
package com.smarthome.v201501.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smarthome.v201501.R;
import com.smarthome.v201501.view.VoiceSettingActivity;

/**
 * 功能说明：主机识别设置
 */
public class VoiceSetHostFragment extends Fragment implements OnClickListener{

    private VoiceSettingActivity activity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_voice_host, container, false);
        // Cached before initView so that onClick can reach the activity's methods.
        activity = (VoiceSettingActivity) getActivity();
        initView(v);
        return v;     
    }

    private void initView(View v) {
        RelativeLayout rl_set_host_smart = (RelativeLayout)v.findViewById(R.id.rl_set_host_smart);
        rl_set_host_smart.setOnClickListener(this);
        RelativeLayout rl_set_host_slave = (RelativeLayout)v.findViewById(R.id.rl_set_host_slave);
        rl_set_host_slave.setOnClickListener(this);
        ImageView iv_back = (ImageView)v.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
	}
    
    
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.rl_set_host_smart:
			activity.setHostSmart();
			break;
		case R.id.rl_set_host_slave:
			activity.setHostSlave();
			break;
			
		case R.id.iv_back:
			activity.gotoHomeFragment();
			break;
			
		// Clicks from any view other than the three registered ones do nothing.
		default :
			break;
		}
	}     
    
}
