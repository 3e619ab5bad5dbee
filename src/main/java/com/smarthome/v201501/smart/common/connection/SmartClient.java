/*
 * Wraps a socket Client as a shared TCP client and turns its callbacks into EventCenter
 * notifications on ISystemEvent. Received bytes become event 2 carrying the text, and connection
 * changes become event 1 carrying 11 or 10. Callers get the shared instance through getInstance,
 * then connect, send and disconnect through pass-throughs to the wrapped Client.
 */
package com.smarthome.v201501.smart.common.connection;

import android.content.Context;

import com.boyaa.push.lib.service.Client;
import com.boyaa.push.lib.service.ISocketResponse;
import com.boyaa.push.lib.service.Packet;
import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;

public class SmartClient {
	Client mClient;
	Context mContext;

	public static SmartClient mTcpClient;
	/**
	 * 获取Tcp单例客户端
	 */
	public static SmartClient getInstance(Context context) {
		// Only the first call's context is kept; later calls return the existing instance and
		// ignore their argument.
		if (mTcpClient == null) {
			mTcpClient = new SmartClient(context);
		}
		return mTcpClient;
	}
	
	public SmartClient(Context context) {
		mContext = context;
		mClient = new Client(context, new ISocketResponse() {

			public void onSocketResponse(byte[] response) {
				EventCenter.notifyEvent(ISystemEvent.class, 2, new String(response));
			}

			public void onDisconect() {
				System.out.println("onDisconect");
			}

			public void onConnect(int state) {
				// 1表示连接成功，0表示连接断开
				if (state == 1) {
					
					// State 1 is published as 11 and state 0 as 10; any other state publishes
					// nothing.
					EventCenter.notifyEvent(ISystemEvent.class,
							1,
							11);
				} else if (state == 0) {
					
					EventCenter.notifyEvent(ISystemEvent.class,
							1,
							10);
				}
			}
		});
	}
	
	/**
	 * 连接TCP服务器
	 */
	public void connect(String ip, int port) {
		mClient.open(ip, port);
	}
	
	/**
	 * 重连TCP服务器
	 */
	public void reconnect() {
		mClient.reconn();
	}
	
	/**
	 * 关闭TCP客户端
	 */
	public void disconnect() {
		mClient.close();
	}
	
	/**
	 * 判断TCP客户端是否已连接
	 */
	public boolean isConnected() {
		return !mClient.isNeedConn();
	}
	
	/**
	 * 发送消息
	 * @param msg 要发送的消息
	 * @return 是否发送成功
	 */
	public boolean send(byte[] msg) {
		// An empty message returns false without building a packet, and a null one throws at the
		// length check.
		if (msg.length == 0) {
			return false;
		}
		
		Packet p = new Packet();
		p.pack(msg);
		if (mClient.send(p) > 0) {
			return true;
		} else {
			return false;
		}
	}

}
