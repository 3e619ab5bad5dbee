/*
 * Shows the devices, scenes, tasks and sensor readings of one area, and relays user commands and
 * server replies for them. getData loads the area from the launching Intent and its devices,
 * scenes and tasks from DBHelper; setupView, setData and setAdapter then build the screen in that
 * order. Commands are strings sent through SysUtil.sendBCHex, and replies come back
 * asynchronously: BCReceiver stores the raw reply in Commdata.netbackstr and posts message 0,
 * which the handler splits on '*' and applies to the beans and adapters. The startup security
 * check chains on. Its reply triggers a device-state query, and that reply triggers a scene-mode
 * query.
 */
package com.smarthome.v201501.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.DeviceLVAdapter;
import com.smarthome.v201501.adapter.DeviceMenuSceneAdapter;
import com.smarthome.v201501.adapter.DeviceMenuTaskAdapter;
import com.smarthome.v201501.adapter.SensorPagerAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.SceneBean;
import com.smarthome.v201501.entity.TaskBean;
import com.smarthome.v201501.selfview.MyOntouchListener;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SensorDataUtil;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.widget.CustomDrawerLayout;
import com.smarthome.v201501.widget.PatternPopupWindow;

import java.util.ArrayList;

/**
 * 设备页面
 */
public class DeviceActivity extends BaseActivity implements DeviceLVAdapter.KeyClickListener {
    private CustomDrawerLayout drawerLayout; // 抽屉布局
    private LinearLayout parentLayout;  // 父布局
    private LinearLayout llMore; // 打开左侧
    private TextView tvTitle; // 标题
    private DeviceLVAdapter deviceAdapter; // 设备适配器
    private DeviceMenuSceneAdapter deviceMenuSceneAdapter;  // 设备左侧菜单的场景适配器
    private DeviceMenuTaskAdapter deviceMenuTaskAdapter;    // 设备左侧菜单的任务适配器
    private SensorPagerAdapter sensorAdapter;    // 传感器适配器
    private ListView lvDevice; // 设备列表布局
    private ListView lvMenuScene; // 设备左边菜单的场景列表布局项
    private ListView lvMenuTask; // 设备左边菜单的任务列表布局项
    private LinearLayout llMenuScene, llMenuTask; // 设备左边菜单的场景、任务列表所在布局
    private LinearLayout contentLayout;
    private LinearLayout llMenuSwitchScene; // 设备左边菜单场景切换
    private LinearLayout llMenuSwitchTask;  // 设备左边菜单任务切换
    private LinearLayout llMenuSwitchBg;  // 设备左边菜单场景或任务切换背景布局项
    private TextView tvCurrentSceneMode; // 当前模式
    private TextView tvDeviceTag; // 设备标签
    private TextView tvMenuScene;    // 设备左边菜单场景
    private TextView tvMenuTask;    // 设备左边菜单任务
    private LinearLayout llMenu; // 设备左边菜单布局项
    private LinearLayout llDeviceTag; // 设备标签
    private ImageView ivSafe; // 安防
    private ArrayList<DeviceBean> deviceBeans; // 全部设备集合
    private ArrayList<DeviceBean> sensorBeans = new ArrayList<>(); // 传感器集合
    private ArrayList<SceneBean> sceneBeans; // 设备左边菜单场景集合
    private ArrayList<TaskBean> taskBeans; // 设备左边菜单任务集合
    /**
     * 1 is shown with the defence_on image and 2 with defence_off; ivSafe's click sends OFF when
     * this is 1 and ON for any other value, including the initial 0.
     */
    protected int alarmState;//报警状态
    private AreaBean currentAreaBean;//当前区域
    /**
     * Set when a scene is tapped in the left menu, so that a later SCENE EXEC OK reply can name
     * the scene that ran.
     */
    protected  SceneBean execSceneBean; // 待执行的场景
    protected SceneBean currentSceneBean; // 当前模式
    private DBHelper db; // 数据库
    private PatternPopupWindow popupWindow; // 图案密码弹窗

    private LinearLayout llSecurity; // 安防开关
    private Button btSecurityOn; // 布防
    private Button btSecurityOff; // 撤防

    private LinearLayout llSensor; // 传感器数据
    public ViewPager viewPager;

    /**
     * Pager position that the next MSG_UPDATE_PAGER tick moves past; it is kept in step with the
     * wrap-around jumps in onPageSelected.
     */
    private int SENSOR_PAGE_INDEX = 0; // 传感器滑动索引
    private final int MSG_UPDATE_PAGER = 110;
    /**
     * Delay in milliseconds between automatic sensor page advances.
     */
    private final int MSG_DELAY = 10000; // 延迟10 秒
    /**
     * Set in onDestroy and cleared in onResume; while true, pending pager ticks are ignored, which
     * also ends the tick chain because no new page gets selected.
     */
    private boolean STOP_PAGE = false;

    /**
     * Starts at -1 so the first onScroll callback always differs and sets the sticky group label.
     */
    private int lastFirstVisibleItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window would already
        // be decorated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_layout);
        // The order matters: views must exist before setData and setAdapter fill them, and
        // currentAreaBean must be loaded before checkSecurity builds its command from the area ID.
        getData();
        setupView();
        setData();
        setAdapter();
        setListener();
        registerBoradcastReceiver();
        checkSecurity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets auto-paging resume, but only if a tick is still queued; a chain that ended while
        // STOP_PAGE was true is not restarted here.
        STOP_PAGE = false;
    }

    /**
     * Linear scan that updates every task with a matching ID; an unknown ID changes nothing. The
     * caller must notify the task adapter afterwards.
     */
    protected void refreshTask(int taskId, int taskState) {
        for (int i = 0; i < taskBeans.size(); i++) {
            TaskBean tb = taskBeans.get(i);
            if (tb.getId() == taskId) {
                tb.setState(taskState);
            }
        }
    }

    /**
     * Runs on the main thread, so the reply parsing below may touch views directly. Message 0
     * carries no payload; the reply text is read from the shared Commdata.netbackstr, which the
     * receiver writes just before posting.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //服务器数据返回，根据返回的内容进行相应的界面更改
                    //*HA*111111111111*123456*3*10*1:10;#
                    if (SocketConnectUtil.socketSingle) {
                        // Splitting a reply that begins with '*' yields an empty first element, so
                        // "*HA*U*I*STATE*5*0:1;#" gives 7 parts with the keyword at index 4. Each
                        // block below tests the reply independently, so one reply may update
                        // several things.
                        String[] arrContent = Commdata.netbackstr.split("\\*");
                        MyLog.i("DeviceActivity", "\u56de\u7801\u957f\u5ea6\uff1a" + arrContent.length);
                        try {
                            // Lock reply: the last field is checked for OK, PWDERR or FAILED, and
                            // a different toast is shown for each.
                            if (arrContent.length == 8 && "YUEMA".equals(arrContent[4])) {
                                if (arrContent[7].contains("OK")) {
                                    showToast("\u5f00\u9501\u6210\u529f");
                                } else if (arrContent[7].contains("PWDERR")) {
                                    showToast("\u5bc6\u7801\u9519\u8bef");
                                } else if (arrContent[7].contains("FAILED")) {
                                    showToast("\u64cd\u4f5c\u5931\u8d25\uff0c\u5982\u6ca1\u6709\u8be5\u8bbe\u5907\u6216\u8fd8\u6ca1\u6709\u5bf9\u7801");
                                }
                            }

                            // Five-part broadcast or state push. Here the keyword sits at index 3
                            // and the device list at index 4.
                            if (arrContent.length == 5) {
                                if (arrContent[3].equals("BROADCAST") || arrContent[3].equals("STATE")) {
                                    // Example: "1:10;2:0;#" becomes "1:10;2:0", then
                                    // ["1:10","2:0"], and device 1 gets state 10 while device 2
                                    // gets state 0.
                                    String strState = arrContent[4].replace(";#", "");
                                    String[] arrDrive = strState.split(";");
                                    // With a single entry such as "3:255;#", the split yields one
                                    // element, so the else branch parses the whole string as one
                                    // id:state pair.
                                    if (arrDrive.length > 1) {
                                        for (int i = 0; i < arrDrive.length; i++) {
                                            String[] arrState = arrDrive[i].split(":");
                                            if ((arrState.length == 2) && (arrState[0].length() > 0)) {
                                                int deviceId = Integer.parseInt(arrState[0]);
                                                int state = Integer.parseInt(arrState[1]);
                                                MyLog.i("DeviceActivity ", "deviceID = " + deviceId + " state = " + state);
                                                refreshDevice(deviceId, state);
                                            }
                                        }
                                    } else {
                                        String[] arrState = strState.split(":");
                                        if ((arrState.length == 2) && (arrState[0].length() > 0)) {
                                            int deviceId = Integer.parseInt(arrState[0]);
                                            int state = Integer.parseInt(arrState[1]);
                                            refreshDevice(deviceId, state);
                                        }
                                    }
                                    MyLog.i("DeviceActivity", "\u66f4\u65b0listview");
                                    // Both adapters are refreshed once after all pairs are
                                    // applied, so a multi-device reply redraws each list once.
                                    deviceAdapter.setDeviceBean(deviceBeans);
                                    deviceAdapter.notifyDataSetChanged();

                                    sensorAdapter.setData(sensorBeans);
                                    sensorAdapter.notifyDataSetChanged();
                                }
                            }

                            // Seven-part STATE reply; index 5 selects the query type, matching the
                            // 2, 5 and 6 sent by checkDeviceState, checkSceneMode and checkTask.
                            if (arrContent.length == 7 && "STATE".equals(arrContent[4])) {
                                if (arrContent[5].equals("2")) {
                                    String strState = arrContent[6];
                                    strState = strState.replace(";#", "");
                                    String[] arrDrive = strState.split(";");
                                    for (int i = 0; i < arrDrive.length; i++) {
                                        String[] arrState = arrDrive[i].split(":");
                                        if ((arrState.length == 2) && (arrState[0].length() > 0)) {
                                            int deviceId = Integer.parseInt(arrState[0]);
                                            int state = Integer.parseInt(arrState[1]);
                                            refreshDevice(deviceId, state);
                                        }
                                    }
                                    MyLog.i("DeviceActivity", "\u66f4\u65b0listview");
                                    deviceAdapter.setDeviceBean(deviceBeans);
                                    deviceAdapter.notifyDataSetChanged();

                                    sensorAdapter.setData(sensorBeans);
                                    sensorAdapter.notifyDataSetChanged();

                                    // Device states arrived in answer to the startup chain, so the
                                    // scene-mode query is sent next.
                                    checkSceneMode();
                                } else if (arrContent[5].equals("5")) {
                                    // 场景信息
                                    //*HA*111111111111*123456*STATE*5*0:1;#

                                    String sceneStr = arrContent[6].replace(";#", "");
                                    // Example: "0:1;#" becomes "0:1", and the part after ':' (1)
                                    // is taken as the scene ID to look up among this area's
                                    // scenes.
                                    String[] sceneArr = sceneStr.split(":");
                                    int sceneId = Integer.parseInt(sceneArr[1]);

                                    for (int i = 0; i < sceneBeans.size(); i++) {
                                        SceneBean sb = sceneBeans.get(i);
                                        if (sb.getSceneID() == sceneId) {
                                            currentSceneBean = sb;
                                            break;
                                        }
                                    }
                                    // When no scene matches, the previous currentSceneBean,
                                    // possibly null, is kept, and the label is left alone in the
                                    // null case.
                                    if (currentSceneBean != null) {
                                        tvCurrentSceneMode.setText(currentSceneBean.getScenename());
                                    }
                                } else if (arrContent[5].equals("6")) {
                                    // A bare "#" means the area reports no task states.
                                    if (!arrContent[6].equals("#")) {
                                        String task = arrContent[6];
                                        // Example: "4:255;5:0;#" gives task 4 state 255 and task 5
                                        // state 0.
                                        String[] taskArr = task.replace(";#", "").split(";");
                                        for (int i = 0; i < taskArr.length; i++) {
                                            int taskId = Integer.parseInt(taskArr[i].split(":")[0]);
                                            int taskState = Integer.parseInt(taskArr[i].split(":")[1]);
                                            MyLog.i(tag, "taskId = " + taskId + " taskState = " + taskState);
                                            refreshTask(taskId, taskState);
                                        }
                                        deviceMenuTaskAdapter.setTaskBeans(taskBeans);
                                        deviceMenuTaskAdapter.notifyDataSetChanged();
                                        MyLog.i(tag, "\u66f4\u65b0listview");
                                    }
                                }
                            }

                            // Push for a single task toggle: ON is stored as state 255, and
                            // anything else as 0.
                            if (arrContent.length == 8 && arrContent[4].equals("TASK")) {
                                int taskId = Integer.parseInt(arrContent[5]);
                                int taskState = 0;
                                if (arrContent[6].equals("ON")) {
                                    taskState = 255;
                                } else {
                                    taskState = 0;
                                }
                                refreshTask(taskId, taskState);
                                deviceMenuTaskAdapter.setTaskBeans(taskBeans);
                                deviceMenuTaskAdapter.notifyDataSetChanged();
                                MyLog.i(tag, "\u66f4\u65b0listview");
                            }

                            // Only the exact text "OK#" counts as success; the reply does not name
                            // the scene, so execSceneBean supplies the name.
                            if (arrContent.length == 7 && arrContent[4].equals("SCENE")) {
                                if (arrContent[5].equals("EXEC")) {
                                    if (arrContent[6].equals("OK#")) {
                                        if (execSceneBean != null) {
                                            MyLog.d("zzz", getString(R.string.scene_exe_success));
                                            showToast(execSceneBean.getScenename() + getString(R.string.scene_exe_success));
                                            tvCurrentSceneMode.setText(execSceneBean.getScenename());
                                        }
                                    }
                                }
                            }

                            // 检测安防状态
                            if (arrContent.length == 8 && "SECURITY".equals(arrContent[4]) && "CHECK".equals(arrContent[6])) {
                                // Example: a last field of "1#" gives alarmState 1 and the
                                // defence_on image. Values other than 1 or 2 are stored but leave
                                // the image unchanged.
                                alarmState = Integer.parseInt(arrContent[7].replace("#", ""));
                                MyLog.i("info", "\u5b89\u9632\u72b6\u6001" + alarmState);
                                switch (alarmState) {
                                    case 1:
                                        ivSafe.setBackgroundResource(R.drawable.defence_on);
                                        break;
                                    case 2:
                                        ivSafe.setBackgroundResource(R.drawable.defence_off);
                                        break;
                                }

                                // Continues the startup chain: the security state is known, so
                                // device states are requested next.
                                checkDeviceState();
                            }

                            // Reply to arming or disarming: an OK result sets the state from index
                            // 6, where ON means 1 and any other value means 2.
                            if (arrContent.length == 8 && arrContent[4].equals("SECURITY")) {
                                if (arrContent[7].contains("OK")) {
                                    if (arrContent[6].equals("ON")) {
                                        alarmState = 1;
                                        ivSafe.setBackgroundResource(R.drawable.defence_on);
                                    } else {
                                        alarmState = 2;
                                        ivSafe.setBackgroundResource(R.drawable.defence_off);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A bad number or a short field list aborts the rest of this reply's
                            // blocks; the screen keeps its earlier state.
                            e.printStackTrace();
                        }
                    }

                    break;
                // Auto-paging tick. The page change fires onPageSelected, which queues the next
                // tick, so each tick schedules at most one follow-up.
                case MSG_UPDATE_PAGER:
                    if (!STOP_PAGE) {
                        SENSOR_PAGE_INDEX += 1;
                        viewPager.setCurrentItem(SENSOR_PAGE_INDEX);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 检测当前场景模式
     */
    private void checkSceneMode() {
        // Area-scoped query; its reply is the STATE 5 case in the handler.
        String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*STATE*5*" + currentAreaBean.getAreaID() + "#";
        SysUtil.sendBCHex(11, strCmd);
    }

    /**
     * 检测任务状态
     */
    private void checkTask() {
        // *HA*111111111111*123456*STATE*6*0#
        String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*STATE*6*" + currentAreaBean.getAreaID() + "#";
        SysUtil.sendBCHex(11, strCmd);
    }

    /**
     * Sent from onCreate; its CHECK reply starts the chain that refreshes device states and then
     * the scene mode.
     */
    private void checkSecurity() {
        //发送消息到服务器，检测安防状态
        String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*SECURITY*" + currentAreaBean.getAreaID() + "*CHECK*0#";
        SysUtil.sendBCHex(11, strCmd);
    }

    private void checkDeviceState() {
        String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*STATE*2*" + currentAreaBean.getAreaID() + "#";
        SysUtil.sendBCHex(11, strCmd);
    }

    /**
     * Applies one pushed state to the device list and the sensor list, matching by device ID.
     */
    private void refreshDevice(int deviceId, int state) {
        for (DeviceBean device : deviceBeans) {
            if (device.getDeviceID() == deviceId) {
                device.setState(state);
                deviceAdapter.notifyDataSetChanged();
            }
        }

        for (DeviceBean device : sensorBeans) {
            if (device.getDeviceID() == deviceId) {
                device.setState(state);
            }
        }

        // Sensor text views are found by the tag "sensor_tv1_" plus the sensor's list index. Only
        // pages the pager has currently built can be found, so a null result is skipped, and other
        // pages show the new state when they are rebuilt from sensorBeans.
        for (int i = 0; i < sensorBeans.size(); i++) {
            DeviceBean device = sensorBeans.get(i);
            if (device.getDeviceID() == deviceId) {
                device.setState(state);

                TextView tvSensor1 = (TextView)viewPager.findViewWithTag("sensor_tv1_" + i);
                Log.e("zzz", "tv_1 = " + tvSensor1);
                if (tvSensor1 != null) {
                    tvSensor1.setText(SensorDataUtil.getSensorDataOfTypeID(state, device.getDeviceTypeID()));
                }

                // 空气质量传感器
                if (device.getDeviceTypeID() == 64) {
                    // Type 64 also gets a second text line from SensorDataUtil.getAirQualityText.
                    TextView tvSensor3 = (TextView)viewPager.findViewWithTag("sensor_tv3_" + i);
                    if (tvSensor3 != null) {
                        tvSensor3.setText(SensorDataUtil.getAirQualityText(state));
                    }
                }
            }
        }
    }

    /**
     * The adapter receives this activity as its KeyClickListener, so key presses in device rows
     * arrive in keyClickListener.
     */
    private void setAdapter() {
        deviceAdapter = new DeviceLVAdapter(this, deviceBeans, this);
        lvDevice.setAdapter(deviceAdapter);
        // 初始化列表动画
        lvDevice.setLayoutAnimation(getAnimationController());

        deviceMenuSceneAdapter = new DeviceMenuSceneAdapter(this, sceneBeans);
        lvMenuScene.setAdapter(deviceMenuSceneAdapter);

        deviceMenuTaskAdapter = new DeviceMenuTaskAdapter(this, taskBeans);
        lvMenuTask.setAdapter(deviceMenuTaskAdapter);

        sensorAdapter = new SensorPagerAdapter(this);
        sensorAdapter.setData(sensorBeans);
        viewPager.setAdapter(sensorAdapter);

        // With more than one page, the pager starts at page 1 rather than 0, and the first
        // auto-advance is scheduled MSG_DELAY later.
        if (sensorBeans.size() > 1) {
            viewPager.setCurrentItem(1);
            SENSOR_PAGE_INDEX = 1;
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PAGER, MSG_DELAY);
        }
    }

    /**
     * The sensor strip and the security buttons share a slot: security shows by default, and
     * sensors replace it when the area has any.
     */
    private void setData() {
        if (currentAreaBean != null) {
            tvTitle.setText(currentAreaBean.getAreaName());
        }

        hiddenTempHumi();

        if (sensorBeans.size() > 0) {
            showTempHumi();
        }
        // The sticky group label is hidden when there are no devices, because there is no group
        // name to show.
        if (deviceBeans.size() == 0) {
            llDeviceTag.setVisibility(View.INVISIBLE);
        } else {
            llDeviceTag.setVisibility(View.VISIBLE);
        }
    }

    private void hiddenTempHumi() {
        MyLog.i(tag, "\u9690\u85cf\u6e29\u6e7f\u5ea6\u76f8\u5173,\u663e\u793a\u5b89\u9632\u5f00\u5173");
        llSensor.setVisibility(View.INVISIBLE);
        llSecurity.setVisibility(View.VISIBLE);
    }

    private void showTempHumi() {
        llSensor.setVisibility(View.VISIBLE);
        llSecurity.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the area from the Intent, publishes it in Consts.currentAreaBean, and loads all lists
     * from the database for that area. Everything else in this activity assumes currentAreaBean is
     * non-null.
     */
    private void getData() {
        Intent intent = getIntent();
        AreaBean ab = null;
        if (intent != null) {
            ab = (AreaBean) intent.getSerializableExtra("extra_currentAreaBean");
        }
        if (ab != null) {
            currentAreaBean = ab;
            // Shared with other code through Consts; onDestroy clears it again.
            Consts.currentAreaBean = currentAreaBean;
            MyLog.d("DeviceActivity", "\u8d4b\u503c Consts.currentAreaBean = " + Consts.currentAreaBean.getAreaName());
        }

        db = new DBHelper();
        deviceBeans = db.getDeviceBeanByArea(currentAreaBean);
        for (DeviceBean bean : deviceBeans) {
        }

        // Sensors are chosen out of the area's device list by SensorDataUtil and feed the pager.
        sensorBeans = SensorDataUtil.getSensorList(deviceBeans);
        for (int i = 0; i < sensorBeans.size(); i++) {
            Log.i("zzz", "sensor[" + i + "]." + sensorBeans.get(i).getDeviceName() + ", id = " + sensorBeans.get(i).getDeviceID());
        }

        sceneBeans = db.getSceneByArea(currentAreaBean);

        taskBeans = db.getTaskByArea(currentAreaBean);
    }

    /**
     * Every command below is sent on channel 11. None of them updates the screen directly; the
     * screen changes only when the matching reply reaches the handler.
     */
    private void setListener() {
        // 切换安防状态
        ivSafe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles against the last known state: armed (1) sends OFF, and anything else
                // sends ON, both with the DELAY option.
                if (alarmState == 1) {
                    String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*SECURITY*" + currentAreaBean.getAreaID() + "*OFF*DELAY#";
                    SysUtil.sendBCHex(11, strCmd);
                } else {
                    String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*SECURITY*" + currentAreaBean.getAreaID() + "*ON*DELAY#";
                    SysUtil.sendBCHex(11, strCmd);
                }
            }
        });
        // 打开左侧菜单
        llMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDrawerLayout();
            }
        });
        // 设置打开左侧菜单背景
        llMore.setOnTouchListener(new MyOntouchListener(llMore));
        // 场景
        llMenuSwitchScene.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llMenuSwitchBg.setBackgroundResource(R.drawable.leftbar_btn_scene);
                llMenuScene.setVisibility(View.VISIBLE);
                llMenuTask.setVisibility(View.INVISIBLE);
                // Switching to the scene tab re-queries the current mode so its label is fresh.
                checkSceneMode();
            }
        });
        // 任务
        llMenuSwitchTask.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                llMenuSwitchBg.setBackgroundResource(R.drawable.leftbar_btn_task);
                llMenuScene.setVisibility(View.INVISIBLE);
                llMenuTask.setVisibility(View.VISIBLE);
                // Switching to the task tab re-queries task states; the reply is the STATE 6 case.
                checkTask();
            }
        });
        // Keeps a floating group label (llDeviceTag) above the device list, naming the group of
        // the first visible row. As the next group's row reaches the top, the label is pushed up.
        lvDevice.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //获取第一项（头view）
                View group = view.getChildAt(0);
                // The first visible row changed, so the label is reset to its resting position and
                // given that row's group name.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    // 换头重置
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llDeviceTag.getLayoutParams();
                    params.topMargin = 0;
                    llDeviceTag.setLayoutParams(params);
                    // 换标签
                    tvDeviceTag.setText(deviceAdapter.getItem(firstVisibleItem).getGroupName());
                }

                // The next row starts a new group, so its in-row tag is shown and the floating
                // label may need pushing.
                if ((visibleItemCount > 1) && (deviceAdapter.getItem(firstVisibleItem).getGroupID() != deviceAdapter.getItem(firstVisibleItem + 1).getGroupID())) {
                    if (group != null) {
                        // 显示标签
                        LinearLayout ll = (LinearLayout) view.getChildAt(1).findViewById(R.id.ll_item_device_tag);
                        ll.setVisibility(View.VISIBLE);
                        // 标签临界
                        int titleHeight = llDeviceTag.getHeight();
                        int bottom = group.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llDeviceTag.getLayoutParams();
                        // Example: with a label 40 px high and the first row's bottom at 25 px,
                        // topMargin becomes -15, so the label slides up by the amount the next
                        // group has covered.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int)pushedDistance;
                            llDeviceTag.setLayoutParams(params);
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                llDeviceTag.setLayoutParams(params);
                            }
                        }
                    }
                }

                // The top row's in-row tag is hidden because the floating label already shows that
                // group.
                if (firstVisibleItem == 0) {
                    if (group != null) {
                        // 隐藏标签
                        LinearLayout ll = (LinearLayout) group.findViewById(R.id.ll_item_device_tag);
                        ll.setVisibility(View.INVISIBLE);
                    }
                }

                // When the first visible row starts its own group, its in-row tag is hidden while
                // the floating label overlaps it.
                if (firstVisibleItem >= 1) {
                    if (deviceAdapter.getItem(firstVisibleItem).getGroupID() != deviceAdapter.getItem(firstVisibleItem - 1).getGroupID()) {
                        if (group != null) {
                            int titleHeight = llDeviceTag.getHeight();
                            if (group.getBottom() + titleHeight > group.getHeight()) {
                                // 隐藏标签
                                LinearLayout ll = (LinearLayout) group.findViewById(R.id.ll_item_device_tag);
                                ll.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                // Remembered so the label text and margin reset only when the first row actually
                // changes.
                lastFirstVisibleItem = firstVisibleItem;

            }
        });

        lvMenuScene.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // Kept so the EXEC reply can report this scene by name; the command itself carries
                // only the scene ID and a fixed 2.
                execSceneBean = deviceMenuSceneAdapter.getItem(position);
                //发送场景消息*HA*111111111111*1234567890ab*SCENE*EXEC*2*2#
                String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*SCENE*EXEC*" + execSceneBean.getSceneID() + "*2#";
                SysUtil.sendBCHex(11, strCmd);
            }
        });

        btSecurityOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*SECURITY*" + currentAreaBean.getAreaID() + "*ON*DELAY#";
                SysUtil.sendBCHex(11, strCmd);
            }
        });

        btSecurityOff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*SECURITY*" + currentAreaBean.getAreaID() + "*OFF*DELAY#";
                SysUtil.sendBCHex(11, strCmd);
            }
        });

        // Wrap-around paging: at page 0 the pager jumps to count-2, and at the last page it jumps
        // to 1, both without animation. Example with count 5: the ticks go 1, 2, 3, 4, and
        // selecting 4 jumps to 1.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (sensorAdapter.getCount() > 1) {
                    if(position == 0)  //第一页
                    {
                        viewPager.setCurrentItem(sensorAdapter.getCount()-2,false);  //倒数第二页，false是不显示跳转过程的动画
                            SENSOR_PAGE_INDEX = sensorAdapter.getCount() - 2;
                    }
                    else if(position == sensorAdapter.getCount()-1) //最后一页
                    {
                            viewPager.setCurrentItem(1,false);  //第二页
                            SENSOR_PAGE_INDEX = 1;
                    } else {
                        // Only middle pages queue the next tick. A jump from an end page selects a
                        // middle page, which fires this branch in turn, so the chain carries on.
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PAGER, MSG_DELAY);
                    }
                }
            }
        });

        // All touches are consumed here, so the pager moves only under the handler's ticks and
        // never by swiping.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 设置抽屉布局是否打开或关闭
     */
    private void updateDrawerLayout() {
        // isMenu follows drawerListener's open and close callbacks, so it is correct whether the
        // drawer was opened by a tap or by a swipe.
        if (isMenu) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }
    /**
     * True only between onDrawerOpened and onDrawerClosed.
     */
    private boolean isMenu = false;
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (isMenu) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finishThis();
        }
    }

    /**
     * Result code 10 comes from the pattern check and releases the command held by the popup,
     * which must exist by then. Otherwise request codes 1 to 4 fall through to one shared step
     * that copies the returned device's state into the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("hjinz", "===DeviceActivity==== resultCode = " + resultCode + "; requestCode = " + requestCode);
        // The command stored by keyClickListener is sent only here, after the pattern step reports
        // 10.
        if (resultCode == 10) {
            Log.d("hjinz", "strCmd = " + popupWindow.getCmdMsg());
            SysUtil.sendBCHex(11, popupWindow.getCmdMsg());
            dismissPatternPopupWindow();
        } else {
            if (data != null) {
                // 返回当前设备值
                DeviceBean changedDevice = (DeviceBean) data.getSerializableExtra("extra_currentDevice");
                switch (requestCode) {
                    // Cases 1 to 3 are empty and fall through, so all four codes copy the state
                    // only when RESULT_OK comes back with a device.
                    case 1:

                    case 2:

                    case 3:

                    case 4:
                        // return modified value

                        if ((resultCode == Activity.RESULT_OK) && (changedDevice != null)) {
                            for (DeviceBean bean : deviceBeans) {
                                if (bean.getDeviceID() == changedDevice.getDeviceID()) {
                                    bean.setState(changedDevice.getState());
                                }
                            }
                            deviceAdapter.setDeviceBean(deviceBeans);
                            deviceAdapter.notifyDataSetChanged();
                            MyLog.i("DeviceActivity.onActivityResult", "\u66f4\u65b0listView");
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Binds all views, and attaches the drawer listener so isMenu tracks the drawer.
     */
    private void setupView() {
        drawerLayout = (CustomDrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerLayout.setDrawerListener(drawerListener);
        parentLayout = (LinearLayout) findViewById(R.id.device_parent_layout);
        llMore = (LinearLayout) findViewById(R.id.ll_more);
        llMore.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvDevice = (ListView) findViewById(R.id.lv_device);
        lvMenuScene = (ListView) findViewById(R.id.lv_device_left_menu_scene);
        lvMenuTask = (ListView) findViewById(R.id.lv_device_menu_task);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        llMenuSwitchScene = (LinearLayout) findViewById(R.id.ll_device_left_switch_scene);
        llMenuSwitchTask = (LinearLayout) findViewById(R.id.ll_device_left_switch_task);
        llMenuSwitchBg = (LinearLayout) findViewById(R.id.ll_device_left_switch_bg);
        tvCurrentSceneMode = (TextView)findViewById(R.id.tv_device_menu_scene_current_mode);
        ivSafe = (ImageView) findViewById(R.id.iv_device_safe);
        llMenuScene = (LinearLayout) findViewById(R.id.ll_device_menu_scene);
        llMenuTask = (LinearLayout) findViewById(R.id.ll_device_menu_task);
        llDeviceTag = (LinearLayout) findViewById(R.id.ll_type_device_layout_tag);
        tvDeviceTag = (TextView) findViewById(R.id.tv_type_device_layout_tag);
        tvMenuScene = (TextView) findViewById(R.id.tv_device_menu_scene);
        tvMenuTask = (TextView) findViewById(R.id.tv_device_menu_task);
        llMenu = (LinearLayout) findViewById(R.id.menu);

        DrawerLayout.LayoutParams lps = (DrawerLayout.LayoutParams)llMenu.getLayoutParams();
        // Drawer width is three quarters of the interface width, rounded to the nearest pixel; for
        // example, 1082 × 0.75 = 811.5, plus 0.5 gives 812.
        lps.width = (int)(Consts.interfaceWidth * 3.0/4.0 + 0.5);
        llMenu.setLayoutParams(lps);

        llSecurity = (LinearLayout) findViewById(R.id.ll_area_security);
        btSecurityOn = (Button) findViewById(R.id.bt_device_security_on);
        btSecurityOff = (Button) findViewById(R.id.bt_device_security_off);

        llSensor = (LinearLayout) findViewById(R.id.ll_sensor_top);
        viewPager = (ViewPager) findViewById(R.id.sensor_pager);
    }

    /**
     * Tracks the drawer's open state in isMenu for back handling and the menu toggle.
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }
        @Override
        public void onDrawerOpened(View drawerView) {
            isMenu = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            isMenu = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    }; // 抽屉监听器

    /**
     * Called by DeviceLVAdapter on a device key press. Example: area 2, type 2, device 1, state 10
     * gives "*HA*<UID>*<IMEI>*COMMAND*2*2*1*10#".
     */
    @Override
    public void keyClickListener(int areaId, int deviceTypeId, int deviceId, int state) {
        Log.d("hjinz", "area = " + areaId + "; type = " + deviceTypeId + "; id = " + deviceId + "; state = " + state);
        // 设备发送指令
        // *HA*111111111111*1234567890ab*COMMAND*2*2*1*10#,2分区,2类型,1编号,10数据

        String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*COMMAND*" + areaId + "*" + deviceTypeId + "*" + deviceId + "*" + state + "#";

        // The command is not sent yet. It waits in the popup until onActivityResult sees result
        // code 10.
        showPatternPopupWindow();
        popupWindow.setCmdMsg(strCmd);
    }

    /**
     * One popup is created on first use and reused afterwards; it shares this activity's handler.
     */
    private void createPatternPopupWindowIfNeed() {
        if (popupWindow == null) {
            // Its height is taken from parentLayout when the popup is first created, so that
            // layout must already be measured at that point.
            popupWindow = new PatternPopupWindow(this, this.handler, Consts.interfaceWidth, parentLayout.getHeight());
        }
    }

    private void showPatternPopupWindow() {
        createPatternPopupWindowIfNeed();
        popupWindow.show(parentLayout);
    }

    private void dismissPatternPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BCReceiver();

    /**
     * Listens on a single custom action that carries both network state changes and server
     * replies.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.smarthome.v201501.activity");
        registerReceiver(receiver, myIntentFilter);
    }

    /**
     * Turns broadcasts into handler messages, so all screen changes happen in handleMessage on the
     * main thread.
     */
    class BCReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only cmdID 10 is handled. netState 1 and -1 set the shared connection flag, and 3
            // carries a server reply.
            if (intent != null && intent.getIntExtra("cmdID", 0) == 10) {
                int flag = intent.getIntExtra("netState", 0);
                switch (flag) {
                    case 1:
                        Commdata.netconned_flag = true;
                        handler.sendEmptyMessage(1);
                        break;
                    case -1:
                        Commdata.netconned_flag = false;
                        handler.sendEmptyMessage(1);
                        break;
                    case 3:
                        // The reply is stored in the shared static field before message 0 is
                        // posted, because the handler reads it from there.
                        Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
                        handler.sendEmptyMessage(0);
                        break;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLog.i("DeviceActivity", "onPause()");
    }

    /**
     * Unregisters the receiver, saves the device list with its pushed states through DBHelper,
     * stops auto-paging and clears the shared current area.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Saves the states gathered during this session, so the next load of this area starts from
        // them.
        db.updateDeviceList(deviceBeans);

        STOP_PAGE = true;
        Consts.currentAreaBean = null;
        MyLog.d("DeviceActivity", "\u7f6e\u7a7a Consts.currentAreaBean = " + Consts.currentAreaBean);
    }

}
