/*
 * Keeps a list of hosts reachable on the local network, keyed by IMEI with an IP and port, and
 * reads it against the shared Consts state. addHostParameter fills the list, adding an IMEI only
 * the first time it is seen. getHostParameter copies a matching entry into Consts and switches the
 * app to a direct local connection. isInLocal and isLocalHost then test the list against the
 * current Consts.IMEI.
 */
package com.smarthome.v201501.utils;

import android.text.TextUtils;
import android.util.Log;

import com.smarthome.v201501.entity.HostParameterBean;

import java.util.ArrayList;

public class HostParameterUtil {

	// 保存需要内网连接的主机信息变量
	public static void addHostParameter(ArrayList<HostParameterBean> list,
			String IMEI, String IP, String Port) {
		// A null list makes this a no-op. A second call with an IMEI already present leaves that
		// entry's IP and port unchanged, so the first values added win.
		if (list != null) {
			if (list.size() > 0) {
				for (HostParameterBean bean : list) {
					if (IMEI.equals(bean.getImei())) {
						return;
					}
				}
			}
			HostParameterBean b = new HostParameterBean(IMEI, IP, Port);
			list.add(b);
		}
	}

	// 获取需要内网连接的主机信息变量.
	public static void getHostParameter(ArrayList<HostParameterBean> list,
			String IMEI) {
		if (list == null || list.size() == 0) {
			return;
		}
		if (TextUtils.isEmpty(IMEI)) {
			return;
		}
		for (HostParameterBean bean : list) {
			// String.matches must match the whole IP as a dotted IPv4 address with each part from
			// 0 to 255, so a hostname or a blank IP is never applied.
			if (IMEI.equals(bean.getImei())
					&& bean.getIp()
							.matches(
									"((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))")) {
				// Each matching entry overwrites these Consts fields, and automatic IP discovery
				// is turned off. The list keeps stay unchanged.
				Consts.innerIP = bean.getIp();
				Consts.port = bean.getPort();
				Consts.isAutoGetIP = false;
				Consts.LOCAL_HOST = true;
				Log.e("zzz", "getHostParameter OK" + "." + " imei" + "---"
						+ IMEI);
			}
		}
		return;
	}

	// 判断主机是否在内网中
	public static boolean isInLocal(ArrayList<HostParameterBean> list) {
		// True when any entry carries the IMEI currently held in Consts.IMEI. A null or empty list
		// gives false.
		boolean isInLocal = false;
		if (list != null && list.size() != 0) {
			for (HostParameterBean bean : list) {
				if (Consts.IMEI.equals(bean.getImei())) {
					isInLocal = true;
				}
			}
		}
		return isInLocal;
	}

	// 判断主机是否是需要内网连接的主机
	public static boolean isLocalHost(ArrayList<HostParameterBean> list,
			String host) {
		// Starts true and turns false only when some entry has both this IP and the current
		// Consts.IMEI. A null or empty list therefore yields true.
		boolean isLocalHost = true;
		if (list != null && list.size() != 0) {
			for (HostParameterBean bean : list) {
				if (host.equals(bean.getIp())) {
					if (Consts.IMEI.equals(bean.getImei())) {
						isLocalHost = false;
					}
				}
			}
		}
		return isLocalHost;
	}
}
