/*
 * Shows tasks with an assets icon, a name and an on/off switch button. Each bind copies the task's
 * state into isOpens and picks the switch image. A tap flips isOpens for that row and sends a TASK
 * command through SysUtil.sendBCHex. Rows are recycled through convertView with a ViewHolder tag.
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

public class DeviceMenuTaskAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TaskBean> taskBeans;
	public boolean[] isOpens;// 存放任务的开关状态

	public DeviceMenuTaskAdapter(Context context,
			ArrayList<TaskBean> taskBeans) {
		this.context = context;
		setTaskBeans(taskBeans);

	}

	/**
	 * Replacing the list also resets every switch flag to false until getView runs for that
	 * position.
	 */
	public void setTaskBeans(ArrayList<TaskBean> taskBeans) {
		if (taskBeans == null) {
			this.taskBeans = new ArrayList<TaskBean>();
		} else {
			this.taskBeans = taskBeans;
		}
		// isOpens is sized with taskBeans, since getView and onClick index it by position.
		isOpens = new boolean[this.taskBeans.size()];
	}

	@Override
	public int getCount() {
		return taskBeans.size();
	}

	@Override
	public TaskBean getItem(int position) {
		return getCount() == 0 ? new TaskBean() : taskBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_device_menu_task, parent, false);
			vh.ivTaskImg = (ImageView) convertView
					.findViewById(R.id.iv_item_device_menu_task_img);
			vh.tvTaskName = (TextView) convertView
					.findViewById(R.id.tv_item_device_menu_task_name);
			vh.btTaskSwitch = (Button) convertView
					.findViewById(R.id.bt_item_device_menu_task_switch);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TaskBean taskBean = getItem(position);

		if (taskBean.getState() == 0) {// 任务的状态(0:OFF,1:ON)
			vh.btTaskSwitch.setBackgroundResource(R.drawable.switch_off);
			// isOpens is overwritten from getState on every bind, so a flag changed by a tap lasts
			// only until the row is bound again.
			isOpens[position] = false;
		} else {
			isOpens[position] = true;
			vh.btTaskSwitch.setBackgroundResource(R.drawable.switch_on);
		}
		vh.tvTaskName.setText(taskBean.getName());
		vh.ivTaskImg.setImageBitmap(BitmapUtil
				.getImageFromAssetsFile(context, Consts.assetsImagePath
						+ taskBean.getImgIco()));
		// The button carries its current position in its tag, so a recycled row's listener acts on
		// the task now shown, not on the one first bound.
		vh.btTaskSwitch.setTag(position);
		vh.btTaskSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				String opt;
				if (isOpens[pos]) {
					isOpens[pos] = false;
					opt = "OFF";
				} else {
					isOpens[pos] = true;
					opt = "ON";
				}
				// For example, turning on task id 3 builds "*HA*" + UID + "*" + IMEI +
				// "*TASK*3*ON#".
				String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI+ "*TASK*"+ getItem(pos).getId() + "*" + opt + "#";
				// The tap changes only isOpens and sends the command; it neither changes the
				// switch image nor updates the TaskBean.
				SysUtil.sendBCHex(11,strCmd);

			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView ivTaskImg;
		private TextView tvTaskName;
		private Button btTaskSwitch;
	}

}
