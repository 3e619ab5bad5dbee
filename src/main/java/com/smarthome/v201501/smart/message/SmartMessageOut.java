/*
 * Builds outgoing frames as byte arrays but sends nothing. getLoginMsg and getMessageBuf make
 * encrypted TCP/P2P frames, and the getJLink methods make plain JLink frames; both login forms
 * share accessCheck for the login text.
 */
package com.smarthome.v201501.smart.message;

import com.selrelio.v4.crypto.AesCipher;
import com.selrelio.v4.crypto.Md5Util;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import java.nio.charset.Charset;

/**
 * 发往主机的报文。
 * TCP/P2P：4字节标识（登录"####"，其余"****"）+ 4字节长度（大端）+ AES加密后的Base64文本；
 * 登录报文用初始密钥 Consts.oldKey，其余用登录时主机下发的 Consts.key。
 * JLink：4字节长度（大端，含自身）+ 1字节类型 + 内容。
 */
public class SmartMessageOut {

	/** JLink类型：登录、指令文本、请求下载（内容为2字节包数） */
	public static final byte JLINK_LOGIN = 1;
	public static final byte JLINK_MESSAGE = 2;
	public static final byte JLINK_DOWNLOAD = 3;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static byte[] getLoginMsg(String user, String password) {
		return getMessageBuf(accessCheck(user, Md5Util.hash(password)));
	}

	public static byte[] getMessageBuf(String msg) {
		// Any text containing ACCESS*CHECK is treated as a login and gets the '#' header and the
		// old key.
		boolean isLogin = msg.contains("ACCESS*CHECK");
		try {
			String str = AesCipher.encrypt(msg, isLogin ? Consts.oldKey : Consts.key);
			byte[] body = str.getBytes(UTF8);
			// The length field counts only the encrypted body: a 24-byte body puts 24 in the
			// header and makes a 32-byte frame. On any exception the caller gets an empty array.
			byte[] buf = new byte[body.length + 8];
			byte magic = (byte) (isLogin ? 35 : 42);
			for (int i = 0; i < 4; i++) {
				buf[i] = magic;
			}
			System.arraycopy(SysUtil.intToByteArray(body.length), 0, buf, 4, 4);
			System.arraycopy(body, 0, buf, 8, body.length);
			return buf;
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}

	public static byte[] getJLinkLogin(String user, String md5Password) {
		// Unlike getLoginMsg, this takes a password that is already hashed and sends the text
		// without AES.
		return jlink(JLINK_LOGIN, accessCheck(user, md5Password).getBytes(UTF8));
	}

	public static byte[] getJLinkMessage(String msg) {
		return jlink(JLINK_MESSAGE, msg.getBytes(UTF8));
	}

	public static byte[] getJLinkDownload(short packet) {
		// High byte first: packet 0x0102 becomes 01 02.
		return jlink(JLINK_DOWNLOAD, new byte[] { (byte) (packet >> 8), (byte) packet });
	}

	private static String accessCheck(String user, String md5Password) {
		return "*HA*" + Consts.UID + "*" + Consts.IMEI + "*ACCESS*CHECK*" + user
				+ "*" + md5Password + "*NULL#";
	}

	private static byte[] jlink(byte type, byte[] body) {
		byte[] buf = new byte[body.length + 5];
		// Here the length counts the whole frame, header included, so a 3-byte body gives length
		// 8.
		System.arraycopy(SysUtil.intToByteArray(buf.length), 0, buf, 0, 4);
		buf[4] = type;
		System.arraycopy(body, 0, buf, 5, body.length);
		return buf;
	}
}
