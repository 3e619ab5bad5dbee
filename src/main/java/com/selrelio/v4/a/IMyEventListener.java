package com.selrelio.v4.a;

public  interface IMyEventListener extends IEventListener {
    @EventID(id = EventID.EVENT_MY_ID)
    void onMyEvent();
}
