package com.selrelio.v4.a;

public interface IEventListener {
}
