/*
 * Turns raw integer sensor readings into display values, and every method divides the raw value by
 * 100 first. Readings are formatted either by a decimal setting or by device type with a unit
 * suffix. Air-quality and PM2.5 readings are mapped to localized text or an icon by thresholds.
 * getSensorList picks one device per sensor type and builds a wrapped list for a looping
 * slideshow.
 */
package com.smarthome.v201501.utils;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SensorDataUtil {

	// by value&def ,00 - ****, 01 - **.*, 02 - **.**
	public static String getSensorData(int data, int dataDef) {
		String valueString = "";
		switch (dataDef) {
		case 0: // **
			valueString = String.valueOf(data / 100);
			break;
		case 1: // **.*
			valueString = String.format("%.1f", data / 100.0);
			break;
		case 2: // **.**
			valueString = String.format("%.2f", data / 100.0);
			break;
		default:
			valueString = String.valueOf(data / 100);
			break;
		}
		return valueString;
	}

	/**
	 * For example, type 60 with 4550 gives "45.5%RH", and type 85 with 1234 gives "12ppm". Types
	 * not listed are truncated to a whole number, as in the default branch.
	 */
	public static String getSensorDataOfTypeID(int sensorData, int typeID) {
		String valueString = "";
		switch (typeID) {
		case 59: // 温度 室内温度
			valueString = String.format("%.1f", sensorData / 100.0);
			break;
		case 78: // 温度 综合空气质量传感器（温湿度） 
		case 83: // 温度 空气质量综合
		case 86: // 温度 全屋空气质量综合
			valueString = String.format("%.2f", sensorData / 100.0);
			break;
		case 60: //湿度
			valueString = String.format("%.1f", sensorData / 100.0) + "%RH";
			break;
		case 64: //  亮度 室内亮度
		case 80: // 亮度 综合空气质量传感器（光照强度）
		case 84: // 亮度 空气质量综合
		case 95:
		case 96:
			valueString = String.valueOf(sensorData / 100);
			break;
		case 79: // 湿度 空气质量综合
		case 87: // 湿度 全屋空气质量综合
			valueString = String.format("%.2f", sensorData / 100.0) + "%RH";
			break;
		case 65: //土壤水分监测
			valueString = String.valueOf(sensorData / 100);
			break;
		case 66: //空气质量
		case 77: // 空气质量
		case 85: //空气质量综合 全屋MQ135
			valueString = String.valueOf(sensorData / 100) + "ppm";
			break;

		case 81: //红外线
			valueString = String.format("%.2f", sensorData / 100.0);
			break;
		case 82: //入侵检测
			valueString = String.format("%.2f", sensorData / 100.0) + "%";
			break;

		default:
			valueString = String.valueOf(sensorData / 100);
			break;
		}
		return valueString;
	}

	/**
	 * 根据mq135的有害气体浓度返回空气质量文本消息
	 * @param sensorData
	 * @return
	 */
	public static String getAirQualityText(int sensorData) {
		String text = "";
		// After truncation, below 4 is excellent, 4–10 is good, 11–20 is intense pollution, and 21
		// or more is serious. For example, 1099 becomes 10, which is good.
		sensorData = sensorData / 100;
		if (sensorData < 4) {// 优
			text = SelrelioApplication.getInstance().getString(R.string.excellent);
		} else if (sensorData < 11) {// 良
			text = SelrelioApplication.getInstance().getString(R.string.good);
		} else if (sensorData < 21) {// 污染有些重
			text = SelrelioApplication.getInstance().getString(R.string.intense_pollution);
		} else // 污染重
		{
			text = SelrelioApplication.getInstance().getString(R.string.serious_pollution);
		}
		return text;
	}

	/**
	 * 返回pm2.5的描述文本
	 * @param sensorData
	 * @return
	 */
	public static String getPM2_5(int sensorData) {
		String content_text = "";
		// Bands are ≤35, ≤75, ≤115, ≤150, ≤250 and above. For example, 7600 becomes 76, which
		// falls in the third band. getPM2_5_Bg uses the same bands, so the text and the icon
		// agree.
		sensorData = sensorData / 100;
		if (sensorData <= 35)
		{
			content_text = SelrelioApplication.getInstance().getString(R.string.pm25_txt_1);
		} else if (sensorData <= 75)
		{
			content_text = SelrelioApplication.getInstance().getString(R.string.pm25_txt_2);
		} else if (sensorData <= 115)
		{
			content_text = SelrelioApplication.getInstance().getString(R.string.pm25_txt_3);
		} else if (sensorData <= 150)
		{
			content_text = SelrelioApplication.getInstance().getString(R.string.pm25_txt_4);
		} else if (sensorData <= 250)
		{
			content_text = SelrelioApplication.getInstance().getString(R.string.pm25_txt_5);
		} else
		{
			content_text = SelrelioApplication.getInstance().getString(R.string.pm25_txt_6);
		}
		return content_text;
	}

	/**
	 * 返回pm2.5的图标资源id
	 * @param sensorData
	 * @return
	 */
	public static int getPM2_5_Bg(int sensorData) {
		// Every branch below overwrites this starting value.
		int resID = R.drawable.sensor_pm25_1;
		sensorData = sensorData / 100;
		if (sensorData <= 35)
		{
			resID = R.drawable.sensor_pm25_1;
		} else if (sensorData <= 75)
		{
			resID = R.drawable.sensor_pm25_2;
		} else if (sensorData <= 115)
		{
			resID = R.drawable.sensor_pm25_3;
		} else if (sensorData <= 150)
		{
			resID = R.drawable.sensor_pm25_4;
		} else if (sensorData <= 250)
		{
			resID = R.drawable.sensor_pm25_5;
		} else
		{
			resID = R.drawable.sensor_pm25_6;
		}
		return resID;
	}

	/**
	 * 根据设备类型集合，创建传感器顺次轮播集合
	 * @param list
	 * @return all sensors to slideshow
	 */
	public static ArrayList<DeviceBean> getSensorList(ArrayList<DeviceBean> list) {
		ArrayList<DeviceBean> resultList = new ArrayList<DeviceBean>();
		// Used only to record which types have been seen; the stored device IDs are never read
		// back.
		HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
		for (DeviceBean bean : list) {
			switch (bean.getDeviceTypeID()) {
			case 59: //温度 室内温度
			case 60: //湿度
			case 64: //亮度 室内亮度
			case 65: //土壤水分监测
			case 66: //空气质量
			case 77: // 空气质量
			case 78: // 温度 综合空气质量传感器（温湿度）
			case 79: // 湿度 空气质量综合
			case 80: // 亮度 综合空气质量传感器（光照强度）
			case 83: // 温度 空气质量综合
			case 84: // 亮度 空气质量综合
			case 85: // 空气质量 空气质量综合
			case 86: // 温度 全屋空气质量综合
			case 87: // 湿度 全屋空气质量综合
			case 96:
			case 97:
			case 95:
			case 81: // 一体式红外传感器
			case 82: // 微波移动侦测器
				// 每种类型只取第一个设备
				if (hashMap.get(bean.getDeviceTypeID()) == null) {
					hashMap.put(bean.getDeviceTypeID(), bean.getDeviceID());
					resultList.add(bean);
				}
				break;
			}
		}
		// 首尾各补一个元素，便于循环轮播
		if (resultList.size() > 1) {
			// For example, [A,B,C] becomes [C,A,B,C,A]. After this insert at 0, the original first
			// item sits at index 1, which is why the next line reads get(1). A single item is left
			// without padding.
			resultList.add(0, resultList.get(resultList.size() - 1));
			resultList.add(resultList.size(), resultList.get(1));
		}
		return resultList;
	}
}
