/*
 * Shows a device's custom infrared commands and lets the user send, add, rename, reorder, delete
 * and teach them. Each action builds a text request through IrCmdUtil, sends it with SmartComm,
 * then shows a loading dialog with a timeout. Replies come in through EventCenter as strings and
 * are moved onto the handler, which parses them. Only a reply reporting success writes to
 * DBHelper. The type field, set through updateData, decides what the confirm button and the
 * per-item edit button do. Sorting keeps cloned copies in tmpList so a cancel or a failed reply
 * can restore the old order.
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
import java.util.Arrays;

/**
 * The activity is its own listener for list item clicks, the adapter's per-item edit button, the
 * name dialog's callback and button clicks.
 */
public class IrCustomCommandActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, IrDragSortAdapter.EditNameOnClickListener,
		CustomEditDialog.AddCommandCallback, View.OnClickListener {

	private DragSortListView lv;
	private IrDragSortAdapter adapter;
	// PopupWindow
	private PopupWindow actionMenuPopup;
	private ImageView ivActionMenu;
	private TextView tvCancel;
	private Button btnConfirm;
	private CustomEditDialog addCmdDialog;
	/**
	 * Commands of currentDeviceBean loaded from DBHelper; the adapter is given this list and the
	 * reply handler changes it.
	 */
	private ArrayList<IrCustomCommand> list;
	// 临时用于存放排序的 list
	private ArrayList<IrCustomCommand> tmpList;
	/**
	 * Command whose per-item button was clicked last; EDIT and STUDY replies read or persist it.
	 */
	private IrCustomCommand tmpCommand;
	/**
	 * Built when a new name is entered; it goes into the database and the list only when the ADD
	 * reply reports OK.
	 */
	private IrCustomCommand newCommand;
	private DeviceBean currentDeviceBean;
	private DBHelper db;
	// 当前显示的类型，0：普通 2：修改名称 3：排序 4：删除 5：学习
	private int type;
	/**
	 * Chooses whether the shared name dialog adds a command or renames tmpCommand.
	 */
	private boolean isAddCmd;
	/**
	 * Created without an explicit Looper, so it uses the looper of the thread that builds the
	 * activity and runs the list and toast updates there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// obj is always the String that messageEvent puts in the message.
			String msg_obj = msg.obj.toString();
			String[] arrContent = msg_obj.split("\\*");
			// Replies are split on '*'. Only field 4 equal to "IRDAUSER" is handled, and field 6
			// names the operation. ADD, EDIT and STUDY read their status from field 8, while DEL
			// and SORT read it from field 7. Shorter texts (e.g. "Socket Connected") are skipped.
			if (arrContent.length >= 8 && arrContent[4].equals("IRDAUSER")) {
				hideLoadDialog();
				// A matching reply cancels the pending timeout, so the dialog is not hidden a
				// second time later.
				handler.removeCallbacks(runSendMsg);
				// DEL and SORT replies can have only 8 fields, so the array is padded to 9 so that
				// reading field 8 gives "" and does not throw.
				if (arrContent.length == 8) {
					arrContent = Arrays.copyOf(arrContent, 9);
					arrContent[8] = "";
				}
				switch (arrContent[6]) {
				case "ADD":
					if (arrContent[8].contains("OK")) {
						// Field 7 carries the code ID from the device, replacing the provisional
						// ID that getNewCommandName set from the index.
						newCommand.setCodeID(Integer.parseInt(arrContent[7]));
						db.insertDevIrCommand(newCommand);
						list.add(newCommand);
						adapter.notifyDataSetChanged();
						showToast(getString(R.string.ir_cmd_add_ok));
					} else if (arrContent[8].contains("FULL")) {
						showToast(getString(R.string.ir_cmd_add_full));
					} else {
						showToast(getString(R.string.ir_cmd_add_failed));
					}
					break;
				case "DEL":
					if (arrContent[7].contains("OK")) {
						// dels still holds the code IDs taken when confirm was pressed. The list
						// is then reloaded from the database rather than having items removed one
						// by one.
						db.delIrCommand(dels);
						showToast(getString(R.string.ir_cmd_del_ok));
						list.clear();
						list.addAll(db.getIrCustomCmdList(currentDeviceBean.getDeviceID()));
						adapter.notifyDataSetChanged();
						Log.e("zzz", "删除命令成功");
					} else {
						if (arrContent[7].equals("NULL")) {
							showToast(getString(R.string.ir_cmd_null_failed));
						} else {
							showToast(getString(R.string.ir_cmd_del_failed));
						}
					}
					// Delete marks are cleared after both success and failure.
					adapter.clearDelList();
					break;
				case "EDIT":
					if (arrContent[8].contains("OK")) {
						// Persists the name already set on tmpCommand in getNewCommandName.
						db.updateDevIrCommand(tmpCommand);
						adapter.notifyDataSetChanged();
						showToast(getString(R.string.ir_cmd_edit_ok));
					} else {
						if (arrContent[8].contains("FAILED") && arrContent[7].equals("NULL")) {
							showToast(getString(R.string.ir_cmd_null_failed));
						} else {
							showToast(getString(R.string.ir_cmd_edit_failed));
						}
					}
					break;
				case "SORT":
					if (arrContent[7].contains("OK")) {
						// The drag moves already reordered the list, so only the new indexes are
						// written here.
						db.updateDevIrCommandIndex(list);
						showToast(getString(R.string.ir_cmd_sort_ok));
					} else {
						// On failure the order is rebuilt from the clones taken in onSequence, so
						// later drags cannot have changed them.
						list.clear();
						for (IrCustomCommand command : tmpList) {
							list.add(command.clone());
						}
						adapter.setData(list);
						adapter.notifyDataSetChanged();
						if (arrContent[7].equals("NULL")) {
							showToast(getString(R.string.ir_cmd_null_failed));
						} else {
							showToast(getString(R.string.ir_cmd_sort_failed));
						}
					}
					break;
				case "STUDY":
					if (arrContent[8].contains("START")) {
						// START means the device is waiting for a signal, so the loading dialog
						// stays up to 15000 ms instead of the default 4500 ms.
						commLoad(getString(R.string.ir_cmd_study_start), 15000);
					} else if (arrContent[8].contains("FAILED")) {
						showToast(getString(R.string.ir_cmd_study_failed));
					} else if (arrContent[8].contains("OK")) {
						showToast("'" + tmpCommand.getName() + "' " + getString(R.string.ir_cmd_study_ok));
					} else if (arrContent[8].contains("NODATA")) {
						showToast(getString(R.string.ir_cmd_study_nodata));
					} else {
						if (arrContent[7].equals("NULL")) {
							showToast(getString(R.string.ir_cmd_null_failed));
						} else {
							showToast(getString(R.string.ir_cmd_study_nodata));
						}
					}
					break;
				default:
					break;
				}
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ir_custom_command_activity);
		// initData must come first, because setAdapter in initView reads list and
		// currentDeviceBean.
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
		list = new ArrayList<IrCustomCommand>();
		tmpList = new ArrayList<IrCustomCommand>();
		db = new DBHelper();
		// Replaces the empty list created just above with the stored commands for this device ID.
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

	private void showActionMenuPopupWindow() {

		if (actionMenuPopup == null) {
			// 加载弹出窗口的布局
			View view = getLayoutInflater().inflate(R.layout.popupwindow_ir_custom_menu, null);
			// The popup is 150 by 260 dp, converted to pixels with the stored density.
			int height = (int) (Consts.windowDensity * 260.0f);
			int width = (int) (Consts.windowDensity * 150.0f);

			actionMenuPopup = new PopupWindow(view, width, height, true);
			actionMenuPopup.setOutsideTouchable(true);
			// 下面代码是为了获取点击事件
			actionMenuPopup.setBackgroundDrawable(new BitmapDrawable());
			actionMenuPopup.setOnDismissListener(new popupOnDismissListener());
		}

		// Dims the screen behind the popup; popupOnDismissListener restores alpha 1.0.
		backgroundAlpha(0.7f);
		int[] location = new int[2];
		ivActionMenu.getLocationOnScreen(location);
		Log.e("zzz", "ivActionMenu.width = " + ivActionMenu.getWidth() + " ; height = " + ivActionMenu.getHeight());
		Log.e("zzz", "location[0] = " + location[0]);
		Log.e("zzz", "location[1] = " + location[1]);
		// Gravity.BOTTOM makes y an offset up from the bottom. With density 2, width 1080 and
		// height 1920, x = (1080 - 300) / 2 - 20 = 370 and y = 1920 - 520 - 135 - 55 = 1210.
		actionMenuPopup.showAtLocation(ivActionMenu, Gravity.BOTTOM,
				(int) ((Consts.interfaceWidth - 150.0f * Consts.windowDensity) / 2.0f - 10.0f * Consts.windowDensity),
				(int) (Consts.interfaceHeight - 260.0f * Consts.windowDensity - 135.0f - 55.0f));

	}

	/**
	 * Leaves any mode without sending anything and returns to the normal mode.
	 */
	public void onCancel(View view) {
		ivActionMenu.setVisibility(View.VISIBLE);
		tvCancel.setVisibility(View.GONE);
		btnConfirm.setVisibility(View.GONE);
		// Only sort mode has a snapshot to restore. Clones are added so the snapshot itself stays
		// unchanged.
		if (type == 3) {
			for (IrCustomCommand cmd : list) {
				Log.i("zzz", "list_Cmd = " + cmd.getName() + ", " + cmd.getCodeID());
			}
			for (IrCustomCommand cmd : tmpList) {
				Log.i("zzz", "tmp_Cmd = " + cmd.getName() + ", " + cmd.getCodeID());
			}
			list.clear();
			for (IrCustomCommand command : tmpList) {
				list.add(command.clone());
			}
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
		adapter.clearDelList();
		updateData(0);
	}

	public void onMenu(View view) {
		showActionMenuPopupWindow();
	}

	/**
	 * Dismisses the popup that showActionMenuPopupWindow created before the menu item could be
	 * tapped.
	 */
	public void onAdd(View view) {
		isAddCmd = true;
		actionMenuPopup.dismiss();
		showAddCmdDialog("");
	}

	public void onEdit(View view) {
		isAddCmd = false;
		updateData(2);
		actionMenuPopup.dismiss();
		ivActionMenu.setVisibility(View.GONE);
		tvCancel.setVisibility(View.VISIBLE);
	}

	public void onSequence(View view) {
		// With fewer than two commands there is nothing to reorder, so the menu stays open and the
		// mode does not change.
		if (list.size() > 1) {
			updateData(3);
			actionMenuPopup.dismiss();
			ivActionMenu.setVisibility(View.GONE);
			tvCancel.setVisibility(View.VISIBLE);
			tmpList.clear();
			// The snapshot is taken before any drag, and clones keep later moves from changing it.
			for (IrCustomCommand command : list) {
				tmpList.add(command.clone());
			}
			btnConfirm.setVisibility(View.VISIBLE);
		}
	}

	public void onStudy(View view) {
		updateData(5);
		actionMenuPopup.dismiss();
		ivActionMenu.setVisibility(View.GONE);
		tvCancel.setVisibility(View.VISIBLE);
	}

	public void onDelete(View view) {
		updateData(4);
		actionMenuPopup.dismiss();
		ivActionMenu.setVisibility(View.GONE);
		tvCancel.setVisibility(View.VISIBLE);
		btnConfirm.setVisibility(View.VISIBLE);
	}

	/**
	 * Each item receives the mode as its state so the adapter can draw per-mode controls. Dragging
	 * is turned on only in mode 3.
	 */
	private void updateData(int state) {
		type = state;
		ArrayList<IrCustomCommand> tmpList = adapter.getData();
		for (IrCustomCommand cmd : tmpList) {
			cmd.setState(state);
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
	 * Produces "codeID:index;" for each command in the adapter's current order. For example, codes
	 * 3 and 7 with indexes 1 and 2 give "3:1;7:2;". The tmpList string is only logged.
	 */
	public String getCmdIndex() {
		String index = "";
		String index2 = "";
		ArrayList<IrCustomCommand> data = adapter.getData();
		for (IrCustomCommand cmd : data) {
			index += cmd.getCodeID() + ":" + cmd.getIndex() + ";";
		}
		for (IrCustomCommand cmd : tmpList) {
			index2 += cmd.getCodeID() + ":" + cmd.getIndex() + ";";
		}
		Log.i("zzz", "Cmd_Index = " + index);
		Log.i("zzz", "Cmd2_Index = " + index2);
		return index;
	}

	class popupOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}
	}

	// for AddCommandCallback
	private void showAddCmdDialog(String name) {
		// The dialog is built once and reused. Titles are reset on each show, and the name is
		// filled in only when renaming.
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

	// 自定义拖动列表
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			Log.i("zzz", "from_index[" + adapter.getItem(from).getName() + "] = " + adapter.getItem(from).getIndex());
			Log.i("zzz", "to_index[" + adapter.getItem(to).getName() + "] = " + adapter.getItem(to).getIndex());

			adapter.notifyDataSetChanged();

			// 实现数据的移动
			adapter.move(from, to);
			adapter.notifyDataSetChanged();

			Log.e("zzz", "from_index[" + adapter.getItem(from).getName() + "] = " + adapter.getItem(from).getIndex());
			Log.e("zzz", "to_index[" + adapter.getItem(to).getName() + "] = " + adapter.getItem(to).getIndex());

			Log.e("zzz", "---from_index[" + tmpList.get(from).getName() + "] = " + tmpList.get(from).getIndex());
			Log.e("zzz", "---to_index[" + tmpList.get(to).getName() + "] = " + tmpList.get(to).getIndex());
		}
	};
	// 定义删除的命令 CodeID 集合
	ArrayList<Integer> dels = new ArrayList<Integer>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_confirm:
			// The screen returns to mode 0 right after sending, before the reply. A failed SORT
			// reply later restores the order from tmpList.
			if (type == 3) {

				String msg = IrCmdUtil.getInstance().getIrUserSequenceCmd(currentDeviceBean, getCmdIndex());
				SmartComm.getInstance().sendMsg(msg);
				updateData(0);
				commLoad("", timeout);
			} else if (type == 4) {
				// The marked IDs are joined with ';', so IDs 4 and 9 become "4;9;".
				dels = adapter.getDelList();
				String strDel = "";
				for (Integer i : dels) {
					strDel += i + ";";
				}
				Log.i("zzz", "Del list = " + strDel);
				String msg = IrCmdUtil.getInstance().getIrUserDeleteCmd(currentDeviceBean, strDel);
				SmartComm.getInstance().sendMsg(msg);
				updateData(0);
				commLoad("", timeout);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returns false, so a long press is not consumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.e("zzz", "ItemClick ::: " + position);
		// A tap in any mode sends that command's code ID for the device to fire.
		SmartComm.getInstance().sendMsg(IrCmdUtil.getInstance().getIrUserCommand(currentDeviceBean,
				adapter.getItem(position).getCodeID()));
	}

	@Override
	public void editNameOnClick(IrCustomCommand command) {
		tmpCommand = command;
		if (tmpCommand.getState() == 2) {
			showAddCmdDialog(command.getName());
		} else if (tmpCommand.getState() == 5) {
			SmartComm.getInstance().sendMsg(
					IrCmdUtil.getInstance().getIrUserStudy(currentDeviceBean, tmpCommand.getCodeID()));
		}
	}

	@Override
	public void getNewCommandName(String name) {
		Log.i("zzz", "name = " + name);
		if (isAddCmd) {
			// 传入名称，列表，deviceID 到 getNewCommand 即创建新对象
			newCommand = IrCmdUtil.getInstance().getNewCommand(list, currentDeviceBean.getDeviceID(), name);
			// 发送添加命令
			String msg = IrCmdUtil.getInstance().getIrUserAddCmd(currentDeviceBean, newCommand);
			SmartComm.getInstance().sendMsg(msg);
			// Provisional code ID equal to the index until the ADD reply supplies the device's ID.
			newCommand.setCodeID(newCommand.getIndex());
			commLoad("", timeout);
		} else {
			tmpCommand.setName(name);
			String msg = IrCmdUtil.getInstance().getIrUserEditCmd(currentDeviceBean, tmpCommand);
			SmartComm.getInstance().sendMsg(msg);
			commLoad("", timeout);
		}
	}

	/**
	 * Timeout action: hides the loading dialog when no matching reply removed it first.
	 */
	private Runnable runSendMsg = new Runnable() {

		@Override
		public void run() {
			hideLoadDialog();
		}
	};
	private String tmpName = "";

	/**
	 * Each request shows the dialog with tip as its text and schedules runSendMsg after timeout
	 * milliseconds.
	 */
	private void commLoad(String tip, long timeout) {
		showLoadDialog(tip);
		// posted on the same handler so a reply can cancel the timeout
		handler.postDelayed(runSendMsg, timeout);
	}

	/**
	 * Default reply wait in milliseconds for add, edit, sort and delete.
	 */
	private long timeout = 4500L;

	/**
	 * Wraps each received string in a Message, so parsing and UI work happen in handleMessage on
	 * the handler's thread.
	 */
	private IMessageEvent messageEvent = new IMessageEvent() {

		@Override
		public void onReceiveMessage(String content) {
			Message message = new Message();
			message.obj = content;
			handler.sendMessage(message);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getCmdIndex();
		// Unregisters this activity from EventCenter, so replies are no longer forwarded to it.
		EventCenter.removeSource(this);
	}
}
