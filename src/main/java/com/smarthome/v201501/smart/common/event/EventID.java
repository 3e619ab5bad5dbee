/*
 * Runtime-retained method annotation whose id EventCenter uses to map event numbers to listener
 * methods, plus named id constants.
 */
package com.smarthome.v201501.smart.common.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 事件ID
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EventID {

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 测试用事件

	/** 测试预留的 EventCenter_Test **/
	public static final int EVENT_BEGIN_ID = 0x0000;
	// Ids are only unique within one interface: EVENT_TEST_ID and EVENT_SYSTEM_STATE_ID are both
	// 1, and EVENT_MY_ID and EVENT_SYSTEM_MESSAGE_ID are both 2.
	public static final int EVENT_TEST_ID = EVENT_BEGIN_ID + 1;
	public static final int EVENT_MY_ID = EVENT_BEGIN_ID + 2;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 系统事件	
	
	/** Socket连接相关系统提示，没有返回值*/
	public static final int EVENT_SYSTEM_STATE_ID = EVENT_BEGIN_ID + 1;
	
	/** 接收连接数据*/
	public static final int EVENT_SYSTEM_MESSAGE_ID = EVENT_BEGIN_ID + 2;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	// 指令消息接收 指令事件 - （指令数据归指令处理分发类）
	
	/** XLink用户事件 */
	public static final int EVENT_XLINK_USER_ID = EVENT_BEGIN_ID + 0x2001;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
	// 消息接收
	
	/** 接收到反馈消息 */
	public static final int EVENT_RECEIVE_MESSAGE_ID = EVENT_BEGIN_ID + 0x1001;

	// EventCenter stores each annotated method under this id; 0x1001 is 4097, the value UdpSocket
	// publishes on IMessageEvent, and 0x2001 is 8193.
	int id();
}
