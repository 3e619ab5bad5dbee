/*
 * Lists areas with their arm state and sends arm or disarm commands for each area. A row shows one
 * image when the alarm state is 1 and another for any other value. Its two buttons send SECURITY
 * commands with the area ID through SysUtil.sendBCHex(11, …), "ON" for arming and "OFF" for
 * disarming. The row position is stored in each button's tag and read back when the button is
 * clicked.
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
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import java.util.ArrayList;

/**
 * SecurityAdapter 安防设置
 *
 */
public class SecurityAdapter extends BaseAdapter {
	private ArrayList<AreaBean> areaBeans;
	private Context context;
	
	public SecurityAdapter(Context context,ArrayList<AreaBean> areaBeans){
		this.context = context;
		setAreaBeans(areaBeans);
	}
	
	
	public void setAreaBeans(ArrayList<AreaBean> areaBeans){
		if(areaBeans == null){
			// A null list becomes an empty one, so getCount returns 0 instead of failing.
			this.areaBeans = new ArrayList<>();
		}
		else{
			this.areaBeans = areaBeans;
		}
	}

	@Override
	public int getCount() {
		return areaBeans.size();
	}

	@Override
	public AreaBean getItem(int position) {
		// On an empty list this returns a blank area instead of calling get, which would throw.
		return getCount() == 0?new AreaBean():areaBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the area ID.
		return getItem(position).getAreaID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_security, parent,false);
			vh.tvAreaName = (TextView) convertView.findViewById(R.id.tv_item_security_areaname);
			vh.ivSecurityState = (ImageView) convertView.findViewById(R.id.iv_item_security_image);
			vh.btSecuritySet = (Button) convertView.findViewById(R.id.bt_item_security_set);
			vh.btSecurityCancle = (Button) convertView.findViewById(R.id.bt_item_security_cancle);
			convertView.setTag(vh);
		}
		else{
			vh = (ViewHolder) convertView.getTag();
		}
		AreaBean areaBean = getItem(position);
		vh.tvAreaName.setText(areaBean.getAreaName());
		/*设防状态*/
		if(areaBean.getAlarmState() == 1){
			// Only alarm state 1 counts as armed. Every other value shows the disarmed image.
			vh.ivSecurityState.setBackgroundResource(R.drawable.security_defence_set);
		}else{
			vh.ivSecurityState.setBackgroundResource(R.drawable.security_defence_cancle);
		}
		/*设防按钮点击事件*/
		vh.btSecuritySet.setTag(position);
		// The tag is reset on every bind, so a recycled button reports the position of its current
		// row and not the one it was first inflated for.
		vh.btSecuritySet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// Example: area ID 3 gives "*HA*" + UID + "*" + IMEI + "*SECURITY*3*ON*DELAY#".
				String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*SECURITY*" + getItem(pos).getAreaID()+ "*ON*DELAY#";
				SysUtil.sendBCHex(11, strCmd);
			}
		});
		
		/*撤防按钮点击事件*/
		vh.btSecurityCancle.setTag(position);
		vh.btSecurityCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// Matches the arm command except for OFF in place of ON, for example
				// "*SECURITY*3*OFF*DELAY#" for area 3.
				String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*SECURITY*" + getItem(pos).getAreaID() + "*OFF*DELAY#";
				SysUtil.sendBCHex(11, strCmd);
			}
		});
		return convertView;
	}

	class ViewHolder{
		private TextView tvAreaName;
		private ImageView ivSecurityState;
		private Button btSecuritySet;
		private Button btSecurityCancle;
	}
}
