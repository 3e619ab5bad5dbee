/*
 * Unpacks a zip archive entry by entry into a folder, refusing any entry whose path would land
 * outside it.
 */
package com.smarthome.v201501.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具类
 */
public class IOUtil {

	/**
	 * 解压zip文件到指定目录
	 * 
	 * @return 成功返回true，任何错误返回false
	 */
	public static boolean unZip(String zipFile, String destDir) {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipFile));
			byte[] buffer = new byte[4096];
			String destPath = new File(destDir).getCanonicalPath();
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				String filePath = file.getCanonicalPath();
				// Comparing against destPath plus a separator keeps /a/bc from passing as inside
				// /a/b. An entry such as ../c under /a/b resolves to /a/c and aborts the whole
				// unzip with false, and files written before that stay on disk.
				if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
					throw new IOException("压缩条目路径超出目标目录：" + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Entries may arrive without their directory entries, so parent folders are made
				// on demand.
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				int len;
				while ((len = zis.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				os.close();
			}
			return true;
		} catch (Exception e) {
			MyLog.e("IOUtil", "解压失败：" + e);
			return false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
