/*
 * Listener contract for system notifications: a numeric state under event id 1 and a text message
 * under id 2.
 */
package com.smarthome.v201501.smart.common;

import com.smarthome.v201501.smart.common.event.EventID;
import com.smarthome.v201501.smart.common.event.IEventListener;

public interface ISystemEvent extends IEventListener {
    @EventID(id = 1)
    void onSystemState(int state);
    @EventID(id = 2)
    void onMessage(String message);
}
