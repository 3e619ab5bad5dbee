/*
 * Decodes one JLink payload at a time into ISystemEvent notifications, writing file chunks into
 * its own CommItem. setFileName and openFile must come before the first file frame; otherwise the
 * write fails and reports 25.
 */
package com.smarthome.v201501.smart.message;

import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.connection.CommItem;
import com.smarthome.v201501.smart.common.event.EventCenter;

/**
 * JLink中转收到的报文（长度之后的内容）：1字节类型 + 内容，内容之后可能补0。
 * 类型2：主机文本，作为 ISystemEvent 2 发出；
 * 类型3：文件数据，2字节长度（大端）+ 数据，长度为0表示文件结束（ISystemEvent 1, 24）；
 * 类型4：下载失败（ISystemEvent 1, 25）。
 */
public class JLinkMessageIn {
	public static final byte JLINK_MESSAGE = 2;
	public static final byte JLINK_FILE = 3;
	public static final byte JLINK_FILE_ERROR = 4;

	private static JLinkMessageIn instance;
	private final CommItem download = new CommItem();

	public static JLinkMessageIn getInstance() {
		if (instance == null) {
			instance = new JLinkMessageIn();
		}
		return instance;
	}

	public void setFileName(String fileName) {
		download.setFileName(fileName);
	}

	/** 打开下载文件：先写入临时文件，完成后替换 */
	public synchronized void openFile() {
		download.open();
	}

	public synchronized void decode(byte[] buffer) {
		if (buffer == null || buffer.length < 1) {
			return;
		}
		switch (buffer[0]) {
			case JLINK_MESSAGE:
				// Text runs to the first zero byte or to the end, so [2, 'O', 'K', 0, 0] gives
				// "OK".
				int end = 1;
				while (end < buffer.length && buffer[end] != 0) {
					end++;
				}
				EventCenter.notifyEvent(ISystemEvent.class, 2, new String(buffer, 1, end - 1));
				break;
			case JLINK_FILE:
				// The length is the next two bytes, high byte first. [3, 0, 4, a, b, c, d, 0]
				// writes the four bytes a to d and ignores the padding. Fewer than three bytes, or
				// a length past the end, fails the download.
				int len = buffer.length < 3 ? -1 : ((buffer[1] & 0xFF) << 8) | (buffer[2] & 0xFF);
				if (len < 0 || len > buffer.length - 3) {
					download.fail();
					EventCenter.notifyEvent(ISystemEvent.class, 1, 25);
				} else if (len == 0) {
					EventCenter.notifyEvent(ISystemEvent.class, 1, download.finish() ? 24 : 25);
				} else if (!download.write(buffer, 3, len)) {
					EventCenter.notifyEvent(ISystemEvent.class, 1, 25);
				}
				break;
			case JLINK_FILE_ERROR:
				download.fail();
				EventCenter.notifyEvent(ISystemEvent.class, 1, 25);
				break;
		}
	}
}
