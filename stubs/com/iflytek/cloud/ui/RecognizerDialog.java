/*
 * Stand-in for the iFlytek speech SDK's RecognizerDialog (com.iflytek.cloud.ui), a dictation
 * dialog backed by the vendor's speech cloud, which can't be had here. The dialog opens and
 * closes, and reports start-up code 0; what it "hears" comes from a test's own call: hear(sentence)
 * hands the sentence to the open dialog's listener as the recognizer's JSON result (one ws entry a
 * character, its text in cw[0].w), and fail(code, description) hands on an error.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

public class RecognizerDialog extends Dialog {
	private static RecognizerDialog showing;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		super(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initListener.onInit(0);
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		showing = this;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (showing == this)
			showing = null;
	}

	/** Hands the sentence to the open dialog as its last result; false when none is open. */
	public static boolean hear(String sentence) {
		RecognizerDialog dialog = showing;
		if (dialog == null || dialog.listener == null)
			return false;
		StringBuilder ws = new StringBuilder();
		for (int i = 0; i < sentence.length(); i = sentence.offsetByCodePoints(i, 1)) {
			String w = sentence.substring(i, sentence.offsetByCodePoints(i, 1));
			ws.append(ws.length() == 0 ? "" : ",").append("{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":")
					.append(JSONObject.quote(w)).append("}]}");
		}
		dialog.dismiss();
		dialog.listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"ws\":[" + ws + "]}"), true);
		return true;
	}

	/** Hands an error to the open dialog's listener; false when none is open. */
	public static boolean fail(int code, String description) {
		RecognizerDialog dialog = showing;
		if (dialog == null || dialog.listener == null)
			return false;
		dialog.listener.onError(new SpeechError(code, description));
		return true;
	}
}
