/*
 * Prints onMyEvent when EventCenter dispatches EVENT_MY_ID on IMyEventListener.
 */
package com.smarthome.v201501.smart.common.event;

/**
 * 事件输入
 */
public class MyEvent implements IMyEventListener {

	@Override
	public void onMyEvent() {
		System.out.println("onMyEvent");
	}
	
}
