/*
 * Stand-in for the iFlytek analytics SDK's Reporter (com.iflytek.sunflower), which no Maven
 * registry serves; only the member CrashHandler calls. There is no analytics service here: a log
 * record is written to the Android log.
 */
package com.iflytek.sunflower;

import android.util.Log;

import com.iflytek.sunflower.model.LogRecord;

public class Reporter {

	public static void addLog(LogRecord record) {
		Log.i("Reporter", record.appId + " " + record.time + " " + record.content);
	}
}
