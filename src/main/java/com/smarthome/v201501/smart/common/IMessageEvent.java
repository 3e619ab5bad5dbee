/*
 * Listener contract for receiving a text message, bound to event id 4097 for dispatch.
 */
package com.smarthome.v201501.smart.common;

import com.smarthome.v201501.smart.common.event.EventID;
import com.smarthome.v201501.smart.common.event.IEventListener;

public interface IMessageEvent extends IEventListener {
    @EventID(id = 4097)
    void onReceiveMessage(String message);
}
