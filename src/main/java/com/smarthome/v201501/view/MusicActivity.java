/*
 * Shows the music list of the device passed in the launching intent and drives its playback by
 * sending "*HA*…" command strings through SysUtil.sendBCHex. The list comes from a
 * SharedPreferences cache keyed by device ID, a per-device file in the app's files directory, an
 * HTTP fetch on a worker thread, or a SmartComm download, tried in an order set by
 * Consts.LINK_STYLE. Worker threads and the broadcast receiver never touch views; they hand
 * results to mhdl on the main thread as message codes 0, 1, 100 and 101. Device replies arrive as
 * broadcasts, are stored in Commdata.netbackstr and are parsed by message 0 into play state, song,
 * mode, volume and the highlighted row.
 */
package com.smarthome.v201501.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smarthome.v201501.R;
import com.smarthome.v201501.adapter.MusicAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.MusicBean;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.utils.BitmapUtil;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.HttpUtil;
import com.smarthome.v201501.utils.MyLog;
import com.smarthome.v201501.utils.SocketConnectUtil;
import com.smarthome.v201501.utils.SysUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐播放管理界面
 */
public class MusicActivity extends BaseActivity {

	private ListView lvMusic; // 音乐列表
	private SeekBar sbVoice; // 音量进度条
	private MusicAdapter adapter;
	/**
	 * Created empty in setupView and filled with the four play-mode rows when the popup is built.
	 */
	private ArrayList<RelativeLayout> rlLayoutList; // popupwindow布局文件 列表
	private RelativeLayout rlSingle, rlList, rlSingleCycle, rlCirculation;
	private RelativeLayout rlPlayMode;
	private ImageView ivPlayMode;
	private TextView tvTitle;
	private DeviceBean currentDeviceBean; // 点击进入传过来的设备详情
	private RelativeLayout rlMusicNext, rlMusicPre, rlMusicPlay,
			rlUpdateMusicList;
	private ImageView ivMusicPlay;
	private TextView tvMusicPlayState, tvCurrentMusicName, tvCurrentMusicSinger;
	private PopupWindow mPopupWindow;

	/**
	 * Shared list shown by the adapter: case 1 replaces it, readMusicJson clears and refills it in
	 * place, and prev/next read its size.
	 */
	ArrayList<MusicBean> musics = new ArrayList<MusicBean>();
	String playMode = ""; // 播放方式名字
	String strCmd = ""; // 要发送的命令字符串
	/**
	 * Values 1 to 4 mean single play, single cycle, list play and list circulation, the same
	 * mapping the popup rows send and the reply switch uses.
	 */
	int mode = 0; // 当前播放模式 默认为 0
	/**
	 * Set from query replies, list clicks and prev/next, and sent as the argument of the PAUSE and
	 * PLAY commands.
	 */
	protected String currentMusic; // 当前播放的音乐名字
	protected String author = ""; // 当前播放的音乐作者
	protected int playProgress; // 当前播放进度
	/**
	 * Raw JSON text of the list, from the cache or from HTTP; written on the worker thread and
	 * read by message 100 on the main thread.
	 */
	protected String htmlContent;
	/**
	 * Flipped locally by the play button before any reply, so a "pause" reply can pick its icon
	 * from it.
	 */
	protected boolean isPlaying; // 是否在播放
	protected int playState; // 当前播放状态 0停止播放 1正在播放 2暂停播放
	protected int voiceProgress; // 音量百分比

	/**
	 * Built without an explicit looper, so it runs on the thread that creates the activity, the
	 * main thread. Codes: 0 parses a reply, 1 takes a ready list (or none) then queries state, 100
	 * parses htmlContent, 101 reports no list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mhdl = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Does nothing unless socketSingle is set and BCReceiver has stored a reply
				// string.
				if (SocketConnectUtil.socketSingle && Commdata.netbackstr != null) {

					// Splitting "*HA*u*i*MP3*a*QUERY*payload#" on a literal '*' gives an empty
					// first element, then eight parts in all, with index 6 the command and 7 the
					// payload.
					String[] arrContent = Commdata.netbackstr.split("\\*");

					// 回码以*分隔，第7段为命令，第8段为以;分隔的播放状态、歌曲、作者、模式、音量、进度
					MyLog.i("MusicActivty", "回码长度：" + arrContent.length);
					// The isPlayStateReply check guards the indexing and parseInt calls below, so
					// a short or non-numeric payload is skipped instead of throwing.
					if (arrContent.length == 8
							&& arrContent[6].equalsIgnoreCase("query")
							&& isPlayStateReply(arrContent[7])) {

						// Only field position matters, not key names:
						// "a:1;b:Song;c:Singer;d:3;e:50;f:20#" gives state 1, song "Song", author
						// "Singer", mode 3, volume 50, progress 20.
						String[] playStateArr = arrContent[7].replace("#", "")
								.split(";");

						// 获取播放状态 0停止 1播放 2暂停
						playState = Integer.parseInt(playStateArr[0].split(":")[1]);

						// 获取当前播放音乐
						currentMusic = playStateArr[1].split(":")[1];

						// 获取当前音乐播放人
						String[] authorArr = playStateArr[2].split(":");
						// split drops a trailing empty string, so an author field such as "c:"
						// yields one element and the author is cleared.
						if (authorArr != null && authorArr.length == 2) {
							author = authorArr[1];
						} else {
							author = "";
						}

						// 获取当前播放模式
						mode = Integer.parseInt(playStateArr[3].split(":")[1]);

						// 获取音量百分比
						voiceProgress = Integer.parseInt(playStateArr[4]
								.split(":")[1]);

						// 获取当前歌曲的播放进度 百分比
						playProgress = Integer.parseInt(playStateArr[5].split(
								":")[1].replace("#", ""));
						
						// 根据播放状态的不同 设置图标 与 状态
						if (playState == 1) {
							// State 1 means playing, so the button shows the stop icon; a state
							// other than 0, 1 or 2 leaves icon and text unchanged.
							ivMusicPlay.setBackgroundResource(R.drawable.stop);
							tvMusicPlayState.setText(R.string.playing);

							isPlaying = true;
						} else if (playState == 2) {
							tvMusicPlayState.setText(R.string.pause);
							isPlaying = false;
							ivMusicPlay.setBackgroundResource(R.drawable.play);
						} else if (playState == 0) {

							tvMusicPlayState.setText(R.string.stop_play);
							isPlaying = false;
							ivMusicPlay.setBackgroundResource(R.drawable.play);
						}

						// 根据播放模式的不同设置对应模式的图标
						switch (mode) {
						// A mode outside 1 to 4 leaves the current icon in place.
						case 1:
							ivPlayMode.setBackgroundResource(R.drawable.music_single);

							break;
						case 2:
							ivPlayMode.setBackgroundResource(R.drawable.music_single_cycle);
							break;
						case 3:
							ivPlayMode.setBackgroundResource(R.drawable.music_list);

							break;
						case 4:
							ivPlayMode.setBackgroundResource(R.drawable.music_circulation);

							break;

						}


						// 设置当前播放音乐名字
						tvCurrentMusicName.setText(currentMusic);
						// 设置当前播放作者名字
						tvCurrentMusicSinger.setText(author);
						// 根据音量百分比 设置音量
						sbVoice.setProgress(voiceProgress);

						// 根据查询的当前播放歌曲名字 设置adapter对应选中项
						for (int i = 0; musics != null && i < musics.size(); i++) {
							if (musics.get(i).getMusicName()
									.contains(currentMusic)) {
								pos = i;
								adapter.notifyDataSetChanged();
							}
						}

					} else if (arrContent.length == 8
							&& arrContent[6].equalsIgnoreCase("pause")) {
						// A pause reply carries no state, so the icon follows isPlaying as already
						// flipped by the play button.
						if (isPlaying) {
							ivMusicPlay.setBackgroundResource(R.drawable.stop);
							tvMusicPlayState.setText(R.string.playing);
						} else {
							ivMusicPlay.setBackgroundResource(R.drawable.play);
							tvMusicPlayState.setText(R.string.pause);
						}

					}

					// Checked on any reply, whatever its length: it reloads the list from the
					// per-device file, which then posts message 1.
					if (Commdata.netbackstr.contains("File over")) {
						// 去本地读取
						readLocalMusicFile();
					}
				}

				break;
			case 1:
				// BCReceiver sends code 1 with no object on network changes; then the list is kept
				// and only a state query goes out.
				if (msg.obj != null) {
					musics = (ArrayList<MusicBean>) msg.obj;
					adapter.setMusics(musics);
					adapter.notifyDataSetChanged();
				}

				// 获取当前模式的播放状态
				getPlayState();

				break;
			case 100:

				if ((htmlContent != null) && (htmlContent != "")) {
					// readMusicJson refills musics in place, so the adapter is refreshed with the
					// same list object.
					readMusicJson(htmlContent);
				}

				adapter.setMusics(musics);
				adapter.notifyDataSetChanged();

				// 获取当前模式的播放状态
				getPlayState();

				break;
			case 101:
				musics = new ArrayList<MusicBean>();

				MyLog.d("zzz", getString(R.string.no_music_file));
				showToast(getString(R.string.no_music_file));

				break;

			}
			return false;
		}
	});
	
	/**
	 * Runs on a worker thread started by getHostMusicList and fetches the list from the Consts.FTP
	 * host on port 8088.
	 */
	Runnable runGetMusic = new Runnable() {

		@Override
		public void run() {

			// 服务器地址
			String serverIP = Consts.FTP;
			Log.e("zzz", "FTP : " + Consts.FTP);
			// An empty host ends the fetch. The toast is posted to the main looper because this
			// runs off the UI thread, and it uses the application context of
			// SelrelioApplication.currentActivity.
			if (TextUtils.isEmpty(serverIP)) {

				// 登录后再刷新
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {

						Toast.makeText(SelrelioApplication.currentActivity
								.getApplicationContext(),
								R.string.get_music_list_failed_login_to_try_again, Toast.LENGTH_SHORT)
								.show();

						MyLog.i("NetService",
								getString(R.string.get_music_list_failed_login_to_try_again));
					}
				});

				return;
			}

			// 获取音乐列表地址
			String strUrl = "http://" + serverIP
					+ ":8088/cgi-bin/main.cgi?cmd=musicget&devid="
					+ currentDeviceBean.getDeviceID();
			String s = "http://" + serverIP + ":8088/cgi-bin/main.cgi";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cmd", "musicget"));
			params.add(new BasicNameValuePair("devid", String
					.valueOf(currentDeviceBean.getDeviceID())));
			// HttpUtil.getUrl may return null, which the checks below handle.
			htmlContent = HttpUtil.getUrl(strUrl);

			MyLog.i("zzz", "strUrl:" + strUrl + "\n content:" + htmlContent);

			// A short reply (under 25 characters) containing "error" or "empty" from the main.cgi
			// request is retried once against getMusic.cgi; a longer reply is kept even if it
			// contains those words.
			if (htmlContent != null && (htmlContent.contains("error") || htmlContent
					.contains("empty")) && (htmlContent.length() < 25)) {
				strUrl = "http://" + serverIP + ":8088/cgi-bin/getMusic.cgi";
				htmlContent = HttpUtil.getUrl(strUrl);
			}

			MyLog.d("zzz", "strUrl:" + strUrl + "\n content:" + htmlContent);
			// Null, empty text or text containing "empty" counts as no list and posts 101.
			if (htmlContent == null || htmlContent.contains("empty")
					|| htmlContent.equals("")) {

				Message msg = new Message();
				msg.what = 101;
				mhdl.sendMessage(msg);

			} else {

				// 本地音乐列表缓存
				SharedPreferences settings = SelrelioApplication.currentActivity
						.getSharedPreferences("music",
								Context.MODE_PRIVATE);
				// Cached in preference file "music" under key "music_<deviceID>"; getMusicList
				// reads it back on the next open. commit blocks, which is acceptable on this
				// worker thread.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("music_" + currentDeviceBean.getDeviceID(),
						htmlContent);
				editor.commit();

				// Code 100 makes the handler parse htmlContent on the main thread.
				Message msg = new Message();
				msg.what = 100;
				mhdl.sendMessage(msg);
				MyLog.d("zzz", "music");
			}

		}
	};

	/**
	 * Index of the highlighted row; -1 means none. Prev/next step it, list clicks set it, and
	 * query replies set it by name.
	 */
	public int pos = -1; // 记录选中的歌曲序号

	private BroadcastReceiver bcr = new BCReceiver();

	/**
	 * Order matters: getData must run before setData and the listeners because they read
	 * currentDeviceBean, setAdapter must come before any handler message that calls adapter, and
	 * the receiver is registered before the list load sends a state query, so the reply is caught.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉系统自带的标题栏
		setContentView(R.layout.music_layout);

		getData();

		setupView();

		setData();

		setAdapter();

		setListener();

		registerBoradcastReceiver();
		
		// 获取音乐列表
		getMusicList();
	}


	/**
	 * Source order per LINK_STYLE: style 1 tries the cache, then the file, then HTTP; style 2 the
	 * file, then the cache, then a SmartComm download; style 3 the file, then the cache, then HTTP
	 * on XLink LAN or a download otherwise. Any other style loads nothing.
	 */
	private void getMusicList() {

		// 获取本地缓存的音乐列表
		SharedPreferences settings = SelrelioApplication.currentActivity
				.getSharedPreferences("music",
						Context.MODE_PRIVATE);
		htmlContent = settings.getString("music_"
				+ currentDeviceBean.getDeviceID(), "");
		MyLog.e(tag, "本地音乐列表  htmlContent:" + htmlContent);
		// Must match the path getLocalMusicList opens, and the name passed to downloadMusicDir.
		File file = new File(getFilesDir() + "/music" + "_"
				+ currentDeviceBean.getAreaID() + "_"
				+ currentDeviceBean.getDeviceID());
		if (Consts.LINK_STYLE == 1) {

			if (!TextUtils.isEmpty(htmlContent)
					&& !htmlContent.contains("empty")) {
				mhdl.sendEmptyMessage(100);
			} else {
				if (file.exists()) {
					readLocalMusicFile();
				} else {
					getHostMusicList();
				}
			}
		} else if (Consts.LINK_STYLE == 2) {
			// 远程模式获取列表

			// 先查询本地是否有该音频文件 有的话读取 没有再去下载
			// 下载时先去读取本地缓存 有去显示 没有从网上下载
			if (file.exists()) {
				readLocalMusicFile();
			} else {
				if (!TextUtils.isEmpty(htmlContent)
						&& !htmlContent.contains("empty")) {
					mhdl.sendEmptyMessage(100);
				} else {
					SmartComm.getInstance().downloadMusicDir("music" + "_"
							+ currentDeviceBean.getAreaID() + "_"
							+ currentDeviceBean.getDeviceID(),
							currentDeviceBean.getAreaID(),
							currentDeviceBean.getDeviceID());
				}
			}

		} else if (Consts.LINK_STYLE == 3) {

			if (file.exists()) {
				readLocalMusicFile();
			} else {
				if (!TextUtils.isEmpty(htmlContent)
						&& !htmlContent.contains("empty")) {
					mhdl.sendEmptyMessage(100);
				} else {
					if (Consts.isXLinkLan) {
						// 局域网模式获取列表
						getHostMusicList();
					} else {
						SmartComm.getInstance().downloadMusicDir("music" + "_"
								+ currentDeviceBean.getAreaID() + "_"
								+ currentDeviceBean.getDeviceID(),
								currentDeviceBean.getAreaID(),
								currentDeviceBean.getDeviceID());
					}
				}
			}

		}
	}

	/**
	 * Reads on a new thread and posts code 1 with the list. An empty list posts nothing, so no
	 * state query is sent either.
	 */
	private void readLocalMusicFile() {

		new Thread() {
			public void run() {
				ArrayList<MusicBean> musicList = getLocalMusicList();
				if (musicList.size() > 0) {
					Message message = mhdl.obtainMessage(1, musicList);
					message.sendToTarget();
				}
			};
		}.start();
	}

	private void getHostMusicList() {
		new Thread(runGetMusic).start();
	}

	/**
	 * Reads the per-device file line by line; a missing or unreadable file yields an empty list
	 * rather than an exception.
	 */
	public ArrayList<MusicBean> getLocalMusicList() {

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		ArrayList<MusicBean> list = new ArrayList<MusicBean>();
		try {
			fis = new FileInputStream(getFilesDir() + "/music" + "_"
					+ currentDeviceBean.getAreaID() + "_"
					+ currentDeviceBean.getDeviceID());
			isr = new InputStreamReader(fis);
			reader = new BufferedReader(isr);

			String buf;
			while ((buf = reader.readLine()) != null) {
				// 每行格式：编号 音乐名
				MyLog.i("MusicActivity", "buf = " + buf);
				if (buf.length() > 0) {

					// Takes the text after the first space: "3 Song A" gives "Song A". A line with
					// no space gives indexOf -1, so substring(0) keeps the whole line.
					String musicName = buf.substring(buf.trim().indexOf(" ") + 1);
					MyLog.i("MusicActivity", "音乐名 =" + musicName);
					MusicBean mb = new MusicBean();
					mb.setMusicName(musicName);

					list.add(mb);
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Readers close outermost first; one close failing skips the rest, which the catch
			// only prints.
			try {
				if (reader != null)
					reader.close();
				if (isr != null)
					isr.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return list;

	}

	/**
	 * Expects {"music":[{"name":"…"},…]}. getJSONArray and getString throw when a key is missing;
	 * the catch then leaves musics holding the entries added so far.
	 */
	public void readMusicJson(String json) {
		try {
			if (musics == null) {
				musics = new ArrayList<MusicBean>();
			} else {
				musics.clear();
			}

			JSONObject obj = new JSONObject(json);
			JSONArray arrMusic = obj.getJSONArray("music");
			if (arrMusic != null) {

				for (int i = 0; i < arrMusic.length(); i++) {
					JSONObject objItem = arrMusic.getJSONObject(i);
					if (objItem != null) {
						String name = objItem.getString("name");
						if (name != null) {
							MusicBean mb = new MusicBean();
							mb.setMusicName(name);
							musics.add(mb);

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs at least six ';' fields, each except index 2 having a value after ':', and indices 0,
	 * 3, 4 and 5 parsing as integers. The author field is skipped because it may be empty.
	 * Example: "a:1;b:X;c:;d:3;e:50;f:20#" passes; "a:1;b:X" fails; "a:x;…" fails on parseInt.
	 */
	private boolean isPlayStateReply(String content) {
		String[] fields = content.replace("#", "").split(";");
		if (fields.length < 6) {
			return false;
		}
		try {
			for (int i = 0; i < 6; i++) {
				if (i == 2) {
					continue;
				}
				String[] pair = fields[i].split(":");
				if (pair.length < 2) {
					return false;
				}
				if (i != 1) {
					Integer.parseInt(pair[1]);
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	// 获取当前模式的播放状态
	private void getPlayState() {
		// Sends a QUERY command for the device's area; the answer comes back through BCReceiver
		// and is parsed by handler case 0.
		String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3*"
				+ currentDeviceBean.getAreaID() + "*QUERY*" + "#";
		SysUtil.sendBCHex(11, strCmd);
	}

	/**
	 * Built on the first mode click, after layout, so ivPlayMode has a real size. The popup is 3
	 * times its width and 4 times its height, rounded by +0.5: a 40×40 icon gives 120×160.
	 */
	private void initPopupWindow() {
		MyLog.i("info", ivPlayMode.getWidth() + "--" + ivPlayMode.getHeight());

		// 通过LayoutInflater填充视图
		View popupView = getLayoutInflater().inflate(
				R.layout.popupwindow_play_mode, null);

		// 为PopupWindow指定视图
		mPopupWindow = new PopupWindow(popupView,

		(int) (ivPlayMode.getWidth() * 3 + 0.5f), (int) (ivPlayMode.getHeight() * 4 + 0.5f),
				true);

		// 允许触摸PopupWindow
		mPopupWindow.setTouchable(true);

		// 点击浮层以外区域可关闭
		mPopupWindow.setOutsideTouchable(true);

		// 设置PopupWindow的背景
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_inline_error));

		rlSingle = (RelativeLayout) popupView
				.findViewById(R.id.rl_music_play_mode_single);

		rlList = (RelativeLayout) popupView
				.findViewById(R.id.rl_music_play_mode_list);

		rlSingleCycle = (RelativeLayout) popupView
				.findViewById(R.id.rl_music_play_mode_single_cycle);

		rlCirculation = (RelativeLayout) popupView
				.findViewById(R.id.rl_music_play_mode_circulation);

		rlLayoutList.add(rlSingle);
		rlLayoutList.add(rlList);
		rlLayoutList.add(rlSingleCycle);
		rlLayoutList.add(rlCirculation);

		for (RelativeLayout rl : rlLayoutList) {

			rl.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					switch (v.getId()) {
					// The codes do not follow row order: single is 1, single cycle 2, list 3,
					// circulation 4.
					case R.id.rl_music_play_mode_single: // 单曲播放　　mode:1
						playMode = getResources().getString(
								R.string.single_play);
						ivPlayMode.setBackgroundResource(R.drawable.music_single);

						mode = 1;

						break;
					case R.id.rl_music_play_mode_list:// 列表播放　mode:3

						playMode = getResources().getString(R.string.list_play);
						ivPlayMode
								.setBackgroundResource(R.drawable.music_list);

						mode = 3;

						break;
					case R.id.rl_music_play_mode_single_cycle: // 单曲循环　　mode:2

						playMode = getResources().getString(
								R.string.single_cycle);
						ivPlayMode
								.setBackgroundResource(R.drawable.music_single_cycle);

						mode = 2;

						break;
					case R.id.rl_music_play_mode_circulation: // 列表循环　　mode:4

						playMode = getResources().getString(R.string.cirulation);
						ivPlayMode
								.setBackgroundResource(R.drawable.music_circulation);

						mode = 4;

						break;
					}

					// 模式发送
					strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3"
							+ "*" + currentDeviceBean.getAreaID() + "*MODE*"
							+ mode + "#";

					// The icon and mode are updated before any reply; a later query reply
					// overwrites them with the device's mode.
					SysUtil.sendBCHex(11, strCmd);

					// 关闭 popupwindow
					mPopupWindow.dismiss();

					// 播放模式提示
					showToast(playMode);

				}
			});
		}
	}

	/**
	 * Every handler builds the same "*HA*uid*imei*MP3*area*CMD*arg#" string and sends it with
	 * sendBCHex.
	 */
	private void setListener() {
		// 播放模式点击
		rlPlayMode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 获取RelativeLayout在屏幕中的位置信息。
				int[] location = new int[2];
				rlPlayMode.getLocationOnScreen(location);
				MyLog.i(tag, "x = " + location[0] + "  y = " + location[1]);

				if (mPopupWindow != null) {

					if (!mPopupWindow.isShowing()) {
						// The popup's top is the row's screen y minus the popup height, so it sits
						// just above the row at the left edge: a row at y 1500 with a 160 px popup
						// is shown at y 1340.
						mPopupWindow.showAtLocation(rlPlayMode, Gravity.NO_GRAVITY,
								0,
								location[1] - mPopupWindow.getHeight());
					} else {
						// Closing also nulls the popup, so the next click rebuilds it through
						// initPopupWindow.
						closePopupWindow();
					}
				} else {
					initPopupWindow();
					mPopupWindow.showAtLocation(rlPlayMode, Gravity.NO_GRAVITY, 0,
							location[1] - mPopupWindow.getHeight());
				}

			}
		});
		// 音量调节
		sbVoice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Sends only when the drag ends, not on every step; the value is the same percentage a
			// query reply puts into the bar.
			public void onStopTrackingTouch(SeekBar seekBar) {
				MyLog.i("MusicActivity", "改变声音大小值：" + seekBar.getProgress());

				strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3"
						+ "*" + currentDeviceBean.getAreaID() + "*VOLUME*"
						+ seekBar.getProgress() + "#";

				SysUtil.sendBCHex(11, strCmd);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		// 暂停播放
		rlMusicPlay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The same PAUSE command is sent both ways; only the local flag changes here, and
				// the icon is updated when the pause reply arrives.
				if (isPlaying) {
					isPlaying = false;
				} else {
					isPlaying = true;

				}

				strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3" + "*"
						+ currentDeviceBean.getAreaID() + "*PAUSE*"
						+ currentMusic + "#";

				SysUtil.sendBCHex(11, strCmd);
			}
		});

		// 上一个
		rlMusicPre.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3" + "*"
						+ currentDeviceBean.getAreaID() + "*PREV*" + "NULL"
						+ "#";
				SysUtil.sendBCHex(11, strCmd);

				// In modes 1 and 2 the highlight is left alone. In list modes pos steps and is
				// clamped to 0..size-1: from -1, prev gives -2, clamped to 0.
				if (mode != 1 && mode != 2 && !musics.isEmpty()) {

					pos--;
					if (pos <= 0) {
						pos = 0;
					}
					currentMusic = adapter.getItem(pos).getMusicName();

					// 设置当前播放音乐名字
					tvCurrentMusicName.setText(currentMusic);

					// 设置当前播放作者名字
					tvCurrentMusicSinger.setText(adapter.getItem(pos)
							.getSingerName());

					adapter.notifyDataSetChanged();
				}

			}
		});

		// 下一个
		rlMusicNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3" + "*"
						+ currentDeviceBean.getAreaID() + "*NEXT*" + "NULL"
						+ "#";
				SysUtil.sendBCHex(11, strCmd);

				// From pos -1, next gives 0; at the last row it stays at size-1.
				if (mode != 1 && mode != 2 && !musics.isEmpty()) {

					pos++;
					if (pos >= musics.size()) {
						pos = musics.size() - 1;
					}
					currentMusic = adapter.getItem(pos).getMusicName();

					// 设置当前播放音乐名字
					tvCurrentMusicName.setText(currentMusic);
					// 设置当前播放作者名字
					tvCurrentMusicSinger.setText(adapter.getItem(pos)
							.getSingerName());

					adapter.notifyDataSetChanged();
				}

			}
		});

		// 列表点击指定播放对应的音乐
		lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Name, singer, icon and highlight are updated before the PLAY command is sent,
			// without waiting for a reply.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MusicBean musicBean = adapter.getItem(position);
				currentMusic = musicBean.getMusicName();

				// 设置当前播放音乐名字
				tvCurrentMusicName.setText(currentMusic);

				// 设置当前播放作者名字
				tvCurrentMusicSinger.setText(adapter.getItem(position)
						.getSingerName());

				// 根据选中的歌曲更改播放状态
				tvMusicPlayState.setText(getString(R.string.playing));
				ivMusicPlay.setBackgroundResource(R.drawable.stop);

				isPlaying = true;

				MyLog.i("MusicActivity", "position " + position);

				pos = position;
				adapter.notifyDataSetChanged();

				strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*MP3"
						+ "*" + currentDeviceBean.getAreaID() + "*PLAY*"
						+ currentMusic + "#";

				SysUtil.sendBCHex(11, strCmd);
			}
		});

		// 刷新歌曲
		rlUpdateMusicList.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 根据连接方式不同去获取对应的信息（音乐文件）

				if (Consts.loginFlag) {
					showToast(getString(R.string.music_list_refreshing));
					// Style 1 refetches over HTTP, bypassing the cache. Styles 2 and 3 always
					// download, even on XLink LAN, unlike the choice made in getMusicList.
					if (Consts.LINK_STYLE == 1) {
						// 局域网模式获取列表
						getHostMusicList();

					} else if (Consts.LINK_STYLE == 2) {

						SmartComm.getInstance().downloadMusicDir(
								"music" + "_"
										+ currentDeviceBean.getAreaID() + "_"
										+ currentDeviceBean.getDeviceID(),
								currentDeviceBean.getAreaID(),
								currentDeviceBean.getDeviceID());
					} else if (Consts.LINK_STYLE == 3) {
						SmartComm.getInstance().downloadMusicDir(
								"music" + "_"
										+ currentDeviceBean.getAreaID() + "_"
										+ currentDeviceBean.getDeviceID(),
								currentDeviceBean.getAreaID(),
								currentDeviceBean.getDeviceID());
					}
				} else {

					showToast(getString(R.string.login_to_try_again));
				}
			}
		});

	}

	/**
	 * Nulling the field is what lets the mode-row click tell "never built or closed" from "built".
	 */
	protected void closePopupWindow() {
		if (mPopupWindow != null) {

			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

	}

	/**
	 * The adapter gets the same musics object, which is why readMusicJson's in-place refill shows
	 * up after notifyDataSetChanged.
	 */
	private void setAdapter() {
		adapter = new MusicAdapter(this, musics);

		lvMusic.setAdapter(adapter);
		lvMusic.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}

	/**
	 * The device comes from the "extra_currentDevice" extra; the list, file paths, commands and
	 * title all depend on it.
	 */
	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			currentDeviceBean = (DeviceBean) intent
					.getSerializableExtra("extra_currentDevice");
		}
		MyLog.d("ZZZ", "Music DeviceID = " + currentDeviceBean.getDeviceID());
	}

	private void setData() {

		MyLog.i(tag, "W = " + Consts.interfaceWidth + " H = "
				+ Consts.interfaceHeight);
		Bitmap bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.thumb);
		// The thumb is scaled to a square one fifteenth of interfaceWidth, rounded: 1080 gives
		// 72.5, cast to 72.
		bm = BitmapUtil.loadBitmap(bm, (int)(Consts.interfaceWidth * 1.0 / 15f + 0.5),
				(int)(Consts.interfaceWidth * 1.0 / 15f + 0.5));
		sbVoice.setThumb(new BitmapDrawable(getResources(), bm));

		if (currentDeviceBean != null) {
			tvTitle.setText(currentDeviceBean.getAreaName() + "-"
					+ currentDeviceBean.getDeviceName());
		}
	}

	private void setupView() {
		sbVoice = (SeekBar) findViewById(R.id.sb_music_vioce);

		lvMusic = (ListView) findViewById(R.id.lv_music_list);
		rlPlayMode = (RelativeLayout) findViewById(R.id.rl_play_mode);

		ivPlayMode = (ImageView) findViewById(R.id.iv_play_mode);

		rlLayoutList = new ArrayList<RelativeLayout>();

		tvTitle = (TextView) findViewById(R.id.tv_title); // 标题

		rlMusicNext = (RelativeLayout) findViewById(R.id.rl_music_next); // 下一个
		rlMusicPre = (RelativeLayout) findViewById(R.id.rl_music_pre); // 上一个
		rlMusicPlay = (RelativeLayout) findViewById(R.id.rl_music_play); // 暂停/开始

		ivMusicPlay = (ImageView) findViewById(R.id.iv_music_play);
		tvMusicPlayState = (TextView) findViewById(R.id.tv_music_play_state); // 播放状态

		tvCurrentMusicName = (TextView) findViewById(R.id.tv_music_current_play_name); // 当前播放音乐名字
		tvCurrentMusicSinger = (TextView) findViewById(R.id.tv_music_current_play_singer); // 当前播放音乐作者名字

		rlUpdateMusicList = (RelativeLayout) findViewById(R.id.rl_music_updata_list); // 刷新音乐 列表

	}

	/**
	 * Paired with unregisterReceiver in onDestroy; the receiver listens only for this custom
	 * action.
	 */
	public void registerBoradcastReceiver() {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.smarthome.v201501.activity");
		// 注册广播
		registerReceiver(bcr, myIntentFilter);
	}

	/**
	 * Only cmdID 10 is handled. netState -1 or 1 updates Commdata.netconned_flag and sends code 1
	 * with no list, which re-queries state; 3 stores the reply in the shared static
	 * Commdata.netbackstr and sends code 0 to parse it.
	 */
	class BCReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			int iCmdID = intent.getIntExtra("cmdID", 0);
			// 网络状态变化
			if (iCmdID == 10) {
				int flag = intent.getIntExtra("netState", 0);
				switch (flag) {
				// 下线
				case -1:
					Commdata.netconned_flag = false;
					mhdl.sendEmptyMessage(1);
					break;
				// 上线
				case 1:
					Commdata.netconned_flag = true;
					mhdl.sendEmptyMessage(1);
					break;

				// 收到网络包
				case 3:
					Commdata.netbackstr = intent.getStringExtra("cmdBackStr");
					mhdl.sendEmptyMessage(0);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Unregisters the receiver registered in onCreate so no broadcast reaches the destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcr);
	}
}
