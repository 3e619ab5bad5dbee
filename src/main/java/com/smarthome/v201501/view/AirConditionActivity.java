/*
 * Remote-control screen for the air-conditioner device passed in the launching intent as a
 * DeviceBean. On and off panels, eight function buttons and temperature minus and plus panels all
 * call updateDevice with the bean's area, type and device ids plus a command value. The setpoint
 * is held in temp, clamped to 16–32 by refreshTemp and written back into the bean's state. The
 * back key returns the bean to the caller through setResult. setupView must run before setData and
 * setListener, because both use the views and button list it fills.
 */
package com.smarthome.v201501.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;

/**
 * 空调遥控界面
 */
public class AirConditionActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout llSwitchBg;
	private LinearLayout llSwitchOn;
	private LinearLayout llSwitchOff;
	private LinearLayout llTempBg;
	private LinearLayout llTempSub;
	private LinearLayout llTempAdd;
	private Button bt1;
	private Button bt2;
	private Button bt3;
	private Button bt4;
	private Button bt5;
	private Button bt6;
	private Button bt7;
	private Button bt8;
	/**
	 * Starts at 0 until refreshTemp runs; afterwards it stays within 16 to 32.
	 */
	private int temp;
	/**
	 * Holds bt1 to bt8 in order so setListener can attach one listener per button.
	 */
	private ArrayList<Button> btList;
	private TextView tvTemp;
	private TextView tvTitle;
	private DeviceBean currentDeviceBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_control_air_condition_layout);
		
		MyLog.d(tag, "Consts.currentAreaBean = " + Consts.currentAreaBean);
		getData();
		setupView();
		setData();
		setListener();
		
	}
	
	/**
	 * 获取数据
	 */
	private void getData()
	{
		Intent intent = getIntent();
		if(intent != null)
		{
			// Read with the same extra key that finishThis uses to return the bean.
			currentDeviceBean = (DeviceBean) intent.getSerializableExtra("extra_currentDevice");
		}
	}
	
	/**
	 * 设置数据
	 */
	private void setData()
	{
		// With no bean, the title and temperature are left unset.
		if(currentDeviceBean != null)
		{
			tvTitle.setText(currentDeviceBean.getAreaName() + "-" + currentDeviceBean.getDeviceName());
			// The bean's state is treated as the temperature and clamped on display.
			refreshTemp(currentDeviceBean.getState());
		}
	}
	
	/**
	 * 设置监听器
	 */
	private void setListener()
	{
		// 温度加减号和开关按钮
		llTempSub.setOnClickListener(this);
		llTempAdd.setOnClickListener(this);
		llSwitchOn.setOnClickListener(this);
		llSwitchOff.setOnClickListener(this);
		
		// 功能按钮
		for(int i = 0; i < btList.size(); i++)
		{
			Button bt = btList.get(i);
			// Each button gets its own listener, which maps the clicked view id to a command
			// value.
			bt.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// An unknown id sends command value 0.
					int commandValue = 0;
					switch(v.getId())
					{
						case R.id.bt_remote_control_air_condition_1 :
							commandValue = 6;
							break;
						case R.id.bt_remote_control_air_condition_2 :
							commandValue = 5;
							break;
						case R.id.bt_remote_control_air_condition_3 :
							commandValue = 27;
							break;
						case R.id.bt_remote_control_air_condition_4 :
							commandValue = 9;
							break;
						case R.id.bt_remote_control_air_condition_5 :
							commandValue = 3;
							break;
						case R.id.bt_remote_control_air_condition_6 :
							commandValue = 4;
							break;
						case R.id.bt_remote_control_air_condition_7 :
							commandValue = 8;
							break;
						case R.id.bt_remote_control_air_condition_8 :
							commandValue = 7;
							break;
						default:
							commandValue = 0;
							break;
					}
					updateDevice(currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(), currentDeviceBean.getDeviceID(), commandValue);
				}
			});
		}
	}
	
	/**
	 * 设置UI
	 */
	private void setupView()
	{
		llSwitchBg = (LinearLayout) findViewById(R.id.ll_remote_control_air_condition_switch_bg);
		llSwitchOn = (LinearLayout) findViewById(R.id.ll_remote_control_air_condition_switch_on);
		llSwitchOff = (LinearLayout) findViewById(R.id.ll_remote_control_air_condition_switch_off);
		tvTemp = (TextView) findViewById(R.id.tv_air_condition_temp);
		llTempBg = (LinearLayout) findViewById(R.id.ll_remote_control_air_condition_temp_bg);
		llTempSub = (LinearLayout) findViewById(R.id.ll_remote_control_air_condition_temp_sub);
		llTempAdd = (LinearLayout) findViewById(R.id.ll_remote_control_air_condition_temp_add);
		bt1 = (Button) findViewById(R.id.bt_remote_control_air_condition_1);
		bt2 = (Button) findViewById(R.id.bt_remote_control_air_condition_2);
		bt3 = (Button) findViewById(R.id.bt_remote_control_air_condition_3);
		bt4 = (Button) findViewById(R.id.bt_remote_control_air_condition_4);
		bt5 = (Button) findViewById(R.id.bt_remote_control_air_condition_5);
		bt6 = (Button) findViewById(R.id.bt_remote_control_air_condition_6);
		bt7 = (Button) findViewById(R.id.bt_remote_control_air_condition_7);
		bt8 = (Button) findViewById(R.id.bt_remote_control_air_condition_8);
		btList = new ArrayList<Button>();
		btList.add(bt1);
		btList.add(bt2);
		btList.add(bt3);
		btList.add(bt4);
		btList.add(bt5);
		btList.add(bt6);
		btList.add(bt7);
		btList.add(bt8);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.ll_remote_control_air_condition_switch_on :  // 开
				updateDevice(currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(), currentDeviceBean.getDeviceID(), 1);
				break;
			case R.id.ll_remote_control_air_condition_switch_off : // 关
				updateDevice(currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(), currentDeviceBean.getDeviceID(), 2);
				break;
			case R.id.ll_remote_control_air_condition_temp_sub : // 温度减
				// At the lower limit the value stays 16 and the same command is sent again.
				if(temp <= 16)
				{
					temp = 16;
				}
				else
				{
					temp--;
				}
				
				// Sends temp minus 6. Example: 24 becomes 23 and sends 17; at 16 it sends 10, and
				// at 32 the plus branch sends 26.
				updateDevice(currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(), currentDeviceBean.getDeviceID(), temp  - 6);
				// Runs after the command is sent, updating the text and the bean's state.
				refreshTemp(temp);
				break;
			case R.id.ll_remote_control_air_condition_temp_add : // 温度加
				if(temp >= 32)
				{
					temp = 32;
				}
				else
				{
					temp++;
				}
				
				updateDevice(currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(), currentDeviceBean.getDeviceID(), temp - 6);
				refreshTemp(temp);
				break;
		}
	}
	
	/**
	 * 刷新温度等信息
	 * @param t
	 */
	private void refreshTemp(int t)
	{
		// Clamps values from the bean or clicks into 16–32, so a stored state of 40 shows as 32.
		if(t > 32)
		{
			t = 32;
		}
		if(t < 16)
		{
			t = 16;
		}
		tvTemp.setText(t + "℃");
		temp = t;
		// Keeps the bean's state equal to the displayed setpoint.
		currentDeviceBean.setState(t);
		
		
	}
	
	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key returns the updated bean instead of finishing plainly.
			finishThis();
			isDown = true;
		}
		else
		{
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	@Override
	public void finishThis()
	{
		// Copies temp into the bean so the caller receives the last setpoint in the RESULT_OK
		// intent.
		currentDeviceBean.setState(temp);
		MyLog.i("info", "调光 onDestroy  state=" + currentDeviceBean.getState());
		Intent intent = new Intent(this,DeviceActivity.class);
		intent.putExtra("extra_currentDevice", currentDeviceBean);
		setResult(RESULT_OK,intent);
		finish();
	}
	
}
