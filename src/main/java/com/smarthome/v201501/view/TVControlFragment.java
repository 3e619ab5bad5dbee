/*
 * A TV remote pad that turns each key into a numeric state and sends it as a COMMAND frame for the
 * current device through updateDevice. The five navigation keys use onTouch and send on press
 * while swapping the centre background. The four centre keys, the ten digits, gang and novoice
 * send on click. onCreateView creates the DBHelper, reads the device, finds the views and only
 * then attaches the listeners, because setListener uses the views and lists that setupView fills.
 * Every send uses the area, type and ID of the device taken from the host activity's intent.
 */
package com.smarthome.v201501.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.CommandBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SysUtil;

import java.util.ArrayList;

public class TVControlFragment extends Fragment implements View.OnTouchListener{
	private LinearLayout llChannel, llMenu, llSwitch, llBack; // 中间四个按钮
	/**
	 * Filled by setupView with twelve buttons in numIds order: digits 0 to 9, then gang and
	 * novoice.
	 */
	private ArrayList<Button> btList = new ArrayList<Button>();
	private LinearLayout llUp, llDown, llLeft, llRight, llOK; // 导航部分五个按钮
	private RelativeLayout rlCenterBg; // 中间
	private DeviceBean currentDevice;
	private DBHelper db;
	private ArrayList<CommandBean> commandBeans;
	/**
	 * The four centre layouts (back, channel, menu, switch), which all share one click listener.
	 */
	private ArrayList<LinearLayout> btList_1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MyLog.i("info", "MainSearchFragment.onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before getData, which queries it.
		db = new DBHelper();
		View view = inflater.inflate(R.layout.fragment_tv_remote_control, null);
		getData();
		setupView(view);
		setListener();
		return view;
	}
	
	private void getData() {
		// Read straight from the host activity's intent, using the same extra TVActivity reads,
		// rather than from TVActivity's field.
		currentDevice = (DeviceBean) getActivity().getIntent().getSerializableExtra("extra_currentDevice");
		commandBeans = db.getCommandsByDeviceType(currentDevice.getDeviceTypeID());
	}

	/**
	 * 点击事件
	 */
	private void setListener() {
		//导航按钮
		llOK.setOnTouchListener(this);
		llUp.setOnTouchListener(this);
		llDown.setOnTouchListener(this);
		llLeft.setOnTouchListener(this);
		llRight.setOnTouchListener(this);
		
		//中间四个按钮
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Centre key codes: back 7, channel 10, menu 6, switch 9. Any other view ID would
				// send 0.
				int commandValue = 0;
				switch (v.getId()) {
				case R.id.ll_remote_control_tv_center_back:
					commandValue = 7;
					break;
				case R.id.ll_remote_control_tv_center_channel:
					commandValue = 10;
					break;
				case R.id.ll_remote_control_tv_center_menu:
					commandValue = 6;
					break;
				case R.id.ll_remote_control_tv_center_switch:
					commandValue = 9;
					break;
				default:
					break;
				}
				updateDevice(currentDevice.getAreaID(), currentDevice.getDeviceTypeID(), 
						currentDevice.getDeviceID(), commandValue);
			}
		};
		for (int i = 0; i < btList_1.size(); i++) {
			LinearLayout ll = btList_1.get(i);
			ll.setOnClickListener(listener);
		}
		
		for(Button bt : btList){
			bt.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.bt_remote_control_tv_0:
					case R.id.bt_remote_control_tv_1:
					case R.id.bt_remote_control_tv_2:
					case R.id.bt_remote_control_tv_3:
					case R.id.bt_remote_control_tv_4:
					case R.id.bt_remote_control_tv_5:
					case R.id.bt_remote_control_tv_6:
					case R.id.bt_remote_control_tv_7:
					case R.id.bt_remote_control_tv_8:
					case R.id.bt_remote_control_tv_9:
						// The digit comes from the button label, so each label must be a plain
						// digit or parseInt throws. Digits 1 to 9 map to 11 to 19 and 0 maps to
						// 20; for example, label 3 gives 13 and label 0 gives 20.
						int textNum = Integer.parseInt(((Button)v).getText().toString());
						int cmdState;
						if (textNum == 0) {
							cmdState = textNum + 20;
						} else {
							cmdState = textNum + 10;
						}
						MyLog.i("tv", "按了数字 ： " + textNum + "指令值： " + cmdState);
						updateDevice(currentDevice.getAreaID(), currentDevice.getDeviceTypeID(), currentDevice.getDeviceID(), cmdState);
						break;

					// novoice sends 8 and gang sends 21, both outside the digit range of 11 to 20.
					case R.id.bt_remote_control_tv_novoice:  
						updateDevice(currentDevice.getAreaID(), currentDevice.getDeviceTypeID(), currentDevice.getDeviceID(), 8);
						break;
					case R.id.bt_remote_control_tv_gang:
						updateDevice(currentDevice.getAreaID(), currentDevice.getDeviceTypeID(), currentDevice.getDeviceID(), 21);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	private void setupView(View view) {
		//中间四个按钮（回退、频道、菜单、开关）
		llChannel = (LinearLayout) view.findViewById(R.id.ll_remote_control_tv_center_channel);
		llMenu = (LinearLayout) view.findViewById(R.id.ll_remote_control_tv_center_menu);
		llSwitch = (LinearLayout) view.findViewById(R.id.ll_remote_control_tv_center_switch);
		llBack = (LinearLayout) view.findViewById(R.id.ll_remote_control_tv_center_back);
		btList_1 = new ArrayList<LinearLayout>();
		btList_1.add(llBack);
		btList_1.add(llChannel);
		btList_1.add(llMenu);
		btList_1.add(llSwitch);
		
		//导航键部分的五个按钮
		llUp = (LinearLayout) view.findViewById(R.id.ll_remote_control_direction_up);
		llDown = (LinearLayout) view.findViewById(R.id.ll_remote_control_direction_down);
		llLeft = (LinearLayout) view.findViewById(R.id.ll_remote_control_direction_left);
		llRight = (LinearLayout) view.findViewById(R.id.ll_remote_control_direction_right);
		llOK = (LinearLayout) view.findViewById(R.id.ll_remote_control_tv_ok);
		
		//中间的背景
		rlCenterBg = (RelativeLayout) view.findViewById(R.id.rl_remote_control_tv_center);
		
		//下面数字按钮
		int[] numIds = new int[]{R.id.bt_remote_control_tv_0, R.id.bt_remote_control_tv_1, R.id.bt_remote_control_tv_2, 
				R.id.bt_remote_control_tv_3, R.id.bt_remote_control_tv_4, R.id.bt_remote_control_tv_5,
				R.id.bt_remote_control_tv_6, R.id.bt_remote_control_tv_7, R.id.bt_remote_control_tv_8,
				R.id.bt_remote_control_tv_9, R.id.bt_remote_control_tv_gang, R.id.bt_remote_control_tv_novoice};
		// Every ID in numIds is looked up in this view, so the layout must contain all twelve
		// buttons. A missing one would add null and fail in setListener.
		for (int i = 0; i < numIds.length; i++) {
			Button bt = (Button) view.findViewById(numIds[i]);
			btList.add(bt);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Navigation keys act on press rather than click. ACTION_DOWN sends once and shows the
		// pressed background, while ACTION_UP and ACTION_CANCEL restore tv_btn. Returning true for
		// every event claims the gesture, so the matching UP or CANCEL reaches this method and the
		// background is reset.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int commandValue = 0;
			switch (v.getId()) {
			// Codes: OK 5, up 3, down 4, left 2, right 1. Each key also picks its own pressed
			// drawable for the centre background.
			case R.id.ll_remote_control_tv_ok:
				rlCenterBg.setBackgroundResource(R.drawable.tv_btn_pre_1);
				commandValue = 5;
				break;
			case R.id.ll_remote_control_direction_up:
				rlCenterBg.setBackgroundResource(R.drawable.tv_btn_pre_5);
				commandValue = 3;
				break;
			case R.id.ll_remote_control_direction_down:
				rlCenterBg.setBackgroundResource(R.drawable.tv_btn_pre_2);
				commandValue = 4;
				break;
			case R.id.ll_remote_control_direction_left:
				rlCenterBg.setBackgroundResource(R.drawable.tv_btn_pre_4);
				commandValue = 2;
				break;
			case R.id.ll_remote_control_direction_right:
				rlCenterBg.setBackgroundResource(R.drawable.tv_btn_pre_3);
				commandValue = 1;
				break;
			default:
				break;
			}
			// Sent on every ACTION_DOWN. Only the five navigation views use this listener, so the
			// default value 0 is not reached from them.
			updateDevice(currentDevice.getAreaID(), currentDevice.getDeviceTypeID(), currentDevice.getDeviceID(), commandValue);
			break;
		case MotionEvent.ACTION_UP:
			rlCenterBg.setBackgroundResource(R.drawable.tv_btn);
			break;
		case MotionEvent.ACTION_CANCEL:
			rlCenterBg.setBackgroundResource(R.drawable.tv_btn);
			break;
		}
		return true;
	}
	
	/**
	 * @param AreaId
	 * @param deviceTypeId
	 * @param deviceId
	 * @param state
	 */
	public void updateDevice(int AreaId, int deviceTypeId, int deviceId, int state){
		// Builds a frame of '*'-separated fields ending in '#':
		// *HA*UID*IMEI*COMMAND*area*type*device*state#. For example, area 2, type 5, device 7 and
		// state 13 give "...*COMMAND*2*5*7*13#", which is then passed with 11 to
		// SysUtil.sendBCHex.
		String strCmd;
		strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*"
				+ "COMMAND" + "*"+ AreaId + "*"
				+ deviceTypeId + "*" + deviceId + "*"
				+ state + "#";
		SysUtil.sendBCHex(11, strCmd);
	}

}
