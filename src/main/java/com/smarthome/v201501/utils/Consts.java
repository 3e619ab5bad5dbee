/*
 * Holds the app's global settings and constants as static fields: server and service endpoints,
 * login and connection state, the database file location, table, view and column names, device
 * type IDs, and the codes for settings items, IR edit modes and terminal results. With no methods
 * or instances, other code reads and writes the mutable fields directly, so a value set at one
 * point is seen everywhere for the rest of the process.
 */
package com.smarthome.v201501.utils;

import android.annotation.SuppressLint;

import com.smarthome.v201501.entity.AreaBean;

/**
 * All members are static, so each value is shared by every part of the process rather than held
 * per object.
 */
public class Consts {
	/********************************/

	/**
	 * 本地地址地址
	 */
	public static String LAST_IP;
	/**
	 * Stored as an int, while the port field below is a String; LAST_IP, port and outerIP start as
	 * null until assigned.
	 */
	public static int LAST_PORT;
	/**
	 * 端口
	 */
	public static String port;
	/**
	 * 公网地址
	 */
	public static String outerIP;
	/**
	 * 版本控制参数
	 */
	public static int versionNum;
	/**
	 * 本机屏幕密度
	 */
	public static float windowDensity;
	/**
	 * 屏幕高度
	 */
	public static int interfaceHeight;
	/**
	 * 屏幕宽度
	 */
	public static int interfaceWidth;
	/**
	 * 语音命令开关 默认关闭
	 */
	public static boolean isVoiceControl = false;
	/**
	 * 手势密码是否启用，ConfigManager.getGestureState()的缓存
	 */
	public static boolean isGesture;
	/**
	 * 全局安防状态 1布防 2撤防 0未知
	 */
	public static int globalSafeState;

	/**
	 * UID
	 */
	public static int UID = 1;

	/**
	 * 是否自动获取IP
	 */
	public static boolean isAutoGetIP = true;
	
	/**
	 * Starts as an empty string rather than null, so string methods can be called on it before any
	 * address is set.
	 */
	public static String innerIP="";
	
	/**
	 * 参数编码格式
	 */
	public static String BM = "UTF-8";
	/**
	 * 文件编码及解码格式
	 */
	public static String FILE_BM = "GBK";
	
	/**
	 * key and oldKey start equal; both are non-final and can be reassigned independently at
	 * runtime.
	 */
	public static String key = "KEY_PLACEHOLDER_";
	public static String oldKey = "KEY_PLACEHOLDER_";
	
	/**
	 * A final constant, unlike versionNum, which is mutable and starts at 0.
	 */
	public static final int VERSION_CONTROL = 40002;
	
	/**
	 * Independent of the FTP field near the end of this class and of Commdata.FtpServer; assigning
	 * one leaves the others unchanged.
	 */
	public static String ftpServer = "";
	
	/** 服务器根路径 **/
	public static final String server = "app.umeye.cn";

	public static final String test_broad = "test.broad";

	public static final String um_server = "203.0.113.2";

	public static final int um_port = 8300;

	public static final String um_user = "aaa";

	public static final String um_password = "UM_PASSWORD_PLACEHOLDER";

	/**
	 * Same value as um_port but a separate constant, so editing one does not change the other.
	 */
	public static final int hsPort = 8300;

	/**
	 * Mutable and starts as HTTP; Commdata.down_protocol is a separate field that starts as FTP.
	 */
	public static String updataStyle = "HTTP";

	/*************************/
	/** 当前登录用户ID **/
	public static String IMEI = "";

	/** 当前登录用户名 **/
	public static String username = "";

	/** 当前登陆用户密码 **/
	public static String userpwd = "";

	/**
	 * 用户权限
	 */
	public static int userGroupId = 1;

	/** 新建终端 **/
	public static final byte ADD_SUCCEED = 0x15;
	/**
	 * The five terminal result codes cover 0x11 through 0x15 with no repeats, so a received byte
	 * matches at most one of them.
	 */
	public static final byte ADD_FAILED = 0x14;
	/** 修改终端 **/
	public static final byte NEW_DATA = 0x11;
	/** 删除终端 **/
	public static final byte DELETE_SUCCEED = 0x13;
	public static final byte DELETE_FAILED = 0x12;

	/**
	 * Separate from Commdata.loginflag; setting one does not update the other.
	 */
	public static boolean loginFlag = false;

	// 登录结果
	public static final int LOGIN_FAILED = -1;
	/**
	 * Of the three results only LOGIN_FAILED is negative, so a test of result >= 0 accepts both
	 * LOGIN_OK_NO_DATA (0) and LOGIN_OK (1).
	 */
	public static final int LOGIN_OK_NO_DATA = 0;
	public static final int LOGIN_OK = 1;

	public static boolean reconnectedFlag = false;

	/** 数据库版本号 */
	public static String dataBaseVersion = "";

	/**
	 * Starts as an empty string, as dataBaseVersion does, while versionNum is an int; the three
	 * are separate fields.
	 */
	public static String appVersion = "";

	/** 当前区域Bean */
	public static AreaBean currentAreaBean = null;

	/** 设备主页面参数 */
	public static final String EXTRA_AREABEAN = "extra_currentAreaBean";
	/**
	 * The two keys differ, so a value stored under one cannot be read back with the other.
	 */
	public static final String EXTRA_DEVICETYPEBEAN = "extra_currentDeviceTypeBean";

	/**
	 * The six custom IR modes are the consecutive values 0 to 5, so one int can hold exactly one
	 * mode at a time.
	 */
	public final static int IR_CUSTOM_NORMAL = 0;
	public final static int IR_CUSTOM_ADD = 1;
	public final static int IR_CUSTOM_EDIT = 2;
	public final static int IR_CUSTOM_DRAG = 3;
	public final static int IR_CUSTOM_DEL = 4;
	public static final int IR_CUSTOM_STUDY = 5;

	/**
	 * Both start at 0 until assigned, so any code that divides by them or sizes views from them
	 * must run after they are set; they are separate from interfaceWidth and interfaceHeight.
	 */
	public static int SCREENWIDTH = 0;
	public static int SCREENHEIGHT = 0;

	// ---------------------数据库----------------------
	public static final String DBNAME = "zjdata.db";
	/**
	 * SuppressLint hides Android Lint's hard-coded path warning; concatenating DBPATH and DBNAME
	 * gives /data/data/com.smarthome.v201501/databases/zjdata.db, and the trailing slash is what
	 * lets the two strings be joined directly.
	 */
	@SuppressLint("SdCardPath")
	public static final String DBPATH = "/data/data/com.smarthome.v201501/databases/";

	// ---------------------表名----------------------
	/** 区域表 **/
	public static final String TABLE_NAME_AREA = "Area";
	/** 普通设备基础信息表 **/
	public static final String TABLE_NAME_DEVICE = "Devices";
	public static final String TABLE_NAME_GRPAUTH = "GrpAuth";
	/** 与网络摄像机有关的表 **/
	public static final String TABLE_NAME_VIDEO = "Video";
	public static final String TABLE_NAME_IRDAUSER = "IrdaUser";
	/** 单品命令配置表 */
	public static final String TABLE_NAME_COMCMD = "ComCmd";
	/** 程序配置表 */
	public static final String TABLE_NAME_PARAMETERS = "Parameters";
	/** 场景 **/
	public static final String TABLE_NAME_SCENE = "Scene";
	public static final String TABLE_NAME_TASK = "Task";
	/** 后台设备类型分组 */
	public static final String TABLE_NAME_DEVICETYPEGRP = "DeviceTypeGrp";

	public static final String TABLE_NAME_COMMANDCFG = "CommandCfg";

	// ------------------视图名称------------------------
	/** 设备台账表，相当于视图 */
	public static final String VIEW_NAME_DEVICES = "DeviceTypeGrp_DeviceTypeCfg_Device_Area_View";

	public static final String VIEW_NAME_SCENE_AREA = "Scene_Area_View";

	public static final String VIEW_NAME_TASK_AREA = "Task_Area_view";

	// ---------------------表/视图定义字段定义---------------------
	/** 区域表字段 **/
	public static final String AREA_FIELD_ID = "AreaID";

	/**
	 * The brackets quote Index, an SQL keyword, so this value can be placed straight into SQL
	 * text; the other Index column constants here carry no brackets.
	 */
	public static final String AREA_FIELD_INDEX = "[Index]";

	public static final String AREA_FIELD_NAME = "AreaName";

	public static final String AREA_FIELD_PARENT_ID = "ParentAreaID";

	public static final String AREA_FIELD_IMGICO = "ImgIco";

	/** 普通设备基础信息表字段 **/
	public static final String DEVICE_FIELD_ID = "ID";

	/**
	 * Plain Index without brackets; in raw SQL text it must be quoted by the caller, as
	 * AREA_FIELD_INDEX does with brackets.
	 */
	public static final String DEVICE_FIELD_INDEX = "Index";

	public static final String DEVICE_FIELD_NAME = "DeviceName";

	public static final String DEVICE_FIELD_TYPE_ID = "DeviceTypeID";

	/**
	 * Same column name as AREA_FIELD_ID.
	 */
	public static final String DEVICE_FIELD_AREA_ID = "AreaID";

	public static final String DEVICE_FIELD_ENABLED = "Enabled";

	public static final String DEVICE_FIELD_STATE = "State";

	public static final String DEVICE_FIELD_DES = "DeviceDes";

	public static final String DEVICE_FIELD_IMGICO = "ImgIco";

	public static final String DEVICE_FIELD_IR_ID = "IrdaID";

	public static final String DEVICE_FIELD_IR_MODULE = "IrdaModule";

	/**
	 * Type IDs in this block are 53 and 60 to 71, and the later block holds 10 to 59; no value
	 * repeats across the two blocks, so an ID matches at most one constant.
	 */
	public static final int DEVICETYPEID_JH = 53;
	public static final int DEVICETYPEID_SDCGQ = 60;
	public static final int DEVICETYPEID_AFMC = 61;
	public static final int DEVICETYPEID_AFYG = 62;
	public static final int DEVICETYPEID_BJYY = 63;
	public static final int DEVICETYPEID_KQZLCGQ = 64;

	public static final int DEVICETYPEID_GZDCGQ = 65;
	public static final int DEVICETYPEID_CO2ND = 66;
	// 安防气感
	public static final int DEVICETYPEID_AFQG = 67;
	public static final int DEVICETYPEID_AFHW = 68;

	public static final int DEVICETYPEID_800ZWS = 69;
	public static final int DEVICETYPEID_GLZWS = 70;
	/**
	 * 71 is the highest type ID declared in this class.
	 */
	public static final int DEVICETYPEID_LMTSXT = 71;

	/** IrdaUser字段 **/
	public static final String IRDAUSER_FIELD_ID = "ID";
	public static final String IRDAUSER_FIELD_DEV_ID = "DevID";
	public static final String IRDAUSER_FIELD_DISP_TYPE = "DispType";
	public static final String IRDAUSER_FIELD_CMD_NAME = "CmdName";
	public static final String IRDAUSER_FIELD_INDEX = "Index";
	/** GRPAUTH **/
	public static final String GRPAUTH_FIELD_ID = "ID";
	public static final String GRPAUTH_FIELD_AREAID = "AreaID";
	public static final String GRPAUTH_FIELD_GRP = "GRP";
	public static final String GRPAUTH_FIELD_DESCRIPT = "Descript";
	/**
	 * 设备类型表字段
	 */
	public static final String DEVICETYPEGRP_FIELD_ID = "ID";
	public static final String DEVICETYPEGRP_FIELD_INDEX = "Index";
	public static final String DEVICETYPEGRP_FIELD_GRPNAME = "GRPName";
	public static final String DEVICETYPEGRP_FIELD_DESCRPTION = "Descrption";
	public static final String DEVICETYPEGRP_FIELD_ISHIDE = "IsHide";
	/**
	 * Stores ImgIcon, whereas the area, device, scene, task and command columns use ImgIco, so the
	 * constant must match the table being queried.
	 */
	public static final String DEVICETYPEGRP_FIELD_IMGICO = "ImgIcon";

	/**
	 * 设备类型ID
	 */

	public static final int DEVICETYPEID_HZJDHXDG = 10;
	public static final int DEVICETYPEID_ZJSXDG = 11;
	public static final int DEVICETYPEID_HZJDXTG = 13;
	public static final int DEVICETYPEID_ZJSXTG = 14;
	public static final int DEVICETYPEID_ZJSXTSD = 15;
	public static final int DEVICETYPEID_HZJDXCZ = 21;
	public static final int DEVICETYPEID_ZJDXCZ = 22;

	public static final int DEVICETYPEID_SXNZCL = 31;
	public static final int DEVICETYPEID_SXWZCL = 32;

	public static final int DEVICETYPEID_DXNZCL = 33;
	public static final int DEVICETYPEID_DXWZCL = 34;

	public static final int DEVICETYPEID_DVD = 43;
	public static final int DEVICETYPEID_KT = 42;
	public static final int DEVICETYPEID_TV = 41;

	// 摄像机
	public static final int DEVICETYPEID_WSDKSXT = 56;
	public static final int DEVICETYPEID_MZSXT = 57;
	public static final int DEVICETYPEID_HSSXT = 58;

	/**
	 * 59 fills the gap between 58 above and 60 in the earlier block, so every ID from 56 to 71 is
	 * taken.
	 */
	public static final int DEVICETYPEID_WDCGQ = 59;

	public static final int DEVICETYPEID_JXS = 51;

	public static final String SCENE_FIELD_ID = "SceneID";

	public static final String SCENE_FIELD_INDEX = "Index";

	public static final String SCENE_FIELD_AREAID = "AreaID";

	public static final String SCENE_FIELD_DISPLAYNAME = "SceneDisplayName";

	public static final String SCENE_FIELD_IMGICO = "ImgIco";

	public static final String SCENE_FIELD_DELAY = "SceneDelay";

	public static final String SCENE_FIELD_ENABLE = "Enabled";

	public static final String SCENE_FIELD_ISSERVICE = "IsSecvice";

	// IMEI表
	public static final String IMEI_FIELE_ID = "IMEI";

	/**
	 * Same value as IMEI_FIELE_ID and PAREMETERS_PARAM_IMEI.
	 */
	public static final String USER_FLELE_IMEI = "IMEI";

	// User表
	public static final String USER_FIELD_ID = "USERID";
	/**
	 * The User table columns are all upper case, unlike the mixed-case columns of the other
	 * tables.
	 */
	public static final String USER_FIELD_USRENAME = "USERNAME";
	public static final String USER_FIELD_PASSWORD = "PASSWORD";
	public static final String USER_FIELD_ISSAVEPWD = "ISSAVEPWD";
	/**
	 * Separate from the preferences keys ConfigManager uses for gesture settings; writing one does
	 * not update the other.
	 */
	public static final String USER_FIELD_GESTURE = "GESTURE";

	// 视频表
	public static final String VIDEO_FIELD_ID = "ID";
	public static final String VIDEO_FIELD_UID = "UID";
	public static final String VIDEO_FIELD_USERNAME = "UserName";
	public static final String VIDEO_FIELD_PASSWORD = "Password";
	public static final String VIDEO_FIELD_ENABLED = "Enabled";
	public static final String VIDEO_FIELD_PORT = "Port";
	public static final String VIDEO_FIELD_IP = "IP";
	/**
	 * RESOLUTION maps to the X column and RESOLUTRION, one letter apart, to the Y column.
	 */
	public static final String VIDEO_FIELD_RESOLUTION = "Resolution_X";
	public static final String VIDEO_FIELD_RESOLUTRION = "Resolution_Y";
	public static final String VIDEO_FIELD_DIRID = "DirID";

	public static final String VIDEO_FIELD_DEVID = "DevID";
	// area field
	public static final String DEVICES_VIEW_FIELD_AREANAME = "AreaName";

	public static final String DEVICES_VIEW_FIELD_AREAID = "AreaID";

	public static final String DEVICES_VIEW_FIELD_AREAINDEX = "AreaIndex";

	// DeviceTypeGrp field
	public static final String DEVICES_VIEW_FIELD_DEVICETYPEINDEX = "DcfgIndex";
	public static final String DEVICES_VIEW_FIELD_DEVICETYPENAME = "DeviceTypeName";
	public static final String DEVICES_VIEW_FIELD_GRPNAME = "GRPName";
	public static final String DEVICES_VIEW_FIELD_DEVICETYPEID = "DeviceTypeID";
	/**
	 * Column names in the device view differ from the base tables, e.g. DgrpID here versus ID in
	 * DEVICETYPEGRP_FIELD_ID, so view queries need these view constants.
	 */
	public static final String DEVICES_VIEW_FIELD_GRPID = "DgrpID";
	public static final String DEVICES_VIEW_FIELD_GRPDESCRPTION = "DgrpDescription";

	// Device field
	public static final String DEVICES_VIEW_FIELD_DEVICEID = "DeviceID";
	public static final String DEVICES_VIEW_FIELD_DEVICENAME = "DeviceName";
	/**
	 * Enable without the d, unlike DEVICE_FIELD_ENABLED and SCENE_VIEW_FIELD_SCENEENABLE, which
	 * both hold Enabled.
	 */
	public static final String DEVICES_VIEW_FIELD_ENABLE = "Enable";
	public static final String DEVICES_VIEW_FIELD_DEVICETYPEDES = "DeviceTypeDes";
	public static final String DEVICES_VIEW_FIELD_INDEX = "DeviceIndex";
	public static final String DEVICES_VIEW_FIELD_DEVICESTATE = "DeviceState";
	public static final String DEVICES_VIEW_FIELD_DEVICEIMG = "DeviceImg";
	public static final String DEVICES_VIEW_FIELD_IR_ID = "IrdaID";
	public static final String DEVICES_VIEW_FIELD_IR_Module = "IrdaModule";

	public static final String SCENE_VIEW_FIELD_SCENEID = "SceneID";
	public static final String SCENE_VIEW_FIELD_AREAID = "AreaID";
	public static final String SCENE_VIEW_FIELD_SCENEINDEX = "SceneIndex";
	public static final String SCENE_VIEW_FIELD_SCENEDISPLAYNAME = "SceneDisplayName";
	public static final String SCENE_VIEW_FIELD_SCENEIMGICO = "SceneImgIco";
	public static final String SCENE_VIEW_FIELD_SCENEDELAY = "SceneDelay";
	public static final String SCENE_VIEW_FIELD_SCENEENABLE = "Enabled";

	/**
	 * Area columns in the scene view carry an Area prefix, e.g. AreaIndex, while AREA_FIELD_INDEX
	 * in the base table holds [Index].
	 */
	public static final String SCENE_VIEW_FIELD_AREAINDEX = "AreaIndex";
	public static final String SCENE_VIEW_FIELD_PARENTAREAID = "ParentAreaID";
	public static final String SCENE_VIEW_FIELD_AREASCENEMODEID = "AreaSceneModeID";
	public static final String SCENE_VIEW_FIELD_AREANAME = "AreaName";
	public static final String SCENE_VIEW_FIELD_AREAIMGICO = "AreaImgIco";
	public static final String SCENE_VIEW_FIELD_AREAISHIDE = "AreaIsHide";
	public static final String SCENE_VIEW_FIELD_FlOORNAME = "FloorName";
	public static final String SCENE_VIEW_FIELD_AREAALIASNAME = "AreaAliasName";
	public static final String SCENE_VIEW_FIELD_AREAALARMSTATE = "AreaAlarmState";

	/**
	 * cmd_field
	 */

	public static final String COMMAND_FIELD_ENABLED = "Enabled";

	public static final String COMMAND_FIELD_INDEX = "Index";
	public static final String COMMAND_FIELD_COMMANDID = "CommandTypeID";

	public static final String COMMAND_FIELD_DEVICETYPEID = "DeviceTypeID";
	public static final String COMMAND_FIELD_COMMANDTYPENAME = "CommandTypeName";

	public static final String COMMAND_FIELD_COMMANDTYPEDISPLAYNAME = "CommandTypeDisplayName";

	/**
	 * Same value as COMCMD_FIELD_ALIASNAME.
	 */
	public static final String COMMAND_FIELD_ALIASNAME = "aliasName";

	public static final String COMMAND_FIELD_IMGICO = "ImgIco";

	public static final String COMMAND_FIELD_COMMANDTYPEVALUE = "CommandTypeValue";

	public static final String COMMAND_FIELD_DISPLAYTYPE = "DisplayType";

	public static final String COMCMD_FIELD_ID = "ID";
	/**
	 * Lower-case index, unlike the Index values elsewhere, and without the brackets
	 * AREA_FIELD_INDEX adds.
	 */
	public static final String COMCMD_FIELD_INDEX = "index";

	public static final String COMCMD_FIELD_DEVID = "DevID";

	public static final String COMCMD_FIELD_DESCRIPTION = "Description";
	public static final String COMCMD_FIELD_DISPNAME = "DispName";
	public static final String COMCMD_FIELD_ICON = "Icon";

	public static final String COMCMD_FIELD_ALIASNAME = "aliasName";
	/**
	 * Parameters字段定义
	 */
	public final static String PAREMETERS_PARAM_DATAVERSION = "DataVersion";
	public final static String PAREMETERS_PARAM_APPVERSION = "AppVersion";

	public final static String PAREMETERS_PARAM_IMEI = "IMEI";
	public final static String PAREMETERS_PARAM_INTRANETIP = "IntranetIP";
	public final static String PAREMETERS_PARAM_INTRANETPORT = "IntranetPort";
	public final static String PAREMETERS_PARAM_FTP = "FTP";
	public final static String PAREMETERS_PARAM_WEB = "Web";
	public final static String PAREMETERS_PARAM_OUTERNETIP = "OuterNetIP";
	public final static String PAREMETERS_PARAM_CONTEXTTEL = "ContextTel";
	public final static String PAREMETERS_PARAM_ADDRESS = "Address";
	public final static String PAREMETERS_PARAM_LASTPASSWORD = "LastPassword";
	public final static String PAREMETERS_PARAM_LASTUSERNAME = "LastUserName";
	public final static String PAREMETERS_PARAM_ISAUTOLOGIN = "IsAutoLogin";
	public final static String PAREMETERS_PARAM_NETMODE = "MetMode";
	public final static String PAREMETERS_PARAM_ISSAVEPASSWORD = "IsSavePassword";
	public final static String PAREMETERS_PARAM_ISVOICECONTROL = "isVoiceControl";
	public final static String PAREMETERS_PARAM_USERID = "UserID";
	// ---------------字段定义结束

	// 计划任务表
	public final static String TASK_FIELD_ID = "ID";
	public final static String TASK_FIELD_INDEX = "Index";
	public final static String TASK_FIELD_NAME = "Name";
	public final static String TASK_FIELD_ENABLED = "Enabled";
	public final static String TASK_FIELD_IMGICO = "ImgIco";
	public final static String TASK_FIELD_AREAID = "AreaID";
	public final static String TASK_FIELD_FUNCTIONID = "FunctionID";
	public final static String TASK_FIELD_TYPE = "Type";
	public final static String TASK_FIELD_TIMESTATE = "TimeState";
	public final static String TASK_FIELD_CONDSTATE = "CondState";
	public final static String TASK_FIELD_STATE = "State";
	public final static String TASK_FIELD_EXECSTYLE = "ExecStyle";

	// Task View
	public final static String TASK_VIEW_FIELD_AREANAME = "AreaName";
	public final static String TASK_VIEW_FIELD_AREAIMAGEICO = "AreaImgIco";
	/**
	 * The task view exposes TaskID and other Task-prefixed names, while the base table uses ID and
	 * Index, so view and table constants cannot be swapped.
	 */
	public final static String TASK_VIEW_FIELD_TASKID = "TaskID";
	public final static String TASK_VIEW_FIELD_AREAID = "AreaID";
	public final static String TASK_VIEW_FIELD_AREAINDEX = "AreaIndex";
	public final static String TASK_VIEW_FIELD_TASKINDEX = "TaskIndex";
	public final static String TASK_VIEW_FIELD_TASKNAME = "TaskName";
	public final static String TASK_VIEW_FIELD_TASKIMAGEICO = "TaskImgIco";
	public final static String TASK_VIEW_FIELD_TASKENABLE = "TaskEnable";
	public final static String TASK_VIEW_FIELD_TASKEXECUTESTYLE = "TaskExecuStyle";
	public final static String TASK_VIEW_FIELD_TASKFUNCTIONID = "TaskFunctionID";
	public final static String TASK_VIEW_FIELD_TASKTYPE = "TaskType";
	public final static String TASK_VIEW_FIELD_TASKSTATE = "TastState";

	/**
	 * The settings item codes run 1 to 11 with one value per item.
	 */
	public static final int SET_HOST_PARAM_TYPE = 1; // 设置HOST域名和端口
	public static final int SET_SERVER_ADDS_TYPE = 2; // 局域网 公网 切换
	public static final int SET_UPDATE_TYPE = 3; // FTP地址更新
	public static final int SET_PUSH_TYPE = 4; // 推送语言切换
	public static final int SET_PATTERN_PWD_TYPE = 5; // 手势密码设置
	public static final int SET_SAVE_PWD_TYPE = 6; // 是否保存密码
	public static final int SET_AUTO_LOGIN_TYPE = 7; // 是否自动登陆
	public static final int SET_VOICE_CMD_TYPE = 8; // 语音控制
	public static final int SET_UPDATE_APP = 9; // 版本更新
	public static final int SET_ABOUT_US_TYPE = 10; // 关于我们
	public static final int SET_EXIT_TYPE = 11; // 退出

	/**
	 * These reuse 1 and 2, which also equal SET_HOST_PARAM_TYPE and SET_SERVER_ADDS_TYPE, so a
	 * pattern mode must never be compared against the settings codes.
	 */
	public static final int PATTERN_ENTER_TYPE = 1; // 手势密码进入设置
	public static final int PATTERN_CHANGE_TYPE = 2; // 手势密码修改设置
	/**
	 * 设备台账跳转传递参数
	 */
	public static final String EXTRA_CURRENT_DEVICE = "extra_currentDevice";

	public static String SYSTEM_LANGUAGE = "zh";
	public static String UMID="UMID_PLACEHOLDER";
	public static int um_ID=167018;
	public static int um_count=0;
	public static boolean isXLinkLan=false;
	public static boolean isScanDevice=true;
	/**
	 * Starts at 1; per the notes on the JLink and P2P fields, 2 selects P2P and 3 selects JLink.
	 */
	public static int LINK_STYLE =1;
	//局域网络或者是否可以连接上局域网
	public static boolean LOCAL_HOST=true;
	/**手机是否连接WIFI*/
	public static boolean WIFI_CONNECTED=true;
	/**手机连接WIFI MAC地址*/
	public static String WIFI_BSSID="";
	//局域网网络的UDP 地址
	
	public static String UDP_ADDS = "255.255.255.255";
	/** UDP查询的目的端口（主机端），本机运行时指向网关替身 */
	public static int UDP_PORT = 8000;
	/** 主机地址查询（getip）服务的地址[:端口]：登录页、登录设置页 */
	public static String GETIP_HOST = "device.example";
	public static String GETIP_SETTING_HOST = "service.vendor.example";
	/** JLink中转服务器（LINK_STYLE 3）的地址和端口 */
	public static String JLINK_HOST = "link.vendor.example";
	public static int JLINK_PORT = 6002;
	/** P2P服务（LINK_STYLE 2）的地址和端口 */
	public static String P2P_HOST = "127.0.0.1";
	/**
	 * P2P_HOST is the loopback address, so this port is reached on the same device that runs the
	 * app.
	 */
	public static int P2P_PORT = 8002;
	
	/**用户ID*/
	public static String user="admin";
	
	public static String user_level="user";
	/**密码*/
	public static String password="DEVICE_PASSWORD_PLACEHOLDER";
	
	/**
	 * The trailing slash lets a file name be appended directly, e.g. image/ plus icon.png gives
	 * image/icon.png.
	 */
	public static String assetsImagePath = "image/";
	
	public static boolean isExtension=false;
	
	/**
	 * Starts as null, unlike ftpServer and Commdata.FtpServer, which start as empty strings.
	 */
	public static String FTP;
	/**
	 * 手势密码
	 */
	public static String PATTERN_PASSWORD;
	/**
	 * Both pattern fields start null, while ConfigManager.getPatternPassword returns an empty
	 * string when nothing is saved, so comparisons must allow for both.
	 */
	public static String TEMP_PATTERN_PASSWORD;
}
