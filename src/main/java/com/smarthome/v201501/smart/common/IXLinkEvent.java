/*
 * Listener contract reporting a numeric registration state, bound to event id 8193 for dispatch.
 */
package com.smarthome.v201501.smart.common;

import com.smarthome.v201501.smart.common.event.EventID;
import com.smarthome.v201501.smart.common.event.IEventListener;

public interface IXLinkEvent extends IEventListener {
    @EventID(id = 8193)
    void onRegisterState(int state);
}
