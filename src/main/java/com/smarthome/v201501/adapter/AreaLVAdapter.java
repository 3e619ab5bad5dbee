/*
 * Shows a flat list of areas. Each row is inflated fresh and shows the area's assets icon, a fixed
 * arrow and the area name. The item ID is the area ID. A null list is replaced with an empty one,
 * and an empty list yields a blank AreaBean from getItem.
 */
package com.smarthome.v201501.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Consts;

import java.util.ArrayList;

public class AreaLVAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AreaBean> areaBeans;

	public AreaLVAdapter(Context context, ArrayList<AreaBean> areaBeans) {
		this.context = context;
		setAreaBeans(areaBeans);
	}

	/**
	 * Only swaps the list reference; the adapter does not call notifyDataSetChanged itself.
	 */
	public void setAreaBeans(ArrayList<AreaBean> areaBeans) {
		if (areaBeans == null) {
			this.areaBeans = new ArrayList<AreaBean>();
		} else {
			this.areaBeans = areaBeans;
		}
	}

	@Override
	public int getCount() {
		return areaBeans.size();
	}

	@Override
	public AreaBean getItem(int position) {
		return getCount() == 0 ? new AreaBean() : areaBeans.get(position);

	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getAreaID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a new row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_area_elv_child, parent, false);
		ImageView ivAreaName = (ImageView) view
				.findViewById(R.id.iv_item_area_elv_child_area_img);
		ImageView ivRightArrows = (ImageView) view
				.findViewById(R.id.iv_item_area_elv_child_right_arrows);
		TextView tvAreaName = (TextView) view
				.findViewById(R.id.tv_item_area_elv_child_area_name);
		AreaBean areaBean = getItem(position);
		ivAreaName.setImageBitmap(BitmapUtil.getImageFromAssetsFile(context,
				Consts.assetsImagePath + areaBean.getImgIco()));
		ivRightArrows
				.setBackgroundResource(R.drawable.area_selection_page_markup_);
		tvAreaName.setText(areaBean.getAreaName());
		return view;
	}

}
