/*
 * Stand-in for the boyaa push library's ISocketResponse (com.boyaa.push.lib.service), written from
 * the calls of SmartClient and JLinkClient: the callbacks of Client.
 */
package com.boyaa.push.lib.service;

public interface ISocketResponse {
	/** 1: connected, 0: the connection could not be made. */
	void onConnect(int state);

	/** Bytes as read from the socket. */
	void onSocketResponse(byte[] response);

	/** The connection was lost after it had been made. */
	void onDisconect();
}
