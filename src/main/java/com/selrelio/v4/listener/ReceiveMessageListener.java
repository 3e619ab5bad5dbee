package com.selrelio.v4.listener;

import com.selrelio.v4.a.EventID;
import com.selrelio.v4.a.IEventListener;

public interface ReceiveMessageListener extends IEventListener {

    @EventID(id = EventID.EVENT_RECEIVE_MESSAGE_ID)
    void onReceiveMessage(String message);
}
