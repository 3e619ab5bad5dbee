package com.smarthome.v201501.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 极光推送绑定用的工具方法
 */
public class ExampleUtil {

	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_]+$");

	/**
	 * 标签和别名只能是字母、数字、下划线和汉字，最长40字节
	 */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches()
				&& s.getBytes(Charset.forName("UTF-8")).length <= 40;
	}

	/**
	 * 是否连接网络
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
