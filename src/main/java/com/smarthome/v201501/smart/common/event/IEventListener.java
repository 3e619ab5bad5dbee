package com.smarthome.v201501.smart.common.event;

/**
 * 事件监听标志接口，事件接口都继承自它
 *
 */
public interface IEventListener {

	// 只是标志作用
	// 1.获取监听列表
	// 2.获取事件方法
}
