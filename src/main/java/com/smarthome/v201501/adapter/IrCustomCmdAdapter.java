/*
 * Lists a device's custom infrared commands and sends a command when its row is tapped. The owner
 * supplies the list with setData and the target device with setDevice. The click handler reads the
 * device field only when the tap happens, so setDevice must have been called before any row is
 * tapped. The built command goes to SmartComm, which sends it.
 */
package com.smarthome.v201501.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.IrCustomCommand;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.utils.IrCmdUtil;

import java.util.ArrayList;

public class IrCustomCmdAdapter extends BaseAdapter
{

	private BaseActivity activity;
	private ArrayList<IrCustomCommand> list;
	private DeviceBean device;

	public IrCustomCmdAdapter(BaseActivity activity)
	{
		this.activity = activity;
		// Starting with an empty list lets getCount return 0 before setData is first called.
		list = new ArrayList<IrCustomCommand>();
	}

	/** 设置数据 */
	public void setData(ArrayList<IrCustomCommand> list)
	{
		// Only the reference is replaced. The list view shows the new data only after the owner
		// notifies it of the change.
		this.list = list;
	}

	/*设置适配器对应的设备*/
	public void setDevice(DeviceBean device)
	{
		this.device = device;
	}

	public int getCount()
	{
		return list.size();
	}

	public IrCustomCommand getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		// The row id is just the position, because the commands carry no id used here.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_ir_more_list, parent, false);
			vh.parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
			vh.tvIcon = (TextView) convertView.findViewById(R.id.tv_item_icon);
			vh.tvMsg = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}

		// Both the icon text and the label show the command name.
		vh.tvIcon.setText(getItem(position).getName());
		vh.tvMsg.setText(getItem(position).getName());
		// A fresh listener is attached on every bind, so a reused row always sends the command for
		// its current position.
		vh.parent.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// IrCmdUtil builds the user command from the device and the command's code ID, and
				// SmartComm sends it.
				SmartComm.getInstance().sendMsg(IrCmdUtil.getInstance().getIrUserCommand(device, getItem(position).getCodeID()));
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		LinearLayout parent;
		TextView tvIcon;
		TextView tvMsg;
	}
}
