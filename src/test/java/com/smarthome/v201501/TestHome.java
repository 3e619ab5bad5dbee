package com.smarthome.v201501;

import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import java.io.File;

/** Lays the app's fixed data folder and a fresh seed database before a test, as an install does. */
public final class TestHome {
	private TestHome() {
	}

	public static void reset() {
		// LAN discovery and the gateway's HTTP pages go to this machine only
		Consts.UDP_ADDS = "127.0.0.1";
		Consts.FTP = "127.0.0.1";
		Consts.GETIP_HOST = Consts.GETIP_SETTING_HOST = "127.0.0.1:9";
		File dir = new File(Consts.DBPATH);
		dir.mkdirs();
		new File(dir, "zjdata.db").delete();
		new SysUtil().copydbfile();
	}
}
