/*
 * Stand-in for com.Player.Core.PlayerCore of the UMEye camera SDK (a native player that no
 * registry serves). It is a plain stand-in for the camera: it reaches no device. Playing shows a
 * picture it makes five times a second in the given ImageView: a plain field in a colour of the
 * camera's id with a white square where the camera points, which PTZ commands move. A snapshot is
 * that picture saved as a JPEG in the album folder; a recording is the pictures saved one after
 * another as a Motion-JPEG file in the video folder. Paths under /sdcard are the device's external
 * storage. States (GetPlayerState): 0 ready, 1 playing, 2 stopped, 3 connection failed, 4
 * connecting.
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlayerCore {
	private static final int W = 320, H = 240, SIZE = 24;

	private String id = "";
	private ImageView view;
	private volatile int state;
	private volatile Thread player;
	private boolean audio, talk;
	private int ptz, step, pan, tilt;
	private String albumPath, videoPath;
	private boolean snapPicture;
	private OutputStream video;
	private String uid, user, password;

	public PlayerCore(Context context) {
	}

	public void InitParam(String id, int channel, ImageView view) {
		this.id = id == null ? "" : id;
		this.view = view;
		state = 0;
	}

	public void Play() {
		start(id);
	}

	public void PlayP2P(String uid, String user, String password, int channel, int stream) {
		this.uid = uid;
		this.user = user;
		this.password = password;
		start(uid);
	}

	public synchronized void Stop() {
		player = null;
		state = 2;
		SetSnapVideo(false);
	}

	public int GetPlayerState() {
		return state;
	}

	public synchronized void OpenAudio() {
		audio = true;
	}

	public synchronized void CloseAudio() {
		audio = false;
	}

	public synchronized void StartPPTAudio() {
		talk = true;
	}

	public synchronized void StopPPTAudio() {
		talk = false;
	}

	/** 9 up, 10 down, 11 left, 12 right move by step each picture until 0 stops them. */
	public synchronized void SetPtz(int command, int step) {
		ptz = command;
		this.step = step;
	}

	public synchronized void SetAlbumPath(String path) {
		albumPath = path;
	}

	public synchronized void SetSnapPicture(boolean snap) {
		snapPicture = snap;
	}

	public synchronized void SetVideoPath(String path) {
		videoPath = path;
	}

	public synchronized void SetSnapVideo(boolean record) {
		try {
			if (record && video == null && videoPath != null) {
				video = new FileOutputStream(file(videoPath, ".mjpg"));
			} else if (!record && video != null) {
				video.close();
				video = null;
			}
		} catch (IOException e) {
			video = null;
		}
	}

	public synchronized boolean GetIsSnapVideo() {
		return video != null;
	}

	/** What the camera was asked for, for a test's own checks. */
	public synchronized int getPan() {
		return pan;
	}

	public synchronized int getTilt() {
		return tilt;
	}

	public synchronized boolean isAudioOn() {
		return audio;
	}

	public synchronized boolean isTalking() {
		return talk;
	}

	public synchronized String getP2PLogin() {
		return uid + "/" + user + "/" + password;
	}

	private synchronized void start(final String source) {
		if (source == null || source.length() == 0) {
			state = 3;
			return;
		}
		state = 4;
		Thread t = new Thread("PlayerCore " + source) {
			public void run() {
				while (player == this) {
					final Bitmap picture = frame(source);
					if (view != null) {
						view.post(new Runnable() {
							public void run() {
								view.setImageBitmap(picture);
							}
						});
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		player = t;
		t.start();
	}

	private synchronized Bitmap frame(String source) {
		if (ptz >= 9 && ptz <= 12) {
			tilt += ptz == 9 ? -step : ptz == 10 ? step : 0;
			pan += ptz == 11 ? -step : ptz == 12 ? step : 0;
		}
		int[] pixels = new int[W * H];
		int colour = 0xff000000 | (source.hashCode() & 0x7f7f7f);
		int x0 = Math.floorMod(W / 2 + pan * 4, W - SIZE), y0 = Math.floorMod(H / 2 + tilt * 4, H - SIZE);
		for (int i = 0; i < pixels.length; i++) {
			int x = i % W, y = i / W;
			boolean mark = x >= x0 && x < x0 + SIZE && y >= y0 && y < y0 + SIZE;
			pixels[i] = mark ? 0xffffffff : colour;
		}
		Bitmap picture = Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
		if (player == Thread.currentThread()) {
			state = 1;
		}
		try {
			if (snapPicture && albumPath != null) {
				snapPicture = false;
				OutputStream out = new FileOutputStream(file(albumPath, ".jpg"));
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			}
			if (video != null) {
				picture.compress(Bitmap.CompressFormat.JPEG, 80, video);
				video.flush();
			}
		} catch (IOException e) {
			state = -11;
		}
		return picture;
	}

	private File file(String folder, String suffix) {
		if (folder.startsWith("/sdcard/")) {
			folder = new File(Environment.getExternalStorageDirectory(), folder.substring(8))
					.getPath();
		}
		File dir = new File(folder);
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return new File(dir, (uid != null ? uid : id) + "_" + name + suffix);
	}
}
