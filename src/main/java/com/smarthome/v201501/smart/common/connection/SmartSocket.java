/*
 * Keeps one plain TCP socket to a host and reports its state and incoming text through EventCenter
 * on ISystemEvent. connect stores the address and starts a thread that closes any earlier socket,
 * opens a new one and then blocks in readLoop until the stream ends or fails. Success publishes
 * event 1 with 11 and records the address in Consts, failure publishes event 1 with 10, and each
 * chunk read is published as event 2. sendMessage writes on the caller's thread through the output
 * stream set up by the last open.
 */
package com.smarthome.v201501.smart.common.connection;

import android.util.Log;

import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Queue;

/**
 * 使用Socket实现客户端与服务端通信的工具类
 */
public class SmartSocket {
	private static final String TAG = "SmartSocket";
	
	private Socket socket = null;
	//指令输出流
	private DataOutputStream socketOut = null;
	//指令输入流
	private DataInputStream socketIn = null;

	// 缓冲区大小
	private static final int MESSAGE_LENGTH = 1024;
	/** Socket连接超时时间 */
	private static final int SOCKET_CONNECT_TIMEOUT = 1000 * 5;
	/** 传进来的ip和端口 */
	private String ip;
	private int port;
	
	public void connect(String ip, int port) {
		// 传进来的ip和端口
		this.ip = ip;
		// openSocket reads these fields later on the connect thread, so they must be set before
		// that thread starts.
		this.port = port;

		new SocketConnectThread().start(); // 开启连接线程
	}

	private static SmartSocket instance = null;

	public static SmartSocket getInstance() {
		if (instance == null) {
			instance = new SmartSocket();
		}
		return instance;
	}

	private SmartSocket() {
	}

	/**
	 * 打开连接
	 */
	private boolean openSocket() {

		try {

			Log.i(TAG, "try open socket");
			SocketAddress socketAddress = new InetSocketAddress(ip, port);
			// 创建Socket
			socket = new Socket();
			// Blocks up to SOCKET_CONNECT_TIMEOUT, 5000 ms; a timeout or refusal lands in the
			// catch and publishes the failure event.
			socket.connect(socketAddress, SOCKET_CONNECT_TIMEOUT); // 开始连接

			// 得到Socket输出流
			socketOut = new DataOutputStream(socket.getOutputStream());
			// 得到Socket输入流
			socketIn = new DataInputStream(socket.getInputStream());

			// 通知Socket连接成功
			EventCenter.notifyEvent(ISystemEvent.class,
					1,
					11);

			// 保存为全局变量
			Consts.LAST_IP = ip;
			Consts.FTP = ip;
			Consts.LAST_PORT = port;

			Log.i(TAG, "success open socket");
		} catch (Exception e) {
			Log.i(TAG, "e = " + e);
			// 通知Socket连接失败
			EventCenter.notifyEvent(ISystemEvent.class,
					1,
					10);

			return true;
		}
		return true;
	}

	/**
	 * 发送数据
	 * 
	 * @param sendbuf 要发送的数据
	 */
	public void sendMessage(byte[] sendbuf) {
		try {
			Log.d(TAG, "output");
		
			// Before any successful open socketOut is null; the resulting exception is caught and
			// only logged, so the caller gets no error signal.
			socketOut.write(sendbuf);
			socketOut.flush();
		} catch (Exception e) {
			Log.d(TAG, "e = " + e);
		}

	}

	/**
	 * 关闭Socket连接
	 */
	public boolean closeSocket() {

		// The socket is closed before its streams, and an IOException on one close skips the rest;
		// the fields keep their old objects.
		try {
			if (socket != null) {
				MyLog.i(TAG, "关闭Socket");
				socket.close();
			}
			if (socketOut != null) {
				socketOut.close();
			}
			if (socketIn != null) {
				socketIn.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "e = " + e);
		}
		return true;
	}
	

	/**
	 * 判断TCP socket是否已经连接
	 */
	public boolean isSocketConnected() {
		// Socket.isConnected reports whether the socket was ever connected, so after closeSocket
		// this still returns true.
		return (socket != null && socket.isConnected());
	}

	/**
	 * 判断Socket是否连接
	 */
	private boolean isConnect() {

		boolean isOk = true;

		try {
			// Probes by writing a single zero byte to the peer; any exception means the connection
			// is treated as closed.
			socket.getOutputStream().write(0);
		} catch (Exception e) {
			isOk = false; // 错误说明连接已经断开
		}
		return isOk;
	}

	/**
	 * 接收数据 阻塞式读取
	 */
	public void readLoop() {
		try {
			char[] bufferA = new char[MESSAGE_LENGTH];
			
			BufferedReader in = new BufferedReader
			(       
				new InputStreamReader(socket.getInputStream(), Consts.BM)
			);
			
			MyLog.i(TAG, "等待接收主机指令");
			// Each read returns up to 1024 decoded chars and each chunk becomes its own event 2,
			// so one peer message can arrive split across events or several can share one; -1
			// means the peer closed the stream.
			for (int i = 0; (i = in.read(bufferA)) != -1;) {
			
			MyLog.i(TAG, "dataLength = " + i);
				if (i > 0) {
					
					String str = new String(bufferA, 0, i);
					// 发送到指令处理分发类
					EventCenter.notifyEvent(ISystemEvent.class, 2, str);
				}
			}

			MyLog.i(TAG, "接收指令的循环已经停止");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 接收数据 阻塞式读取
	 */
	public void readLoop_() {
		byte[] buffer;
	
		while (isConnect()) {
			buffer = new byte[MESSAGE_LENGTH];
			try {
				DataInputStream dis = new DataInputStream(socketIn);
				
				//阻塞
                MyLog.i(TAG, "不停的读");
                
				int dataLength = dis.read(buffer);				
				
				if (dataLength > 0) {
				
					String str = new String(buffer, 0, dataLength);
					// 发送到指令处理分发类
					EventCenter.notifyEvent(ISystemEvent.class, 2, str);
				}
			} catch (Exception e) {
				Log.d(TAG, "e = " + e);

			}
		}
	}

	/**
	 * 连接Socket的线程
	 */
	class SocketConnectThread extends Thread {

		public void run() {
			closeSocket(); // 先关闭

			openSocket();// 再开启

			readLoop();
		}
	}
	
	
	public Queue<String> messageOut;

}
