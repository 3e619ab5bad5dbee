/*
 * Listener interface whose one method receives a String for EVENT_RECEIVE_MESSAGE_ID.
 */
package com.selrelio.v4.listener;

import com.selrelio.v4.event.EventID;
import com.selrelio.v4.event.IEventListener;

public interface ReceiveMessageListener extends IEventListener {

    @EventID(id = EventID.EVENT_RECEIVE_MESSAGE_ID)
    void onReceiveMessage(String message);
}
