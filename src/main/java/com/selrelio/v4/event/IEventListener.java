/*
 * Marker interface. EventCenter registers listeners under the subinterfaces of this type that
 * their classes implement.
 */
package com.selrelio.v4.event;

public interface IEventListener {
}
