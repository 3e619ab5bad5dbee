/*
 * Stand-in for the iFlytek analytics SDK's LogEncoder (com.iflytek.sunflower.util); only the
 * member CrashHandler calls. With no analytics service to read it, the text is kept as it is.
 */
package com.iflytek.sunflower.util;

public class LogEncoder {

	public static String encode(String text) {
		return text;
	}
}
