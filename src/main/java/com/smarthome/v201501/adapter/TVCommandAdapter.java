/*
 * Lists group commands, each row with a name and a button that sends that command. Rows are
 * recycled through a ViewHolder kept in the row's tag. A click looks up the command's DeviceBean
 * by device ID and builds a "*HA*" command string from the global UID and IMEI, the device's area,
 * type and ID, and the command ID. It then passes that string to SysUtil.sendBCHex. The click
 * casts the context to BaseActivity to show a toast, so the context passed in must be one.
 */
package com.smarthome.v201501.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.CombineCommandBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SysUtil;

import java.util.ArrayList;

public class TVCommandAdapter extends BaseAdapter {
	private ArrayList<CombineCommandBean> commands;
	private Context context;

	/**
	 * 群组命令
	 */
	public TVCommandAdapter(Context context, ArrayList<CombineCommandBean> commands) {
		this.context = context;
		// A null list becomes an empty one, so getCount never has to check for null.
		setCommands(commands);
	}

	private void setCommands(ArrayList<CombineCommandBean> commands) {
		if (commands == null) {
			this.commands = new ArrayList<CombineCommandBean>();
		} else {
			this.commands = commands;
		}
	}

	@Override
	public int getCount() {
		return commands.size();
	}

	@Override
	public CombineCommandBean getItem(int position) {
		// With an empty list a new blank bean is returned instead of calling get; with items, an
		// out-of-range position still throws.
		return getCount() == 0 ? new CombineCommandBean() : commands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and caches child views only for a new row; a recycled row takes its holder from
		// the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group_command, parent, false);
			vh.btCommandSwitch = (Button) convertView.findViewById(R.id.bt_item_group_command_switch);
			vh.tvCommandName = (TextView) convertView.findViewById(R.id.tv_item_group_command_name);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		CombineCommandBean ccb = getItem(position);
		vh.tvCommandName.setText(ccb.getDisplayName());
		// The button on a recycled row gets a new tag and listener each bind, so a click always
		// acts on the row's current position.
		vh.btCommandSwitch.setTag(position);
		/**
		 * 单一命令开关
		 */
		vh.btCommandSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				((BaseActivity) context).showToast(getItem(position).getDisplayName());
				// The device record is fetched on each click, so it reflects the database at click
				// time.
				DBHelper db = new DBHelper();
				DeviceBean deviceBean = db
						.getDeviceBeanByDeviceID(getItem(position).getDeviceID());
				MyLog.i("tv","deviceBean"+deviceBean.toString());

				// For area 3, type 10, device 5 and command 7 this gives "*HA*" + UID + "*" + IMEI
				// + "*GRPCMD*3*10*5*7#".
				String cmdStr = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*" + "GRPCMD" + "*"
						+ deviceBean.getAreaID() + "*" + deviceBean.getDeviceTypeID() + "*"
						+ deviceBean.getDeviceID() + "*" + getItem(position).getId()
						+ "#";

				SysUtil.sendBCHex(11, cmdStr);
			}
		});
		// Even rows get the command background and odd rows the null color; both are set because
		// recycled rows carry the old one.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.command_bg);
		} else
			convertView.setBackgroundResource(R.color.color_null);
		return convertView;
	}

	class ViewHolder {
		/**
		 * 列表项控件
		 */
		private Button btCommandSwitch;
		private TextView tvCommandName;
	}
}
