/*
 * Prints a line when EventCenter delivers EVENT_MY_ID through IMyEventListener.
 */
package com.selrelio.v4.event;

public class MyEvent implements IMyEventListener {
    @Override
    public void onMyEvent() {
        System.out.println("onMyEvent");
    }
}
