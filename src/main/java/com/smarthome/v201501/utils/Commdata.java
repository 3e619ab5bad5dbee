/*
 * Shared, process-wide state kept in public static fields: the command socket, app context, login
 * details and flags, the public and private host endpoints, FTP settings and assorted counters.
 * With no methods, any code may read or write these fields in any order.
 */
package com.smarthome.v201501.utils;

import android.content.Context;

public class Commdata {

	public static SocketUtils cmdcn;
	public static long DBVersion; 
	public static Context AppContext=null;
	public static String Cam1ip;
	public static int Camip1port;
	
	public static String username="";
	public static String userpws="";
	
	public static boolean Rememberpsw;
	public static boolean logonAutomatic;
	
	public static boolean public_host_flag=true;
	public static String public_host_addrs="public-host.example";
	public static int  public_host_port=8000;
	public static String private_host_addrs="203.0.113.1";
	public static int  private_host_port=8000;
	public static String cur_addr="";
	
	public static String FtpServer="";
	public static final String FtpUserName="ftp_user";
	public static final String FtpPassword="FTP_PASSWORD_PLACEHOLDER";
	public static final int FtpServicePort=21;
	
	public static boolean loginflag=false;
	
	/**
	 * Starts equal to public_host_addrs and public_host_port but is a separate field, so changing
	 * one does not change the other.
	 */
	public static String hostaddrs="public-host.example";
	public static  int  hostport=8000;
	
	public static int n_area=0;
	public static int n_devicetype=0;
	public static int n_fun=0;
	public static int n_scene=0;
	public static final int ToastTime=3*1000;
	
	public static int LayoutId=10000;
	public static boolean netconned_flag=false;
	public static String netbackstr=null;
    public static String deviceid="";
    
    public static String down_protocol="FTP";
    public static String host_version="2.0.0";
}
