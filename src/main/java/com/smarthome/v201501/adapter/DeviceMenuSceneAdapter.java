/*
 * Shows scenes, each row with an assets icon and the scene's display name. Rows are recycled
 * through convertView with a ViewHolder tag. Item IDs are scene IDs. A null list becomes an empty
 * one, and an empty list yields a blank SceneBean from getItem.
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
import com.smarthome.v201501.entity.SceneBean;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Consts;

import java.util.ArrayList;

public class DeviceMenuSceneAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SceneBean> sceneBeans;

	public DeviceMenuSceneAdapter(Context context,
			ArrayList<SceneBean> sceneBeans) {
		this.context = context;
		setSceneBeans(sceneBeans);
	}

	private void setSceneBeans(ArrayList<SceneBean> sceneBeans) {
		if (sceneBeans == null) {
			this.sceneBeans = new ArrayList<SceneBean>();
		} else {
			this.sceneBeans = sceneBeans;
		}
	}

	@Override
	public int getCount() {
		return sceneBeans.size();
	}

	@Override
	public SceneBean getItem(int position) {
		return getCount() == 0 ? new SceneBean() : sceneBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getSceneID();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a newly inflated row looks up its views; a recycled row reuses the holder saved in
		// its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_device_menu_scene, parent, false);
			vh.ivSceneImg = (ImageView) convertView
					.findViewById(R.id.iv_item_device_menu_scene_img);

			vh.tvSceneName = (TextView) convertView
					.findViewById(R.id.tv_item_device_menu_scene_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SceneBean sceneBean = getItem(position);
		vh.ivSceneImg.setImageBitmap(BitmapUtil
				.getImageFromAssetsFile(context, Consts.assetsImagePath
						+ sceneBean.getImgIco()));

		vh.tvSceneName.setText(sceneBean.getScenedisplayname());
		return convertView;
	}

	class ViewHolder {
		private ImageView ivSceneImg;
		private TextView tvSceneName;
	}

}
