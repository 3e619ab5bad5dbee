/*
 * Keeps one connection to the P2P relay and turns its byte stream into events. startSess stores
 * the IMEI and opens the socket; on connect the session line goes out, and only after a type 4
 * frame does sendMsg let data through. Incoming bytes collect in inBuf until whole frames exist,
 * and handle dispatches each one. File frames go into a CommItem that startReadDownload must open
 * first.
 */
package com.smarthome.v201501.smart.common.connection;

import com.boyaa.push.lib.service.Client;
import com.boyaa.push.lib.service.ISocketResponse;
import com.boyaa.push.lib.service.Packet;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.utils.Consts;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * P2P连接：经P2P服务按主机IMEI建立会话。
 * 会话请求为一行文本 "P2P*<IMEI>\n"，之后发送与TCP相同的报文；
 * 服务发来的数据为：1字节类型 + 4字节长度（大端）+ 内容。
 * 类型：0 主机文本，1 文件数据，2 文件结束，3 下载失败，4 会话建立，5 会话失败。
 * 事件：ISystemEvent 1 (1 连接，0 异常，-1 断开，2 下载完成，3 下载失败)，ISystemEvent 2 文本。
 */
public class CommApis {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static CommApis instance;

	private Client client;
	private String uid = "";
	/**
	 * Set only by a type 4 frame, and cleared by failure, disconnect or stopSess; while it is
	 * false, sendMsg refuses with -1.
	 */
	private boolean isSession;
	/**
	 * Holds the bytes of a frame that has not fully arrived; read appends to it and keeps only the
	 * unused tail.
	 */
	private final ByteArrayOutputStream inBuf = new ByteArrayOutputStream();
	private final CommItem download = new CommItem();

	public static CommApis getInstance() {
		if (instance == null) {
			instance = new CommApis();
		}
		return instance;
	}

	private CommApis() {
		client = new Client(SelrelioApplication.getInstance(), new ISocketResponse() {

			@Override
			public void onConnect(int state) {
				if (state == 1) {
					// Goes through send rather than sendMsg because the session flag is still
					// false here.
					send(("P2P*" + uid + "\n").getBytes(UTF8));
				} else {
					sessionFailed();
				}
			}

			@Override
			public void onSocketResponse(byte[] response) {
				read(response);
			}

			@Override
			public void onDisconect() {
				// Only a session that had been set up reports -1; a socket that drops before type
				// 4 sends no event.
				boolean wasSession = isSession;
				isSession = false;
				if (wasSession) {
					EventCenter.notifyEvent(ISystemEvent.class, 1, -1);
				}
			}
		});
	}

	public int initIOTCRDT() {
		return 0;
	}

	public void startSess(String uid) {
		this.uid = uid;
		synchronized (inBuf) {
			// Otherwise, leftover bytes from an earlier connection would be read as the start of
			// the first new frame.
			inBuf.reset();
		}
		client.open(Consts.P2P_HOST, Consts.P2P_PORT);
	}

	public void stopSess() {
		isSession = false;
		client.close();
	}

	public int sendMsg(byte[] buf) {
		if (!isSession) {
			return -1;
		}
		return send(buf);
	}

	private int send(byte[] buf) {
		Packet packet = new Packet();
		packet.pack(buf);
		return client.send(packet);
	}

	public void settingFileName(String fileName) {
		download.setFileName(fileName);
	}

	/** 准备接收文件：写入 CommItem 目录下的临时文件，完成后替换 */
	public synchronized void startReadDownload() {
		download.open();
	}

	private void sessionFailed() {
		isSession = false;
		EventCenter.notifyEvent(ISystemEvent.class, 1, 0);
		EventCenter.notifyEvent(IMessageEvent.class, 4097, "P2P conn failed");
	}

	private void read(byte[] data) {
		synchronized (inBuf) {
			inBuf.write(data, 0, data.length);
			byte[] all = inBuf.toByteArray();
			int pos = 0;
			// Each frame needs 5 header bytes; 04 00 00 00 00, for example, is type 4 with length
			// 0. A frame whose body is still partial stops the loop until more data comes.
			while (all.length - pos >= 5) {
				int len = ((all[pos + 1] & 0xFF) << 24) | ((all[pos + 2] & 0xFF) << 16)
						| ((all[pos + 3] & 0xFF) << 8) | (all[pos + 4] & 0xFF);
				if (all.length - pos - 5 < len) {
					break;
				}
				handle(all[pos], all, pos + 5, len);
				pos += 5 + len;
			}
			inBuf.reset();
			inBuf.write(all, pos, all.length - pos);
		}
	}

	/**
	 * Synchronized on the instance like startReadDownload, so opening the file and writing frames
	 * into it never interleave.
	 */
	private synchronized void handle(int type, byte[] buf, int off, int len) {
		switch (type) {
			case 0:
				EventCenter.notifyEvent(ISystemEvent.class, 2, new String(buf, off, len, UTF8));
				break;
			case 1:
				if (!download.write(buf, off, len)) {
					EventCenter.notifyEvent(ISystemEvent.class, 1, 3);
				}
				break;
			case 2:
				EventCenter.notifyEvent(ISystemEvent.class, 1, download.finish() ? 2 : 3);
				break;
			case 3:
				download.fail();
				EventCenter.notifyEvent(ISystemEvent.class, 1, 3);
				break;
			case 4:
				isSession = true;
				EventCenter.notifyEvent(ISystemEvent.class, 1, 1);
				break;
			case 5:
				client.close();
				sessionFailed();
				break;
		}
	}
}
