/*
 * Runs as a background service that registers a message listener with EventCenter when created and
 * removes it when destroyed. Every received message is rebroadcast to activities, except one case:
 * an ACCESS*CHECK reply with ten '*'-separated fields sets the global login flag and key, and
 * after a reconnect it is dropped if isTopActivity is true.
 */
package com.smarthome.v201501.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

/**
 * 后台Service服务：监听收到的消息，并通过广播发送至Activity
 */
public class ReceiveMessageService extends Service {

	private DBHelper db; // 数据库操作类
	protected String htmlContent;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind and can only start the service.
		return null;
	}

	/**
	 * 在onCreate中注册消息监听.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.i("ReceiveMessageService", "ReceiveMessageService.onCreate()");
		 addEvents();
		 db = new DBHelper();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyLog.i("ReceiveMessageService", "ReceiveMessageService.onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
		
	}

	@Override
	public void onDestroy() {
		// Detaches the listener registered under this source in addEvents.
		EventCenter.removeSource(this);
		super.onDestroy();
	}

	/**
	 * 监听消息
	 */
	private IMessageEvent messageEvent = new IMessageEvent() {

		@Override
		public void onReceiveMessage(String message) {			 
			if (message.contains("ACCESS*CHECK")) {
				// The key is the tenth field with '#' removed, so a tenth field "k1#" yields key
				// "k1".
				if (message.split("\\*").length == 10) {
					Consts.loginFlag = true;
					Consts.key = message.split("\\*")[9].replace("#", "");
					// The reconnect flag is cleared once; the broadcast is skipped only when
					// isTopActivity is true, otherwise execution falls through.
					if (Consts.reconnectedFlag) {
						Consts.reconnectedFlag = false;
						if (SelrelioApplication.getInstance().isTopActivity()) {
							MyLog.i("ReceiveMessageService", "断线重连成功");
							return;
						}
					}
				}
			}
			if (message.contains("break")) {
				
			}
			Intent intent = new Intent();
			intent.setAction(NetService.tag_activity);
			// The raw message goes out unchanged under cmdBackStr.
			intent.putExtra("cmdID", 10);
			intent.putExtra("netState", 3);
			intent.putExtra("cmdBackStr", message);
			getApplication().sendBroadcast(intent);
		}
	};

	/**
	 * 绑定监听
	 */
	protected void addEvents() {
		EventCenter.addListenerWithSource(this, messageEvent);
	}
}
