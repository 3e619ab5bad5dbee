/*
 * Lets the user switch this device's JPush push notifications on or off by tagging it with its
 * IMEI or clearing all its tags. onCreate loads the saved "isBind" flag from the "push_set"
 * preferences, finds the views, then paints the switch and the new-record marker. A switch click,
 * allowed only after login, calls setTag and shows a progress dialog. On success, mTagsCallback
 * posts message 1 to the handler. That branch flips isBind, repaints the switch, saves the flag
 * and closes the dialog, so isBind and pdDown are shared between the click, the callbacks and the
 * handler.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.jpush.ExampleUtil;
import com.smarthome.v201501.selfview.CustomProgressDialog;
import com.smarthome.v201501.selfview.MyButton;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SettingBindActivity extends BaseActivity {
    private static final String TAG ="JPush";

    private TextView tvDeviceID;
    private TextView tvTitle;
    private MyButton myButton;
    private Button btPushRecord;
    private ImageView ivPushPoint;
    

    /**
     * Mirrors the "isBind" preference and changes only in handler message 1, after the push
     * service reports success, never at click time.
     */
    private boolean isBind = false;//默认不绑定

    /**
     * Created on the first switch click and reused, then dismissed by the handler or a callback
     * once a result comes back.
     */
    protected CustomProgressDialog pdDown;
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
       @Override
       public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    MyLog.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    MyLog.d(TAG, "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                // Posted by mTagsCallback on code 0; it toggles isBind rather than reading the
                // result, so each confirmed request flips the state once.
                case 1:
                    //接收成功
                    MyLog.d(TAG, "接收");
                    if(isBind){
                        isBind = false;
                        myButton.setBackgroundResource(R.drawable.switch_off);
                        MyLog.d(TAG, getString(R.string.can_not_receive_push));
                        showToast(getResources().getString(R.string.can_not_receive_push));
                        //保存设置
                        SharedPreferences sharedPreferences= getSharedPreferences("push_set", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isBind", isBind);
                        MyLog.i(TAG, "保存偏好设置 isBind = " + isBind);
                        editor.commit();
                    }else{
                        isBind = true;
                        myButton.setBackgroundResource(R.drawable.switch_on);
                        MyLog.d(TAG, getString(R.string.can_receive_push));
                        showToast(getResources().getString(R.string.can_receive_push));
                        //保存设置
                        SharedPreferences sharedPreferences= getSharedPreferences("push_set", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isBind", isBind);
                        MyLog.i(TAG, "保存偏好设置 isBind = " + isBind);
                        editor.commit();
                    }
                    pdDown.dismiss();
                    break;
                default:
                    break;
            }
       }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_push_layout);
        
        // getData must run before setData, which paints the switch from isBind; setupView must run
        // before setData, whose views it fills.
        getData();
        setupView();
        setData();
        setListener();
    }

    private void setData() {
        tvTitle.setText(R.string.bind_setting);
        if(isBind){
            myButton.setBackgroundResource(R.drawable.switch_on);
        }else{
            myButton.setBackgroundResource(R.drawable.switch_off);
        }        
        tvDeviceID.setText("ID:" + Consts.IMEI);
        
        SharedPreferences sharedPreferences= getSharedPreferences("push_set", 0);
        // Missing key defaults to false, so no marker shows until the flag has been stored as
        // true.
        boolean hasNewPushRecord = sharedPreferences.getBoolean("hasNewPushRecord", false);
        if(hasNewPushRecord){
            //有推送记录，显示感叹号
            ivPushPoint.setVisibility(android.view.View.VISIBLE);
        }else{
            ivPushPoint.setVisibility(android.view.View.GONE);
        }
    }

    private void getData() {
        SharedPreferences sharedPreferences= getSharedPreferences("push_set", 0);
        isBind = sharedPreferences.getBoolean("isBind", false);
        MyLog.i(tag, "读取偏好设置 isBind = " + isBind);
    }

    private void setListener() {
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No push request is sent while logged out; only a toast appears.
                if(!Consts.loginFlag){
                    showToast(getResources().getString(R.string.login_to_try_again));
                }else{
                    MyLog.d(TAG, "Onclick_bing = " + isBind);
                    // Example: isBind true sends setTag(""), which clears the tags; isBind false
                    // sends setTag(Consts.IMEI), which tags the device with its IMEI.
                    if (isBind) {
                        setTag("");
                    }else {
                        setTag(Consts.IMEI);
                    }
                    
                    // The dialog is built on the current activity once, then reused for later
                    // clicks.
                    if(pdDown == null) {
                        pdDown = new CustomProgressDialog(SelrelioApplication.currentActivity);
                    }
                    pdDown.show();                
                }
            }
        });
        btPushRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelrelioApplication.currentActivity,
                        PushRecordActivity.class);
                startActivity(intent); 
                // Hides the marker only on screen; the hasNewPushRecord preference is not changed
                // here.
                ivPushPoint.setVisibility(android.view.View.GONE);
            }
        });
        
    }

    private void setupView() {
        tvDeviceID = (TextView) findViewById(R.id.tv_setting_bind_device_id);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        myButton = (MyButton) findViewById(R.id.bt_setting_bind_switch);
        btPushRecord = (Button) findViewById(R.id.bt_push_record);
        ivPushPoint = (ImageView)findViewById(R.id.iv_push_point);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled by finishThis instead of the default back behavior.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finishThis();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Splits a comma-separated tag string into an order-keeping set, e.g. "a,b" gives {a, b}, and
     * posts it as MSG_SET_TAGS. An empty or null string sends an empty set directly, which clears
     * every tag.
     */
    public void setTag(String tag){
        Log.i(TAG, "tag==" + tag);
        if (!TextUtils.isEmpty(tag)) { 
            String[] sArray = tag.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                    // One invalid item drops the whole request; no tags are sent.
                    return;
                }
                tagSet.add(sTagItme);
            }
            handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
        }else{
            //空字符串，取消绑定
            JPushInterface.setAliasAndTags(getApplicationContext(), null, new HashSet<String>(), mTagsCallback);
        }
      
    }
    
    private void setAlias() {
        String alias = "";
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
    }
    /**
     * Reached only through MSG_SET_ALIAS. Code 0 and other codes are only logged. Code 6002, which
     * its log treats as a timeout, closes the dialog and shows either a retry toast or the
     * no-network message.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                MyLog.i(TAG, logs);
                break;
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 50s.";
                MyLog.i(TAG, logs);
                MyLog.i(TAG, "是否有网络=" + ExampleUtil.isConnected(getApplicationContext()));
                pdDown.dismiss();
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    showToast("设置超时，请重试");
                }else{
                    MyLog.i(TAG, "No network");
                    MyLog.d(TAG, getString(R.string.no_net_conn));
                    showToast(getString(R.string.no_net_conn));
                }
                break;
            default:
                logs = "Failed with errorCode = " + code;
                MyLog.e(TAG, logs);
            }

        }
    };
    /**
     * Result of every setTag request. Success is handed to handler message 1, so the view and
     * preference updates run on the handler's thread. Failures only close the dialog, so isBind
     * and the switch keep their previous state.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                MyLog.i(TAG, logs);
                // 保存设置后修改界面
                handler.sendEmptyMessage(1);
                break;
            case 6002:
                // On timeout the retry toast shows only while the network is connected; offline,
                // it is only logged.
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                MyLog.i(TAG, logs);
                pdDown.dismiss();
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    showToast("设置超时，请重试");
                } else {
                    MyLog.i(TAG, "No network");
                }
                break;
            default:
                logs = "Failed with errorCode = " + code;
                MyLog.i(TAG, logs);
                pdDown.dismiss();
            }
        }
    };
    
    
    
}
