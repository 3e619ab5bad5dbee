/*
 * Walks VoiceSettingActivity from the login settings screen: it sends Wi-Fi details as sound
 * tokens to SinVoicePlayer, answers them through SinVoiceRecognition.hear, then asks for the IMEI
 * and returns the heard value to the caller. played turns what the player was given back into
 * text, so each sent message can be compared as a string. Each step idles the main looper so that
 * posted work and toasts have happened before the checks.
 */
package com.smarthome.v201501.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.libra.sinvoice.SinVoicePlayer;
import com.libra.sinvoice.SinVoiceRecognition;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.utils.Consts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Setting up a gateway by sound, from the login settings, against the SinVoice stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSettingActivityTest {

	@Before
	public void setUp() {
		TestHome.reset();
	}

	/**
	 * fromEnd 0 is the latest message and 1 the one before it; each token is cast to a byte and
	 * the bytes are read as UTF-8.
	 */
	private static String played(int fromEnd) {
		List<int[]> all = SinVoicePlayer.played();
		int[] tokens = all.get(all.size() - 1 - fromEnd);
		byte[] bytes = new byte[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			bytes[i] = (byte) tokens[i];
		}
		return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}

	@Test
	public void sendsWifiByTokensAndShowsTheImeiHeardBack() {
		LoginSettingActivity settings = Robolectric.buildActivity(LoginSettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_item_voice).performClick();
		// The voice screen is built from the intent the settings click started, so it gets
		// whatever extras the app passes.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		VoiceSettingActivity a = Robolectric.buildActivity(VoiceSettingActivity.class, intent).setup().get();

		a.findViewById(R.id.rl_wifi_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) a.findViewById(R.id.edit_wifi_ssid)).setText("home");
		((EditText) a.findViewById(R.id.edit_wifi_pwd)).setText("abc12");
		a.findViewById(R.id.bt_set_wifi).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The SSID and the password go out as two messages, SSID first, so the SSID is one from
		// the end.
		assertEquals("*Net@4@SSID=home#", played(1));
		assertEquals("*Net@5@PWD=abc12#", played(0));
		assertTrue(SinVoiceRecognition.hear("*Net@OK#"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发送成功，等待主机联网", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.iv_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.rl_get_imei).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("*IMEI#", played(0));
		assertTrue(SinVoiceRecognition.hear("*IMEI@861234#"));
		shadowOf(Looper.getMainLooper()).idle();
		// The heard IMEI is shown in a dialog; its ensure button returns it as the result extra
		// and also stores it in Consts.IMEI.
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("861234", ((TextView) shown.findViewById(R.id.tv_custom_dialog_msg)).getText().toString());
		shown.findViewById(R.id.tv_custom_dialog_ensure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("861234", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertEquals("861234", Consts.IMEI);
	}
}
