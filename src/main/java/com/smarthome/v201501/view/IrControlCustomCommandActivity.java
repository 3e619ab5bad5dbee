/*
 * Lists the custom infrared commands stored locally for one device in a drag-sortable list, and
 * lets the user add, rename, reorder, delete and teach (study) them. Each action builds a request
 * with IrCmdUtil, sends it through SmartComm and shows a loading dialog with a timeout. The reply
 * string arrives through EventCenter, and messageEvent forwards it to handler. The handler splits
 * the reply on '*' and changes the database and the list only when the device reports success.
 * Between the request and the reply, the pending work is carried in shared fields: newCommand for
 * an add, tmpCommand for an edit or study, dels for a delete and tmpList for a sort, while type
 * holds the current list mode.
 */
package com.smarthome.v201501.view;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.IrDragSortAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.IrCustomCommand;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.IrCmdUtil;
import com.smarthome.v201501.widget.CustomEditDialog;

import java.util.ArrayList;

/**
 * Acts as its own listener for item taps, the adapter's per-item button, the name dialog's
 * callback and clicks on the back and confirm buttons.
 */
public class IrControlCustomCommandActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IrDragSortAdapter.EditNameOnClickListener,
        CustomEditDialog.AddCommandCallback, View.OnClickListener {

    private DragSortListView lv;
    private IrDragSortAdapter adapter;
    private DBHelper db;

    private ImageView ivActionMenu;
    private TextView tvCancel;
    private Button btnConfirm;

    private PopupWindow actionMenuPopup;
    private CustomEditDialog addCmdDialog;

    private ArrayList<IrCustomCommand> list;
    /**
     * Holds clones of list taken when sort mode starts, so a cancelled or refused sort can put the
     * old order back.
     */
    private ArrayList<IrCustomCommand> tmpList;

    private DeviceBean currentDeviceBean;

    /**
     * Decides whether the dialog's name creates a command or renames tmpCommand; onAdd sets it
     * true and onEdit sets it false.
     */
    private boolean isAddCmd;

    // current list mode: 0 normal, 2 edit, 3 sort, 4 delete, 5 study
    private int type;

    /**
     * Built in a field initializer without a Looper argument, so it runs on the thread that
     * constructs the activity; messageEvent posts every reply here.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // String.split takes a regex, so the '*' must be escaped; for example "a*b*c" becomes
            // {"a","b","c"}, and fields are counted from 0.
            String[] arrContent = msg.obj.toString().split("\\*");
            // Replies whose field 4 is not IRDAUSER are ignored, so their loading dialog stays up
            // until runSendMsg fires.
            if (field(arrContent, 4).equals("IRDAUSER")) {
                hideLoadDialog();
                // A reply has arrived, so the pending timeout is cancelled; otherwise it would
                // hide a later loading dialog early.
                handler.removeCallbacks(runSendMsg);
                switch (field(arrContent, 6)) {// type
                    case "ADD":// AddCommand
                    {
                        int codeId = -1;
                        // Success needs "OK" in field 8 and a pending newCommand, plus a numeric
                        // code ID in field 7; for example fields 7 = "12" and 8 = "OK" store the
                        // command with code ID 12, and a non-number in field 7 counts as failure,
                        // so nothing is saved.
                        boolean added = field(arrContent, 8).contains("OK") && newCommand != null;
                        if (added) {
                            try {
                                codeId = Integer.parseInt(field(arrContent, 7));
                            } catch (NumberFormatException e) {
                                added = false;
                            }
                        }
                        if(added){
                            newCommand.setCodeID(codeId);
                            db.insertDevIrCommand(newCommand);
                            list.add(newCommand);
                            adapter.notifyDataSetChanged();
                            showToast(getString(R.string.ir_cmd_add_ok));
                        }else{
                            showToast(getString(R.string.ir_cmd_add_failed));
                        }
                        break;
                    }
                    case "EDIT":// EditCommand
                    {
                        // tmpCommand was renamed in memory before the request, and only here, on
                        // "OK", is the new name written to the database.
                        if(field(arrContent, 8).contains("OK")){
                            db.updateDevIrCommand(tmpCommand);
                            adapter.notifyDataSetChanged();
                            showToast(getString(R.string.ir_cmd_edit_ok));
                        }else if(field(arrContent, 8).contains("FAILED") && field(arrContent, 7).equals("NULL")){
                            showToast(getString(R.string.ir_cmd_null_failed));
                        }else{
                            showToast(getString(R.string.ir_cmd_edit_failed));
                        }
                        break;
                    }
                    case "SORT":// SortCommand
                    {
                        // Unlike ADD and EDIT, a SORT reply carries its status in field 7.
                        if(field(arrContent, 7).contains("OK")){
                            // On success the order already shown in list is saved as the new index
                            // of each command.
                            db.updateDevIrCommandIndex(list);
                            showToast(getString(R.string.ir_cmd_sort_ok));
                        }else{
                            // On failure the drag is undone by rebuilding list from fresh clones
                            // of tmpList, so tmpList itself stays unchanged for a later restore.
                            list.clear();
                            for (IrCustomCommand cmd : tmpList) {
                                list.add(cmd.clone());
                            }
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();
                            if (field(arrContent, 7).equals("NULL")) {
                                showToast(getString(R.string.ir_cmd_null_failed));
                            } else {
                                showToast(getString(R.string.ir_cmd_sort_failed));
                            }
                        }
                        break;
                    }
                    case "STUDY":// StudyCommand
                    {
                        // The status checks run in order: START, FAILED, OK and NODATA in field 8,
                        // then NULL in field 7; anything else is reported as no data.
                        if(field(arrContent, 8).contains("START")){
                            // START means the device is waiting for a remote signal, so a 15 s
                            // loading dialog replaces the usual 4.5 s one. Its timeout is posted
                            // after the removeCallbacks above, so it stays pending until the next
                            // reply.
                            commLoad(getString(R.string.ir_cmd_study_start), (long) 15000);
                        }else if(field(arrContent, 8).contains("FAILED")){
                            showToast(getString(R.string.ir_cmd_study_failed));
                        }else if(field(arrContent, 8).contains("OK")){
                            showToast("'" + tmpCommand.getName() + "' " + getString(R.string.ir_cmd_study_ok) );
                        }else if(field(arrContent, 8).contains("NODATA")){
                            showToast(getString(R.string.ir_cmd_study_nodata));
                        }else if(field(arrContent, 7).equals("NULL")){
                            showToast(getString(R.string.ir_cmd_null_failed));
                        }else {
                            showToast(getString(R.string.ir_cmd_study_nodata));
                        }
                        break;
                    }
                    case "DEL":// DeleteCommand
                    {
                        // On "OK" the selected code IDs in dels are removed from the database, and
                        // list is reloaded from the database instead of being edited in place.
                        if (field(arrContent, 7).contains("OK")) {
                            db.delIrCommand(dels);
                            showToast(getString(R.string.ir_cmd_del_ok));
                            list.clear();
                            list.addAll(db.getIrCustomCmdList(currentDeviceBean.getDeviceID()));
                            adapter.notifyDataSetChanged();
                            Log.e("zzz", "删除命令成功");
                        } else {
                            if (field(arrContent, 7).equals("NULL")) {
                                showToast(getString(R.string.ir_cmd_null_failed));
                            } else {
                                showToast(getString(R.string.ir_cmd_del_failed));
                            }
                        }
                        // The delete selection is cleared whether the device accepted or refused.
                        adapter.clearDelList();
                        break;
                    }
                    default:
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Returns "" for an index past the end, so a short reply falls through to the no-match
     * branches instead of throwing; for example, a reply "A*B" gives "" for field 4.
     */
    private static String field(String[] parts, int index) {
        return index < parts.length ? parts[index] : "";
    }

    // event_bus
    private IMessageEvent messageEvent = new IMessageEvent() {

        @Override
        public void onReceiveMessage(String string) {
            // Only passes the raw reply string on, so that all list and view changes happen in
            // handleMessage on the handler's thread.
            Message message = new Message();
            message.obj = string;
            handler.sendMessage(message);
        }
    };

    // drop_listener
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            Log.i("zzz", "from_index[" + adapter.getItem(from).getName() + "] = " + adapter.getItem(from).getIndex());
            Log.i("zzz", "to_index[" + adapter.getItem(to).getName() + "] = " + adapter.getItem(to).getIndex());

            adapter.notifyDataSetChanged();
            // The adapter does the reordering; the log lines around it only show the index values
            // before and after, and those in the tmpList snapshot.
            adapter.move(from, to);

            Log.e("zzz", "from_index[" + adapter.getItem(from).getName() + "] = " + adapter.getItem(from).getIndex());
            Log.e("zzz", "to_index[" + adapter.getItem(to).getName() + "] = " + adapter.getItem(to).getIndex());
            Log.e("zzz", "---from_index[" + tmpList.get(from).getName() + "] = " + tmpList.get(from).getIndex());
            Log.e("zzz", "---to_index[" + tmpList.get(to).getName() + "] = " + tmpList.get(to).getIndex());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ir_custom_command_activity);

        // initData must run first, because setAdapter needs list and currentDeviceBean. Listening
        // starts last, once the adapter exists to receive replies.
        initData();
        initView();
        addEvents();
    }

    protected void addEvents() {
        EventCenter.addListenerWithSource(this, messageEvent);
    }

    private void initData() {
        if (getIntent() != null) {
            currentDeviceBean = (DeviceBean) getIntent().getSerializableExtra("extra_currentDevice");
        } else {
            currentDeviceBean = new DeviceBean();
        }
        list = new ArrayList<>();
        tmpList = new ArrayList<>();

        db = new DBHelper();
        // Replaces the empty list created above with the device's commands from the database.
        list = db.getIrCustomCmdList(currentDeviceBean.getDeviceID());
    }

    private void initView() {
        ivActionMenu = (ImageView) findViewById(R.id.iv_menu);
        ivActionMenu.setVisibility(View.VISIBLE);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setVisibility(View.GONE);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.ir_cmd_custom));

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        lv = (DragSortListView) findViewById(R.id.drag_list);
        lv.setOnItemClickListener(this);
        lv.setOnItemLongClickListener(this);
        // Drops only happen while dragging is enabled, which updateData allows in mode 3 alone.
        lv.setDropListener(onDrop);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        setAdapter();
    }

    private void setAdapter() {
        adapter = new IrDragSortAdapter(this, this);
        lv.setAdapter(adapter);
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }


    @SuppressWarnings("deprecation")
    private void showActionMenuPopupWindow() {
        // The popup is built once and reused: 150 x 210 dp scaled by density, focusable, and
        // dismissed by a touch outside, which needs the background drawable set.
        if (actionMenuPopup == null) {
            View popupView = getLayoutInflater().inflate(R.layout.popupwindow_ir_control_custom_menu, null);

            actionMenuPopup = new PopupWindow(popupView, (int) (150.0f * Consts.windowDensity),
                    (int) (210.0f * Consts.windowDensity), true);// 取焦点
            actionMenuPopup.setOutsideTouchable(true);
            actionMenuPopup.setBackgroundDrawable(new BitmapDrawable());

            actionMenuPopup.setOnDismissListener(new popupOnDismissListener());
        }

        // Dims the window while the menu is open; popupOnDismissListener restores full opacity.
        backgroundAlpha(0.7f);
        // Example: a width of 1080 and a density of 3 give (1080 - 450) / 2 - 30 = 285.
        int xPos = (int) ((1.0f * Consts.interfaceWidth - 150.0f * Consts.windowDensity) / 2.0f - 10.0f * Consts.windowDensity);// 屏幕居中
        // Example: a height of 1920 and a density of 3 give 1920 - 630 - 135 - 55 = 1100. With
        // Gravity.BOTTOM this is an offset up from the bottom edge, and the 135 and 55 are not
        // scaled by density.
        int yPos = (int) (Consts.interfaceHeight - 210.0f * Consts.windowDensity - 135.0f - 55.0f);// 屏幕底部

        int[] location = new int[2];
        // The on-screen position is only logged; it does not affect where the popup appears.
        this.ivActionMenu.getLocationOnScreen(location); // 得到组件位于当前屏幕的位置

        Log.e("zzz", "ivActionMenu.width = " + this.ivActionMenu.getWidth() + " ; height = " + this.ivActionMenu.getHeight());
        Log.e("zzz", "location[0] = " + location[0]);
        Log.e("zzz", "location[1] = " + location[1]);
        actionMenuPopup.showAtLocation(this.ivActionMenu, Gravity.BOTTOM, xPos, yPos);
    }

    /**
     * Leaving sort mode without confirming restores the pre-drag order from clones of tmpList. Any
     * mode clears the delete selection and returns to mode 0.
     */
    public void onCancel(View v) {
        ivActionMenu.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.GONE);
        if (type == 3) {
            for (IrCustomCommand irCmd : list) {
                Log.i("zzz", "list_Cmd = " + irCmd.getName() + ", " + irCmd.getCodeID());
            }
            for (IrCustomCommand irCmd : tmpList) {
                Log.i("zzz", "tmp_Cmd = " + irCmd.getName() + ", " + irCmd.getCodeID());
            }
            list.clear();
            for (IrCustomCommand irCmd : tmpList) {
                list.add(irCmd.clone());
            }
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
        adapter.clearDelList();
        updateData(0);
    }

    public void onMenu(View v) {
        showActionMenuPopupWindow();
    }

    public void onAdd(View v) {
        isAddCmd = true;
        actionMenuPopup.dismiss();
        showAddCmdDialog("");
    }

    public void onEdit(View v) {
        isAddCmd = false;
        updateData(2);
        actionMenuPopup.dismiss();
        ivActionMenu.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
    }

    public void onSequence(View v) {
        // Sorting needs at least two items; with zero or one, nothing happens and the menu stays
        // open.
        if (list.size() > 1) {
            updateData(3);
            actionMenuPopup.dismiss();
            ivActionMenu.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            // The snapshot is cloned before any drag, so later changes to list items do not alter
            // it.
            tmpList.clear();
            for (IrCustomCommand cmd : list) {
                tmpList.add(cmd.clone());
            }
            btnConfirm.setVisibility(View.VISIBLE);
        }
    }

    public void onStudy(View v) {
        updateData(5);
        actionMenuPopup.dismiss();
        ivActionMenu.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
    }

    public void onDelete(View v) {
        updateData(4);
        actionMenuPopup.dismiss();
        ivActionMenu.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        btnConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * Stamps every item with the mode so the adapter can draw each row for that mode. Mode 0 also
     * resets the toolbar, and only mode 3 allows dragging.
     */
    private void updateData(int state) {
        type = state;
        for (IrCustomCommand irCmd : adapter.getData()) {
            irCmd.setState(state);
        }
        if (state == 0) {
            ivActionMenu.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.GONE);
        }
        if (state == 3) {
            lv.setDragEnabled(true);
        } else {
            lv.setDragEnabled(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds "codeID:index;" for each item in adapter order; for example, codes 5 and 7 with
     * indexes 1 and 2 give "5:1;7:2;". The tmpList string is only logged.
     */
    public String getCmdIndex() {
        String index = "";
        String tmpCmdIndex = "";
        for (IrCustomCommand irCmd : adapter.getData()) {
            index += irCmd.getCodeID() + ":" + irCmd.getIndex() + ";";
        }
        for (IrCustomCommand irCmd : tmpList) {
            tmpCmdIndex += irCmd.getCodeID() + ":" + irCmd.getIndex() + ";";
        }
        Log.i("zzz", "Cmd_Index = " + index);
        Log.i("zzz", "Cmd2_Index = " + tmpCmdIndex);
        return index;
    }

    /**
     * One dialog instance is reused; in edit mode it is prefilled with the command's current name.
     */
    private void showAddCmdDialog(String name) {
        if (addCmdDialog == null)
            addCmdDialog = new CustomEditDialog(this, this);
        if (isAddCmd) {
            addCmdDialog.setTitle(getString(R.string.dialog_add_cmd_title_1));
            addCmdDialog.setSubTitle(getString(R.string.dialog_add_cmd_title_2));
        } else {
            addCmdDialog.setTitle(getString(R.string.dialog_edit_title_1));
            addCmdDialog.setSubTitle(getString(R.string.dialog_edit_title_2));
            addCmdDialog.setEditName(name);
        }
        addCmdDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.btn_confirm: {
                // The new order is sent and the view returns to normal mode at once, but it
                // reaches the database only when a SORT reply reports OK, and tmpList is kept for
                // rollback.
                if (type == 3) {
                    String msg = IrCmdUtil.getInstance().getIrUserSequenceCmd(currentDeviceBean, getCmdIndex());
                    SmartComm.getInstance().sendMsg(msg);
                    updateData(0);
                    commLoad("",timeout);
                } else if (type == 4) {
                    // dels is kept in a field so the DEL reply handler knows which rows to drop;
                    // for example, code IDs 3 and 8 are sent as "3;8;".
                    dels = adapter.getDelList();
                    String strDel = "";
                    for (Integer i : dels) {
                        strDel += i + ";";
                    }
                    Log.i("zzz", "Del list = " + strDel);
                    String msg = IrCmdUtil.getInstance().getIrUserDeleteCmd(currentDeviceBean, strDel);
                    SmartComm.getInstance().sendMsg(msg);
                    updateData(0);
                    commLoad("",timeout);
                }
                break;
            }
            default:
                break;
        }
    }

    ArrayList<Integer> dels = new ArrayList<Integer>();

    // 列表项长按事件
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed, so the list's own handling still runs.
        return false;
    }


    // 列表项短暂点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("zzz", "ItemClick ::: " + position);

        // 点击发送命令码
        SmartComm.getInstance().sendMsg(
                IrCmdUtil.getInstance().getIrUserCommand(currentDeviceBean, adapter.getItem(position).getCodeID()));
    }

    private IrCustomCommand newCommand;
    private IrCustomCommand tmpCommand;
    private String tmpName = "";

    // name entered in the dialog: add or edit
    @Override
    public void getNewCommandName(String name) {
        Log.i("zzz", "name = " + name);
        if (isAddCmd) {
            // add new command to dev.
            newCommand = IrCmdUtil.getInstance().getNewCommand(list, currentDeviceBean.getDeviceID(), name);

            // send msg to ckb.
            String msg = IrCmdUtil.getInstance().getIrUserAddCmd(currentDeviceBean, newCommand);
            SmartComm.getInstance().sendMsg(msg);

            // A provisional code ID equal to the index; an ADD reply with OK overwrites it with
            // the ID from the device.
            newCommand.setCodeID(newCommand.getIndex());
            commLoad("", timeout);
        } else {
            // edit this command of dev.
            tmpCommand.setName(name);

            String msg = IrCmdUtil.getInstance().getIrUserEditCmd(currentDeviceBean, tmpCommand);
            SmartComm.getInstance().sendMsg(msg);

            commLoad("", timeout);
        }

    }

    // item button: rename in edit mode, study in study mode
    @Override
    public void editNameOnClick(IrCustomCommand command) {
        tmpCommand = command;
        // Mode 2 opens the rename dialog and mode 5 asks the device to learn a signal for this
        // code ID; other modes do nothing. A study request shows no loader until the START reply
        // arrives.
        if (tmpCommand.getState() == 2) {
            showAddCmdDialog(command.getName());
        } else if (tmpCommand.getState() == 5) {
            String msg = IrCmdUtil.getInstance().getIrUserStudy(currentDeviceBean, tmpCommand.getCodeID());
            SmartComm.getInstance().sendMsg(msg);
        }
    }

    /**
     * Default time to wait for a reply before the loading dialog is hidden.
     */
    private long timeout = 4500;

    /**
     * The loading dialog closes either when a reply arrives, since handleMessage hides it and
     * removes runSendMsg, or when runSendMsg fires after the timeout.
     */
    private void commLoad(String message, long timeout) {
        showLoadDialog(message);
        handler.postDelayed(runSendMsg, timeout);
    }

    private Runnable runSendMsg = new Runnable() {
        public void run() {
            hideLoadDialog();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getCmdIndex();
        // Stops replies from reaching this activity's handler after it is destroyed.
        EventCenter.removeSource(this);
    }

    class popupOnDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Undoes the 0.7 dimming applied when the menu opened.
            backgroundAlpha(1.0f);
        }
    }
}
