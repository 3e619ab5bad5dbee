package com.smarthome.v201501.ifly;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析讯飞听写结果
 */
public class JsonParser {

	/**
	 * 听写结果 {"ws":[{"cw":[{"w":"打开"}]},...]}：依次取每个词的第一个候选词拼接
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
