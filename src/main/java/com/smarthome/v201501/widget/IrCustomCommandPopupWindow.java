/*
 * Lists a device's user-defined infrared commands in a popup above an anchor view and sends the
 * one tapped. initView chooses a layout by device type and binds an IrCustomCmdAdapter to the
 * list; the constructor then sizes the PopupWindow. A tap looks up the row's code id through the
 * adapter, builds the message with IrCmdUtil, sends it through SmartComm and closes the popup.
 */
package com.smarthome.v201501.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.IrCustomCmdAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.IrCustomCommand;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.IrCmdUtil;

import java.util.ArrayList;

public class IrCustomCommandPopupWindow implements AdapterView.OnItemClickListener {

	private BaseActivity activity;
	private PopupWindow popupWindow;
	private ArrayList<IrCustomCommand> list;
	private DeviceBean device;

	private ListView lv;
	private IrCustomCmdAdapter adapter;

	private View root;
	private int width;
	private int height;

	/**
	 * device and list must be assigned before initView, which reads both. The size is then fixed
	 * at 40% of interfaceWidth by 238 dp.
	 */
	public IrCustomCommandPopupWindow(BaseActivity activity,
			DeviceBean device,
			ArrayList<IrCustomCommand> list) {
		this.activity = activity;
		this.device = device;
		this.list = list;
		initView();
		width = (int) (Consts.interfaceWidth * 0.4);
		height = (int) (Consts.windowDensity * 238.0F);
		popupWindow = new PopupWindow(root, width, height);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * The adapter takes the new list and redraws; the popup's size does not change.
	 */
	public void setData(ArrayList<IrCustomCommand> list) {
		this.list = list;
		adapter.setData(list);
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		// Device types 93 and 42 share one layout here and, in show, a position near the centre.
		// All other types use the other layout and sit towards the right.
		if (device.getDeviceTypeID() == 93 || device.getDeviceTypeID() == 42) {
			root = LayoutInflater.from(activity)
					.inflate(R.layout.popupwindow_ir_more_1, null);
		} else {
			root = LayoutInflater.from(activity).inflate(R.layout.popupwindow_ir_more, null);
		}
		lv = (ListView) root.findViewById(R.id.lv_more);
		adapter = new IrCustomCmdAdapter(activity);
		adapter.setData(list);
		adapter.setDevice(device);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	public void show(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		if (device.getDeviceTypeID() == 93 || device.getDeviceTypeID() == 42) {
			popupWindow
					.showAtLocation(
							view,
							Gravity.TOP,
							(int) (0.0F - Consts.windowDensity * 6.0F),
							location[1] - height);
		} else {
			// This moves the popup right of centre by half the spare width less 10 dp, so its
			// right edge ends 10 dp from the right side of the interface width.
			popupWindow.showAtLocation(
					view,
					Gravity.TOP,
					(int) ((Consts.interfaceWidth - width) / 2 - Consts.windowDensity * 10.0F),
					location[1] - height);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are read from the adapter, so position refers to the list last passed to setData.
		SmartComm.getInstance().sendMsg(IrCmdUtil.getInstance().getIrUserCommand(device,
				adapter.getItem(position).getCodeID()));
		dismiss();
	}
}
