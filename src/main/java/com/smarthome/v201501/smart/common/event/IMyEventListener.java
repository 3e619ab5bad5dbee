/*
 * Debug event interface whose onMyEvent EventCenter binds to EVENT_MY_ID, 2.
 */
package com.smarthome.v201501.smart.common.event;

/**
 * 调试事件接口
 * 
 */
public interface IMyEventListener extends IEventListener {
	@EventID(id = EventID.EVENT_MY_ID)
	public void onMyEvent();
}
