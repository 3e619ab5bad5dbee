/*
 * Lists the group commands stored for the host's current device. It reads the device from
 * TVActivity's public field, loads the commands for that device ID from DBHelper and shows them
 * through TVCommandAdapter. getData must run before setAdapter, which needs the loaded list.
 */
package com.smarthome.v201501.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.TVCommandAdapter;
import com.smarthome.v201501.entity.CombineCommandBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;

public class TVCommandFragment extends Fragment{

	private ListView lvCommand;
	private DeviceBean currentDeviceBean;
	private DBHelper db;
	private ArrayList<CombineCommandBean> commands;
	private TVCommandAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_tv_group_command,null);
		
		getData();
		setupView(view);
		setAdapter();
		setlistener();
		
		return view;
	}

	private void getData() {
		db = new DBHelper();
		// The cast means this fragment must be hosted by TVActivity, whose onCreate fills
		// currentDeviceBean before the pager creates this view.
		currentDeviceBean = ((TVActivity)getActivity()).currentDeviceBean;
		// Commands are keyed by the device ID, unlike TVControlFragment, which loads by device
		// type.
		commands = db.getCombineCommandByDeviceID(currentDeviceBean.getDeviceID());
		MyLog.i("tv", "commands = " + commands.toString());
	}

	private void setAdapter() {
		adapter = new TVCommandAdapter(getActivity(), commands);
		lvCommand.setAdapter(adapter);
	}

	private void setlistener() {
		
	}

	private void setupView(View view) {
		lvCommand = (ListView) view.findViewById(R.id.lv_tv_group_command);
	}
}
