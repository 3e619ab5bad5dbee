/*
 * Receives any broadcast and sends empty message 17 to the handler given through setHandler. The
 * handler starts out null, so it must be set before a broadcast arrives.
 */
package com.smarthome.v201501.umeye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.smarthome.v201501.utils.MyLog;

public class RefreshData extends BroadcastReceiver {
	public Handler handler;
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.i("new Data", "Updata~~~~~~~~~~~~~~~~~~~~");
		handler.sendEmptyMessage(17);
	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
