/*
 * Stand-in for the SinVoice audio modem's player (com.libra.sinvoice), a native library that turns
 * tokens into sound and can't run here. Each token is one byte (getMaxEncoderIndex 255), so the
 * app sends its commands as raw UTF-8 bytes. play records the tokens (played() lists them, for a
 * test to read) and then, on the main thread, reports start, the tokens and the end of playing.
 */
package com.libra.sinvoice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SinVoicePlayer {

	public interface Listener {
		void onSinVoicePlayStart();

		void onSinToken(int[] tokens);

		void onSinVoicePlayEnd();
	}

	private static final List<int[]> PLAYED = new ArrayList<int[]>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;

	public void init(Context context) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public int getMaxEncoderIndex() {
		return 0xFF;
	}

	public void play(int[] tokens, int len, boolean repeat, int muteInterval) {
		final int[] sound = Arrays.copyOf(tokens, len);
		PLAYED.add(sound);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSinVoicePlayStart();
				listener.onSinToken(sound);
				listener.onSinVoicePlayEnd();
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	public void uninit() {
		stop();
	}

	/** The token sequences played so far, oldest first. */
	public static List<int[]> played() {
		return PLAYED;
	}
}
