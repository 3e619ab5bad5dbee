/*
 * Lists scheduled tasks, each row showing an assets image, the area name, the task name and an
 * on/off button. Rows are recycled through a ViewHolder kept in the row's tag. isOpens holds one
 * on/off flag per position. getView sets the flag from the bean's state each time a row is bound,
 * and a click flips it and sends a "*HA*…*TASK*id*ON#" or "OFF#" command through
 * SysUtil.sendBCHex.
 */
package com.smarthome.v201501.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.TaskBean;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {
	/**
	 * Adapter中task集合
	 */
	private ArrayList<TaskBean> taskBeans;
	/**
	 * One flag per row, indexed by position and sized to the list each time setTaskBeans runs.
	 */
	public boolean[] isOpens;
	private Context context;

	public TaskAdapter(Context context, ArrayList<TaskBean> taskBeans) {
		this.context = context;
		setTaskBeans(taskBeans);

	}

	public void setTaskBeans(ArrayList<TaskBean> taskBeans) {
		if (taskBeans == null) {
			this.taskBeans = new ArrayList<TaskBean>();
		} else {
			this.taskBeans = taskBeans;
		}
		// Callers that change the list must come back through here so isOpens has exactly
		// getCount() entries; a longer list would make getView index past its end.
		isOpens = new boolean[this.taskBeans.size()];
	}

	@Override
	public int getCount() {
		return taskBeans.size();
	}

	@Override
	public TaskBean getItem(int position) {
		// Returns a blank bean when the list is empty; with items, an out-of-range position still
		// throws.
		return getCount() == 0 ? new TaskBean() : taskBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_task_listview_layout, parent, false);
			vh = new ViewHolder();
			vh.btTaskSwitch = (Button) convertView.findViewById(R.id.bt_item_task_switch);
			vh.ivTaskImg = (ImageView) convertView.findViewById(R.id.iv_item_task_image);
			vh.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_task_area_name);
			vh.tvTaskName = (TextView) convertView.findViewById(R.id.tv_item_task_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TaskBean taskBean = getItem(position);
		// The image is decoded again from assets, at the configured path plus the bean's icon
		// name, every time a row is bound.
		vh.ivTaskImg.setImageBitmap(BitmapUtil.getImageFromAssetsFile(context, Consts.assetsImagePath + taskBean.getImgIco()));
		vh.tvAreaName.setText(taskBean.getAreaName());
		vh.tvTaskName.setText(taskBean.getName());
		// State 0 means off and any other value means on; this overwrites whatever a click stored
		// for the position.
		if (taskBean.getState() == 0) {
			isOpens[position] = false;
			vh.btTaskSwitch.setBackgroundResource(R.drawable.switch_off);
		} else {
			isOpens[position] = true;
			vh.btTaskSwitch.setBackgroundResource(R.drawable.switch_on);
		}
		// The click reads the position back from this tag, which is reset on each bind of a
		// recycled row.
		vh.btTaskSwitch.setTag(position);
		vh.btTaskSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				String opt;
				// The command sent is the opposite of the flag before the click: a row recorded as
				// on sends OFF.
				if (isOpens[position]) {
					isOpens[position] = false;
					opt = "OFF";
				} else {
					isOpens[position] = true;
					opt = "ON";
				}
				// For task ID 12 turning on, this gives "*HA*" + UID + "*" + IMEI +
				// "*TASK*12*ON#".
				String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*" + "TASK*" + getItem(position).getId() + "*" + opt + "#";
				// The button image is not changed here; it is redrawn from the bean's state on the
				// next bind.
				SysUtil.sendBCHex(11, strCmd);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private Button btTaskSwitch;
		private ImageView ivTaskImg;
		private TextView tvAreaName, tvTaskName;
	}
}
