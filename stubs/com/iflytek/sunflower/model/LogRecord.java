/*
 * Stand-in for the iFlytek analytics SDK's LogRecord (com.iflytek.sunflower.model); only the
 * fields CrashHandler sets.
 */
package com.iflytek.sunflower.model;

public class LogRecord {
	public String appId;
	public String content;
	public long time;
}
