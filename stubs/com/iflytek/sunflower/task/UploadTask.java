/*
 * Stand-in for the iFlytek analytics SDK's UploadTask (com.iflytek.sunflower.task); only the
 * members CrashHandler calls. There is no analytics server to upload to, so upload does nothing.
 */
package com.iflytek.sunflower.task;

import android.content.Context;

public class UploadTask {

	public UploadTask(Context context) {
	}

	public void upload() {
	}
}
