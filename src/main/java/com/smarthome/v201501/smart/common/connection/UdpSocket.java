/*
 * startUdp runs setup and receiving on a new thread so the caller never blocks, and closeUdp stops
 * it from any thread by closing the socket and clearing isReceive. The thread and closeUdp share
 * udpSocket, the single buffer and the isReceive flag.
 */
package com.smarthome.v201501.smart.common.connection;

import android.util.Log;

import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.utils.Consts;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Discovery over UDP: binds local port 8000, broadcasts one query to Consts.UDP_ADDS:Consts.UDP_PORT, then
 * forwards each received datagram as IMessageEvent 4097.
 */
public class UdpSocket {
	private static UdpSocket instance = null;

	public static UdpSocket getInstance() {
		if (instance == null) {
			instance = new UdpSocket();
		}
		return instance;
	}

	private UdpSocket() {
	}

	/** UDP端口 默认广播到8000 */
	
	private DatagramSocket udpSocket;
	/** 接收缓冲区 */
	private byte[] buffer = new byte[MESSAGE_LENGTH];
	/** UDP消息 接收/发送 缓冲区大小 */
	private static final int MESSAGE_LENGTH = 1024;
	/** 循环接收 标志位 */
	private boolean isReceive = true;
	
	/** 启动UDP 防止阻塞主线程*/
	public void startUdp() {
		new UdpSocketThread().start();
	}
	
	/** 停止UDP */
	public void closeUdp() {
		if(udpSocket!=null){
			udpSocket.close();
		}
		isReceive = false;
	}
	
	/** 打开UDP */
	private void openUdp(){
		try {
			// Binding fails if port 8000 is already taken, for example by a socket from an earlier
			// start that was not closed; the field then keeps its previous value.
			udpSocket = new DatagramSocket(8000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	/** UDP发送 */
	private void sendUdp() {
		String send = "*HA*V1*ASK*ALL*CLIENT*CRC#";
		try {
			// The packet starts on the shared buffer, but setData below swaps in the query bytes,
			// so the send does not touch the receive buffer.
			DatagramPacket dataPacket = new DatagramPacket(buffer,MESSAGE_LENGTH);
			
			byte[] data = send.getBytes();
			dataPacket.setData(data);
			dataPacket.setLength(data.length);
			dataPacket.setPort(Consts.UDP_PORT);
			InetAddress broadcastAdds = InetAddress.getByName(Consts.UDP_ADDS);
			dataPacket.setAddress(broadcastAdds);
			udpSocket.send(dataPacket);
			Log.e("zz.UdpSocket", "UDP发送" + send);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 接收UDP循环 */
	private void receiveLoop() {
		DatagramPacket receiveData = new DatagramPacket(buffer,MESSAGE_LENGTH);
		// A local copy keeps this loop on the socket it started with even if a later start
		// replaces the field.
		DatagramSocket socket = udpSocket;
		while (isReceive) {
			try {
				socket.receive(receiveData);
			} catch (Exception e) {
				// closeUdp closes the socket, which makes receive throw. The loop exits once
				// the socket is closed or isReceive reads false.
				Log.e("zz.UdpSocket", "Exception: " + e.toString());
				if (socket == null || socket.isClosed()) {
					break;
				}
				// 未收到新数据，不分发旧的缓冲区内容
				continue;
			}
			// getLength is the size of the datagram just received, capped at the 1024-byte buffer;
			// empty datagrams are skipped and the rest are decoded with the default charset.
			if (receiveData.getLength() != 0) {
				String codeString = new String(buffer,0, receiveData.getLength());
				EventCenter.notifyEvent(IMessageEvent.class,
						4097, codeString);
				Log.e("zz.UdpSocket", "UDP接收 " + codeString);
			}
		}
	}
	
	/** UDP接收线程 */
	class UdpSocketThread extends Thread {
		@Override
		public void run() {
			isReceive = true;
			DatagramSocket previous = udpSocket;
			openUdp();
			// A failed bind leaves the field null or still equal to the earlier socket, so in that
			// case nothing is sent or received.
			if (udpSocket == null || udpSocket == previous) {
				return;
			}
			sendUdp();
			receiveLoop();
		}
	}

}
