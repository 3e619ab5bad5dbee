/*
 * Pairs a CustomBufferHead with a raw byte array payload.
 */
package com.smarthome.v201501.vstar;

public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
