/*
 * Stand-in for the SinVoice audio modem's recognizer (com.libra.sinvoice), a native library that
 * listens for tokens in sound and can't run here. It listens between start and stop; what it
 * "hears" comes from a test's own call: hear(chars) hands the characters to the listening
 * recognizer's listener as one recognised message.
 */
package com.libra.sinvoice;

import android.content.Context;

public class SinVoiceRecognition {

	public interface Listener {
		void onSinVoiceRecognitionStart();

		void onSinVoiceRecognition(char ch);

		void onSinVoiceRecognitionEnd(int result);
	}

	private static SinVoiceRecognition listening;
	private Listener listener;

	public void init(Context context) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start(int tokenCount, boolean readFromFile) {
		listening = this;
	}

	public void stop() {
		if (listening == this)
			listening = null;
	}

	public void uninit() {
		stop();
	}

	/** Hands the characters on as one recognised message; false when no recognizer listens. */
	public static boolean hear(String chars) {
		SinVoiceRecognition recognition = listening;
		if (recognition == null)
			return false;
		recognition.listener.onSinVoiceRecognitionStart();
		for (char ch : chars.toCharArray())
			recognition.listener.onSinVoiceRecognition(ch);
		recognition.listener.onSinVoiceRecognitionEnd(0);
		return true;
	}
}
