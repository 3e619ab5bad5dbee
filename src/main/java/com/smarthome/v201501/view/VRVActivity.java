/*
 * Screen that controls one air conditioner taken from the launching intent. It sends a state query
 * on start, then sends numeric control codes over SysUtil.sendBCHex as the user toggles power,
 * steps the fan, picks a mode in a popup or releases the temperature bar. The codes are 1/2 for
 * on/off, 3–7 for modes, 8–12 for fan levels and 16–32 for degrees. Replies come in through a
 * broadcast receiver, which stores the text in the static Commdata.netbackstr and posts to a
 * handler. The handler parses either a full state reply or a short pushed "id:state" update and
 * refreshes the views.
 */
package com.smarthome.v201501.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

/**
 * 变频空调
 */
public class VRVActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;           // 标题
    /**
     * Null when the intent carries no device extra; setData then sends no query and sets no title.
     */
    private DeviceBean currentDeviceBean;

    private ImageView ivSwitch;         // 开关
    /**
     * Last known power state, set only from device replies; it picks the code the power button
     * sends (true sends 2 for off, false sends 1 for on).
     */
    private boolean isSwitch = false;
    private TextView tvTempNum;         // 温度数值
    private TextView tvTempTxt;         // 冷热状态
    private TextView tvRoomTempNum;     // 室内温度
    private ImageView ivWindState;      // 风量大小
    /**
     * Fan level from 1 to 5; the wire code is level + 7, so level 3 is sent as 10.
     */
    private int windCount = 1;
    private ImageView ivWindAdd;        // 加风
    private ImageView ivWindSub;        // 减风
    private ImageView ivModeIcon;       // 模式-图标
    private TextView tvModeTxt;         // 模式-文本
    private ImageView ivVrvUp;          // 箭头辅助图片
    private ImageView ivModeMore;       // 模式-更多
    private PopupWindow popupWindow;    // 弹出框

    private SeekBar seekBar;            // 温度控制
    /**
     * Target temperature in degrees, equal to bar progress + 16, so progress 0..16 covers 16..32.
     */
    private int pro;        // 用于seekbar控制温度

    /**
     * Holds the most recently built command; each send overwrites it.
     */
    private String strCmd;  // 指令

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vrv_activity);

        // Device data must be read before setData fills the title and builds the query, and views
        // must exist before anything writes to them.
        getData();
        initView();
        // Registered before setData sends the query, so the receiver is already in place when the
        // reply arrives.
        registerBroadCastReceiver();
        setData();
    }

    private void getData() {
        currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra("extra_currentDevice");
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);

        ivSwitch = (ImageView) findViewById(R.id.iv_vrv_switch);
        ivSwitch.setOnClickListener(this);

        tvTempNum = (TextView) findViewById(R.id.tv_vrv_temp_num);
        tvTempTxt = (TextView) findViewById(R.id.tv_vrv_temp_state);
        tvRoomTempNum = (TextView) findViewById(R.id.tv_vrv_room_temp);

        ivWindState = (ImageView) findViewById(R.id.iv_vrv_wind_state);
        ivWindAdd = (ImageView) findViewById(R.id.iv_vrv_wind_add);
        ivWindAdd.setOnClickListener(this);
        ivWindSub = (ImageView) findViewById(R.id.iv_vrv_wind_sub);
        ivWindSub.setOnClickListener(this);

        ivModeIcon = (ImageView) findViewById(R.id.iv_vrv_mode_icon);
        tvModeTxt = (TextView) findViewById(R.id.tv_vrv_mode_txt);

        ivVrvUp = (ImageView) findViewById(R.id.iv_vrv_up);
        ivModeMore = (ImageView) findViewById(R.id.iv_vrv_mode_more);
        ivModeMore.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.sb_vrv_centigrade);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Also fires on programmatic setProgress calls from reply handling, which update the
            // number but send nothing, because only onStopTrackingTouch sends.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 5 gives 21, which is shown at once while dragging.
                pro = progress + 16;
                tvTempNum.setText(pro + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The command goes out only when the finger lifts, so a drag from 20 to 25 sends a
            // single 25 rather than one command per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 发送温度指令
                vrvCommand(pro);
            }
        });
    }

    private void setData() {
        if (currentDeviceBean != null) {
            // Shown as area name, a dash, then device name.
            tvTitle.setText(currentDeviceBean.getAreaName() + "-" + currentDeviceBean.getDeviceName());

            // 获取当前空调状态
            strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*"
                    + "DAKIN" + "*" + currentDeviceBean.getDeviceID() + "*QUERY*STATE#";
            // Fields are '*'-separated and end with '#'; the reply to this query is parsed by the
            // handler's nine-field branch.
            SysUtil.sendBCHex(11, strCmd);
        }
    }

    /**
     * 空调控制指令
     * value 功能键状态值
     */
    private void vrvCommand(int value) {
        // Command layout: header, ids, then the code, for example 4 for cooling or 24 for 24
        // degrees.
        strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*" + "DAKIN" + "*"
                + currentDeviceBean.getAreaID() + "*" + currentDeviceBean.getDeviceTypeID() + "*"
                + currentDeviceBean.getDeviceID() + "*" + value + "#";
        SysUtil.sendBCHex(11, strCmd);
    }

    /**
     * 加减风命令
     * isAdd   true:加风   false:减风
     */
    private void commWind(boolean isAdd) {
        // Limits are checked before changing the level; at 5 (or 1) only a toast appears and no
        // command is sent.
        if (isAdd) {
            if (windCount < 5) {
                windCount += 1;
                // Sends the new level's code, for example stepping from 2 to 3 sends 10, and the
                // icon updates at once without waiting for a reply.
                vrvCommand(7 + windCount);
                updateWindState(windCount);
            } else {
                showToast("已经是最大风量");
            }
        } else {
            if (windCount > 1) {
                windCount -= 1;
                vrvCommand(7 + windCount);
                updateWindState(windCount);
            } else {
                showToast("已经是最小风量");
            }
        }
    }

    /**
     * 更新空调状态
     */
    private void updateVrvState(int state) {
        // Maps pushed device codes (not temperatures) onto the views; unknown codes are ignored.
        switch (state) {
            case 1:               // 开
                isSwitch = true;
                ivSwitch.setImageResource(R.drawable.vrv_switch_on_bg);
                break;
            case 2:               // 关
                isSwitch = false;
                ivSwitch.setImageResource(R.drawable.vrv_switch_off_bg);
                break;
            case 3:               // 送风
            case 4:               // 制冷
            case 5:               // 制热
            case 6:               // 除湿
            case 7:               // 自动
                // Codes 3..7 become mode types 1..5, for example 4 (cooling) becomes 2.
                updateModeState(state - 2);
                break;
            case 8:               // 风速1
            case 9:               // 风速2
            case 10:              // 风速3
            case 11:              // 风速4
            case 12:              // 风速5
                // Codes 8..12 become fan levels 1..5, for example 10 becomes 3.
                windCount = state - 7;
                updateWindState(windCount);
                break;
            default:
                break;
        }
    }

    /**
     * 更新风速
     */
    private void updateWindState(int count) {
        // Values outside 1–5 leave the icon unchanged.
        switch (count) {
            case 1:
                ivWindState.setImageResource(R.drawable.vrv_wind_1);
                break;
            case 2:
                ivWindState.setImageResource(R.drawable.vrv_wind_2);
                break;
            case 3:
                ivWindState.setImageResource(R.drawable.vrv_wind_3);
                break;
            case 4:
                ivWindState.setImageResource(R.drawable.vrv_wind_4);
                break;
            case 5:
                ivWindState.setImageResource(R.drawable.vrv_wind_5);
                break;
            default:
                break;
        }
    }

    /**
     * 更新模式
     */
    private void updateModeState(int type) {
        // Mode types 1–5 match the MODE field of the state reply; the matching command code is
        // type + 2.
        switch (type) {
            case 1:             // 送风
                ivModeIcon.setImageResource(R.drawable.vrv_mode_wind_normal);
                tvModeTxt.setText("送风模式");
                break;
            case 2:             // 制冷
                ivModeIcon.setImageResource(R.drawable.vrv_mode_cool_normal);
                tvModeTxt.setText("制冷模式");
                break;
            case 3:             // 制热
                ivModeIcon.setImageResource(R.drawable.vrv_mode_heater_normal);
                tvModeTxt.setText("制热模式");
                break;
            case 4:             // 除湿
                ivModeIcon.setImageResource(R.drawable.vrv_mode_dehum_normal);
                tvModeTxt.setText("除湿模式");
                break;
            case 5:             // 自动
                ivModeIcon.setImageResource(R.drawable.vrv_mode_auto_normal);
                tvModeTxt.setText("自动模式");
                break;
            default:
                break;
        }
    }

    /**
     * 更新温度状态   偏冷;适宜;较热
     */
    private void updateTempState(int value) {
        // Bands are 16–20 cool, 21–28 comfortable and 29–32 hot; the bar position is the value
        // minus 16.
        if (value >= 16 && value <= 20) {           // 偏冷
            seekBar.setProgress(value - 16);
            tvTempTxt.setText("偏冷");
        } else if (value > 20 && value < 29) {      // 适宜
            seekBar.setProgress(value - 16);
            tvTempTxt.setText("适宜");
        } else if (value >= 29 && value <= 32) {    // 较热
            seekBar.setProgress(value - 16);
            tvTempTxt.setText("较热");
        } else if (value < 16) {
            seekBar.setProgress(0);
            tvTempTxt.setText("偏冷");
        } else if (value > 32) {
            seekBar.setProgress(16);
            tvTempTxt.setText("较热");
        }

        // Always shows the raw value, so 35 shows "35" while the bar sits at its maximum.
        tvTempNum.setText(value + "");
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from both the main layout and the popup's mode rows.
        switch (v.getId()) {
            case R.id.iv_vrv_switch:      // 总电源开关
                // Sends the opposite of the known state but leaves isSwitch and the icon alone
                // until the device reports back.
                if (isSwitch) {
                    vrvCommand(2);
                } else {
                    vrvCommand(1);
                }
                break;
            case R.id.iv_vrv_wind_add:    // 加风
                commWind(true);
                break;
            case R.id.iv_vrv_wind_sub:    // 减风
                commWind(false);
                break;
            case R.id.iv_vrv_mode_more:   // 更多

                // The popup is built on first use and only repositioned afterwards.
                initPopupWindow();

                break;
            case R.id.ll_mode_wind:       // 送风
                // Mode rows exist only inside the popup, so popupWindow is already built here; the
                // mode view updates before any reply, and the popup then closes.
                vrvCommand(3);
                updateModeState(1);
                popupWindow.dismiss();
                break;
            case R.id.ll_mode_cool:       // 制冷
                vrvCommand(4);
                updateModeState(2);
                popupWindow.dismiss();
                break;
            case R.id.ll_mode_heater:     // 制热
                vrvCommand(5);
                updateModeState(3);
                popupWindow.dismiss();
                break;
            case R.id.ll_mode_dehum:      // 除湿
                vrvCommand(6);
                updateModeState(4);
                popupWindow.dismiss();
                break;
            case R.id.ll_mode_auto:       // 自动
                vrvCommand(7);
                updateModeState(5);
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 模式 - PopupWindow
     */
    private void initPopupWindow() {
        // Built once; the size comes from the measured "more" button, which is already laid out by
        // the time it can be clicked.
        if (popupWindow == null) {
            View popupView = getLayoutInflater().inflate(R.layout.vrv_mode_popupwindow, null);

            // 送风
            LinearLayout llWind = (LinearLayout) popupView.findViewById(R.id.ll_mode_wind);
            llWind.setOnClickListener(this);
            // 制冷
            LinearLayout llCool = (LinearLayout) popupView.findViewById(R.id.ll_mode_cool);
            llCool.setOnClickListener(this);
            // 制热
            LinearLayout llHeater = (LinearLayout) popupView.findViewById(R.id.ll_mode_heater);
            llHeater.setOnClickListener(this);
            // 除湿
            LinearLayout llDeHum = (LinearLayout) popupView.findViewById(R.id.ll_mode_dehum);
            llDeHum.setOnClickListener(this);
            // 自动
            LinearLayout llAuto = (LinearLayout) popupView.findViewById(R.id.ll_mode_auto);
            llAuto.setOnClickListener(this);

            // Width is 1.2 times the button width and height is 5 times its height; the + 0.5
            // rounds before the int cast truncates, for example 100 px gives 120.5 and then 120.
            popupWindow = new PopupWindow(popupView, (int) (ivModeMore.getWidth() * 1.2 + 0.5),
                    (int) (ivModeMore.getHeight() * 5 + 0.5f), true);
            popupWindow.setOutsideTouchable(true);
            // On older Android versions a popup dismisses on outside touches only when it has a
            // background, hence the empty drawable.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        int ivUpLoc[] = new int[2];
        ivVrvUp.getLocationOnScreen(ivUpLoc);
        // Places the popup so its bottom edge meets the arrow image's top, for example an arrow at
        // y=900 with popup height 500 gives y=400.
        popupWindow.showAtLocation(ivVrvUp, Gravity.TOP, 0, ivUpLoc[1] - popupWindow.getHeight());
    }

    //***********************广播以及handler相关*************************//
    private BroadcastReceiver bcr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            // Only broadcasts tagged cmdID 10 are handled; all others are dropped.
            if (intent.getIntExtra("cmdID", 0) != 10) {
                return;
            }

            int flag = intent.getIntExtra("netState", 0);
            switch (flag) {
                // netState 3 is the only case that carries reply text.
                case 3:
                    // Shared static field; the handler reads whatever value it holds when the
                    // message runs.
                    Commdata.netbackstr = intent.getStringExtra("cmdBackStr");

                    handler.sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created during activity construction, so it runs on the main thread's looper, where view
     * updates are allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Replies are parsed only while SocketConnectUtil.socketSingle is true.
                    if (SocketConnectUtil.socketSingle && Commdata.netbackstr != null) {
                        try {
                        // '*' is a regex metacharacter, so it is escaped. A reply that starts with
                        // '*' yields an empty first element, so "*HA*u*i*DAKIN*a*b*STATE*payload"
                        // splits into 9 parts with DAKIN at index 4.
                        String[] arrContent = Commdata.netbackstr.split("\\*");

                        // 查询单个变频空调工作状态后返回
                        if (arrContent.length == 9 && arrContent[4].equals("DAKIN") && arrContent[7].equals("STATE")) {
                            // A payload like "WORK:1;SETTEMP:24#" loses the '#' and splits into
                            // key:value pairs; pairs without a colon are skipped.
                            String[] arrDrive = arrContent[8].replace("#", "").split(";");
                            for (String s : arrDrive) {
                                String[] arrState = s.split(":");
                                if (arrState.length < 2) {
                                    continue;
                                }
                                switch (arrState[0]) {
                                    case "WORK":                // 单电源开关
                                        if (arrState[1].equals("0")) {      // off
                                            isSwitch = false;
                                            ivSwitch.setImageResource(R.drawable.vrv_switch_off_bg);
                                        } else if (arrState[1].equals("1")) {    // on
                                            isSwitch = true;
                                            ivSwitch.setImageResource(R.drawable.vrv_switch_on_bg);
                                        }
                                        break;
                                    case "ENVTEMP":             // 环境温度（室内温度）
                                        tvRoomTempNum.setText(arrState[1]);
                                        break;
                                    case "SETTEMP":             // 空调温度
                                        // A non-numeric value throws into the catch below, which
                                        // abandons the remaining pairs and the pushed-update
                                        // check.
                                        int setTemp = Integer.parseInt(arrState[1]);
                                        updateTempState(setTemp);
                                        break;
                                    case "WIND":                // 风速
                                        // WIND arrives as the level 1–5 itself, not as the 8–12
                                        // command code.
                                        windCount = Integer.parseInt(arrState[1]);
                                        updateWindState(windCount);
                                        break;
                                    case "MODE":                // 模式
                                        int modeType = Integer.parseInt(arrState[1]);
                                        updateModeState(modeType);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        // 设备状态主动返回
                        if (arrContent.length == 5 && (arrContent[3].equals("BROADCAST") || arrContent[3].equals("STATE"))) {
                            String[] srStateTemp = (arrContent[4].replace(";#", "")).split(":");
                            if (srStateTemp.length == 2 && srStateTemp[0].length() > 0) {
                                int deviceId = Integer.parseInt(srStateTemp[0]);
                                int state = Integer.parseInt(srStateTemp[1]);

                                if (currentDeviceBean != null && deviceId == currentDeviceBean.getDeviceID()) {
                                    // 如果指令状态在16~32范围内认为用户控制了温度
                                    if (state >= 16 && state <= 32) {
                                        tvTempNum.setText(state + "");
                                        seekBar.setProgress(state - 16);
                                    } else {
                                        updateVrvState(state);
                                    }
                                }
                            }
                        }
                        } catch (NumberFormatException e) {
                            // 忽略格式不正确的返回数据
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler's own handleMessage run too, which does nothing by
            // default.
            return false;
        }
    });

    // 注册广播
    private void registerBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The action must match the one the network layer broadcasts with, or no replies arrive.
        intentFilter.addAction("com.smarthome.v201501.activity");
        registerReceiver(bcr, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(bcr);
    }
}
