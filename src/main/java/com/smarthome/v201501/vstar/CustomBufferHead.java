/*
 * Plain holder of two public int fields, startcode and length.
 */
package com.smarthome.v201501.vstar;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
