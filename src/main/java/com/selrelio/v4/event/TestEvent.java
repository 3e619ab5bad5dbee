/*
 * Implements the base interface directly, which declares no event methods, so nothing is delivered
 * to it.
 */
package com.selrelio.v4.event;

public class TestEvent implements IEventListener {
}
