/*
 * Implements only the method-less marker interface, so no event reaches it.
 */
package com.smarthome.v201501.smart.common.event;

/**
 * 事件输入
 */
public class TestEvent implements IEventListener {

	
	public TestEvent() {
			
	}
	
}
