/*
 * Listener interface: onMessage gets text read from the socket, and onSystemState gets 1 when
 * connected and 0 on failure.
 */
package com.selrelio.v4.listener;

import com.selrelio.v4.event.EventID;
import com.selrelio.v4.event.IEventListener;

public interface MessageListener extends IEventListener{
    @EventID(id = EventID.EVENT_SYSTEM_MESSAGE_ID)
    void onMessage(String message);

    @EventID(id = EventID.EVENT_SYSTEM_STATUS_ID)
    void onSystemState(int code);
}
