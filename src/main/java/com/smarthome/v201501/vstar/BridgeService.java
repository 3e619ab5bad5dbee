/*
 * Receives the P2P library's status and video callbacks and passes them to whichever PlayInterface
 * is registered. The service registers itself with NativeCaller when created and unregisters when
 * destroyed; activities attach and detach through the static setPlayInterface. Binding is not
 * supported, since onBind returns null.
 */
package com.smarthome.v201501.vstar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vstc2.nativecaller.NativeCaller;

/**
 * 接收vstc2 P2P库的回调（连接状态、视频帧），转给正在播放的页面（VstarActivity）。
 * 回调在库的线程里执行。
 */
public class BridgeService extends Service implements NativeCaller.Callback {

	public interface PlayInterface {
		void callBackStatus(String did, int status);

		void callBackVideoData(String did, byte[] h264, int type, int width, int height,
				int[] picture);
	}

	/**
	 * Static, so an activity can register without a reference to the running service; null means
	 * callbacks are dropped.
	 */
	private static PlayInterface playInterface;

	public static void setPlayInterface(PlayInterface pi) {
		playInterface = pi;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NativeCaller.SetCallback(this);
	}

	@Override
	public void onDestroy() {
		NativeCaller.SetCallback(null);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStatus(String did, int status) {
		// Copied to a local first so that a setPlayInterface(null) on another thread between the
		// check and the call cannot leave a null to call on.
		PlayInterface pi = playInterface;
		if (pi != null) {
			pi.callBackStatus(did, status);
		}
	}

	@Override
	public void onVideo(String did, byte[] h264, int type, int width, int height, int[] picture) {
		PlayInterface pi = playInterface;
		if (pi != null) {
			pi.callBackVideoData(did, h264, type, width, height, picture);
		}
	}
}
