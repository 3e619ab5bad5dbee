/*
 * HTTP helpers built on both Apache HttpClient and HttpURLConnection, plus the logic that picks
 * the FTP host address. doPost, post and getUrl fetch text and signal failure differently:
 * "error", whatever was read so far, or null. The two downLoadFile variants stream a response into
 * localPath/temp, then move it to the final file name. getHostFTP combines getLocalIpAddress with
 * the inner and outer addresses in Consts, writes the result to Consts.FTP and persists it.
 */
package com.smarthome.v201501.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.smarthome.v201501.sqlite.DBHelper;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	public static String strCookie = "";
	private static String USER_AGENT = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)";
	/**
	 * A single shared client built lazily by getHttpClient. doPost and the downLoadFile variants
	 * create their own DefaultHttpClient instead.
	 */
	public static HttpClient httpClient = null;
	/**
	 * Static so it outlives a single call. downLoadFile resets it to null before each response so
	 * an earlier download's entity is never reused.
	 */
	private static HttpEntity entity;

	public HttpUtil() {

	}

	public static HttpClient getHttpClient() {
		// Built on the first call only, with 20 s connect and read timeouts, an 8 KB socket buffer
		// and redirects followed. Later calls return the same instance.
		if (httpClient == null) {
			HttpParams param = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(param, 20000);
			HttpConnectionParams.setSoTimeout(param, 20000);
			HttpConnectionParams.setSocketBufferSize(param, 8192);
			HttpClientParams.setRedirecting(param, true);// 重定向
			String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";
			HttpProtocolParams.setUserAgent(param, userAgent);

			httpClient = new DefaultHttpClient(param);
		}
		return httpClient;
	}

	/**
	 * POST请求URL获取内容
	 * 
	 * @param url
	 * @param parm
	 * @return 出错时返回"error"
	 */
	public static String doPost(String url, List<NameValuePair> parm) {
		String strResult = "";
		HttpPost httpRequest = new HttpPost(url);

		try {
			HttpEntity httpentity = new UrlEncodedFormEntity(parm);
			httpRequest.setEntity(httpentity);
			// A fresh client per call, so the timeouts configured in getHttpClient do not apply
			// here.
			HttpClient httpClient = new DefaultHttpClient();
			// 获得HttpResponse对象
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 正常返回
			strResult = EntityUtils.toString(httpResponse.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			MyLog.e("zzz.strResult", e.toString());
			return "error";
		} catch (IOException e) {
			MyLog.e("zzz.strResult", e.toString());
			return "error";
		} catch (Exception e) {
			MyLog.e("zzz.strResult", e.toString());
			return "error";
		}
		MyLog.e("zzz.strResult", strResult);
		return strResult;
	}

	/**
	 * 从url获取内容
	 * 
	 * @param strUrl
	 * @return
	 */
	public static synchronized String post(String strUrl) {
		// Synchronized on the class, so concurrent calls run one at a time. The result is never
		// null: on any failure it is whatever was decoded before the error, possibly "".
		DataOutputStream out = null;
		StringBuffer strBuf = new StringBuffer();
		InputStream in = null;
		HttpURLConnection urlConn = null;

		try {
			URL url = new URL(strUrl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setReadTimeout(12000);
			urlConn.setConnectTimeout(12000);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);

			// setDoOutput(true) plus opening the output stream makes HttpURLConnection send a
			// POST. Nothing is written, so the request body is empty.
			out = new DataOutputStream(urlConn.getOutputStream());

			in = (InputStream) urlConn.getContent();

			// 按UTF-8解码逐字符读取
			int ascii = 0;
			try {
				Reader reader = new InputStreamReader(in, "UTF-8");
				// Reads one UTF-16 char per call until -1, so multi-byte UTF-8 sequences are
				// decoded by the reader rather than byte by byte.
				while ((ascii = reader.read()) != -1) {
					strBuf.append((char) ascii);
				}

				// Only reached when reading completes. An exception skips straight to closing the
				// stream.
				urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the output stream opened above is always flushed
			// and closed if it was created.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return strBuf.toString();
	}

	/**
	 * 从url获取内容
	 * 
	 * @param strUrl
	 * @return
	 */
	public static String getUrl(String strUrl) {
		HttpURLConnection httpCon = null;
		try {
			URL url = new URL(strUrl);

			httpCon = (HttpURLConnection) url.openConnection();
			httpCon.setReadTimeout(12000);
			httpCon.setConnectTimeout(12000);
			httpCon.setDoInput(true);
			InputStream in = new BufferedInputStream(httpCon.getInputStream());
			// The finally block disconnects only after readInStream has consumed the stream. On a
			// malformed URL or IOException the method returns null.
			return readInStream(in);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpCon != null) {
				httpCon.disconnect();
			}
		}
		return null;
	}

	@SuppressWarnings("resource")
	private static String readInStream(InputStream in) {
		// "\\A" matches only at the start of input, so next() returns the entire stream as one
		// token. An empty body has no token and yields "". The Scanner decodes with the platform
		// default charset.
		Scanner scanner = new Scanner(in).useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	// 下载文件
	public static boolean downLoadFile(String httpUrl, String fileName,
			String localPath) {
		Log.i("info", "downloadFile...");
		// 创建本地目录和临时文件
		File file = null;
		File temp = null;
		try {
			// Creates the target directory if needed. The temp file is then deleted if present or
			// created if absent; either way the FileOutputStream below creates or truncates it.
			file = new File(localPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			temp = new File(localPath + "/temp");
			if (temp.exists()) {
				temp.delete();
			} else {
				temp.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		@SuppressWarnings("unused")
		URL url;
		try {
			// Constructing the URL serves only to reject a malformed address early. That path
			// returns false without any request.
			url = new URL(httpUrl);

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpUriRequest request = new HttpGet(httpUrl);
				HttpResponse response = httpClient.execute(request);
				entity = null;
				// Only a 200 response sets the entity, so any other status falls through to false.
				if (response.getStatusLine().getStatusCode() == 200) {
					entity = response.getEntity();
				}

				if (entity != null) {
					InputStream is = entity.getContent();
					FileOutputStream fos = new FileOutputStream(temp);
					// 下载流
					byte[] buf = new byte[1024];
					double loadProgress = 0;
					// loadProgress is never changed, so this loop ends only when read returns -1
					// or 0.
					while (loadProgress <= 100 && is != null) {
						int numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
					}
					fos.flush();
					fos.close();
					is.close();
					// An existing target is deleted and recreated empty before renameTo replaces
					// it. true is returned once the copy finishes, without consulting renameTo's
					// result.
					file = new File(localPath + "/" + fileName);
					if (file.exists()) {
						file.delete();
						file.createNewFile();
					}
					temp.renameTo(file);

					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	public static boolean downLoadFile2(String httpUrl, String fileName,
			String localPath) {
		Log.i("info", "downloadFile...");
		// 创建本地目录和临时文件
		File file = null;
		File temp = null;
		try {
			file = new File(localPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			temp = new File(localPath + "/temp");
			if (temp.exists()) {
				temp.delete();
			} else {
				temp.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		URL url;
		try {
			url = new URL(httpUrl);

			try {
				HttpURLConnection httpCon = (HttpURLConnection) url
						.openConnection();
				httpCon.setReadTimeout(12000);
				httpCon.setConnectTimeout(12000);
				httpCon.setDoInput(true);
				// getResponseCode sends the request. Only 200 proceeds to the same temp-file copy
				// and rename used by downLoadFile, here with 12 s timeouts.
				int aa = httpCon.getResponseCode();
				if (aa == 200) {
					InputStream in = new BufferedInputStream(
							httpCon.getInputStream());
					FileOutputStream fos = new FileOutputStream(temp);
					// 下载流
					byte[] buf = new byte[1024];
					double loadProgress = 0;
					while (loadProgress <= 100 && in != null) {
						int numRead = in.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
					}
					fos.flush();
					fos.close();
					in.close();
					file = new File(localPath + "/" + fileName);
					if (file.exists()) {
						file.delete();
						file.createNewFile();
					}
					temp.renameTo(file);

					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	/**
	 * 取得本机ip地址
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		String ip = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address in enumeration order, which may be
					// IPv6. The result is null when none exists or listing the interfaces fails.
					if (!inetAddress.isLoopbackAddress()) {
						ip = inetAddress.getHostAddress().toString();
						return ip;
					}
				}
			}
		} catch (SocketException ex) {
			MyLog.e("HttpUtil", ex.toString());
		}
		return ip;
	}

	/**
	 * 根据情况获取FTP地址
	 */
	public static void getHostFTP(Context context) {
		// 获取网络状态
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			String localIP = HttpUtil.getLocalIpAddress();
			if (!TextUtils.isEmpty(localIP)) {
				String[] arrLocalIP = localIP.split("\\.");
				String[] arrHostIP = Consts.innerIP.split("\\.");
				if (arrLocalIP.length >= 3
						&& arrLocalIP[0].equals(arrHostIP[0])
						&& arrLocalIP[1].equals(arrHostIP[1])
						&& arrLocalIP[2].equals(arrHostIP[2])) {
					Consts.FTP = Consts.innerIP;
				} else {
					Consts.FTP = Consts.outerIP;
				}
			}
		} else {
			// With no active network, the inner address is used. An empty local IP leaves
			// Consts.FTP as it was, but it is still logged and saved.
			Consts.FTP = Consts.innerIP;
		}

		MyLog.i("HttpUtil", "主机IP = " + Consts.FTP);
		DBHelper db = new DBHelper();
		// Persists the chosen address through DBHelper under the "FTP" key.
		db.setParaValue("FTP", Consts.FTP);
	}
}
