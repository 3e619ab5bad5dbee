package com.selrelio.v4.a;

public class MyEvent implements IMyEventListener {
    @Override
    public void onMyEvent() {
        System.out.println("onMyEvent");
    }
}
