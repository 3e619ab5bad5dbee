/*
 * Shows the live readings of one water filter device and lets the user refresh them or start a
 * flush. A refresh sends a first query and then walks a fixed chain: YUANTDS, JINGTDS,
 * JINGSHUILIANG, LIULIANG, STATE, then LVXIN1 to LVXIN5. Each reply handled by the handler updates
 * its views and sends the next query. Replies arrive as broadcasts caught by BCReceiver, which
 * stores the text in Commdata.netbackstr and posts message 0 to the handler. A Timer posts a
 * timeout message if the wait spinner is still visible when it fires; the spinner is also hidden
 * when five ring animations finish or a reply ends in OK#.
 */
package com.smarthome.v201501.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.selfview.RoundProgressBar;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 净水器页面
 */
public class WaterFilterActivity extends BaseActivity{
	//进度条
	private RoundProgressBar rpb1;
	private RoundProgressBar rpb2;
	private RoundProgressBar rpb3;
	private RoundProgressBar rpb4;
	private RoundProgressBar rpb5;
	//标题
	private TextView tvTitle;
	//等待进度条
	private ProgressBar waitProgress;
	//刷新按钮框
	private RelativeLayout rlRefresh;
	private ImageView ivRefresh;
	private TextView tvRefresh;
	//冲洗按钮框
	private RelativeLayout rlFlush;
	private ImageView ivFlush;
	private TextView tvFlush;
	//净水质量
	private TextView tvWaterQuality;
	//滤前
	private TextView tvFilterBefore;
	//滤后
	private TextView tvFilterAfter;
	//过滤量
	private TextView tvFilterTotal;
	//过滤流量
	private TextView tvFilterFlow;
	//当前机器工作状态
	private TextView tvWaterMake;
	private TextView tvWaterFull;
	private TextView tvWaterLack;
	private ImageView ivWaterMake;
	private ImageView ivWaterFull;
	private ImageView ivWaterLack;
	//是否已经修复
	protected boolean isRepared;
	/**
	 * Coloured by reFreshReparedState and reset to the plain text colour each time a STATE reply
	 * arrives.
	 */
	private TextView tvFilterNormal;
	private TextView tvFilterFixing;
	
	protected String hjwendu;
	protected String cswendu;
	protected String ro;
	//流量
	protected String liuliang;
	//滤前
	protected String yuantds;
	//滤后
	protected String jingtds;
	//过滤量
	protected String jingshuliang;
	//状态
	protected String state;
	//1-5
	protected String lvxin1,lvxin2,lvxin3,lvxin4,lvxin5;
	//已完成的进度动画数
	public int count;
	/**
	 * Last query command built for the refresh chain; the flush click builds its own local string
	 * instead.
	 */
	private String strCmd;
	/**
	 * Fields of the latest reply split on "*"; every reply block checks that this has exactly 9
	 * entries.
	 */
	protected String[] arrContent;
	/**
	 * One pending timeout timer shared by refresh and flush; starting either cancels the previous
	 * one, so only the newest timeout can fire.
	 */
	protected Timer t;
	/**
	 * Device read from the launching Intent; every command built here reads its IDs.
	 */
	private DeviceBean currentDeviceBean;//当前具体子设备类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.water_filter_layout);
		
		// getData must run before setData and the first query because both read currentDeviceBean,
		// and setupView must come before setData and setListener, which use the views. The
		// receiver is registered before getWaterFilterParam sends the first query, so that query's
		// reply can be received.
		getData();
		setupView();
		setData();
		setListener();
		registerBoradcastReceiver();
		getWaterFilterParam();
		
	}

	//是否已经修复
	protected void reFreshReparedState() {
		// When isRepared is true the fixing label turns red and the normal label plain; otherwise
		// the normal label takes the main colour and the fixing label goes plain.
		if(isRepared){
			tvFilterNormal.setTextColor(getResources().getColor(R.color.color_text_color));
			tvFilterFixing.setTextColor(getResources().getColor(R.color.color_red));
		}else{
			tvFilterNormal.setTextColor(getResources().getColor(R.color.color_main_color));
			tvFilterFixing.setTextColor(getResources().getColor(R.color.color_text_color));
		}
	}

	/**
	 * Starts a full refresh: it resets the finished-animation count, shows the spinner and sends
	 * the YUANTDS query that begins the chain in the handler. The 15 second timer posts -2 only if
	 * the spinner is still visible then, so a refresh whose spinner was already hidden produces no
	 * failure toast.
	 */
	private void getWaterFilterParam() {
		count = 0;
		waitProgress.setVisibility(View.VISIBLE);
		strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
				+ "*QUERY*YUANTDS#";
		SysUtil.sendBCHex(11, strCmd);
		
		// Cancelling first keeps an older refresh or flush timeout from firing after this new
		// request.
		if(t != null)
		t.cancel();
		
		t = new Timer();
		TimerTask tt = new TimerTask(){
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread, so it only posts a message and
				// leaves the view changes to the handler.
				if(waitProgress.getVisibility() == View.VISIBLE)
				handler.sendEmptyMessage(-2);
			}
		};
		//超时时间
		t.schedule(tt, 15*1000);
	}
	
	private void setListener() {
		// Shows the spinner, switches the flush button to its active look and sends the flush
		// command. A reply ending in OK# restores the button; otherwise the 5 second timer posts
		// -1 and the failure is reported.
		rlFlush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				waitProgress.setVisibility(View.VISIBLE);
				ivFlush.setBackgroundResource(R.drawable.ic_water_filter_flushing_normal);
				tvFlush.setTextColor(getResources().getColor(R.color.color_main_color));
				// Unlike the query commands, this one carries the area ID, device type ID and
				// device ID before the final 9.
				String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*"
						+ currentDeviceBean.getAreaID() + "*" + currentDeviceBean.getDeviceTypeID()
						+ "*" + currentDeviceBean.getDeviceID() + "*9#";
				SysUtil.sendBCHex(11, strCmd);
				if(t != null)
					t.cancel();
				t = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						if(waitProgress.getVisibility() == View.VISIBLE)
							handler.sendEmptyMessage(-1);
					}
				};
				t.schedule(tt, 5000);
			}
		});
		
		// Refresh restarts the whole query chain, including a new 15 second timeout.
		rlRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getWaterFilterParam();
			}
		});
	}

	private void getData() {
		Intent intent = getIntent();
		if(intent != null){
			// currentDeviceBean stays null if the Intent has no such extra.
			currentDeviceBean = (DeviceBean) intent.getSerializableExtra("extra_currentDevice");
		}
	}
	
	private void setData() {
		if(currentDeviceBean != null){
			// The title is the area name, a dash, then the device name, e.g. "Kitchen-Filter".
			tvTitle.setText(currentDeviceBean.getAreaName() + "-" + currentDeviceBean.getDeviceName());
		}
	}

	/**
	 * 根据当前净水器状态来变换图片状态（1-制水，2-满水，3-缺水）
	 */
	private void refreshFilterWorkState(int state) {
		// All three state icons and labels are first set to their unselected look, so at most one
		// is highlighted afterwards; a state other than 1, 2 or 3 leaves all three unselected.
		ivWaterMake.setBackgroundResource(R.drawable.ic_water_filter_create_pre);
		ivWaterFull.setBackgroundResource(R.drawable.ic_water_filter_max_pre);
		ivWaterLack.setBackgroundResource(R.drawable.ic_water_filter_low_pre);
		tvWaterMake.setTextColor(getResources().getColor(R.color.color_text_color));
		tvWaterFull.setTextColor(getResources().getColor(R.color.color_text_color));
		tvWaterLack.setTextColor(getResources().getColor(R.color.color_text_color));
		switch (state) {
		case 1://制水
			ivWaterMake.setBackgroundResource(R.drawable.ic_water_filter_create_normal);
			tvWaterMake.setTextColor(getResources().getColor(R.color.color_main_color));
			break;
		case 2://满水
			ivWaterFull.setBackgroundResource(R.drawable.ic_water_filter_max_nomal);
			tvWaterFull.setTextColor(getResources().getColor(R.color.color_main_color));
			break;
		case 3://缺水
			ivWaterLack.setBackgroundResource(R.drawable.ic_water_filter_low_nomal);
			tvWaterLack.setTextColor(getResources().getColor(R.color.color_main_color));
			break;
		}
	}

	/**
	 * Binds every view field to the layout, so it must run after setContentView and before
	 * anything touches the views.
	 */
	private void setupView() {
		rpb1 = (RoundProgressBar) this.findViewById(R.id.rp_water_filter_1);
		rpb2 = (RoundProgressBar) this.findViewById(R.id.rp_water_filter_2);
		rpb3 = (RoundProgressBar) this.findViewById(R.id.rp_water_filter_3);
		rpb4 = (RoundProgressBar) this.findViewById(R.id.rp_water_filter_4);
		rpb5 = (RoundProgressBar) this.findViewById(R.id.rp_water_filter_5);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		waitProgress = (ProgressBar) this.findViewById(R.id.pb_water_filter);
		
		rlRefresh = (RelativeLayout) this.findViewById(R.id.rl_water_filter_refreshing);
		ivRefresh = (ImageView) this.findViewById(R.id.iv_water_filter_refresh);
		tvRefresh = (TextView) this.findViewById(R.id.tv_water_filter_refreshing);
		
		rlFlush = (RelativeLayout) this.findViewById(R.id.rl_water_filter_flushing);
		ivFlush= (ImageView) this.findViewById(R.id.iv_water_filter_flushing);
		tvFlush = (TextView) this.findViewById(R.id.tv_water_filter_flushing);
		
		tvWaterQuality = (TextView) this.findViewById(R.id.tv_water_filter_quality);
		tvFilterBefore = (TextView) this.findViewById(R.id.tv_water_filter_before_filter);
		tvFilterAfter= (TextView) this.findViewById(R.id.tv_water_filter_after_filter);
		tvFilterTotal = (TextView) this.findViewById(R.id.tv_water_filter_total);
		tvFilterFlow = (TextView) this.findViewById(R.id.tv_water_filter_flow);
		tvWaterMake = (TextView) this.findViewById(R.id.tv_water_filter_make_water);
		tvWaterFull = (TextView) this.findViewById(R.id.tv_water_filter_fill);
		tvWaterLack = (TextView) this.findViewById(R.id.tv_water_filter_lack);
		ivWaterMake = (ImageView) this.findViewById(R.id.iv_water_filter_make_water);
		ivWaterFull = (ImageView) this.findViewById(R.id.iv_water_filter_fill);
		ivWaterLack = (ImageView) this.findViewById(R.id.iv_water_filter_lack);
		
		tvFilterNormal = (TextView) this.findViewById(R.id.tv_water_filter_normal);
		tvFilterFixing = (TextView) this.findViewById(R.id.tv_water_filter_fixing);
	}
	
	/**
	 * Listens for the "com.smarthome.v201501.activity" action, through which replies and network
	 * changes arrive.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.smarthome.v201501.activity");
		// 注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a runtime receiver must state whether other apps may reach it;
			// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app and the system.
			registerReceiver(bcr, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bcr, myIntentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		if (bcr != null)
			this.unregisterReceiver(bcr);
	}

	/**
	 * Acts only on broadcasts whose cmdID extra is 10: netState -1 and 1 update
	 * Commdata.netconned_flag, and 3 carries a reply string.
	 */
	class BCReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getIntExtra("cmdID", 0) == 10) {
				int flag = intent.getIntExtra("netState", 0);
				switch (flag) {
				case -1:
					Commdata.netconned_flag = false;
					// The handler has no case for message 1, so for -1 and 1 only the Commdata
					// flag change has effect.
					handler.sendEmptyMessage(1);// 网络连接失败
					break;
				case 1:
					Commdata.netconned_flag = true;
					handler.sendEmptyMessage(1);// 网络连接成功
					break;
				case 3:// 收到回码
					// The handler reads this shared field when it processes message 0, so it sees
					// whatever value is stored at that moment.
					Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
					handler.sendEmptyMessage(0);
					break;
				}
			}
		}
	}
	/**
	 * Created on the activity's thread, so view updates for replies and timeouts happen here.
	 * Message 0 parses a reply, -1 and -2 report flush and refresh timeouts, and 10 hides the
	 * spinner after all five filter animations.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 收到回码
				try {
				// Replies are parsed only while SocketConnectUtil.socketSingle is true.
				if(SocketConnectUtil.socketSingle){
					// A leading "*" gives an empty first field. For example,
					// "*A*B*C*WATERFILTER*D*E*YUANTDS*320#" splits into 9 fields, with index 4
					// "WATERFILTER", index 7 "YUANTDS" and index 8 "320#".
					arrContent = Commdata.netbackstr.split("\\*");
					MyLog.i("DeviceActivity", "回码长度：" + arrContent.length);
					// Any 9-field reply ending in OK# is taken as the flush acknowledgement: it
					// hides the spinner and restores the flush button, and the pending timeout
					// then finds the spinner hidden and posts nothing.
					if(arrContent.length == 9){
						if(arrContent[8].equals("OK#")){
							waitProgress.setVisibility(View.INVISIBLE);
							ivFlush.setBackgroundResource(R.drawable.ic_water_filter_flushing_press);
							tvFlush.setTextColor(getResources().getColor(R.color.color_text_color));
						}
					}
					// Each block below matches one parameter name at index 7 and strips "#" from
					// index 8. NODATA leaves the view unchanged but still sends the next query,
					// while an empty value stops the chain there. The order of the blocks does not
					// set the query order; each block names the next query it sends.
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("JINGSHUILIANG")){
							jingshuliang = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(jingshuliang)){
								if(!jingshuliang.equals("NODATA")){
									tvFilterTotal.setText("" + jingshuliang);
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*LIULIANG" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						// First link of the chain, answering the query sent by
						// getWaterFilterParam; it asks for JINGTDS next.
						if(arrContent[7].equals("YUANTDS")){
							yuantds = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(yuantds)){
								if(!yuantds.equals("NODATA")){
									tvFilterBefore.setText("" + yuantds);
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*JINGTDS" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("JINGTDS")){
							jingtds = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(jingtds)){
								if(!jingtds.equals("NODATA")){
									tvFilterAfter.setText("" + jingtds);
									// Grades the after-filter value, e.g. 30 gives hight_quality,
									// 75 gives healthy and 120 gives good_1.
									int jingtdsINT = Integer.parseInt(jingtds);
									if(jingtdsINT < 50){
										tvWaterQuality.setText(getResources().getString(R.string.hight_quality));
									}else if(jingtdsINT < 100){
										tvWaterQuality.setText(getResources().getString(R.string.healthy));
									}else{
										tvWaterQuality.setText(getResources().getString(R.string.good_1));
									}
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*JINGSHUILIANG" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("LIULIANG")){
							liuliang = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(liuliang)){
								if(!liuliang.equals("NODATA")){
									// Flow is shown as a band rather than the number: 99 shows
									// "<100", 120 shows ">100", 260 shows ">250", and anything
									// from 300 up shows ">300".
									int liuliangINT = Integer.parseInt(liuliang);
									tvFilterFlow.setText("" + liuliangINT);
									if(liuliangINT < 100){
										tvFilterFlow.setText("<"+"100");
									}else if(liuliangINT < 150){
										tvFilterFlow.setText(">"+"100");
									}else if(liuliangINT < 200){
										tvFilterFlow.setText(">"+"150");
									}else if(liuliangINT < 250){
										tvFilterFlow.setText(">"+"200");
									}else if(liuliangINT < 300){
										tvFilterFlow.setText(">"+"250");
									}else{
										tvFilterFlow.setText(">"+"300");
									}
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*STATE" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("STATE")){
							state = arrContent[8].replace("#", "");
							// Both repair labels are reset before parsing, so a NODATA or empty
							// state leaves neither highlighted.
							tvFilterNormal.setTextColor(getResources().getColor(R.color.color_text_color));
							tvFilterFixing.setTextColor(getResources().getColor(R.color.color_text_color));
							if(!TextUtils.isEmpty(state)){
								if(!state.equals("NODATA")){
									// The state number's binary digits are flags, left-padded with
									// zeros to 8 digits so that index 0 is the 128 bit. For
									// example, "136" becomes "10001000": index 0 sets state to 2
									// and index 4 sets isRepared. Values above 255 give more than
									// 8 digits, which shifts the indices.
									String binaryString = Integer.toBinaryString(Integer.parseInt(state));
									int len = binaryString.length();
									if(binaryString.length()<8){
										for (int i = 0; i < 8-len; i++) {
											binaryString = "0"+binaryString;
										}
									}
									MyLog.d("binaryString", "二进制机器状态 binaryString = "+binaryString);
									// Later digits win, so if indices 0 and 3 are both 1 the state
									// ends as 1. If none of indices 0, 1 or 3 is 1, state keeps
									// the original number: "4" ("00000100") stays "4",
									// refreshFilterWorkState highlights no working state, and
									// index 5 sets isRepared.
									for(int i=0; i<binaryString.length(); i++)
								    {
									  char c = binaryString.charAt(i);
								      if (c>='0' && c<='9')
								      { 
								    	  int num = Integer.parseInt(""+binaryString.charAt(i));
								    	  if(num == 1 && i == 0){
						                        System.out.println("满水状态");
						                        state = 2+"";
						                    }else if(num == 1 && i == 1){
						                        System.out.println("缺水状态");
						                        state = 3+"";
						                    }else if(num == 1 && i == 3){
						                        System.out.println("制水状态");
						                        state = 1+"";
						                    }
								    	  if(num == 1 && (i == 4 || i == 5 || i == 2)){
						                        isRepared = true;
						                    }
								      }
								    }
									// Repair labels are refreshed before the work-state icons;
									// both use the flags gathered by the loop.
									reFreshReparedState();
									refreshFilterWorkState(Integer.parseInt(state));
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*LVXIN1" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("LVXIN1")){
							lvxin1 = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(lvxin1)){
								if(!lvxin1.equals("NODATA")){
									// Each filter value starts its own ProgressThread to animate
									// the matching ring. NODATA skips the animation, so count may
									// not reach 5, and the spinner then stays until the refresh
									// timeout hides it.
									new ProgressThread(Integer.parseInt(lvxin1), rpb1).start();
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*LVXIN2" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("LVXIN2")){
							lvxin2 = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(lvxin2)){
								if(!lvxin2.equals("NODATA")){
									new ProgressThread(Integer.parseInt(lvxin2), rpb2).start();
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*LVXIN3" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("LVXIN3")){
							lvxin3 = 0+"";
							lvxin3 = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(lvxin3)){
								if(!lvxin3.equals("NODATA")){
									new ProgressThread(Integer.parseInt(lvxin3), rpb3).start();
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*LVXIN4" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("LVXIN4")){
							lvxin4 = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(lvxin4)){
								if(!lvxin4.equals("NODATA")){
									new ProgressThread(Integer.parseInt(lvxin4), rpb4).start();
								}
								strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*WATERFILTER*" + currentDeviceBean.getDeviceID()
										+ "*QUERY*LVXIN5" + "#";
								SysUtil.sendBCHex(11, strCmd);
							}
						}
					}
					// Last link of the chain; LVXIN5 sends no further query.
					if(arrContent.length == 9 && arrContent[4].equals("WATERFILTER")){
						if(arrContent[7].equals("LVXIN5")){
							lvxin5 = arrContent[8].replace("#", "");
							if(!TextUtils.isEmpty(lvxin5)){
								if(!lvxin5.equals("NODATA")){
									new ProgressThread(Integer.parseInt(lvxin5), rpb5).start();
								}
							}
						}
					}
				}
				} catch (NumberFormatException e) {
					// A non-numeric value from any parse above lands here, ending this reply's
					// handling without sending the next query, so the spinner stays until the
					// refresh timeout.
					MyLog.d("zzz", "invalid value: " + e.getMessage());
				}
				break;
			// Posted by the flush timer when no OK# reply hid the spinner within 5 seconds; it
			// restores the flush button and shows the failure toast.
			case -1:
				//冲洗超时
				ivFlush.setBackgroundResource(R.drawable.ic_water_filter_flushing_press);
				tvFlush.setTextColor(getResources().getColor(R.color.color_text_color));
				waitProgress.setVisibility(View.INVISIBLE);
				MyLog.d("zzz", getString(R.string.flush_failed));
				showToast(getResources().getString(R.string.flush_failed));
				break;
			// Posted by the refresh timer when the spinner is still visible after 15 seconds.
			case -2:
				//刷新超时
				waitProgress.setVisibility(View.INVISIBLE);
				MyLog.d("zzz", getString(R.string.update_failed));
				showToast(getString(R.string.update_failed));
				break;
			// Sent by the fifth ProgressThread to finish, once all filter rings have been drawn.
			case 10:
				waitProgress.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	/**
	 * A field initializer, so the receiver exists before onCreate calls registerBoradcastReceiver.
	 */
	private BroadcastReceiver bcr = new BCReceiver();

	/**
	 * Animates one ring from 0 up to a filter value on its own thread and counts finished
	 * animations in the shared count field.
	 */
	class ProgressThread extends Thread{
		
		private int progress;
		private int upProgress = 0;
		private RoundProgressBar rpb;

		public ProgressThread(int progress,RoundProgressBar rpb) {
			// Negative values are clamped to 0, and rpb is stored only when it is not null.
			if(progress >= 0){
				this.progress = progress;
			}else{
				this.progress = 0;
			}
			if(rpb != null)
				this.rpb = rpb;
		}

		@Override
		public void run() {
			// Advances one step every 15 ms from 0 up to and including progress; a value of 80
			// takes 81 steps, about 1.2 seconds.
			while(upProgress <= progress){
				rpb.setProgress(upProgress);
				upProgress++;
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			rpb.setProgress(progress);
			// count is reset to 0 by getWaterFilterParam and by the fifth thread to finish;
			// reaching 5 posts message 10 to hide the spinner.
			count++;
			if(count == 5){
				handler.sendEmptyMessage(10);
				count = 0;
			}
		}
	}
	
	
}
