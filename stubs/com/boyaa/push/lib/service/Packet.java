/*
 * Stand-in for the boyaa push library's Packet (com.boyaa.push.lib.service), written from the
 * calls of SmartClient and JLinkClient: holds the bytes that Client.send writes as they are.
 */
package com.boyaa.push.lib.service;

public class Packet {
	private byte[] data = new byte[0];

	public void pack(byte[] buf) {
		data = buf.clone();
	}

	public byte[] getPacket() {
		return data;
	}
}
