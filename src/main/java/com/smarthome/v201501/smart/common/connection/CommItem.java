/*
 * Writes one download at a time into fileName + ".part" under a shared folder, and touches the
 * real file only at finish, by renaming the temp file over it. The order of calls is open, then
 * write, then finish or fail. Any failure closes and deletes the temp file.
 */
package com.smarthome.v201501.smart.common.connection;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载文件（数据库、初始化包、音乐列表）：保存目录，以及一次下载（先写入临时文件，完成后替换）
 */
public class CommItem {

	/**
	 * Static, so setDEFAULT_DIR changes the folder for every CommItem, including downloads opened
	 * later.
	 */
	private static String DEFAULT_DIR = "/data/data/com.smarthome.v201501/databases";

	private String fileName = "";
	private File tmpFile;
	private FileOutputStream fileOut;

	public static void setDEFAULT_DIR(String dir) {
		DEFAULT_DIR = dir;
	}

	public static String getDEFAULT_DIR() {
		return DEFAULT_DIR;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** 打开下载文件：写入 DEFAULT_DIR 下的临时文件 */
	public void open() {
		// Closing first means a second open drops the stream of an unfinished download instead of
		// keeping it open.
		close();
		try {
			File dir = new File(DEFAULT_DIR);
			dir.mkdirs();
			tmpFile = new File(dir, fileName + ".part");
			fileOut = new FileOutputStream(tmpFile);
		} catch (IOException e) {
			Log.d("CommItem", "e = " + e);
			fileOut = null;
		}
	}

	/** 写入一段；文件未打开或写入失败时放弃这次下载并返回 false */
	public boolean write(byte[] buf, int off, int len) {
		if (fileOut != null) {
			try {
				fileOut.write(buf, off, len);
				return true;
			} catch (IOException e) {
				Log.d("CommItem", "e = " + e);
			}
		}
		fail();
		return false;
	}

	/** 文件结束：以临时文件替换目标文件，成功返回 true；文件未打开时放弃这次下载 */
	public boolean finish() {
		if (fileOut == null) {
			fail();
			return false;
		}
		close();
		File dest = new File(tmpFile.getParentFile(), fileName);
		// The old target is removed before the rename; the result of renameTo is the result of
		// finish.
		dest.delete();
		return tmpFile.renameTo(dest);
	}

	/** 放弃这次下载：关闭并删除临时文件 */
	public void fail() {
		close();
		if (tmpFile != null) {
			tmpFile.delete();
		}
	}

	private void close() {
		if (fileOut != null) {
			try {
				fileOut.close();
			} catch (IOException e) {
				Log.d("CommItem", "e = " + e);
			}
			fileOut = null;
		}
	}
}
