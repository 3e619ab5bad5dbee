package com.selrelio.v4.a;

public class TestEvent implements IEventListener {
}
