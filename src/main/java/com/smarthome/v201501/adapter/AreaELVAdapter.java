/*
 * Feeds a two-level expandable list of areas. Groups come from the floor list. Each group's
 * children are the list stored in areaMap under that group's area name. Both collections fall back
 * to empty ones when null is passed. Group and child IDs come from AreaBean.getAreaID. Every row
 * view is inflated fresh, showing a name, a child count and an expand arrow for groups, and an
 * assets icon plus a fixed arrow for children.
 */
package com.smarthome.v201501.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaELVAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<AreaBean> floor;
	private HashMap<String, ArrayList<AreaBean>> areaMap;

	/**
	 * The lists are kept by reference, so changes the caller makes to them show up on the next
	 * redraw.
	 */
	public AreaELVAdapter(Context context, ArrayList<AreaBean> floor,
			HashMap<String, ArrayList<AreaBean>> map) {
		this.context = context;
		setFloor(floor);
		setMap(map);
	}

	private void setMap(HashMap<String, ArrayList<AreaBean>> map) {
		if (map == null) {
			areaMap = new HashMap<String, ArrayList<AreaBean>>();
		} else {
			areaMap = map;
		}
	}

	private void setFloor(ArrayList<AreaBean> floor) {
		if (floor == null) {
			this.floor = new ArrayList<AreaBean>();
		} else {
			this.floor = floor;
		}
	}

	@Override
	public int getGroupCount() {
		return floor.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getGroupCount() == 0 ? 0 : areaMap.get(
				floor.get(groupPosition).getAreaName()).size();
	}

	@Override
	public AreaBean getGroup(int groupPosition) {
		return getGroupCount() == 0 ? new AreaBean() : floor.get(groupPosition);
	}

	@Override
	public AreaBean getChild(int groupPosition, int childPosition) {
		return getChildrenCount(groupPosition) == 0 ? new AreaBean() : areaMap
				.get(getGroup(groupPosition).getAreaName()).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).getAreaID();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return getChild(groupPosition, childPosition).getAreaID();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		MyLog.i("info", "isExpanded" + isExpanded);
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_area_elv_group, parent, false);
		ImageView ivGroupImg = (ImageView) view
				.findViewById(R.id.iv_item_area_elv_group_img);
		TextView tvGroupName = (TextView) view
				.findViewById(R.id.tv_item_area_elv_group_name);
		TextView tvGroupChildNum = (TextView) view
				.findViewById(R.id.tv_item_area_elv_group_child_num);
		// The arrow points down while the group is expanded and right while collapsed.
		if (isExpanded) {
			ivGroupImg
					.setBackgroundResource(R.drawable.ic_expandable_down_);
		} else {
			ivGroupImg
					.setBackgroundResource(R.drawable.ic_expandable_right_);
		}
		tvGroupName.setText(getGroup(groupPosition).getAreaName());
		tvGroupChildNum.setText(getChildrenCount(groupPosition) + "");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_area_elv_child_1, null);
		ImageView ivChildImg = (ImageView) view
				.findViewById(R.id.iv_item_area_elv_child_area_img);
		TextView tvChildName = (TextView) view
				.findViewById(R.id.tv_item_area_elv_child_area_name);
		ImageView ivChildArrows = (ImageView) view
				.findViewById(R.id.iv_item_area_elv_child_right_arrows);
		AreaBean areaBean = getChild(groupPosition, childPosition);
		tvChildName.setText(areaBean.getAreaName());
		ivChildArrows
				.setBackgroundResource(R.drawable.area_selection_page_markup_);
		// The icon file name is appended to Consts.assetsImagePath and loaded from the app's
		// assets.
		ivChildImg.setImageBitmap(BitmapUtil.getImageFromAssetsFile(context,
				Consts.assetsImagePath + areaBean.getImgIco()));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
