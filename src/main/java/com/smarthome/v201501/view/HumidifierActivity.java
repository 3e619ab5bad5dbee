/*
 * Shows and controls one humidifier taken from the launching intent, sending every command as a
 * '*'-separated text line through SysUtil.sendBCHex. On start it sends a state query. Replies
 * arrive as broadcasts: BCReceiver stores the reply text in the shared Commdata.netbackstr and
 * posts message 0, and the handler parses that text to refresh the temperature, humidity, water,
 * mode, DENGLIZI and SETHUM views. isHumState and isAnionState hold the last state the device
 * reported, and they decide which value a switch click sends. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.smarthome.v201501.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

public class HumidifierActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set from the launching intent before any view code runs, because every command string embeds
     * its area, type and device IDs.
     */
    private DeviceBean currentDeviceBean;
    private TextView tvHum,tvTem,tvWater,tvSeekBarTxt;
    private ImageView ivWaterState,ivAnion,ivHumSwitch;
    private Button btnAnionSwitch;
    private SeekBar seekBar;
    /**
     * isHumState is seeded from the device state in getData, while isAnionState starts false; the
     * handler overwrites both whenever a reply reports MODE or DENGLIZI.
     */
    private boolean isAnionState,isHumState;
    /**
     * Created with the activity so that the same instance can be passed to both registerReceiver
     * and unregisterReceiver.
     */
    private BroadcastReceiver bcr = new BCReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.humidifier_activity);

        // getData has to run before initView, which reads currentDeviceBean for the title and
        // isHumState for the switch image; setListener comes after initView because it needs
        // seekBar to be set.
        getData();

        initView();

        setData();

        setListener();

        registerBroadCastReceiver();
    }

    private void getData() {
        // The extra is required: if it is absent, getState below throws a NullPointerException.
        currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra("extra_currentDevice");
        // A state of 255 maps to true and 0 maps to false; any other value leaves isHumState at
        // its default of false.
        if(currentDeviceBean.getState() == 255){
            isHumState = true;
        }else if(currentDeviceBean.getState() == 0){
            isHumState = false;
        }
    }

    private void initView(){
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(currentDeviceBean.getAreaName() + "-" + currentDeviceBean.getDeviceName());
        tvHum = (TextView) findViewById(R.id.tv_humidifier_hum);
        tvTem = (TextView) findViewById(R.id.tv_humidifier_temp);
        ivWaterState = (ImageView) findViewById(R.id.iv_humidifier_water_state);
        tvWater = (TextView) findViewById(R.id.tv_humidifier_water_txt);
        ivAnion = (ImageView) findViewById(R.id.iv_humidifier_anion);
        btnAnionSwitch = (Button) findViewById(R.id.btn_humidifier_anion_switch);
        ivHumSwitch = (ImageView) findViewById(R.id.iv_humidifier_switch);
        if(isHumState){
            ivHumSwitch.setImageResource(R.drawable.selector_hum_on_bg);
        }else{
            ivHumSwitch.setImageResource(R.drawable.selector_hum_off_bg);
        }
        seekBar = (SeekBar) findViewById(R.id.sb_humidifier_seek_bar);
        tvSeekBarTxt = (TextView) findViewById(R.id.tv_humidifier_bar_num);
    }

    private void setData(){
        // Asks the device for its full state; the reply comes back through BCReceiver and is
        // parsed in handler case 0.
        String strCmd = "*" + "HA" + "*" + Consts.UID + "*" + Consts.IMEI + "*HUMIDIFIER*" + currentDeviceBean.getDeviceID()+ "*QUERY*STATE#";
        SysUtil.sendBCHex(11,strCmd);
    }

    /**
     * Shared by the click handler and the seek-bar listener, and rebuilt before each send.
     */
    String strCmd;

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_humidifier_anion_switch:
                // Sends the opposite of the last reported DENGLIZI state, 255 when it is off and 0
                // when it is on. isAnionState and the button image change only when a later reply
                // reports DENGLIZI.
                if(!isAnionState){
                    strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*HUMIDIFIER*" + currentDeviceBean.getAreaID() + "*" +
                            currentDeviceBean.getDeviceTypeID()+ "*" + currentDeviceBean.getDeviceID() +  "*255#";
                }else{
                    strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*HUMIDIFIER*" + currentDeviceBean.getAreaID() + "*" +
                            currentDeviceBean.getDeviceTypeID()+ "*" + currentDeviceBean.getDeviceID() +  "*0#";
                }
                SysUtil.sendBCHex(11,strCmd);
                break;
            case R.id.iv_humidifier_switch:
                // Sends 2 while the mode is on and 1 while it is off; the icon changes only after
                // a reply with MODE arrives.
                if(isHumState){
                    strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*HUMIDIFIER*" + currentDeviceBean.getAreaID() + "*" +
                            currentDeviceBean.getDeviceTypeID()+ "*" + currentDeviceBean.getDeviceID() +  "*2#";
                }else{
                    strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*HUMIDIFIER*" + currentDeviceBean.getAreaID() + "*" +
                            currentDeviceBean.getDeviceTypeID()+ "*" + currentDeviceBean.getDeviceID() +  "*1#";
                }
                SysUtil.sendBCHex(11,strCmd);
                break;
            default:
                break;
        }
    }

    /**
     * Built in a field initializer with no looper argument, so it uses the activity's main-thread
     * looper and the view updates run on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // Parses only when SocketConnectUtil.socketSingle is set and a reply has been
                    // stored; anything else is ignored.
                    if(SocketConnectUtil.socketSingle && Commdata.netbackstr != null){
                        String[] arrContent = Commdata.netbackstr.split("\\*");
                        // A leading '*' yields an empty first element, so
                        // "*HA*u*i*HUMIDIFIER*d*QUERY*STATE*TEMP:25;HUM:40;#" splits into 9 parts
                        // with HUMIDIFIER at 4, STATE at 7 and the payload at 8.
                        if(arrContent.length == 9 && arrContent[4].equals("HUMIDIFIER") && arrContent[7].equals("STATE")){
                            // state part is a list of "KEY:VALUE" pairs separated by ';'
                            String[] arrDrive = arrContent[8].replace(";#","").split(";");
                            for(String s:arrDrive){
                                String[] arrState = s.split(":");
                                if(arrState.length < 2){
                                    continue;
                                }
                                switch(arrState[0]){
                                    case "TEMP":
                                        tvTem.setText(arrState[1]);
                                        break;
                                    case "HUM":
                                        tvHum.setText(arrState[1]);
                                        break;
                                    case "WATER":
                                        // Values other than "0" and "1" leave the text as it was.
                                        if(arrState[1].equals("0")){
                                            tvWater.setText("缺水");
                                        }else if (arrState[1].equals("1")){
                                            tvWater.setText("");
                                        }
                                        break;
                                    case "MODE":
                                        if(arrState[1].equals("0")){
                                            isHumState = false;
                                            ivHumSwitch.setImageResource(R.drawable.selector_hum_off_bg);
                                        }else if (arrState[1].equals("1")){
                                            isHumState = true;
                                            ivHumSwitch.setImageResource(R.drawable.selector_hum_on_bg);
                                        }
                                        break;
                                    case "DENGLIZI":
                                        if(arrState[1].equals("0")){
                                            isAnionState = false;
                                            btnAnionSwitch.setBackgroundResource(R.drawable.switch_off);
                                        }else if (arrState[1].equals("1")){
                                            isAnionState = true;
                                            btnAnionSwitch.setBackgroundResource(R.drawable.switch_on);
                                        }
                                        break;
                                    case "SETHUM":
                                        int num;
                                        try{
                                            num = Integer.parseInt(arrState[1].trim());
                                        }catch(NumberFormatException e){
                                            break;
                                        }
                                        // Values outside 0..100 and non-numbers are ignored.
                                        // setProgress fires onProgressChanged, which updates pro
                                        // and the label but sends nothing, because commands go out
                                        // only from onStopTrackingTouch.
                                        if(num >= 0 && num <= 100){
                                            seekBar.setProgress(num);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, and for a plain
            // Handler that does nothing.
            return false;
        }
    });

    private void setListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value sent is offset from the bar position: progress 40 gives pro 140, which
                // is sent as "...*140#", while the label shows "40%".
                pro = progress + 100;
                tvSeekBarTxt.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent once per drag, on release, using the last pro computed during the drag.
                strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*HUMIDIFIER*" + currentDeviceBean.getAreaID() + "*" +
                        currentDeviceBean.getDeviceTypeID()+ "*" + currentDeviceBean.getDeviceID() +  "*" + pro + "#";
                SysUtil.sendBCHex(11, strCmd);
            }
        });
    }

    /**
     * Starts at 0 and holds the value last computed in onProgressChanged.
     */
    private int pro = 0;

    private void registerBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this action reach BCReceiver.
        intentFilter.addAction("com.smarthome.v201501.activity");
        registerReceiver(bcr,intentFilter);
    }

    class BCReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only cmdID 10 is handled. netState -1 and 1 set Commdata.netconned_flag and post
                // message 1, which the handler passes to its default branch; netState 3 carries a
                // reply.
                if (intent.getIntExtra("cmdID", 0) == 10) {
                    int flag = intent.getIntExtra("netState", 0);
                    switch (flag) {
                        case -1:
                            Commdata.netconned_flag = false;
                            handler.sendEmptyMessage(1);
                            break;
                        case 1:
                            Commdata.netconned_flag = true;
                            handler.sendEmptyMessage(1);
                            break;
                        case 3:
                            // The reply is kept in a shared static field and parsed later, when
                            // the handler processes message 0, not here.
                            Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
                            handler.sendEmptyMessage(0);
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver stops getting broadcasts once
        // the activity is destroyed.
        unregisterReceiver(bcr);
    }
}
