/*
 * Manages one TCP connection, kept in static fields, so all instances share the socket and its
 * streams while each has its own callback and reader. Results are reported only through
 * connectState codes: 1 connected, -1 connect failed, 2 sent, -2 send failed, 3 data read, -3 read
 * failed, 13 disconnected. setCallback must come before connect, send, read or disconnect, because
 * they call the callback without a null check.
 */
package com.smarthome.v201501.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 网络连接SOCKET
 */
public class SocketUtils {
	private connBack callback;

	private BufferedReader input;
	private Socket inputSocket;
	public static Socket netSocket = null;

	public static String hostAdds;
	public static int hostPort;
	private static OutputStream net_out_stream = null;
	private static InputStream net_input_stream = null;
	
	public static Boolean queueState = true;
	
	public String readJudge = null;
	
	public static String cmdBackStr;

	public boolean isConnect(){
		boolean isConnect = false;
		
		if(netSocket != null){
			// isConnected stays true after close, so isClosed is checked as well.
			isConnect = netSocket.isConnected() && !netSocket.isClosed();
		}
		
		return isConnect;
	}
	
	public void setCallback(connBack mCallback) {
		this.callback = mCallback;
	}

	public void disconnect() {
		if (netSocket != null && netSocket.isConnected()) {
			try {
				
				SocketConnectUtil.getReadNetTh = false;
				netSocket.close();
				
				// While Consts.reconnectedFlag is set, the 13 report is skipped and the flag is
				// reset, so only one disconnect report is suppressed.
				if(!Consts.reconnectedFlag){
					callback.connectState(13);
				}else{
					Consts.reconnectedFlag = false;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	public void connect() {
		InetAddress serverAdds;
		try {
			
			serverAdds = InetAddress.getByName(hostAdds);
			SocketAddress as = new InetSocketAddress(serverAdds, hostPort);
			
			MyLog.d("SocketUtils", "正在连接Socket... 主机ip=" + hostAdds + "，端口=" + hostPort);
			netSocket = new Socket();

			// With this timeout, each read blocks for at most 7 seconds and then throws, which
			// readCmd reports as -3.
			netSocket.setSoTimeout(7000);
			
			netSocket.connect(as, 7000);

			net_out_stream = netSocket.getOutputStream();
            net_input_stream = netSocket.getInputStream();
			
			MyLog.d("SocketUtils.connect", "socket连接服务器成功！！！");
			
			callback.connectState(1);
			
		} catch (Exception e) {
			MyLog.i("SocketUtils.connect", "捕获到异常");
			e.printStackTrace();
			// Any failure, including a failed host lookup, reports -1. By then netSocket may
			// already hold the new, unconnected socket.
			callback.connectState(-1);
		}
	
	}

	public void sendCmd(String cmd) {
		try {
			if (netSocket.isConnected()) {

				//手机连接服务器判断

				MyLog.d("netSocket", cmd);
				callback.connectState(2);
			} else {
				callback.connectState(-2);
			}
		} catch (Exception e) {
			System.out.println("捕获到异常");
			e.printStackTrace();
			// A null netSocket throws here and is also reported as -2.
			callback.connectState(-2);
		}
	}

	public void sendCmdHex(byte[] cmd) {
		try {
			if (netSocket != null && netSocket.isConnected()) {
				//手机连接服务器判断
				net_out_stream.write(cmd);
				net_out_stream.flush();
				// The UID goes up after each successful write, so the next command built from
				// Consts.UID carries a new number.
				Consts.UID++;
				MyLog.i("SocketUtils", "指令发送成功 Consts.UID自加 ="+Consts.UID);
				callback.connectState(2);
			} else {
				MyLog.i("SocketUtils", "指令未成功发送");
				callback.connectState(-2);
			}
		} catch (Exception e) {
			System.out.println("捕获到异常");
			e.printStackTrace();
			callback.connectState(-2);
		}
	}
	
	
	static boolean readTime = true;
	
	public void readCmd(){
		
		try {
			MyLog.i("SocketUtil", "readCmd netSocket.isConnected = "+netSocket.isConnected());
			if (netSocket != null && netSocket.isConnected()) {

				// Created again whenever the socket changes and bound to the socket current at that
				// time. It decodes with the Consts.BM charset.
				if (input==null || inputSocket != netSocket) {
					input = 
			                new BufferedReader(new InputStreamReader(netSocket.
			                        getInputStream(), Consts.BM));
					inputSocket = netSocket;
				}
				//手机连接服务器判断
				char[] sb = new char[1024];
				
				// A return of -1 at end of stream reports nothing. A message longer than 1024
				// chars spans several calls, and one read may hold parts of more than one message.
				int backLong = input.read(sb);
				if (backLong > 0) {
					String tempStr = new String(sb,0,backLong);
					
					readJudge = tempStr;
					SocketConnectUtil.securityService = tempStr;
					cmdBackStr = tempStr;
					callback.connectState(3);
					
				}
			}
		} catch (Exception e) {
			callback.connectState(-3);
		}
		
		try {
			// Waits 200 ms after every call, whether it succeeded or failed, which paces a caller
			// that loops on readCmd.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

	public interface connBack {
		void connectState(int status);
	}
	
}
