package com.smarthome.v201501.smart.message;

import android.util.Log;

import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.connection.CommItem;
import com.smarthome.v201501.smart.common.event.EventCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
	private String fileName = "";
	private File tmpFile;
	private FileOutputStream fileOut;

	public static JLinkMessageIn getInstance() {
		if (instance == null) {
			instance = new JLinkMessageIn();
		}
		return instance;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** 打开下载文件：先写入临时文件，完成后替换 */
	public synchronized void openFile() {
		closeFile();
		try {
			File dir = new File(CommItem.getDEFAULT_DIR());
			dir.mkdirs();
			tmpFile = new File(dir, fileName + ".part");
			fileOut = new FileOutputStream(tmpFile);
		} catch (IOException e) {
			Log.d("JLinkMessageIn", "e = " + e);
			fileOut = null;
		}
	}

	public synchronized void decode(byte[] buffer) {
		if (buffer == null || buffer.length < 1) {
			return;
		}
		switch (buffer[0]) {
			case JLINK_MESSAGE:
				int end = 1;
				while (end < buffer.length && buffer[end] != 0) {
					end++;
				}
				EventCenter.notifyEvent(ISystemEvent.class, 2, new String(buffer, 1, end - 1));
				break;
			case JLINK_FILE:
				int len = buffer.length < 3 ? -1 : ((buffer[1] & 0xFF) << 8) | (buffer[2] & 0xFF);
				if (fileOut == null || len < 0 || len > buffer.length - 3) {
					downloadError();
				} else if (len == 0) {
					closeFile();
					File dest = new File(tmpFile.getParentFile(), fileName);
					dest.delete();
					EventCenter.notifyEvent(ISystemEvent.class, 1,
							tmpFile.renameTo(dest) ? 24 : 25);
				} else {
					try {
						fileOut.write(buffer, 3, len);
					} catch (IOException e) {
						downloadError();
					}
				}
				break;
			case JLINK_FILE_ERROR:
				downloadError();
				break;
		}
	}

	private void downloadError() {
		closeFile();
		if (tmpFile != null) {
			tmpFile.delete();
		}
		EventCenter.notifyEvent(ISystemEvent.class, 1, 25);
	}

	private void closeFile() {
		if (fileOut != null) {
			try {
				fileOut.close();
			} catch (IOException e) {
				Log.d("JLinkMessageIn", "e = " + e);
			}
			fileOut = null;
		}
	}
}
