/*
 * Shows smart-home devices in a list, drawing each row with one of six layouts picked from the
 * device type ID, and turns taps on a row's buttons and image into device commands or into detail
 * screens. The constructor stores the device list, loads each device's command list from DBHelper
 * into comandMap, and opens the preference file that keeps the last brightness or colour of
 * dimmable lamps. getView asks getItemViewType for the layout, inflates it or reuses a recycled
 * row through its holder, fills the header, image and labels, and attaches listeners. Those
 * listeners call context.updateDevice, the KeyClickListener, SysUtil.sendBCHex, or start another
 * activity. MyTouchListener switches a device on or off when its image is tapped, and
 * MyOnClickListener opens appliance screens.
 */
package com.smarthome.v201501.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.CommandBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.MonitorBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.umeye.SdkApi;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SensorDataUtil;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.view.BlindActivity;
import com.smarthome.v201501.view.ColorPickerActivity;
import com.smarthome.v201501.view.DeviceActivity;
import com.smarthome.v201501.view.DoubleSideOutletActivity;
import com.smarthome.v201501.view.HSActivity;
import com.smarthome.v201501.view.HumidifierActivity;
import com.smarthome.v201501.view.IRActivity;
import com.smarthome.v201501.view.IrControlActivity;
import com.smarthome.v201501.view.LightDimmerActivity;
import com.smarthome.v201501.view.MusicActivity;
import com.smarthome.v201501.view.PrimaryAirActivity;
import com.smarthome.v201501.view.PushWindowActivity;
import com.smarthome.v201501.view.SmartDoorActivity;
import com.smarthome.v201501.view.UMActivity;
import com.smarthome.v201501.view.VRVActivity;
import com.smarthome.v201501.view.VstarActivity;
import com.smarthome.v201501.view.WaterFilterActivity;
import com.smarthome.v201501.vstar.BridgeService;
import com.smarthome.v201501.vstar.SystemValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import vstc2.nativecaller.NativeCaller;

/**
 * Each row's layout depends on the device type ID. Rows are not selectable; only the views inside
 * a row react to input.
 */
public class DeviceLVAdapter extends BaseAdapter {

	/**
	 * The hosting screen. It sends device commands through updateDevice, shows toasts and the
	 * unlock dialog, and receives the results of activities started with a request code.
	 */
	private BaseActivity context;
	/**
	 * Never null once setDeviceBean has run. Row positions index straight into this list.
	 */
	private ArrayList<DeviceBean> deviceBeans;
	protected float downX;
	protected float downY;
    /**
     * Only used here to read command lists by device type and monitor credentials by device ID.
     */
    private DBHelper db;
	/**
	 * Must equal the number of view type constants below (0 to 5). getViewTypeCount returns it,
	 * and every value getItemViewType returns must stay below it.
	 */
	private int viewTypeNum = 6;
	/**
	 * Row layout kinds. Each value selects a layout and its matching ViewHolder in getView.
	 */
	private final int viewTypeSwitch = 0, viewTypeDimmer = 1, viewTypeElectricAppliance = 2, viewTypeOutBlind = 3,
			viewSmartDoor=4,viewSensor=5;
	/**
	 * Maps device ID to its command list. In every row kind, index 0 is the on or open command,
	 * index 1 the off or close command, and index 2 the stop command.
	 */
	HashMap<Integer, ArrayList<CommandBean>> comandMap = new HashMap<>();
	/**
	 * Holds the last non-zero state of dimmable and colour lamps. The key is the device ID as a
	 * string.
	 */
	private SharedPreferences sp;
	/**
	 * Receives commands for types 69 and 70 when Consts.isGesture is set, instead of them going to
	 * context.updateDevice.
	 */
	private KeyClickListener listener;

	/**
	 * Callers pass the device's area ID, type ID and device ID, with the device ID in the sceneid
	 * slot, plus the command value to send.
	 */
	public interface KeyClickListener {
		public void keyClickListener(int area,int typeid,int sceneid,int commandvalue);
	}
	/**
	 * The order matters: setDeviceBean must run before setComandMap, because setComandMap walks
	 * deviceBeans. Only devices present now get command lists.
	 */
	public DeviceLVAdapter(BaseActivity context, ArrayList<DeviceBean> deviceBean,KeyClickListener listener) {
		this.context = context;
		this.listener=listener;
		setDeviceBean(deviceBean);
		db = new DBHelper();
		setComandMap();
		// The lamp level store read and written by MyTouchListener.
		sp = context.getSharedPreferences("color_light_value_pref", Context.MODE_PRIVATE);
	}

	/** 给每个idenetify的设备分配命令列表 */
	private void setComandMap() {
		// Runs one database query per device, so a list of n devices costs n queries. Devices that
		// share a type each get their own list. If a device ID appears twice, the later entry
		// replaces the earlier one.
		for (int i = 0; i < deviceBeans.size(); i++) {
			ArrayList<CommandBean> cbs =db.getCommandsByDeviceType(deviceBeans.get(i).getDeviceTypeID());
			comandMap.put(deviceBeans.get(i).getDeviceID(),cbs);
		}
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show up at the next redraw. comandMap
	 * is not rebuilt here, so newly added devices have no commands until a new adapter is made.
	 */
	public void setDeviceBean(ArrayList<DeviceBean> deviceBeans) {
		// A null list becomes an empty one, so getCount returns 0 and no row is drawn.
		if (deviceBeans != null) {
			this.deviceBeans = deviceBeans;
		} else {
			this.deviceBeans = new ArrayList<DeviceBean>();
		}
	}

	@Override
	public int getCount() {
		return deviceBeans.size();
	}

	@Override
	public DeviceBean getItem(int position) {
		// With an empty list this returns a fresh DeviceBean rather than throwing. Otherwise the
		// position must lie within the list.
		return getCount() == 0 ? new DeviceBean() : deviceBeans.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every row stops the list from handling row clicks or selection. All
		// interaction goes through the child views and their listeners.
		return false;
	}

	@Override
	public long getItemId(int position) {
		// Uses the device ID as the stable row ID. On an empty list this comes from a fresh
		// DeviceBean.
		return getItem(position).getDeviceID();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 vh1 = null;
		ViewHolder2 vh2 = null;
		ViewHolder3 vh3 = null;
		ViewHolder4 vh4 = null;
		ViewHolder5 vh5=null;
		ViewHolder6 vh6=null;
		// Decides both which layout to inflate and which holder cast is valid when a row is
		// reused.
		int type = getItemViewType(position);
		Log.d("DeviceLVAdapter", "viewType = " + type);
		// A new row is inflated and its holder is stored as the view tag. The reuse branch casts
		// that tag back, which only works because the list hands back rows of the same view type.
		if (convertView == null) {
			MyLog.i("deviceAdapter","convertView = null 加载布局 position = "+position);
			switch (type) {
			case viewTypeSwitch:
				vh1 = new ViewHolder1();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_device_1, parent, false);
				vh1.ivDeviceImg = (ImageView) convertView.findViewById(R.id.iv_item_device_image);
				vh1.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_device_1_areaname);
				vh1.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_item_device_1_devicename);
				vh1.btSwitchOn = (Button) convertView.findViewById(R.id.bt_item_device_1_switch_on);
				vh1.btSwitchOff = (Button) convertView.findViewById(R.id.bt_item_device_1_switch_off);
				convertView.setTag(vh1);
				break;
			case viewTypeDimmer:
				vh2 = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_device_2, parent, false);
				vh2.ivDeviceImg = (ImageView) convertView.findViewById(R.id.iv_item_device_image);
				vh2.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_device_2_areaname);
				vh2.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_item_device_2_devicename);
				vh2.tvLightPercent = (TextView) convertView.findViewById(R.id.tv_item_device_2_light_percent);
				vh2.btArrowsRight = (ImageView) convertView.findViewById(R.id.iv_item_device_2_arrows_right);
				vh2.rlArrowsRight = (RelativeLayout) convertView.findViewById(R.id.rl_item_device_2_arrows_right_bg);
				vh2.tivDeviceColor=convertView.findViewById(R.id.v_item_device_2_light_percent);
				convertView.setTag(vh2);
				break;
			case viewTypeElectricAppliance:
				vh3 = new ViewHolder3();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_device_3, parent, false);
				vh3.ivDeviceImg = (ImageView) convertView.findViewById(R.id.iv_item_device_image);
				vh3.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_device_3_areaname);
				vh3.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_item_device_3_devicename);
				vh3.btOn = (Button) convertView.findViewById(R.id.bt_item_device_3_switch_on);
				vh3.btOff = (Button) convertView.findViewById(R.id.bt_item_device_3_switch_off);
				vh3.btremoteControl = (Button) convertView.findViewById(R.id.bt_item_device_3_switch_remote_control);
				convertView.setTag(vh3);
				break;
			case viewTypeOutBlind:
				vh4 = new ViewHolder4();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_device_4, parent, false);
				vh4.ivDeviceImg = (ImageView) convertView.findViewById(R.id.iv_item_device_4_image);
				vh4.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_device_4_areaname);
				vh4.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_item_device_4_devicename);
				vh4.btClose = (Button) convertView.findViewById(R.id.bt_item_device_4_switch_close);
				vh4.btStop = (Button) convertView.findViewById(R.id.bt_item_device_4_switch_stop);
				vh4.btOpen = (Button) convertView.findViewById(R.id.bt_item_device_4_switch_open);
				convertView.setTag(vh4);
				break;
				case viewSmartDoor:
					vh5=new ViewHolder5();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_device_5, parent, false);
					vh5.ivDeviceImg = (ImageView) convertView.findViewById(R.id.iv_item_device_5_image);
					vh5.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_device_5_areaname);
					vh5.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_item_device_5_devicename);
					vh5.btnOn = (Button) convertView.findViewById(R.id.bt_item_device_5_switch_on);
					vh5.rlRight=(RelativeLayout) convertView.findViewById(R.id.rl_item_device_5_arrows_right_bg);
					convertView.setTag(vh5);
					break;
				case viewSensor:
					vh6=new ViewHolder6();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_device_6, parent, false);
					vh6.ivDeviceImg=(ImageView) convertView.findViewById(R.id.iv_item_device_6_image);
					vh6.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_device_6_areaname);
					vh6.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_item_device_6_devicename);
					vh6.layout_0=(LinearLayout) convertView.findViewById(R.id.ll_sensor_0);
					vh6.layout_1=(LinearLayout) convertView.findViewById(R.id.ll_sensor_1);
					vh6.layout_2=(LinearLayout) convertView.findViewById(R.id.ll_sensor_2);
					vh6.layout_3=(LinearLayout) convertView.findViewById(R.id.ll_sensor_3);
					vh6.tv_0=(TextView) convertView.findViewById(R.id.tv_sensor_0);
					vh6.tv_1=(TextView) convertView.findViewById(R.id.tv_sensor_1);
					vh6.tv_2=(TextView) convertView.findViewById(R.id.tv_sensor_2);
					vh6.tv_3=(TextView) convertView.findViewById(R.id.tv_sensor_3);
					vh6.tv_4=(TextView)convertView.findViewById(R.id.tv_sensor_4);

					vh6.ivSensorIcon=(ImageView)convertView.findViewById(R.id.iv_sensor_icon);
					convertView.setTag(vh6);
					break;
			}
		}else{
			// The cast is valid because getViewTypeCount makes the list recycle rows per view
			// type.
			switch (type) {
			case viewTypeSwitch:
				vh1 = (ViewHolder1) convertView.getTag();
				break;
			case viewTypeDimmer:
				vh2 = (ViewHolder2) convertView.getTag();
				break;
			case viewTypeElectricAppliance:
				vh3 = (ViewHolder3) convertView.getTag();
				break;
			case viewTypeOutBlind:
				vh4 = (ViewHolder4) convertView.getTag();
				break;
			case viewSmartDoor:
				vh5 = (ViewHolder5) convertView.getTag();
				break;
			case viewSensor:
				vh6 = (ViewHolder6) convertView.getTag();
				break;
			}
		}
		
		// These header views are looked up on every bind instead of being kept in the holders, so
		// every layout must contain these two IDs.
		LinearLayout llDeviceTag = (LinearLayout) convertView.findViewById(R.id.ll_item_device_tag);
		TextView tvDeviceTag = (TextView) convertView.findViewById(R.id.tv_item_device_tag);
		//填写标签显示部分的内容
		//ll_item_device_tag并设置文本内容
		if(context instanceof DeviceActivity){
			//设备设置显示组名
			llDeviceTag.setVisibility(View.VISIBLE);
			// In DeviceActivity the header shows the group name, and it is hidden when the row
			// above has the same group ID. Rows are assumed to be sorted by group. For group IDs
			// [1, 1, 2], headers show on rows 0 and 2. Row 0 has no row above, so its header
			// always shows.
			if(position==0){
			}else{
				//隐藏相邻相同标签中非第一个标签
				if(getItem(position).getGroupID()==getItem(position-1).getGroupID()){
					// GONE removes the header's space, so consecutive rows of one group sit
					// together under a single title.
					llDeviceTag.setVisibility(View.GONE);
				}
			}
			tvDeviceTag.setText(getItem(position).getGroupName());
			
		}else {
			//显示设备类型名称
			llDeviceTag.setVisibility(View.VISIBLE);
			// Outside DeviceActivity the header works the same way, but it is keyed by device type
			// ID and shows the type name.
			if(position==0){
			}else{
				if(getItem(position).getDeviceTypeID()==getItem(position-1).getDeviceTypeID()){
					llDeviceTag.setVisibility(View.GONE);
				}
			}
			tvDeviceTag.setText(getItem(position).getDeviceTypeName());
		}
		// The bean is captured once here so the listeners below can use it.
		final DeviceBean deviceBean = getItem(position);
		// cbs may be null when the device had no entry when the adapter was built. Each branch
		// treats null the same as an empty list.
		final ArrayList<CommandBean> cbs = comandMap.get(deviceBean.getDeviceID());
		switch (type) {
		case viewTypeSwitch:

				// For these types, state 0 shows the dimmed "close_" image and any other state
				// shows the normal icon. Types 69 and 70 reach this branch because getItemViewType
				// gives them the default of 0. Types 10 and 21 always get the normal icon.
				if(getItem(position).getDeviceTypeID()==11||getItem(position).getDeviceTypeID()==13
						||getItem(position).getDeviceTypeID()==14||getItem(position).getDeviceTypeID()==15
						||getItem(position).getDeviceTypeID()==22||getItem(position).getDeviceTypeID()==51
						||getItem(position).getDeviceTypeID()==53||getItem(position).getDeviceTypeID()==70
						||getItem(position).getDeviceTypeID()==69){
					//获取设备状态 状态为0 图片为暗
					if (deviceBean.getState() == 0) {
						vh1.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(), 
								BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+"close_" +getItem(position).getImgIco())));
					
					
					} else {
						
						vh1.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(), 
								BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));
					
					}
					
				}else{
					vh1.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(), 
							BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));
				}
				vh1.ivDeviceImg.setTag(position);
			// A new MyTouchListener is attached on each bind, with this row's position and view,
			// so reused rows act on their current device.
			vh1.ivDeviceImg.setOnTouchListener(new MyTouchListener(convertView,position));
			vh1.tvAreaName.setText(getItem(position).getAreaName());
			vh1.tvDeviceName.setText(getItem(position).getDeviceName());
			// With no commands, both buttons are hidden. INVISIBLE keeps their space, so the row
			// layout does not shift.
			if (cbs == null || cbs.size() == 0) {
				vh1.btSwitchOn.setVisibility(View.INVISIBLE);
				vh1.btSwitchOff.setVisibility(View.INVISIBLE);
			} else {
				// Two commands are needed: index 0 is shown as the on button and index 1 as the
				// off button.
				if (cbs.size() >= 2) {
					vh1.btSwitchOn.setVisibility(View.VISIBLE);
					vh1.btSwitchOff.setVisibility(View.VISIBLE);
					vh1.btSwitchOn.setText(cbs.get(0).getCommandNameCn());
					vh1.btSwitchOff.setText(cbs.get(1).getCommandNameCn());
					// The position is put in the tag so each click re-reads the device at that
					// index when it happens.
					vh1.btSwitchOn.setTag(position);
					vh1.btSwitchOn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int position=(int) v.getTag();
							DeviceBean deviceBean=getItem(position);
							// In gesture mode, types 69 and 70 pass the command to the listener.
							// Every other case sends it right away through context.updateDevice.
							if((deviceBean.getDeviceTypeID()==69
									||deviceBean.getDeviceTypeID()==70)&&Consts.isGesture){
								listener.keyClickListener(deviceBean.getAreaID(), deviceBean.getDeviceTypeID(), deviceBean.getDeviceID(), cbs.get(0).getCommandValue());
							}else{
								context.updateDevice(deviceBean.getAreaID(), deviceBean.getDeviceTypeID(), deviceBean.getDeviceID(),
										cbs.get(0).getCommandValue());
							}
						}
					});
					
					vh1.btSwitchOff.setTag(position);
					vh1.btSwitchOff.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int position=(int) v.getTag();
							DeviceBean deviceBean=getItem(position);

							if((deviceBean.getDeviceTypeID()==69
									||deviceBean.getDeviceTypeID()==70)&&Consts.isGesture){
								listener.keyClickListener(deviceBean.getAreaID(), deviceBean.getDeviceTypeID(), deviceBean.getDeviceID(), cbs.get(1).getCommandValue());
							}else{
								context.updateDevice(deviceBean.getAreaID(), deviceBean.getDeviceTypeID(), deviceBean.getDeviceID(),
										cbs.get(1).getCommandValue());
							}
						}
					});
				} else {
					// A single command cannot fill both buttons, so both stay hidden.
					vh1.btSwitchOn.setVisibility(View.INVISIBLE);
					vh1.btSwitchOff.setVisibility(View.INVISIBLE);
				}
			}

			break;
		// Dimmer-style rows cover lamps, curtains and several appliance types. Each gets its
		// image, then a percentage or a colour swatch, then an arrow that opens a detail screen.
		case viewTypeDimmer:

			//获取设备状态 状态为0 图片为暗
			if(getItem(position).getDeviceTypeID()==13||getItem(position).getDeviceTypeID()==14||getItem(position).getDeviceTypeID()==15){
				// Lamp types 13, 14 and 15 show the dimmed image at state 0 and the normal icon
				// otherwise.
				if(getItem(position).getState()==0){
					vh2.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
							BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+"close_" +getItem(position).getImgIco())));
				}else{
					vh2.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
							BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));
				}
			}else if(getItem(position).getDeviceTypeID()==33||getItem(position).getDeviceTypeID()==31||getItem(position).getDeviceTypeID()==117)  {
				//如果是窗帘，判断是打开还是关闭
				String img;
				// An icon name containing d15, d16 or d17 selects the "blind" image set. Anything
				// else selects the "curtain" set.
				if(getItem(position).getImgIco().contains("d15")||getItem(position).getImgIco().contains("d16")||getItem(position).getImgIco().contains("d17")){
					//百叶窗的值
					img="blind";

				}else{
					//窗帘的值
					img="curtain";
				}
				//根据设备的状态值, 分别显示 打开 关闭 和停止的图片
				if (getItem(position).getState() == 0) {
					// State 0 shows the closed image, 255 the open image, and any other value the
					// stopped image. For example, a curtain at state 128 shows curtain_stop.png.
					vh2.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
							BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+img+"_close.png")));
				} else if(getItem(position).getState() == 255){
					vh2.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
							BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+img+"_open.png")));
				}else{
					vh2.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
							BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+img+"_stop.png")));
				}
			}else{
				// All other types always show their normal icon, whatever their state.
				vh2.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
						BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));
			}

			vh2.ivDeviceImg.setOnTouchListener(new MyTouchListener(convertView,position));
			vh2.tvAreaName.setText(getItem(position).getAreaName());
			vh2.tvDeviceName.setText(getItem(position).getDeviceName());

			// These types open their own detail screen, so both the percentage and the colour
			// swatch are hidden.
			if (getItem(position).getDeviceTypeID() == 63 || getItem(position).getDeviceTypeID() == 56
					|| getItem(position).getDeviceTypeID() == 57 ||
					getItem(position).getDeviceTypeID() ==71||
					getItem(position).getDeviceTypeID() ==58||
					getItem(position).getDeviceTypeID ()==72
					|| getItem(position).getDeviceTypeID() == 73
					|| getItem(position).getDeviceTypeID() == 76
					|| getItem(position).getDeviceTypeID() == 75
					|| getItem(position).getDeviceTypeID() == 88
					|| getItem(position).getDeviceTypeID() == 89
					|| getItem(position).getDeviceTypeID() == 90
					|| getItem(position).getDeviceTypeID() == 91
					|| getItem(position).getDeviceTypeID() == 92
					|| getItem(position).getDeviceTypeID() == 93
					|| getItem(position).getDeviceTypeID() == 94) {
				vh2.tvLightPercent.setVisibility(View.GONE);
				vh2.tivDeviceColor.setVisibility(View.GONE);
			} else {
				// Type 15 shows a colour swatch instead of a percentage.
				if(getItem(position).getDeviceTypeID() == 15){
					Log.i("DeviceLVAdapter", "调色布局  position = "+position);
					vh2.tvLightPercent.setVisibility(View.GONE);
					vh2.tivDeviceColor.setVisibility(View.VISIBLE);
					//状态值依次拆分出B、R、G三个颜色分量
					int status = getItem(position).getState();
					// The state packs blue in bits 16 and up, red in bits 8 to 15, and green in
					// bits 0 to 7. For example, 660512 gives blue 10.
					int color_B=status>>16;
					// Subtracting the blue part leaves the lower 16 bits. For 660512, 660512 -
					// 655360 = 5152, and 5152 >> 8 gives red 20.
					int color_R=(status-(color_B<<16))>>8;
					// What remains after removing blue and red is green. For 660512, 5152 - 5120 =
					// 32.
					int color_G=status-(color_B<<16)-(color_R<<8);
					
					// Color.rgb takes the components in red, green, blue order. The packed order
					// is blue, red, green, so the values are reordered here: 660512 becomes
					// rgb(20, 32, 10).
					int color_value=Color.rgb(color_R, color_G, color_B);
					vh2.tivDeviceColor.setBackgroundColor(color_value);
					
				}else if(getItem(position).getDeviceTypeID()==117){
					// Type 117 shows a percentage computed from its state after removing an
					// offset.
					vh2.tvLightPercent.setVisibility(View.VISIBLE);
					vh2.tivDeviceColor.setVisibility(View.GONE);
					int pro=getItem(position).getState();
					//去掉状态值中的偏移量, 超过255按255计算
					if(pro>=4352) {
						// States of 4352 and above lose 4352. For example, 4480 becomes 128.
						pro=pro-4352;
					}else if(pro>=4096){
						// States from 4096 to 4351 lose 4096, which leaves 0 to 255.
						pro=pro-4096;
					}else if(pro>255){
						// Values from 256 to 4095 carry no offset and are capped at 255, which is
						// 100%.
						pro=255;
					}

					// Scales 0 to 255 onto 0 to 100 and rounds by adding 0.5 before truncating.
					// For example, 128 gives 50.2 + 0.5, shown as 50%.
					vh2.tvLightPercent.setText((int)(pro*100.0/255+0.5)+"%");
				}
				else {

					// Other lamps and curtains show their raw 0 to 255 state as a rounded
					// percentage. For example, 191 gives 74.9 + 0.5, shown as 75%.
					vh2.tvLightPercent.setVisibility(View.VISIBLE);
					vh2.tivDeviceColor.setVisibility(View.GONE);

					
					//灯、窗帘 的百分比
					vh2.tvLightPercent.setText((int) (getItem(position).getState() * 100.0 / 255 + 0.5) + "%");
				}

			}
			
			
			// The arrow reads the row position back from its tag, then picks the detail screen
			// from the device type.
			vh2.rlArrowsRight.setTag(position);
			vh2.rlArrowsRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Any exception thrown in this handler, including one from the tag cast,
						// is caught below and only printed.
						int position = (int) v.getTag();
						DeviceBean deviceBean = getItem(position);
						int typeID = deviceBean.getDeviceTypeID();
						switch (typeID) {
						case 13:
						case 14:
							Intent intent = new Intent(context, LightDimmerActivity.class);
							intent.putExtra("extra_currentDevice", deviceBean);
							// Request codes 1 (dimmer), 3 (colour picker) and 2 (blind and push
							// window) let the host activity tell the results apart.
							context.startActivityForResult(intent, 1);
							break;
						case 15:
							intent = new Intent(context, ColorPickerActivity.class);
							intent.putExtra("extra_currentDevice", deviceBean);
							context.startActivityForResult(intent, 3);
							break;
								case 31:
                                case 33:
							intent = new Intent(context, BlindActivity.class);
							intent.putExtra("extra_currentDevice", deviceBean);
							context.startActivityForResult(intent, 2);
							break;
						case 56:
						case 57:
						case 58:
						case 71:
							// Types 56, 57, 58 and 71 need Consts.loginFlag set. Without it, only
							// a toast is shown and nothing opens.
							if(!Consts.loginFlag){
								MyLog.d("zzz",SelrelioApplication.currentActivity.getResources().getString(R.string.login_to_try_again));
								context.showToast(SelrelioApplication.currentActivity.getResources().getString(R.string.login_to_try_again));
								break;
							}
							// Type 58 just prepares its intent. Types 71 and 56 set up shared
							// state first. Any other type in this group leaves without starting an
							// activity.
							if(deviceBean.getDeviceTypeID()==58){
                                intent = new Intent(context, HSActivity.class);
                                intent.putExtra("extra_currentDevice", deviceBean);
							}else if(deviceBean.getDeviceTypeID()==71){
                                // Type 71 replaces the application-wide player client and node
                                // list and sets isRun, so the polling thread below keeps running
                                // until some other code clears SelrelioApplication.isRun.
                                SelrelioApplication.pc = new PlayerClient();
                                SelrelioApplication.nodeList = new ArrayList<>();
                                SelrelioApplication.isRun = true;
                                new Thread() {// 开启摇头机数据刷新推送循环线程
                                    public void run() {
                                        long lPushTimerBeginTime = 0;
                                        // One intent object is made here and reused for every
                                        // broadcast this thread sends.
                                        Intent intent = new Intent("com.example.umeyesdk.RefreshData");
                                        try {
                                            while (SelrelioApplication.isRun) {
                                                // The 5 s timer starts at the first poll where
                                                // refreshData returns true. Once 5000 ms have
                                                // passed, the device list is fetched again, a
                                                // RefreshData broadcast goes out and the timer
                                                // clears. So at most one broadcast is sent per 5 s,
                                                // and only after new data was reported. Polling runs
                                                // every 500 ms until SelrelioApplication.isRun is
                                                // false.
                                                if (lPushTimerBeginTime > 0
                                                        && (System.currentTimeMillis() - lPushTimerBeginTime) >= 5000) {// 摇头机数据刷新5时间秒到
                                                    lPushTimerBeginTime = 0;
                                                    // Fetches the device list for
                                                    // SelrelioApplication.currentNodeId, replacing the
                                                    // shared node list before listeners are told to
                                                    // reload.
                                                    SelrelioApplication.nodeList = SdkApi
                                                            .GetDevList(
                                                                    SelrelioApplication.pc,
                                                                    SelrelioApplication.currentNodeId);
                                                    SelrelioApplication
                                                            .getInstance()
                                                            .sendBroadcast(
                                                                    intent);
                                                }
                                                if (SdkApi
                                                        .refreshData(SelrelioApplication.pc)) {
                                                    if (lPushTimerBeginTime == 0) {
                                                        lPushTimerBeginTime = System
                                                                .currentTimeMillis();
                                                    }
                                                }
                                                // The 500 ms sleep sets the polling rate. An
                                                // interrupt ends the loop through the catch below.
                                                Thread.sleep(500);
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                                intent = new Intent(context, UMActivity.class);
                                intent.putExtra("extra_currentDevice", deviceBean);
							}else if(deviceBean.getDeviceTypeID()==56){
								// Copies the monitor's UID, username and password for this device
								// into SystemValue. The checks and the connection code below read
								// those values.
								initVstar(deviceBean.getDeviceID());
								// If any of the three values is empty, the user sees a toast and
								// no service or screen is started.
								if (TextUtils.isEmpty(SystemValue.deviceName) || TextUtils.isEmpty(SystemValue.deviceId)
										|| TextUtils.isEmpty(SystemValue.devicePass)) {
									MyLog.e("zzz",SelrelioApplication.currentActivity.getResources().getString(R.string.no_effect_param));
									context.showToast(context.getString(R.string.no_effect_param));
									break;
								}
								// Native initialisation and the network check run on a worker
								// thread, off the UI thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											MyLog.e("zzz", "DID : " + SystemValue.deviceId);
											// substring(0, 4) needs an ID of at least four
											// characters. A shorter one throws, and the catch
											// below only prints the error. The prefix is only
											// logged.
											String top = SystemValue.deviceId.substring(0, 4);
											MyLog.e("zzz", "TOP : " + top);
											// Passes a fixed initialisation string to the native
											// layer before any network call.
											NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
											long lStartTime = new Date().getTime();
											// 检测网络
											NativeCaller.PPPPNetworkDetect();
											long lEndTime = new Date().getTime();

											// If network detection returned within one second, the
											// thread waits another 3 seconds.
											if (lEndTime - lStartTime <= 1000) {
												Thread.sleep(3000);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
								// Starts BridgeService from the current foreground activity, not
								// from the adapter's context.
								Intent intent1 = new Intent();
								intent1.setClass(SelrelioApplication.currentActivity, BridgeService.class);
								SelrelioApplication.currentActivity.startService(intent1);
									// Ends any live stream and session already open for this
									// device ID before the video screen opens.
									NativeCaller.StopPPPPLivestream(SystemValue.deviceId);
									NativeCaller.StopPPPP(SystemValue.deviceId);
								intent = new Intent(context, VstarActivity.class);
								intent.putExtra("extra_currentDevice", deviceBean);
							}else{
								break;
							}

							// Only types 58, 71 and 56 get here, and each of them has assigned
							// intent.
							context.startActivity(intent);
							break;
									// Types 88 to 94 all open the same IRActivity, which is given
									// the device bean.
									case 88:
                                    case 89:
                                    case 90:
                                    case 91:
									case 92:
									case 93:
									case 94:

										intent = new Intent(context, IRActivity.class);
                                        intent.putExtra("extra_currentDevice", deviceBean);
                                        context.startActivity(intent);
										break;

							case 63:
								intent = new Intent(context, MusicActivity.class);
								intent.putExtra("extra_currentDevice", deviceBean);
								context.startActivity(intent);
								break;
							case 72:
								intent = new Intent(context, WaterFilterActivity.class);
								intent.putExtra("extra_currentDevice", deviceBean);
								context.startActivity(intent);
								break;
							case 73:
								intent = new Intent(context, HumidifierActivity.class);
								intent.putExtra("extra_currentDevice", deviceBean);
								context.startActivity(intent);
								break;
							case 75:
								intent =new Intent(context,VRVActivity.class);
								intent.putExtra("extra_currentDevice", deviceBean);
								context.startActivity(intent);
								break;
							case 76:
								intent=new Intent(context, PrimaryAirActivity.class);
								intent.putExtra("extra_currentDevice", deviceBean);
								context.startActivity(intent);
								break;
								case 117:
                                    intent=new Intent(context,PushWindowActivity.class);
                                    intent.putExtra("extra_currentDevice", deviceBean);
                                    context.startActivityForResult(intent, 2);
                                    break;
						}
					} catch (Exception e) {
						// Failures while opening screens are printed and swallowed, so a tap never
						// crashes the list.
						e.printStackTrace();
					}
				}
			});
			break;
		// Appliance rows first get the normal icon. Type 22 then replaces it with the state-based
		// image.
		case viewTypeElectricAppliance:
			
			vh3.tvAreaName.setText(getItem(position).getAreaName());
			vh3.tvDeviceName.setText(getItem(position).getDeviceName());
			vh3.ivDeviceImg.setOnTouchListener(new MyTouchListener(convertView,position));
			vh3.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(), 
					BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));
			
			// For type 22, state 0 shows the dimmed "close_" image and any other state the normal
			// icon.
			if(getItem(position).getDeviceTypeID()==22){
				//隐蔽插座
				if (deviceBean.getState() == 0) {
					vh3.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(), 
							BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+"close_" +getItem(position).getImgIco())));

				} else {

					vh3.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
							BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));

				}
			}
			
			// Without commands, both buttons show the no_cmd text and lose their listeners.
			// Otherwise a recycled row could still send another device's command.
			if (cbs == null || cbs.size() == 0) {
				vh3.btOn.setText(R.string.no_cmd);
				vh3.btOff.setText(R.string.no_cmd);
				vh3.btOn.setOnClickListener(null);
				vh3.btOff.setOnClickListener(null);
			} else {
				// Index 0 goes on the on button and index 1 on the off button. Fewer than two
				// commands is handled like no commands.
				if (cbs.size() >= 2) {
					vh3.btOn.setText(cbs.get(0).getCommandNameCn());
					vh3.btOff.setText(cbs.get(1).getCommandNameCn());

					vh3.btOn.setTag(position);
					vh3.btOn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int pos = (int) v.getTag();
							// At click time the device is looked up again from the tagged
							// position. The command value comes from cbs as captured at this bind.
							context.updateDevice(getItem(pos).getAreaID(), getItem(pos).getDeviceTypeID(), getItem(pos).getDeviceID(),
									cbs.get(0).getCommandValue());
						}
					});
					
					vh3.btOff.setTag(position);
					vh3.btOff.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int pos = (int) v.getTag();
							context.updateDevice(getItem(pos).getAreaID(), getItem(pos).getDeviceTypeID(), getItem(pos).getDeviceID(),
									cbs.get(1).getCommandValue());
						}
					});
				} else {
					vh3.btOn.setText(R.string.no_cmd);
					vh3.btOff.setText(R.string.no_cmd);
					vh3.btOn.setOnClickListener(null);
					vh3.btOff.setOnClickListener(null);
				}
			}
			
			// The ">>" button opens the appliance screen through MyOnClickListener, which reads
			// the device from its stored position. The type ID put in the tag is not read by it.
			vh3.btremoteControl.setText(">>");
			vh3.btremoteControl.setTag(getItem(position).getDeviceTypeID());
			vh3.btremoteControl.setOnClickListener(new MyOnClickListener(position));
			break;
		case viewTypeOutBlind:

			// Outer blinds pick the blind or curtain image set by icon name, the same way as the
			// curtain branch above.
			String img;
			if(getItem(position).getImgIco().contains("d15")||getItem(position).getImgIco().contains("d16")||getItem(position).getImgIco().contains("d17")){
				//百叶窗的值
				img="blind";

			}else{
				//窗帘的值
				img="curtain";
			}

			// State 0 shows closed, 255 shows open, and any other value shows stopped.
			if (getItem(position).getState() == 0) {
				vh4.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
						BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+img+"_close.png")));
			} else if(getItem(position).getState() == 255){
				vh4.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
						BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+img+"_open.png")));
			}else{
				vh4.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
						BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+img+"_stop.png")));
			}
			vh4.tvAreaName.setText(getItem(position).getAreaName());
			vh4.tvDeviceName.setText(getItem(position).getDeviceName());

			// Three commands are needed. Index 1 is labelled on the close button, index 2 on stop,
			// and index 0 on open.
			if (cbs == null || cbs.size() == 0) {
				vh4.btClose.setText(R.string.no_cmd);
				vh4.btStop.setText(R.string.no_cmd);
				vh4.btOpen.setText(R.string.no_cmd);
			} else {
				if (cbs.size() >= 3) {
					vh4.btClose.setText(cbs.get(1).getCommandNameCn());
					vh4.btStop.setText(cbs.get(2).getCommandNameCn());
					vh4.btOpen.setText(cbs.get(0).getCommandNameCn());
				} else {
					vh4.btClose.setText(R.string.no_cmd);
					vh4.btStop.setText(R.string.no_cmd);
					vh4.btOpen.setText(R.string.no_cmd);
				}
			}
			
			// These listeners are attached even when commands are missing. Each returns early
			// unless cbs holds at least three entries, so a tap on a no_cmd button sends nothing.
			vh4.btClose.setTag(position);
			vh4.btClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					if (cbs == null || cbs.size() < 3) return;
					context.updateDevice(getItem(pos).getAreaID(), getItem(pos).getDeviceTypeID(), getItem(pos).getDeviceID(), cbs.get(1).getCommandValue());
				}
			});
			
			vh4.btStop.setTag(position);
			vh4.btStop.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					if (cbs == null || cbs.size() < 3) return;
					context.updateDevice(getItem(pos).getAreaID(), getItem(pos).getDeviceTypeID(), getItem(pos).getDeviceID(), cbs.get(2).getCommandValue());
				}
			});
			
			vh4.btOpen.setTag(position);
			vh4.btOpen.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					if (cbs == null || cbs.size() < 3) return;
					context.updateDevice(getItem(pos).getAreaID(), getItem(pos).getDeviceTypeID(), getItem(pos).getDeviceID(),
							cbs.get(0).getCommandValue());
				}
			});
			break;
			//智能门锁 和 智能门铃
		case viewSmartDoor:

			// State 0 shows the dimmed "close_" image and 255 shows the normal icon.
			if(deviceBean.getState()==0){
				vh5.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
						BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+"close_" +getItem(position).getImgIco())));
			}else if(deviceBean.getState()==255){
				vh5.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
						BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));
			}
			vh5.tvAreaName.setText(getItem(position).getAreaName());
			vh5.tvDeviceName.setText(getItem(position).getDeviceName());
            // This listener captures the bind-time position directly instead of using a tag, and
            // reads the device at that index when clicked.
            vh5.btnOn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
					// 智能门锁 智能门铃
                    if(getItem(position).getDeviceTypeID()==74){
                        // Builds a text command of fields separated by asterisks and ending with
                        // "#". For area 2, type 74 and device 5 it ends with
                        // "*SMARTDOOR*2*74*5*255#". The command is sent with code 11.
                        String strCmd = "*HA*" + Consts.UID
                                + "*" + Consts.IMEI
                                + "*SMARTDOOR*"
                                + getItem(position).getAreaID() + "*"
                                + getItem(position).getDeviceTypeID() + "*"
                                + getItem(position).getDeviceID() + "*"
                                + "255#";
						//发送开锁命令
                        SysUtil.sendBCHex(11,strCmd);
                    }
                    else if(getItem(position).getDeviceTypeID()==98){
                        // Type 98 lets the host activity show an unlock dialog instead of sending
                        // a command directly.
                        context.showUnlockDialog(getItem(position));
                    }
                }
            });

                // The arrow opens SmartDoorActivity for type 74. Type 98 only shows a toast.
                vh5.rlRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(getItem(position).getDeviceTypeID()==74){
							Intent intent = new Intent(context, SmartDoorActivity.class);
							intent.putExtra("extra_currentDevice", deviceBean);
							context.startActivity(intent);
						}else if(getItem(position).getDeviceTypeID()==98){
							context.showToast("开发中");
						}
					}
				});
			break;
		// Sensor rows show the icon, names and a reading. Tapping the icon sends a query for fresh
		// sensor data.
		case viewSensor:
			vh6.ivDeviceImg.setBackground(new BitmapDrawable(context.getResources(),
					BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));

			vh6.tvAreaName.setText(getItem(position).getAreaName());
			vh6.tvDeviceName.setText(getItem(position).getDeviceName());

			vh6.ivDeviceImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same layout as the door command, but with the COMMAND keyword and a final
					// value of 1, for example "*COMMAND*3*59*7*1#" for area 3, type 59 and device
					// 7.
					String strCmd = "*HA*" + Consts.UID
							+ "*" + Consts.IMEI
							+ "*COMMAND*"
							+ getItem(position).getAreaID() + "*"
							+ getItem(position).getDeviceTypeID() + "*"
							+ getItem(position).getDeviceID() + "*"
							+ "1#";
					// 发送查询传感数据
					SysUtil.sendBCHex(11,strCmd);
				}
			});


			//按下时图片变暗，抬起或取消时恢复
			vh6.ivDeviceImg.setOnTouchListener(new View.OnTouchListener() {
				// Gives press feedback only. Returning false leaves the event unconsumed, so the
				// click listener above still receives the tap.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// The cast holds because every bind sets this background as a
							// BitmapDrawable.
							v.setBackground(BitmapUtil.changeBrightnessBitmap(context, ((BitmapDrawable)v.getBackground()).getBitmap()));
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// On release or cancel the asset image is loaded again, which undoes
							// the darkening.
							v.setBackground(new BitmapDrawable(context.getResources(),
									BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath+getItem(position).getImgIco())));
							break;
					}
					return false;
				}
			});

			// Type 81 shows only layout_0 and puts its reading in tv_1, formatted by
			// SensorDataUtil with argument 2.
			if (getItem(position).getDeviceTypeID() == 81) {
				vh6.layout_0.setVisibility(View.VISIBLE);
				vh6.layout_1.setVisibility(View.GONE);
				vh6.layout_2.setVisibility(View.GONE);
				vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(),2));
			}else if (getItem(position).getDeviceTypeID() == 64) {
				// Type 64 shows only layout_2, with the reading in tv_1 and the air-quality text
				// from the same state in tv_3.
				vh6.layout_0.setVisibility(View.GONE);
				vh6.layout_1.setVisibility(View.GONE);
				vh6.layout_2.setVisibility(View.VISIBLE);
				vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(),0));
				vh6.tv_3.setText(SensorDataUtil.getAirQualityText(getItem(position).getState()));
			}	else{
				// Every other sensor type uses layout_1. layout_3 is hidden here and only type 95
				// shows it again.
				vh6.layout_0.setVisibility(View.GONE);
				vh6.layout_1.setVisibility(View.VISIBLE);
				vh6.layout_2.setVisibility(View.GONE);
				vh6.layout_3.setVisibility(View.GONE);
				// Each case sets the reading, an icon and a unit in tv_2. The cases that leave
				// tv_2 empty clear it, so a recycled row shows no old unit.
				switch (getItem(position).getDeviceTypeID()) {
					case 59:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 1));
						vh6.ivSensorIcon.setVisibility(View.VISIBLE);
						vh6.ivSensorIcon.setImageResource(R.drawable.sensor_time_small);
						vh6.tv_2.setText("");
						break;
					case 60:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 1) + "%RH");
						vh6.ivSensorIcon.setVisibility(View.VISIBLE);
						vh6.ivSensorIcon.setImageResource(R.drawable.sensor_hum_small);
						vh6.tv_2.setText("");
						break;
					case 65:
					case 80:
					case 84:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0));
						vh6.ivSensorIcon.setVisibility(View.VISIBLE);
						vh6.ivSensorIcon.setImageResource(R.drawable.sensor_light_small);
						vh6.tv_2.setText("");
						break;
					case 66:
					case 77:
					case 85:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0)+"ppm");
						vh6.ivSensorIcon.setVisibility(View.VISIBLE);
						vh6.ivSensorIcon.setImageResource(R.drawable.sensor_co2_small);
						vh6.tv_2.setText("");
						break;
					case 78:
					case 83:
					case 86:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 2));
						vh6.ivSensorIcon.setVisibility(View.VISIBLE);
						vh6.ivSensorIcon.setImageResource(R.drawable.sensor_time_small);
						vh6.tv_2.setText("");
						break;
					//温湿度
					case 79:
					case 87:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 2) + "%RH");
						vh6.ivSensorIcon.setVisibility(View.VISIBLE);
						vh6.ivSensorIcon.setImageResource(R.drawable.sensor_hum_small);
						vh6.tv_2.setText("");
						break;
					case 82:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 2) + "%");
						vh6.ivSensorIcon.setVisibility(View.VISIBLE);
						vh6.ivSensorIcon.setImageResource(R.drawable.sensor_water_small);
						vh6.tv_2.setText("");
						break;
					// Type 95 hides the icon, puts the unit in tv_2, and uses layout_3 for a level
					// label whose text and background both come from the same state.
					case 95:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0));
						vh6.tv_2.setText("μg/m³");
						vh6.ivSensorIcon.setVisibility(View.GONE);
						vh6.layout_3.setVisibility(View.VISIBLE);
						vh6.tv_4.setText(SensorDataUtil.getPM2_5(getItem(position).getState()));
						vh6.tv_4.setBackgroundResource(SensorDataUtil.getPM2_5_Bg(getItem(position).getState()));
						break;
					// Type 96 shows its reading with a level unit and no icon.
					case 96:
						vh6.tv_1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0));
						vh6.tv_2.setText("级");
						vh6.ivSensorIcon.setVisibility(View.GONE);
						break;
				}
			}


			break;
		}

		
		return convertView;
	}

	/**
	 * Copies this device's stored monitor credentials into the static SystemValue fields. The type
	 * 56 click handler reads them right after this call.
	 */
	private void initVstar(int DeviceId){
		MonitorBean mb=db.getMonitorByDeviceId(DeviceId);
		MyLog.d("devcieLVAdapter","monitor = "+mb.toString());
		SystemValue.deviceId=mb.getUid();
		SystemValue.deviceName=mb.getUsername();
		SystemValue.devicePass=mb.getPassword();
	}



	/** 根据设备类型返回ViewType */
	@Override
	public int getItemViewType(int position) {
		// Types without a case, such as 69 and 70, fall to 0 and use the switch layout. Every
		// returned value is one of the six constants, so all stay below viewTypeNum.
		int viewType = 0;
		// A new layout needs a case here, a constant, its inflate and reuse branches in getView,
		// and a larger viewTypeNum.
		switch (getItem(position).getDeviceTypeID()) {
		case 10:
		case 11:
		case 21:
		case 51:
		case 53:
			viewType = viewTypeSwitch;
			break;
		case 13:
		case 14:
		case 15:
		case 31:
		case 33:
		case 56:
		case 57:
		case 58:
		case 63:
		case 71:
		case 72:
		case 73:
		case 75:
		case 76:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
			case 117:
			viewType = viewTypeDimmer;
			break;
		case 22:
		case 41:
		case 42:
		case 43:
		case 44:
			viewType = viewTypeElectricAppliance;
			break;
		case 32:
		case 34:
			viewType = viewTypeOutBlind;
			break;
		case 74:
		case 98:
			viewType = viewSmartDoor;
			break;
		case 59:
		case 60:
		case 64:
		case 65:
		case 66:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 95:
		case 96:
		case 97:
			viewType = viewSensor;
			break;
		}
		return viewType;
	}

	/** 返回实际的ViewType数量 */
	@Override
	public int getViewTypeCount() {
		// The list keeps a separate recycle pool for each type, which is what makes the holder
		// casts in getView valid.
		return viewTypeNum;
	}
	/**
	 * Holds the switch layout's views: icon, area and device names, and the on and off buttons.
	 */
	class ViewHolder1 {
		private ImageView ivDeviceImg;
		private TextView tvAreaName;
		private TextView tvDeviceName;
		private Button btSwitchOn;
		private Button btSwitchOff;
		
	}

	/**
	 * Holds the dimmer layout's views. tivDeviceColor is the colour swatch for type 15, and
	 * rlArrowsRight is the tappable area that opens the detail screen.
	 */
	class ViewHolder2 {
		private ImageView ivDeviceImg;
		private TextView tvAreaName;
		private TextView tvDeviceName;
		private TextView tvLightPercent;
		private ImageView btArrowsRight;
		private RelativeLayout rlArrowsRight;
		private View tivDeviceColor;
	}

	/**
	 * Holds the appliance layout's views, including the ">>" button that opens the appliance
	 * screen.
	 */
	class ViewHolder3 {
		private TextView tvAreaName;
		private TextView tvDeviceName;
		private Button btOn;
		private Button btOff;
		private ImageView ivDeviceImg;
		private Button btremoteControl;
	}

	/**
	 * Holds the outer-blind layout's close, stop and open buttons, labelled from command indexes
	 * 1, 2 and 0.
	 */
	class ViewHolder4 {
		private ImageView ivDeviceImg;
		private TextView tvAreaName;
		private TextView tvDeviceName;
		private Button btClose;
		private Button btStop;
		private Button btOpen;
	}
	/**
	 * Holds the door layout's action button and the arrow area that opens the detail screen.
	 */
	class ViewHolder5 {

		private ImageView ivDeviceImg;
		private TextView tvAreaName;
		private TextView tvDeviceName;
		private Button btnOn;
		private RelativeLayout rlRight;
	}
	/**
	 * Holds the sensor layout's views. The four layouts are alternative panels, and getView shows
	 * the one that fits the sensor type.
	 */
	class ViewHolder6{
		private ImageView ivDeviceImg;
		private TextView tvAreaName;
		private TextView tvDeviceName;
		private LinearLayout layout_0;//pir
		private LinearLayout layout_1;//一个
		private LinearLayout layout_2;//新风系统
		private LinearLayout layout_3;//pm2.5
		private TextView tv_0;
		private TextView tv_1;//数值
		private TextView tv_2;//单位
		private TextView tv_3;//新风
		private TextView tv_4;//pm2.5等级
		private ImageView ivSensorIcon;
	}

	/**
	 * Handles touches on the icon of switch, dimmer and appliance rows. It is attached once per
	 * bind, with that bind's position and row.
	 */
	class MyTouchListener implements OnTouchListener {
		/**
		 * Fixed at bind time. The device is looked up again from this index on each event.
		 */
		private int index;
		/**
		 * The row view whose image is redrawn. Those three layouts all use the image ID
		 * iv_item_device_image.
		 */
		private View tempView;

		public MyTouchListener(View tempView, int index) {
			this.index = index;
			this.tempView = tempView;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (context instanceof DeviceActivity) {
			}
				// Touches on these listed types are consumed and do nothing, so their icons cannot
				// toggle them. Type 13 is in the list, so the lamp-level handling below only runs
				// for types 14 and 15.
				int typeID = getItem(index).getDeviceTypeID();
				if (typeID == 10 || typeID == 13 || typeID == 21
						|| typeID == 31 || typeID == 32 || typeID == 33
						|| typeID == 34 || typeID == 41 || typeID == 42
						|| typeID == 43 || typeID == 56 || typeID == 57
						|| typeID == 58 || typeID == 59 || typeID == 60
						|| typeID == 61 || typeID == 62 || typeID == 63
						|| typeID == 64 || typeID == 65 || typeID == 66
						|| typeID == 67 || typeID == 68 || typeID == 71
						|| typeID == 72 || typeID == 73 || typeID == 75
						|| typeID == 76 || typeID == 88 || typeID == 89
						|| typeID == 90 || typeID == 91 || typeID == 92
						|| typeID == 93 || typeID == 94 || typeID == 117) {
					return true;
				} else {//获取点击的每一个设备
					// The image is found again in the row instead of using v, though both are the
					// icon this listener is attached to.
					ImageView iv = (ImageView) tempView.findViewById(R.id.iv_item_device_image);
					final DeviceBean deviceBean = getItem(index);
					// The state is read once per event, so the up action toggles from the value
					// the list last showed.
					int state = deviceBean.getState();
					// 开启手势控制时，69、70类型交给手势界面处理
				if((typeID==69||typeID==70)&&Consts.isGesture){
					// In gesture mode only ACTION_UP does anything: it sends the on value 255 to
					// the listener. Down and cancel give no press feedback.
					if (event.getAction() == MotionEvent.ACTION_UP)
						listener.keyClickListener(deviceBean.getAreaID(),deviceBean.getDeviceTypeID(),
								deviceBean.getDeviceID(),
								255);
				}else{
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// The press darkens the current bitmap. Release or cancel below
							// reloads the asset image.
							iv.setBackground(BitmapUtil.changeBrightnessBitmap(context, ((BitmapDrawable) v.getBackground()).getBitmap()));
							break;
						case MotionEvent.ACTION_UP://单击触摸事件 触发动作
							// State 0 means off, so a release sends an on command. The image drawn
							// here still reflects the state before the command.
							if (state == 0) {
								// 设备状态为0 更新图片为暗图, 并把设备状态设为255
								iv.setBackground(new BitmapDrawable(context.getResources(),
										BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath + "close_" + deviceBean.getImgIco())));

								//如果当前的设备是调色灯 或者调光灯 设置他的状态为上一次点击的状态,不是全亮
								if(deviceBean.getDeviceTypeID()==15||deviceBean.getDeviceTypeID()==14||deviceBean.getDeviceTypeID()==13){
									// Lamp types restore the level saved when they were last
									// switched off. The default is 255, and a stored 0 is also
									// raised to 255 so the lamp lights. For example, a dimmer
									// switched off at 128 comes back at 128.
									int st = sp.getInt(deviceBean.getDeviceID() + "", 255);
									if (st == 0) {
										st = 255;
									}
									context.updateDevice(deviceBean.getAreaID(), deviceBean.getDeviceTypeID(), deviceBean.getDeviceID(), st);
									MyLog.i("由灭到亮", "typeID = " + deviceBean.getDeviceTypeID() + "index = " + index + "  state值：" + st  );
								}else{
									// Types without a saved level are switched on with 255.
									context.updateDevice(deviceBean.getAreaID(), deviceBean.getDeviceTypeID(), deviceBean.getDeviceID(), 255);
								}

							} else {
								//状态值不为0 设置图片为明, 调光调色灯本地保存当前状态值
								iv.setBackground(new BitmapDrawable(context.getResources(), BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath + deviceBean.getImgIco())));
								// 当按钮是调色灯或者调光灯
								if(deviceBean.getDeviceTypeID()==15||deviceBean.getDeviceTypeID()==14||deviceBean.getDeviceTypeID()==13) {
									//由亮到灭
									MyLog.i("由亮到灭", "deviceBean = " + deviceBean.getDeviceTypeID() + "index = " + index + "  保存颜色值 :" + deviceBean.getState()  );
									//本地存储当前的状态值
									SharedPreferences.Editor et = sp.edit();
									// Saves the current level or packed colour under the device ID
									// before the off command clears the state. commit writes it
									// immediately, before the next tap could read it.
									et.putInt(deviceBean.getDeviceID() + "", deviceBean.getState());
									et.commit();
								}

								//设置状态为0
								context.updateDevice(deviceBean.getAreaID(), deviceBean.getDeviceTypeID(), deviceBean.getDeviceID(), 0);

							}
							break;
						// A cancelled touch sends nothing and only undoes the press darkening,
						// based on the old state.
						case MotionEvent.ACTION_CANCEL:
							if (state == 0) {
								iv.setBackground(new BitmapDrawable(context.getResources(),
										BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath + "close_" + deviceBean.getImgIco())));
							} else {
								iv.setBackground(new BitmapDrawable(context.getResources(), BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath + deviceBean.getImgIco())));
							}
							break;
						case MotionEvent.ACTION_MOVE://滑动事件 触发动作

							break;
					}
				}
	}
			// Returning true consumes every event on this icon, so no click listener on the image
			// would run.
			return true;
		}
		
	}

	/**
	 * Opens the appliance screen for the device at the stored position. Types not listed do
	 * nothing.
	 */
	class MyOnClickListener implements OnClickListener {
		private int pos;
		MyOnClickListener(int pos) {
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			DeviceBean deviceBean = getItem(pos);
			Intent intent = null;
			// Type 22 opens the double-sided outlet screen. Types 41 to 44 all open
			// IrControlActivity.
			switch (deviceBean.getDeviceTypeID()) {
                case 22:
                    intent = new Intent(context, DoubleSideOutletActivity.class);
                    intent.putExtra("extra_currentDevice",deviceBean);
                    context.startActivity(intent);
                    break;
                case 41:
				intent=new Intent(context,IrControlActivity.class);
					intent.putExtra("extra_currentDevice",deviceBean);
					context.startActivity(intent);
				break;
				// Types 42 and 44 start for a result with request code 4. Types 41 and 43 start
				// with no result expected.
				case 42:
					intent=new Intent(context,IrControlActivity.class);
					intent.putExtra("extra_currentDevice",deviceBean);
					context.startActivityForResult(intent,4);
					break;
						case 43:
							intent=new Intent(context,IrControlActivity.class);
							intent.putExtra("extra_currentDevice",deviceBean);
							context.startActivity(intent);
							break;
						case 44:
							intent=new Intent(context,IrControlActivity.class);
							intent.putExtra("extra_currentDevice",deviceBean);

							context.startActivityForResult(intent, 4);
							break;

			}
		}
	}

}
