/*
 * Listener interface whose onMyEvent is called with no arguments for EVENT_MY_ID.
 */
package com.selrelio.v4.event;

public  interface IMyEventListener extends IEventListener {
    @EventID(id = EventID.EVENT_MY_ID)
    void onMyEvent();
}
