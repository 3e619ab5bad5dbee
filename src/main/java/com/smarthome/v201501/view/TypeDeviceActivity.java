/*
 * Lists the devices of one device type group, limited to the areas of the current user group, with
 * a floating type header that follows scrolling. On start it broadcasts a state query. The reply
 * reaches BCReceiver, which stores the text in Commdata.netbackstr and posts message 0 to mhdl;
 * mhdl parses it and updates matching DeviceBean states through refreshDevice. Tapping a device
 * key builds a COMMAND string and shows a PatternPopupWindow holding it, and onActivityResult
 * sends that string when result code 10 arrives. Device states are written back to the database on
 * destroy.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.DeviceLVAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.DevicetypeGroupBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;
import com.smarthome.v201501.widget.PatternPopupWindow;

import java.util.ArrayList;

public class TypeDeviceActivity extends BaseActivity implements
        DeviceLVAdapter.KeyClickListener {

    private LinearLayout parentLayout;

    private TextView tvTitle;
    private ListView lvTypeDevice;

    private LinearLayout llDeviceTag;
    private TextView tvDeviceTag;

    private DevicetypeGroupBean currentDeviceTypeGrp;
    private DBHelper db;
    private DeviceLVAdapter deviceAdapter;
    private ArrayList<DeviceBean> deviceBeans;

    /**
     * Index of the first visible row at the previous scroll callback. Starting at -1 forces the
     * first onScroll to set the floating header text.
     */
    protected int lastFirstVisibleItem = -1;

    // 弹出框
    private PatternPopupWindow popupWindow;

    @SuppressLint("HandlerLeak")
    public Handler mhdl = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String[] arrContent;
                    if (SocketConnectUtil.socketSingle) {

                        // The reply is split on '*'. For example, "a*b*c*STATE*12:1;13:0;#" yields
                        // five parts, with STATE at index 3 and the state list at index 4.
                        arrContent = Commdata.netbackstr.split("\\*");

                        MyLog.i("info", "回码长度：" + arrContent.length);

                        try {
                            // 通用命令的回码
                            if (arrContent.length == 5
                                    && (arrContent[3].equals("BROADCAST") || arrContent[3]
                                    .equals("STATE"))) {

                                // Stripping the trailing ";#" leaves "12:1;13:0", which splits
                                // into id:state pairs. With that example this calls
                                // refreshDevice(12, 1) and then refreshDevice(13, 0).
                                String strState = arrContent[4]
                                        .replace(";#", "");

                                String[] arrDrive = strState.split(";");

                                // 通用中为 id:state

                                if (arrDrive.length > 1) {
                                    for (int i = 0; i < arrDrive.length; i++) {
                                        String[] arrState = arrDrive[i]
                                                .split(":");

                                        // A pair without exactly one ':' or with an empty id is
                                        // skipped. A non-numeric part throws, and the catch below
                                        // drops the rest of the reply.
                                        if ((arrState.length == 2)
                                                && (arrState[0].length() > 0)) {

                                            int deviceID = Integer
                                                    .parseInt(arrState[0]);
                                            int state = Integer.parseInt(
                                                    arrState[1]);

                                            MyLog.i("DeviceActivity ",
                                                    "deviceID = " + deviceID
                                                            + " state = "
                                                            + state);

                                            refreshDevice(deviceID, state);

                                        }
                                    }

                                } else {
                                    // A single pair such as "12:1" is handled here in the same way
                                    // as one element of the loop above.
                                    String[] arrState = strState.split(":");
                                    if ((arrState.length == 2)
                                            && (arrState[0].length() > 0)) {

                                        int deviceID = Integer
                                                .parseInt(arrState[0]);
                                        int state = Integer
                                                .parseInt(arrState[1]);

                                        refreshDevice(deviceID, state);
                                    }
                                }
                            }

                            // 自定义命令的回码
                            if (arrContent.length == 7
                                    && "STATE".equals(arrContent[4])) {

                                // Seven-part replies carry STATE at index 4 and the pair list at
                                // index 6. Both checks run, but a reply can match only one length.
                                String[] arrDrive = arrContent[6]
                                        .replace(";#", "").split(";");

                                for (int i = 0; i < arrDrive.length; i++) {

                                    String[] arrState = arrDrive[i].split(":");
                                    if ((arrState.length == 2)
                                            && (arrState[0].length() > 0)) {

                                        int deviceID = Integer
                                                .parseInt(arrState[0]);
                                        int state = Integer.parseInt(
                                                arrState[1]);

                                        MyLog.i("info", "\n deviceID = "
                                                + deviceID + "   state = "
                                                + state);

                                        refreshDevice(deviceID, state);

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure only prints the trace; states already applied from
                            // earlier pairs stay applied.
                            e.printStackTrace();
                        }
                    }
                }
                break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, or the
     * receiver leaks or unregistering throws.
     */
    private BroadcastReceiver bcr = new BCReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.type_device_layout);
        // The order matters: setData and setAdapter need the views and data loaded first, and
        // setListener reads deviceAdapter. checkDeviceState runs only after the receiver is
        // registered, so its reply can be caught.
        getData();
        setupView();
        setData();
        setAdapter();
        setListener();
        registerBoradcastReceiver();
        checkDeviceState();
    }

    private void setAdapter() {
        if (deviceBeans != null) {
            deviceAdapter = new DeviceLVAdapter(this, deviceBeans, this);
            lvTypeDevice.setAdapter(deviceAdapter);
        }

        // Hides the floating header when the filtered list is empty, since there is no type name
        // to show.
        if (deviceAdapter.getCount() == 0) {
            llDeviceTag.setVisibility(View.GONE);
        } else {
            llDeviceTag.setVisibility(View.VISIBLE);
        }

        // 绑定动画
        lvTypeDevice.setLayoutAnimation(getAnimationController());
    }

    private void setListener() {
        // Works as a sticky section header. llDeviceTag floats above the list and shows the type
        // name of the first visible row, while each row's own ll_item_device_tag is shown or
        // hidden so it does not duplicate the header.
        lvTypeDevice.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // 获得当前可视区域的第一个view
                View childView = view.getChildAt(0);

                // 滚动时一直改变悬浮条的title 保证其为当前可视化Item的指示
                if (firstVisibleItem != lastFirstVisibleItem) {
                    // A new first row resets any push offset and relabels the header with that
                    // row's type name.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llDeviceTag.getLayoutParams();
                    params.topMargin = 0;
                    llDeviceTag.setLayoutParams(params);

                    tvDeviceTag
                            .setText(deviceAdapter.getItem(firstVisibleItem)
                                    .getDeviceTypeName());
                }

                // 滚动时推动悬浮条的Margin 使悬浮条看起来像是自然滚动的
                if (visibleItemCount > 1
                        && (deviceAdapter.getItem(firstVisibleItem)
                        .getDeviceTypeID() != deviceAdapter.getItem(
                        firstVisibleItem + 1).getDeviceTypeID())
                        && childView != null) {

                    // 显示屏幕上第二个可视Item的标签
                    LinearLayout ll_tag = (LinearLayout) view.getChildAt(1)
                            .findViewById(R.id.ll_item_device_tag);

                    // The second visible row starts a new type, so its own tag is shown beneath
                    // the header being pushed away.
                    ll_tag.setVisibility(View.VISIBLE);

                    // The header is pushed up by however far the first row's bottom sits above the
                    // header height. For example, a 40px header and a bottom of 25px give
                    // topMargin -15, and once bottom reaches 40 the margin goes back to 0.
                    // visibleItemCount > 1 ensures that getItem(firstVisibleItem + 1) exists.
                    int titleHeight = llDeviceTag.getHeight();

                    int bottom = childView.getBottom();

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llDeviceTag.getLayoutParams();

                    if (bottom < titleHeight) {
                        float pushedDistance = (float) bottom - titleHeight;
                        params.topMargin = (int) pushedDistance;
                        llDeviceTag.setLayoutParams(params);
                    } else {
                        if (params.topMargin != 0) {
                            params.topMargin = 0;
                            llDeviceTag.setLayoutParams(params);
                        }
                    }
                }

                // 1. 位于顶部时隐藏第一个Item的title, 避免与悬浮条重叠
                if (firstVisibleItem == 0 && childView != null) {
                    // At the top, the first row's tag would sit exactly under the floating header,
                    // so it is hidden; INVISIBLE keeps its space.
                    LinearLayout ll_tag = (LinearLayout) childView
                            .findViewById(R.id.ll_item_device_tag);
                    ll_tag.setVisibility(View.INVISIBLE);
                }

                // 2. 往下拉的时候,解决两个Item的title会出现在一起
                if (firstVisibleItem >= 1
                        && (deviceAdapter.getItem(firstVisibleItem)
                        .getDeviceTypeID() != deviceAdapter.getItem(
                        firstVisibleItem - 1).getDeviceTypeID())
                        && childView != null) {

                    // When the first row starts a new type, its tag is hidden while bottom +
                    // titleHeight > row height, that is, while its top is less than titleHeight
                    // above the list top. For example, a 100px row with bottom 80px and a 40px
                    // title gives 120 > 100, so the tag is hidden.
                    int titleHeight = llDeviceTag.getHeight();
                    int bottom = childView.getBottom();

                    if ((bottom + titleHeight) > childView.getHeight()) {
                        LinearLayout ll_tag = (LinearLayout) childView
                                .findViewById(R.id.ll_item_device_tag);

                        ll_tag.setVisibility(View.INVISIBLE);

                    }

                }

                // Stored last, so the checks above compare against the previous callback's value.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.d("typedev", "===DeviceActivity==== resultCode = " + resultCode
                + "; requestCode = " + requestCode);

        // Result code 10 sends the command held by the popup through SysUtil.sendBCHex and closes
        // the popup. Every other result needs returned data.
        if (resultCode == 10) {
            Log.d("typedev", "strCmd = " + popupWindow.getCmdMsg());
            SysUtil.sendBCHex(11, popupWindow.getCmdMsg());
            dismissPatternPopupWindow();
        } else if (data != null) {
            DeviceBean deviceBean = (DeviceBean) data
                    .getSerializableExtra("extra_currentDevice");


            // Request codes 1 to 3 have empty cases that fall through into case 4, so all four
            // share the state update below.
            switch (requestCode) {
                case 1: {

                }
                case 2: {

                }
                case 3: {

                }
                case 4: {
                    if (resultCode == RESULT_OK) {
                        if (deviceBean != null) {
                            // Every list entry with the returned device ID takes its state before
                            // the adapter is refreshed.
                            for (DeviceBean device : deviceBeans) {
                                if (device.getDeviceID() == deviceBean
                                        .getDeviceID()) {
                                    device.setState(deviceBean.getState());
                                }
                            }
                            deviceAdapter.setDeviceBean(deviceBeans);
                            deviceAdapter.notifyDataSetChanged();
                            MyLog.i("info", "更新listView");
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }

    }

    private void getData() {
        // The key matches the extra that TypeActivity puts when a group is tapped.
        currentDeviceTypeGrp = (DevicetypeGroupBean) getIntent()
                .getSerializableExtra("extra_currentDeviceTypeBean");

        db = new DBHelper();

        // Keeps only devices whose area ID belongs to the areas of Consts.userGroupId, in database
        // order. The break adds a device once even if its area appears more than once.
        ArrayList<DeviceBean> deviceBean = db.getDevicesByGrp(currentDeviceTypeGrp);
        deviceBeans = new ArrayList<DeviceBean>();
        ArrayList<AreaBean> areaBean = db
                .getUserGroupArea(Consts.userGroupId);
        for (int i = 0; i < deviceBean.size(); i++) {
            for (int j = 0; j < areaBean.size(); j++) {
                if (deviceBean.get(i).getAreaID() == areaBean.get(j)
                        .getAreaID()) {
                    deviceBeans.add(deviceBean.get(i));
                    break;
                }
            }
        }

        MyLog.i("info", "deviceBean = " + deviceBeans.toString() + "\n");

    }

    private void setData() {
        if (currentDeviceTypeGrp != null) {
            tvTitle.setText(currentDeviceTypeGrp.getTypeGroupName());
        }
    }

    private void setupView() {
        parentLayout = (LinearLayout) findViewById(R.id.type_device_parent_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvTypeDevice = (ListView) findViewById(R.id.lv_type_device);
        llDeviceTag = (LinearLayout) findViewById(R.id.ll_type_device_layout_tag);
        tvDeviceTag = (TextView) findViewById(R.id.tv_type_device_layout_tag);
    }

    @Override
    public void keyClickListener(int areaId, int deviceTypeId, int deviceID,
                                 int state) {
        // For example, area 2, type 5, device 9 and state 1 give
        // "*HA*<UID>*<IMEI>*COMMAND*2*5*9*1#", with UID and IMEI taken from Consts.
        String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*COMMAND*"
                + areaId + "*" + deviceTypeId + "*" + deviceID + "*" + state + "#";

        // The popup is shown, and so created, before setCmdMsg, because it starts out null.
        showPatternPopupWindow();
        popupWindow.setCmdMsg(strCmd);

    }

    private void createPatternPopupWindowIfNeed() {
        if (popupWindow == null) {
            // Sized once from Consts.interfaceWidth and the parent's height at first use. Later
            // calls reuse this instance, with those sizes and with mhdl as its handler.
            popupWindow = new PatternPopupWindow(this, this.mhdl, Consts.interfaceWidth, parentLayout.getHeight());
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

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.smarthome.v201501.activity");
        //注册广播
        registerReceiver(bcr, myIntentFilter);
    }

    protected void refreshDevice(int deviceID, int state) {
        // Updates every entry with the ID rather than stopping at the first match. An unknown ID
        // changes nothing, but the adapter is still notified.
        for (DeviceBean device : deviceBeans) {
            if (device.getDeviceID() == deviceID) {
                device.setState(state);
            }
        }
        deviceAdapter.setDeviceBean(deviceBeans);
        deviceAdapter.notifyDataSetChanged();
    }

    private void checkDeviceState() {
        // Asks for the states of the group's type ID; the answer arrives as a broadcast that
        // BCReceiver handles and mhdl parses. It dereferences currentDeviceTypeGrp, so it needs
        // the group from the intent.
        String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*STATE*3*"
                + currentDeviceTypeGrp.getTypeID() + "#";
        SysUtil.sendBCHex(11, strCmd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters first, then saves the in-memory states through updateDeviceList, including
        // states changed by replies and results.
        unregisterReceiver(bcr);
        db.updateDeviceList(deviceBeans);
    }

    /**
     * Only broadcasts whose cmdID extra is 10 are handled. netState 1 and -1 set
     * Commdata.netconned_flag and post message 1, which mhdl's switch ignores. netState 3 stores
     * cmdBackStr in the shared static Commdata.netbackstr and posts 0, so the reply travels in
     * that static rather than in the message.
     */
    class BCReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if (intent.getIntExtra("cmdID", 0) == 10) {
                    int flag = intent.getIntExtra("netState", 0);

                    switch (flag) {
                        case 1: {
                            Commdata.netconned_flag = true;
                            mhdl.sendEmptyMessage(1);

                        }
                        break;

                        case -1: {
                            Commdata.netconned_flag = false;
                            mhdl.sendEmptyMessage(1);

                        }
                        break;

                        case 3: {
                            Commdata.netbackstr = intent
                                    .getStringExtra("cmdBackStr");
                            mhdl.sendEmptyMessage(0);
                        }
                        break;

                        default:
                            break;

                    }
                }
            }
        }
    }

}
