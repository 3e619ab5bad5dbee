/*
 * Static fields shared across the app for socket use: login fields, the address and port as text,
 * status flags, and fixed command strings. SocketUtils clears getReadNetTh when it disconnects and
 * stores each text it receives in securityService.
 */
package com.smarthome.v201501.utils;

import android.content.Context;

/**
 * socket连接参数
 */
public class SocketConnectUtil {
	
	public static String userName;
	public static String userPws;

	public static boolean display;
	//传递socket地址
	public static String interAddrs;
	public static String interProt;
	public static int interProtMax  = 65535;
	public static Context mContext; 
	//socket是否联网
	public static boolean getSocketState = true;
	//socket是否读取开启
	public static boolean getReadNetTh = true;
	public static boolean getSocketCaptuer = true;
	//发送socket指令
	public static String getSocketCommand = "*SELRELIO*SECURITY*CHECK*CRC#";
	public static String securityService;
	public static boolean socketTempOnOff = true;
	public static boolean socketSingle = true;
	public static String securityString = "*SELRELIO*SECURITY*"; 
	
	
}
