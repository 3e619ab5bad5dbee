/*
 * Shows one ViewPager page per DeviceBean in the list handed to setData, reading each sensor's
 * value from the bean's state through SensorDataUtil. instantiateItem inflates a new page and
 * picks which row groups are visible from the device type ID. It then sets a tag image from
 * getSensorTagImageID and a value, unit and small icon that depend on the type. Each page view
 * also serves as its own key for isViewFromObject. Because getItemPosition answers POSITION_NONE,
 * a notifyDataSetChanged makes the pager drop every page and build it again from the current list.
 */
package com.smarthome.v201501.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.v201501.R;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.utils.SensorDataUtil;

import java.util.ArrayList;

public class SensorPagerAdapter extends PagerAdapter {
	/**
	 * Used only for its LayoutInflater when a page is built.
	 */
	private FragmentActivity activity;
	/**
	 * 存放对应设备类型下的设备bean，供getCount使用
	 */
	private ArrayList<DeviceBean> devices;

	/**
	 * @param activity
	 * ViewPager适配器
	 */
	public SensorPagerAdapter(FragmentActivity activity) {
		this.activity = activity;
		// Starts empty so getCount returns 0 and the pager shows no pages until setData runs.
		devices = new ArrayList<DeviceBean>();
	}

	/**
	 * @param devices 该设备列表
	 */
	public void setData(ArrayList<DeviceBean> devices) {
		// Keeps the caller's list itself rather than a copy, so later changes to it feed getCount
		// and getItem directly; the argument must not be null because getCount calls size() on it.
		this.devices = devices;
	}

	/**
	 * @return 该位置设备列表元素的设备类型的ID
	 */
	protected int getItemTypeID(int position) {
		// Position must lie in 0..getCount()-1, otherwise ArrayList.get throws.
		return devices.get(position).getDeviceTypeID();
	}

	/**
	 * @param position
	 * @return 返回指定位置Item元素
	 */
	protected DeviceBean getItem(int position) {
		return devices.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// instantiateItem returns the inflated page as the key, so an identity check is enough
		// here.
		return view == o;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	/**
	 * 返回添加到container中的布局，isViewFromObject据此判断
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		/**
		 * inflate一个sensor_pager_1
		 */
		View layout = activity.getLayoutInflater().inflate(
				R.layout.sensor_pager_1, null);
		// The layout is inflated with no parent and never reused, so each call sets every row's
		// visibility explicitly instead of relying on an earlier state.
		ImageView ivTag = (ImageView) layout.findViewById(R.id.iv_sensor_tag),
				ivIcon = (ImageView) layout.findViewById(R.id.iv_sensor_icon);
		LinearLayout llSensor0 = (LinearLayout) layout
				.findViewById(R.id.ll_sensor_0),
				llSensor1 = (LinearLayout) layout.findViewById(R.id.ll_sensor_1),
				llSensor2 = (LinearLayout) layout.findViewById(R.id.ll_sensor_2),
				llSensorPm = (LinearLayout) layout.findViewById(R.id.ll_sensor_pm),
				llSensorA = (LinearLayout) layout.findViewById(R.id.ll_sensor_a);
		TextView tvSensor0 = (TextView) layout.findViewById(R.id.tv_sensor_0),
				tvSensor1 = (TextView) layout.findViewById(R.id.tv_sensor_1),
				tvSensor2 = (TextView) layout.findViewById(R.id.tv_sensor_2),
				tvSensor3 = (TextView) layout.findViewById(R.id.tv_sensor_3),
				tvSensor4 = (TextView) layout.findViewById(R.id.tv_sensor_4);

		/**
		 * 设置传感器对应Tag图标
		 */
		ivTag.setImageResource(getSensorTagImageID(getItemTypeID(position)));

		/**
		 * 记录TextView位置
		 */
		tvSensor1.setTag("sensor_tv1_" + position);

		// Type 64 shows only ll_sensor_2, which holds both a value in tvSensor1 and a text rating
		// in tvSensor3.
		if (getItemTypeID(position) == 64) {
			/**
			 * 空气质量传感器
			 */
			llSensor0.setVisibility(View.GONE);
			llSensor1.setVisibility(View.GONE);
			llSensor2.setVisibility(View.VISIBLE);
			llSensorPm.setVisibility(View.GONE);
			llSensorA.setVisibility(View.GONE);
			tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0));

			/**
			 * 记录TextView位置
			 */
			tvSensor3.setTag("sensor_tv3_" + position);

			// The rating text comes from the same state string as the value above.
			tvSensor3.setText(SensorDataUtil.getAirQualityText(getItem(position).getState()));
		} else if (getItemTypeID(position) == 81) {
			// Type 81 shows only ll_sensor_0 and formats the value with mode 2; it sets no small
			// icon, so ivIcon keeps the layout's own image.
			llSensor0.setVisibility(View.VISIBLE);
			llSensor1.setVisibility(View.GONE);
			llSensor2.setVisibility(View.GONE);
			llSensorPm.setVisibility(View.GONE);
			llSensorA.setVisibility(View.GONE);
			tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 2));
		} else {
			// Every other type starts with only ll_sensor_1 visible; the PM2.5 case below switches
			// two more rows on.
			llSensor0.setVisibility(View.GONE);
			llSensor1.setVisibility(View.VISIBLE);
			llSensor2.setVisibility(View.GONE);
			llSensorPm.setVisibility(View.GONE);
			llSensorA.setVisibility(View.GONE);

			// Picks the format mode, unit suffix and small icon per type; for example type 60
			// formats the state with mode 1 and appends "%RH", while types 79 and 87 use mode 2
			// with the same suffix.
			switch (getItem(position).getDeviceTypeID()) {
			case 59: // 时间
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 1));
				ivIcon.setImageResource(R.drawable.sensor_time_small);
				break;
			case 60: // 湿度
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 1) + "%RH");
				ivIcon.setImageResource(R.drawable.sensor_hum_small);
				break;
			case 65: // 明亮度
			case 80:
			case 84:
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0));
				ivIcon.setImageResource(R.drawable.sensor_light_small);
				break;
			case 66: // 二氧化碳
			case 77:
			case 85:
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0) + "ppm");
				ivIcon.setImageResource(R.drawable.sensor_co2_small);
				break;
			case 82: // 水浸
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 2) + "%");
				ivIcon.setImageResource(R.drawable.sensor_water_small);
				break;
			case 78: // 时间
			case 83:
			case 86:
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 2));
				ivIcon.setImageResource(R.drawable.sensor_time_small);
				break;
			case 79: // 湿度
			case 87:
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 2) + "%RH");
				ivIcon.setImageResource(R.drawable.sensor_hum_small);
				break;
			case 95: // PM2.5
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0));
				tvSensor2.setText("μg/m³");
				// PM2.5 alone shows the pm and A rows, and tvSensor4 takes both its grade text and
				// its background drawable from the state.
				llSensorPm.setVisibility(View.VISIBLE);
				llSensorA.setVisibility(View.VISIBLE);
				tvSensor4.setText(SensorDataUtil.getPM2_5(getItem(position).getState()));
				tvSensor4.setBackgroundResource(SensorDataUtil.getPM2_5_Bg(getItem(position).getState()));
				break;
			// Wind speed puts its unit in tvSensor2 rather than appending it, and sets no small
			// icon.
			case 96: // 风速
				tvSensor1.setText(SensorDataUtil.getSensorData(getItem(position).getState(), 0));
				tvSensor2.setText("级");
				break;
			// Types not listed, such as 97, which does have a tag image, leave the value text and
			// icon as inflated.
			default:
				break;
			}
		}
		// The pager expects instantiateItem to add the page to the container itself; the returned
		// object is the same view, which destroyItem later removes.
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged rebuild all pages, since
		// instantiateItem builds each layout once from the current bean.
		return PagerAdapter.POSITION_NONE;
	}

	/**
	 * @param typeID
	 * @return 不同传感器对应图标
	 */
	public int getSensorTagImageID(int typeID) {
		// Stays 0 for any type not listed, so ivTag.setImageResource receives resource ID 0 for
		// those types.
		int imageID = 0;
		switch (typeID) {
		case 59:
		case 78:
		case 83:
		case 86:
			// 时间
			imageID = R.drawable.sensor_time_tag;
			break;
		case 60:
		case 79:
		case 87:
			// 湿度
			imageID = R.drawable.sensor_hum_tag;
			break;
		case 65:
		case 80:
		case 84:
			// 明亮度
			imageID = R.drawable.sensor_light_tag;
			break;
		case 66:
		case 77:
		case 85:
			// 二氧化碳
			imageID = R.drawable.sensor_co2_tag;
			break;
		case 95:
			// PM2.5
			imageID = R.drawable.sensor_pm2_5_tag;
			break;
		case 96:
			// 风速
			imageID = R.drawable.sensor_wind_power_tag;
			break;
		case 97:
			// 风向
			imageID = R.drawable.sensor_wind_direction_tag;
			break;
		case 82:
			// 水浸
			imageID = R.drawable.sensor_water_tag;
			break;
		case 81:
			imageID = R.drawable.sensor_ph_tag;
			break;
		case 64:
			// 空气质量
			imageID = R.drawable.sensor_air_tag;
			break;

		default:
			break;
		}

		return imageID;
	}
}
