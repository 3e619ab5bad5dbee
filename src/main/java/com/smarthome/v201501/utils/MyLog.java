/*
 * Wraps Android logging so that, when debug mode is off, a log call only checks a flag.
 */
package com.smarthome.v201501.utils;

import android.util.Log;

import com.smarthome.v201501.app.SelrelioApplication;

/**
 * Each method forwards to android.util.Log only while SelrelioApplication.isDebugMode is true.
 * Otherwise the message is dropped.
 */
public class MyLog {

	public static void i(String tag, String msg)
	{
		if (SelrelioApplication.isDebugMode)
			Log.i(tag, msg);
	}
		
	/**
	 * Writes through Log.i, so messages sent to d appear at INFO priority, not DEBUG.
	 */
	public static void d(String tag, String msg)
	{
		if (SelrelioApplication.isDebugMode)
			Log.i(tag, msg);
	}
	
	public static void e(String tag, String msg)
	{
		if (SelrelioApplication.isDebugMode)
			Log.e(tag, msg);
	}
	
	public static void w(String tag, String msg)
	{
		if (SelrelioApplication.isDebugMode)
			Log.w(tag, msg);
	}
	
	public static void v(String tag, String msg)
	{
		if (SelrelioApplication.isDebugMode)
			Log.v(tag, msg);
	}
	
}
