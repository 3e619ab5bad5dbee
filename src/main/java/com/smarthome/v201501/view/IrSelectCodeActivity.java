/*
 * Lets the user choose which infrared code library (module) a device uses, by stepping through
 * modules, testing keys and confirming a choice. On start it reads the device from the intent and
 * sends a TOTAL query over SmartComm. Replies come through the EventCenter listener and are posted
 * to the handler, which parses them. A TOTAL reply sets codeMax and sends a GET, a GET reply sets
 * module, and a SET reply stores the module in the bean and database and then closes the screen.
 * The arrow buttons, the test buttons and a background auto-study thread all read or change the
 * shared module and codeMax fields.
 */
package com.smarthome.v201501.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.IrModeUtil;
import com.smarthome.v201501.widget.CustomDialog;
import com.smarthome.v201501.widget.IrProgressDialog;

import java.util.ArrayList;

/**
 * 红外码库选择界面
 */
public class IrSelectCodeActivity extends BaseActivity implements View.OnClickListener {

    private DBHelper db;
    private ImageView ivTest01, ivTest02, ivTest03, ivTest04;
    private AnimationDrawable anim;
    private Button btnAutoCode;//是否长按按钮
    private TextView tvIndex; // 码库信息

    /**
     * Key codes for this device type, filled by IrModeUtil; the four test buttons read indexes 0
     * to 3 from it.
     */
    private ArrayList<Integer> codes = new ArrayList<>(); // 码库信息

    /**
     * Starts at 20 in initData and is replaced by the number in a TOTAL reply.
     */
    private int codeMax;//红外模块总数量
    /**
     * One-based; gotoNextModule keeps it between 1 and codeMax.
     */
    private int module = 1;//当前码库序号
    private ImageView ivWifi, ivLastMode, ivNextMode;
    private DeviceBean currentDeviceBean;

    private IrProgressDialog progress;

    private CustomDialog dialog;

    /**
     * Created with the activity, so the handler's looper is the UI thread's; listener and
     * auto-study work reach the views through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Splits on a literal '*'; the leading '*' of a reply gives an empty element
                    // 0, so the checks below expect exactly 8 pieces.
                    String[] arrContent = msg.obj.toString().split("\\*");
                    if ((arrContent.length == 8) && (arrContent[4].equals("IRDALIB")) && (arrContent[6].equals("TOTAL"))) {
                        // For example, if field 7 is "35#", the '#' is stripped and codeMax
                        // becomes 35; parseInt throws NumberFormatException if the rest is not a
                        // plain integer.
                        String value = arrContent[7].replace("#", "");
                        if (!value.equals("NODATA")) {
                            // The GET query goes out here, so the current-module reply is handled
                            // in a later message.
                            queryNowMode();
                            codeMax = Integer.parseInt(value);
                            setModeIndex();
                        } else {
                            showToast(getString(R.string.ir_select_code_nodata));
                        }
                    }
                    if ((arrContent.length == 8) && (arrContent[4].equals("IRDALIB")) && (arrContent[6].equals("GET"))) {
                        String value = arrContent[7].replace("#", "");
                        if (!value.equals("NODATA")) {
                            module = Integer.parseInt(value);
                            setModeIndex();
                        } else {
                            showToast(getString(R.string.ir_select_code_nodata));
                        }
                    }
                    if ((arrContent.length == 8) && (arrContent[4].equals("IRDALIB")) && (arrContent[6].equals("SET"))) {
                        // The whole field is compared, trailing '#' included; any other value is
                        // ignored.
                        if (arrContent[7].equals("OK#")) {
                            //更新设备列表数据
                            currentDeviceBean.setIrModule(module);
                            db.updateDevIrModule(currentDeviceBean);
                            showToast(getString(R.string.ir_select_code_update_ok));
                            // Closes the activity 500 ms later through the same handler.
                            gotoLastActivity();
                        } else if (arrContent[7].equals("FAILED#")) {
                            showToast(getString(R.string.ir_select_code_update_failed));
                        }
                    }
                    break;
                case 100:
                    // Message 100 comes from gotoNextModule, which may run on the auto-study
                    // thread.
                    setModeIndex();
                    updateView();
                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards, which does nothing in a
            // plain Handler.
            return false;
        }
    });

    private void gotoLastActivity() {
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ir_select_code_activity);
        // initView reads currentDeviceBean, module and codeMax, so initData must run first; the
        // listener is added before the TOTAL query so its reply is not lost.
        initData();
        initView();
        setListener();
        addEvents();
        queryModeTotal();
    }

    private void initData() {
        db = new DBHelper();
        if (getIntent() != null) {
            currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra("extra_currentDevice");
        } else {
            currentDeviceBean = new DeviceBean();
            currentDeviceBean.setAreaID(10);
            currentDeviceBean.setDeviceTypeID(88);
            currentDeviceBean.setDeviceID(100);
        }
        // Temporary maximum shown until the TOTAL reply arrives.
        codeMax = 20;
        module = currentDeviceBean.getIrModule();
        IrModeUtil.getInstance().getModeCodes(currentDeviceBean.getDeviceTypeID(), codes);
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (currentDeviceBean != null) {
            tvTitle.setText(currentDeviceBean.getAreaName() + "-" + currentDeviceBean.getDeviceName());
        }
        ivWifi = (ImageView) findViewById(R.id.iv_wifi);
        ivWifi.setBackgroundResource(R.drawable.ir_frame);
        ivTest01 = (ImageView) findViewById(R.id.iv_test_01);
        ivTest01.setOnClickListener(this);
        ivTest02 = (ImageView) findViewById(R.id.iv_test_02);
        ivTest02.setOnClickListener(this);
        ivTest03 = (ImageView) findViewById(R.id.iv_test_03);
        ivTest03.setOnClickListener(this);
        ivTest04 = (ImageView) findViewById(R.id.iv_test_04);
        ivTest04.setOnClickListener(this);
        initImage();
        tvIndex = (TextView) findViewById(R.id.tv_mode_index);
        setModeIndex();
        ivLastMode = (ImageView) findViewById(R.id.ir_mode_last);
        ivLastMode.setOnClickListener(this);
        ivNextMode = (ImageView) findViewById(R.id.ir_mode_next);
        ivNextMode.setOnClickListener(this);
        // Gives the arrows their end-of-range look for the starting module.
        if (module == 1) {
            ivLastMode.setImageResource(R.drawable.ir_last_mode_pre);
        }
        if (module == codeMax) {
            ivNextMode.setImageResource(R.drawable.ir_next_mode_pre);
        }

        Button btnUpdate = (Button) findViewById(R.id.item_update_code);
        btnUpdate.setOnClickListener(this);

        btnAutoCode = (Button) findViewById(R.id.btn_long_code);
        progress = new IrProgressDialog(this);
        dialog = new CustomDialog(this);
        // The dialog's right button sends the SET command through updateListener.
        dialog.setRightListener(updateListener);
    }

    protected void addEvents() {
        // Registers under this activity as the source; onDestroy removes by the same source.
        EventCenter.addListenerWithSource(this, messageEvent);
    }

    /**
     * 红外码库侦听器
     */
    private IMessageEvent messageEvent = new IMessageEvent() {

        @Override
        public void onReceiveMessage(String string) {
            // Wraps each reply as message 1 so the parsing and view changes happen on the
            // handler's thread.
            Message message = new Message();
            message.what = 1;
            message.obj = string;
            handler.sendMessage(message);
        }
    };

    /**
     * 获取模块数量
     */
    private void queryModeTotal() {
        // With UID 7, IMEI "abc", area 1, type 89 and device 3, this gives
        // "*HA*7*abc*IRDALIB*1*89*3*TOTAL#".
        String msg = String.format("*HA*%d*%s*%s*%d*%d*%d*%s#", Consts.UID, Consts.IMEI, "IRDALIB",
                currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(),
                currentDeviceBean.getDeviceID(), "TOTAL");
        SmartComm.getInstance().sendMsg(msg);
    }

    /**
     * 查询当前红外模块
     */
    private void queryNowMode() {
        String msg = String.format("*HA*%d*%s*%s*%d*%d*%d*%s#", Consts.UID, Consts.IMEI, "IRDALIB",
                currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(),
                currentDeviceBean.getDeviceID(), "GET");
        SmartComm.getInstance().sendMsg(msg);
    }

    private void initImage() {
        // The device type picks the icons of the four test buttons; types 88 and 94 change one
        // icon and keep the layout's others, and types not listed get the default set of four.
        switch (currentDeviceBean.getDeviceTypeID()) {
            case 88:
                ivTest04.setImageResource(R.drawable.ir_mode_pic_add_bg);
                break;
            case 89:
                ivTest02.setImageResource(R.drawable.ir_mode_shake_bg);
                ivTest03.setImageResource(R.drawable.ir_mode_timed_bg);
                ivTest04.setImageResource(R.drawable.ir_mode_wind_speed_bg);
                break;
            case 91:
                ivTest02.setImageResource(R.drawable.ir_mode_next_song_bg);
                ivTest04.setImageResource(R.drawable.ir_mode_dvd_switch_bg);
                break;
            case 93:
                ivTest02.setImageResource(R.drawable.ir_mode_cool_bg);
                ivTest03.setImageResource(R.drawable.ir_mode_auto_bg);
                ivTest04.setImageResource(R.drawable.ir_mode_auto_wind_bg);
                break;
            case 94:
                ivTest03.setImageResource(R.drawable.ir_mode_pic_add_bg);
                break;
            default:
                ivTest01.setImageResource(R.drawable.ir_mode_switch_bg);
                ivTest02.setImageResource(R.drawable.ir_mode_voice_add_bg);
                ivTest03.setImageResource(R.drawable.ir_mode_menu_bg);
                ivTest04.setImageResource(R.drawable.ir_mode_ch_sub_bg);
                break;
        }
    }

    private void setListener() {
        // Holding the button runs auto study, and releasing or cancelling stops it.
        btnAutoCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Each press starts a fresh thread and makes it the current one, so an
                        // older thread that is still sleeping exits when it next checks.
                        isAutoStudy = true;
                        autoStudyThread = new Thread(runLongStudyCode);
                        autoStudyThread.start();
                        Log.e("zzz", "start");
                        ivWifi.setBackgroundResource(R.drawable.ir_frame);
                        // The background is set again first so the AnimationDrawable is fresh
                        // before it starts.
                        anim = (AnimationDrawable) ivWifi.getBackground();
                        anim.start();
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        Log.e("zzz", "stop");
                        // Clearing the flag ends the loop at its next check, which may come after
                        // the thread's 2-second sleep.
                        isAutoStudy = false;
                        anim = (AnimationDrawable) ivWifi.getBackground();;
                        if (anim.isRunning()) {
                            anim.stop();
                        }
                        ivWifi.setBackgroundResource(R.drawable.ir_wifi_0);
                    }
                    break;
                }
                // Returning false leaves the event to the Button's own touch handling as well.
                return false;
            }
        });
    }


    private void setModeIndex() {
        // For example, module 3 of 20 shows "3/20".
        tvIndex.setText(String.format("%d/%d", module, codeMax));
    }

    /**
     * Written by the touch listener and onDestroy, and read by the auto-study thread.
     */
    private boolean isAutoStudy = false;// 是否是自动学习
    private volatile Thread autoStudyThread;
    private Runnable runLongStudyCode = new Runnable() {
        @Override
        public void run() {
            // Runs only while the press lasts and this thread is the latest one started.
            while (isAutoStudy && Thread.currentThread() == autoStudyThread) {
                // gotoNextModule never goes past codeMax, so when module reaches codeMax the loop
                // keeps testing the last module every 2 seconds and showing the last-module toast
                // until release; the else branch only runs if module is above codeMax.
                if (module <= codeMax) {
                    // Auto study always tests the first key code for the current module.
                    testCode(0);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked again after the sleep so a release during the wait does not advance
                    // the module.
                    if (isAutoStudy && Thread.currentThread() == autoStudyThread) {
                        gotoNextModule(true);
                    }
                } else {
                    isAutoStudy = false;
                }
            }
        }
    };

    /**
     * Moves one step up or down, or shows a toast at either end, then posts message 100 so the
     * label and arrows refresh on the handler's thread.
     */
    private void gotoNextModule(boolean isAdd) {
        if (isAdd) {
            if (module < codeMax) {
                module++;
            } else {
                showToast(getString(R.string.ir_select_code_last_mode));
            }
        } else {
            if (module > 1) {
                module--;
            } else {
                showToast(getString(R.string.ir_select_code_first_mode));
            }
        }
        handler.sendEmptyMessage(100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The four test buttons send the key codes at indexes 0 to 3 for the current module.
            case R.id.iv_test_01:
                testCode(0);
                break;
            case R.id.iv_test_02:
                testCode(1);
                break;
            case R.id.iv_test_03:
                testCode(2);
                break;
            case R.id.iv_test_04:
                testCode(3);
                break;
            case R.id.ir_mode_last:
                gotoNextModule(false);
                break;
            case R.id.ir_mode_next:
                gotoNextModule(true);
                break;
            case R.id.item_update_code:
                dialog.show();
                break;
        }
    }

    /**
     * 更新view
     */
    private void updateView() {
        // Each arrow takes its end-of-range image only when module sits at that end.
        if (module == 1) {
            ivLastMode.setImageResource(R.drawable.ir_last_mode_pre);
        } else {
            ivLastMode.setImageResource(R.drawable.ir_mode_last_bg);
        }
        if (module == codeMax) {
            ivNextMode.setImageResource(R.drawable.ir_next_mode_pre);
        } else {
            ivNextMode.setImageResource(R.drawable.ir_mode_next_bg);
        }
    }

    /**
     * 上一个码库
     */
    private void getLastMode() {
        // Above 2 it just steps down; stepping from 2 to 1 also gives the back arrow its
        // first-module look; at 1 it only shows a toast.
        if (module > 2) {
            module--;
            setModeIndex();
        } else if (module == 2) {
            module--;
            setModeIndex();
            ivLastMode.setImageResource(R.drawable.ir_last_mode_pre);
        } else {
            showToast(getString(R.string.ir_select_code_first_mode));
        }
        // After any back step the forward arrow gets its normal image again, unless there is only
        // one module.
        if (codeMax > 1) {
            ivNextMode.setImageResource(R.drawable.ir_mode_next_bg);
        }
    }

    /**
     * 下一个码库
     */
    private void getNextMode() {
        // This mirrors getLastMode: stepping from codeMax minus 1 to codeMax gives the forward
        // arrow its last-module look, and at codeMax only a toast is shown.
        if (module < codeMax - 1) {
            module++;
            setModeIndex();
        } else if (module == codeMax - 1) {
            module++;
            setModeIndex();
            ivNextMode.setImageResource(R.drawable.ir_next_mode_pre);
        } else {
            showToast(getString(R.string.ir_select_code_last_mode));
        }
        if (codeMax > 1) {
            ivLastMode.setImageResource(R.drawable.ir_mode_last_bg);
        }
    }

    /**
     * 学习当前按钮
     */
    private void testCode(int value) {
        // With the values above, module 5 and key code k, this gives
        // "*HA*7*abc*IRDALIB*1*89*3*TEST*5*k#"; codes.get throws if the list has fewer than
        // value+1 entries.
        String msg = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%d*%d#", Consts.UID, Consts.IMEI, "IRDALIB",
                currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(),
                currentDeviceBean.getDeviceID(), "TEST", module, codes.get(value));
        SmartComm.getInstance().sendMsg(msg);
    }

    /**
     * 更新当前红外码库
     */
    private void updateCode() {
        // Asks the device to adopt the module; the local database changes only when the SET reply
        // says OK.
        String msg = String.format("*HA*%d*%s*%s*%d*%d*%d*%s*%d#", Consts.UID, Consts.IMEI, "IRDALIB",
                currentDeviceBean.getAreaID(), currentDeviceBean.getDeviceTypeID(),
                currentDeviceBean.getDeviceID(), "SET", module);
        SmartComm.getInstance().sendMsg(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends any auto-study loop, and removing the source stops replies from
        // reaching this handler.
        isAutoStudy = false;
        EventCenter.removeSource(this);
    }

    //更新当前遥控器
    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends SET and closes the dialog at once; the result shows later as a toast from the
            // SET reply.
            updateCode();
            dialog.dismiss();
        }
    };
}
