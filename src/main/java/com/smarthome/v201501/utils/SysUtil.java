/*
 * Supports the app's startup and its traffic with the device. It loads saved connection and login
 * settings into Commdata's static fields, and it places the local database file by copying a
 * bundled raw resource, copying a file from external storage or downloading over HTTP. Most send
 * methods AES-encrypt a command string, put four marker bytes and a length in front of it, and
 * broadcast the array to the app's own service action. sendBCHex skips all of that and passes the
 * plain string to SmartComm. checkdb and getItemstate parse reply strings. Commdata.AppContext
 * must be set before readSP or sendBC runs.
 */
package com.smarthome.v201501.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selrelio.v4.crypto.AesCipher;
import com.smarthome.v201501.R;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.smart.common.util.SmartComm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SysUtil {

	/**
	 * 读取配置参数
	 */
	public void readSP() {
		// Reads the private "data" preferences file, where each missing key falls back to its
		// default. On a fresh install both ports are 8000, the public-host flag is false and
		// remembering the password is on. Keys such as public_host_adds differ from the field
		// names, so any code that writes these preferences must use the same key strings.
		SharedPreferences sp = Commdata.AppContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		Commdata.public_host_flag = sp.getBoolean("public_host_flag", false);
		Commdata.public_host_addrs = sp.getString("public_host_adds",
				"device.example");
		Commdata.public_host_port = sp.getInt("public_host_port", 8000);
		Commdata.private_host_addrs = sp.getString("private_host_adds",
				"192.168.1.66");
		Commdata.private_host_port = sp.getInt("private_host_port", 8000);

		Commdata.username = sp.getString("username", "superman");
		Commdata.userpws = sp.getString("login_pws", "YOUR_DEFAULT_PASSWORD");

		Commdata.logonAutomatic = sp.getBoolean("logon_Automatic", false);
		Commdata.Rememberpsw = sp.getBoolean("log_Rememberpsw", true);

	}

	/**
	 * Copies the bundled raw resource only when zjdata.db is absent, so it never overwrites an
	 * existing database. mkdir creates only the last directory level.
	 */
	public void copydbfile() {
		String outFileName = "/data/data/com.smarthome.v201501/databases/zjdata.db";
		File myfile = new File(outFileName);
		if (myfile.exists()) {
			MyLog.i("SysUtil", "数据库文件已存在");
		} else {
			MyLog.i("SysUtil", "未找到数据库文件，准备从raw目录下复制");
			File myfiledir = new File(
					"/data/data/com.smarthome.v201501/databases/");
			if (!myfiledir.exists()) {
				myfiledir.mkdir();
			}

			InputStream myInput;
			OutputStream myOutput;
			myInput = SelrelioApplication.getInstance().getResources()
					.openRawResource(R.raw.zjdata);
			try {
				myOutput = new FileOutputStream(outFileName);
				byte[] buffer = new byte[2048];
				int length;
				// Copies in 2048-byte chunks until read returns -1 at the end of the stream.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns 1 when the external-storage file exists and a copy was attempted, and 2 when that
	 * file is missing. Exceptions are only printed, so 1 does not mean the copy succeeded.
	 */
	public int copySdcarddb() {
		int i = 0;
		String inFileName = "/mnt/sdcard/zjdata";
		String outFileName = "/data/data/com.smarthome.v201501/databases/zjdata.db";
		File sdFile = new File(inFileName);
		if (sdFile.exists()) {
			File myfiledir = new File(
					"/data/data/com.smarthome.v201501/databases/");
			if (!myfiledir.exists()) {
				myfiledir.mkdir();
			}
			File lqFile = new File(outFileName);
			InputStream myInput;
			OutputStream myOutput;
			Boolean lisCopyOK = false;
			try {
				myInput = new FileInputStream(sdFile);
				// Opening the output truncates any existing zjdata.db, so unlike copydbfile this
				// replaces the current database.
				myOutput = new FileOutputStream(outFileName);
				byte[] buffer = new byte[2048];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			i = 1;
			// Printing whether the local file exists and its size is the only report of how the
			// copy went.
			System.out.println("isSuccess:" + lisCopyOK + " sdFile exist:"
					+ sdFile.exists() + " localFile exist:" + lqFile.exists()
					+ " localFile size:" + lqFile.length() + " outFileName:"
					+ outFileName);
		} else {
			i = 2;
		}
		return i;
	}

	/**
	 * Writes the int big-endian, most significant byte first. For example, 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] intToByteArray(int a) {
		byte[] ret = new byte[4];
		ret[0] = (byte) ((a >> 24) & 0xFF);
		ret[1] = (byte) ((a >> 16) & 0xFF);
		ret[2] = (byte) ((a >> 8) & 0xFF);
		ret[3] = (byte) (a & 0xFF);
		return ret;
	}

	/**
	 * Reverses intToByteArray by shifting in the first four bytes, most significant first, so {0,
	 * 0, 1, 2} gives 258. The & 0xFF stops negative bytes from sign-extending. b must hold at
	 * least four bytes.
	 */
	public static int byteToInt2(byte[] b) {
		int ret = 0;
		for (int i = 0; i < 4; i++) {
			ret <<= 8;
			ret |= (b[i] & 0xFF);
		}
		return ret;
	};

	public static void sendBC(int cmdID, String str) {
		MyLog.d("SysUtil", "send = " + str);
		try {
			str = AesCipher.encrypt(str, Consts.key);
			// Builds a fixed 1024-byte frame: four marker bytes, two zero bytes, a two-byte
			// length, and then the encrypted text from offset 8. Unused bytes stay zero. Encrypted
			// text longer than 1016 characters overruns the array; the exception is caught and
			// printed, and nothing is sent.
			byte[] arrayOfByte = new byte[1024];
			arrayOfByte[0] = 42;
			arrayOfByte[1] = 42;
			arrayOfByte[2] = 42;
			arrayOfByte[3] = 42;
			arrayOfByte[4] = 0;
			arrayOfByte[5] = 0;

			// Splits the length by 255, not 256. For example, a 600-character text stores 2 and
			// 90.
			if (str.length() > 255) {
				arrayOfByte[6] = (byte) (str.length() / 255);
				arrayOfByte[7] = (byte) (str.length() % 255);
			} else {
				arrayOfByte[6] = 0;
				arrayOfByte[7] = (byte) str.length();
			}

			// Casts each char to a byte, which keeps only its low eight bits.
			for (int i = 0; i < str.length(); i++) {
				int j = (int) str.charAt(i);
				arrayOfByte[(8 + i)] = (byte) j;
			}
			Intent intent_cmd = new Intent();
			intent_cmd.setAction("com.smarthome.v201501.service");
			intent_cmd.setPackage(Commdata.AppContext.getPackageName());
			intent_cmd.putExtra("cmdID", 100);
			intent_cmd.putExtra("sendCmd", arrayOfByte);
			Commdata.AppContext.sendBroadcast(intent_cmd);// 发送命令
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	// 使用旧的密钥通信
	public static void sendFirst(int cmdID, String str) {
		// Encrypts with Consts.oldKey instead of Consts.key and uses a different marker byte. The
		// array is sized to the text plus an 8-byte header whose length field is a 4-byte
		// big-endian int, the same layout intToByteArray builds. For example, 44 characters give
		// bytes 4 to 7 = 0, 0, 0, 44.
		MyLog.d("SysUtil", "sendFirst = " + str);
		try {
			str = AesCipher.encrypt(str, Consts.oldKey);
			MyLog.i("SysUtil", "sendFirst 加密后 = " + str);
			final int intSize = str.length();
			byte[] arrayOfByte = new byte[intSize + 8];

			arrayOfByte[0] = 35;
			arrayOfByte[1] = 35;
			arrayOfByte[2] = 35;
			arrayOfByte[3] = 35;

			arrayOfByte[4] = (byte) ((intSize >> 24) & 0xFF);
			arrayOfByte[5] = (byte) ((intSize >> 16) & 0xFF);
			arrayOfByte[6] = (byte) ((intSize >> 8) & 0xFF);
			arrayOfByte[7] = (byte) (intSize & 0xFF);

			for (int i = 0; i < str.length(); i++) {
				int j = (int) str.charAt(i);
				arrayOfByte[(8 + i)] = (byte) j;
			}

			Intent intent_cmd = new Intent();
			intent_cmd.setAction("com.smarthome.v201501.service");
			intent_cmd.setPackage(SelrelioApplication.getInstance()
					.getPackageName());
			intent_cmd.putExtra("cmdID", cmdID);
			intent_cmd.putExtra("sendCmd", arrayOfByte);

			MyLog.i("SysUtil", "sendFirst 通信Key值 = ***");

			// Logs the header bytes as numbers as well as the whole frame as text.
			MyLog.i(
					"SysUtil",
					"sendFirst 通信byte数组 = "
							+ new String(arrayOfByte)
							+ "\nbytes[4] = "
							+ arrayOfByte[4]
							+ "\nbytes[5] = "
							+ arrayOfByte[5]
							+ "\nbytes[6] = "
							+ arrayOfByte[6]
							+ "\nbytes[7] = "
							+ arrayOfByte[7]);
			SelrelioApplication.getInstance().sendBroadcast(intent_cmd);// 发送命令
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts either (text) or (cmdID, text). With more than one argument the second is sent,
	 * otherwise the first. No encryption or framing happens on this path, and an empty argument
	 * list throws.
	 */
	public static void sendBCHex(Object... obj) {
		String strHexBuffer = null;
		if (obj.length > 1) {
			strHexBuffer = obj[1].toString();
		} else {
			strHexBuffer = obj[0].toString();
		}

		Log.i("kkk", "cmdstr==" + strHexBuffer);
		SmartComm.getInstance().sendMsg(strHexBuffer);
	}

	public static void sendBCHex_(int cmdID, String str) {
		MyLog.d("SysUtil", "sendBCHex = " + str);
		MyLog.i("SysUtiil", "loginFlag=" + Consts.loginFlag
				+ " 包含CONNECT*KEEP么:" + str.indexOf("CONNECT*KEEP"));

		// Blocks sending while Consts.loginFlag is false, except that commands containing
		// CONNECT*KEEP still go out before login.
		if (Consts.loginFlag == false && str.indexOf("CONNECT*KEEP") == -1) {
			MyLog.e("info", "无法发送指令");
			// Posts the toast to the main looper after one second, because it touches the UI. The
			// toast is shown only if the app's activity is on top.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {

					if (SelrelioApplication.getInstance().isTopActivity() == true) {
						MyLog.d(
								"zzz",
								SelrelioApplication.currentActivity
										.getResources()
										.getString(R.string.login_to_try_again));
						SelrelioApplication.currentActivity
								.showToast(
										SelrelioApplication.currentActivity
												.getResources()
												.getString(
														R.string.login_to_try_again));
					}
				}
			}, 1000L);
		} else {
			try {
				// Uses the same framing as sendFirst, but with the current key and sendBC's marker
				// byte.
				str = AesCipher.encrypt(str, Consts.key);
				MyLog.i("SysUtil", "Key = ***");
				final int intSize = str.length();
				byte[] arrayOfByte = new byte[intSize + 8];

				arrayOfByte[0] = 42;
				arrayOfByte[1] = 42;
				arrayOfByte[2] = 42;
				arrayOfByte[3] = 42;

				arrayOfByte[4] = (byte) ((intSize >> 24) & 0xFF);
				arrayOfByte[5] = (byte) ((intSize >> 16) & 0xFF);
				arrayOfByte[6] = (byte) ((intSize >> 8) & 0xFF);
				arrayOfByte[7] = (byte) (intSize & 0xFF);

				for (int i = 0; i < str.length(); i++) {
					int j = (int) str.charAt(i);
					arrayOfByte[(8 + i)] = (byte) j;
				}

				Intent intent_cmd = new Intent();
				intent_cmd.setAction("com.smarthome.v201501.service");
				// Takes the package name from currentActivity and broadcasts through it. If
				// currentActivity is null, the resulting exception is caught and nothing is sent.
				intent_cmd.setPackage(SelrelioApplication.currentActivity
						.getPackageName());
				intent_cmd.putExtra("cmdID", cmdID);
				intent_cmd.putExtra("sendCmd", arrayOfByte);

				MyLog.i("SysUtil", "sendBCHex 通信Key值 = ***");

				MyLog.i(
						"SysUtil",
						"sendBCHex 通信byte数组 = "
								+ new String(arrayOfByte)
								+ "\nbytes[4] = "
								+ arrayOfByte[4]
								+ "\nbytes[5] = "
								+ arrayOfByte[5]
								+ "\nbytes[6] = "
								+ arrayOfByte[6]
								+ "\nbytes[7] = "
								+ arrayOfByte[7]);
				SelrelioApplication.currentActivity
						.sendBroadcast(intent_cmd);// 发送命令
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 通过网络连接获取数据表，使用HttpURLConnection的方式获取
	 * 
	 * @param httpUrl
	 *            连接路径
	 * @param fname
	 *            文件名
	 */
	public static boolean downLoadDB(String httpUrl, String fname,
			String localPath) {
		// Returns false on a malformed URL or an I/O exception.
		System.out.println("downLoadDB....");
		// 得到的数据库文件设置为不存在
		boolean isSuccess = false;
		// 首先创建一个临时文件，用来存储下载的内容
		File tmpFile = new File(localPath + "/temp");

		URL url = null;
		try {
			url = new URL(httpUrl);
			try {
				// 创建一个Http连接
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				// 使用IO流获取数据
				if (null == urlConn) {
					return isSuccess;
				}
				urlConn.setRequestMethod("GET");
				urlConn.setDoInput(true);
				urlConn.connect();
				InputStream input = urlConn.getInputStream();
				// 创建一个文件保存流
				FileOutputStream out = new FileOutputStream(tmpFile);
				// 创建一个缓冲区
				byte buffer[] = new byte[1024];
				// 临时变量，用来标识文件不读取长度
				int length = 0;
				double data = 0;
				// 将文件写入临时的文件
				if (urlConn.getResponseCode() < 400) {
					while ((data <= 100) && (input != null)
							&& (length = input.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
				}
				urlConn.disconnect();
				out.flush();
				out.close();
				input.close();
				// 文件读取完毕，修改文件名称
				File dbPath = new File(localPath + "/" + fname);
				// Because the download is written to localPath/temp first, the file appears under
				// fname only after the stream has ended.
				tmpFile.renameTo(dbPath);
				// 数据库文件存在
				isSuccess = true;
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Strips the *SELRELIO*DATABASE* prefix and any # characters, parses the rest as a long, and
	 * returns true when it differs from Commdata.DBVersion. For example, "*SELRELIO*DATABASE*12#"
	 * with DBVersion 11 returns true. A non-numeric remainder throws NumberFormatException to the
	 * caller.
	 */
	public static boolean checkdb(String strbuffer) {
		Boolean flag = false;
		strbuffer = strbuffer.replace("*SELRELIO*DATABASE*", "").replace("#", "");
		Long Version = Long.parseLong(strbuffer);
		if (Version.longValue() != Commdata.DBVersion) {
			flag = true;
		} else {
			flag = false;
		}

		return flag;

	}

	/**
	 * Removes the *SELRELIO and *STATE* markers and any # characters, splits the rest on ";" into
	 * entries and each entry on ":". Returns true if any entry has two integer parts:
	 * "*SELRELIO*STATE*3:1;x#" becomes "3:1;x", and the entry 3:1 gives true. Entries of one
	 * character are skipped.
	 */
	public static boolean getItemstate(String str) {
		Boolean flag = false;
		String strTmp = str.replace("*SELRELIO", "").replace("*STATE*", "")
				.replace("#", "");
		if (strTmp.length() > 1) {
			String[] temp1 = strTmp.split(";");
			for (String temp : temp1) {
				if (temp.length() > 1) {
					String[] temp11 = temp.split(":");
					// A missing second part or non-integer text throws inside this try and is
					// ignored, so that entry simply does not count.
					try {
						Integer.parseInt(temp11[0]);
						Integer.parseInt(temp11[1]);
						flag = true;
					} catch (Exception e) {
					}

				}
			}
		}

		return flag;

	}

}
