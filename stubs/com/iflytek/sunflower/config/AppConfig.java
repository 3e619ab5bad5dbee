/*
 * Stand-in for the iFlytek analytics SDK's AppConfig (com.iflytek.sunflower.config); only the
 * fields CrashHandler reads.
 */
package com.iflytek.sunflower.config;

public class AppConfig {
	public static boolean catchCrash = true;
	public static String appId = "";
}
