package com.smarthome.v201501.app;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.view.LoginActivity;
import com.smarthome.v201501.view.SelrelioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/** Shake-to-talk: a shake opens the recognizer, and the sentence it hears commands the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {
	private GatewayStandIn gw;

	@Before
	public void setUp() throws Exception {
		TestHome.reset();
		gw = GatewayStandIn.start("imei=42", "admin:secret");
		// Static flags and the key left by an earlier login are cleared before this test logs in.
		Consts.loginFlag = false;
		Consts.reconnectedFlag = false;
		Consts.key = Consts.oldKey;
		Consts.LINK_STYLE = 1;
		TestHome.pointAt(gw);
	}

	@After
	public void tearDown() {
		gw.stop();
	}

	/**
	 * Sends one accelerometer reading to every registered listener, then idles the main looper so
	 * any work the listener posted, such as opening the recognizer, runs.
	 */
	private static void shake(SensorManager sensors, Sensor accelerometer) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 20f, 0f, 9.8f }).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shakeThenSentenceNamingADeviceSendsItsCommand() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// The message service is set up by hand because Robolectric does not create services the
		// login screen starts.
		Robolectric.setupService(ReceiveMessageService.class);
		LoginActivity a = login.get();
		((EditText) a.findViewById(R.id.edit_login_imei)).setText("42");
		((EditText) a.findViewById(R.id.edit_login_user)).setText("admin");
		((EditText) a.findViewById(R.id.edit_login_pwd)).setText("secret");
		// The sign-in completes asynchronously over TCP, so the test waits until the login screen
		// has started its next activity.
		a.findViewById(R.id.btn_login_sign_in).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent main = shadowOf(a).getNextStartedActivity();
		// The login screen is taken down before the main screen is built from the captured intent.
		login.pause().stop().destroy();

		SensorManager sensors = (SensorManager) a.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		// The sensor and the voice setting are both in place before the main screen is built, so
		// its setup finds them.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		new DBHelper().setParaValue("isVoiceControl", "true"); // the settings switch
		SelrelioActivity screen = Robolectric.buildActivity(SelrelioActivity.class, main).setup().get();

		shake(sensors, accelerometer);
		assertTrue(RecognizerDialog.hear("Ceiling light On"));
		waitFor(() -> gw.state.device(1)[3] == 1);

		shake(sensors, accelerometer);
		// After the failure the recognizer is closed, so a sentence heard next is refused and hear
		// returns false.
		assertTrue(RecognizerDialog.fail(10118, "没有说话"));
		assertEquals(screen.getString(R.string.you_say_nothing), ShadowToast.getTextOfLatestToast());
		assertFalse(RecognizerDialog.hear("Ceiling light On"));
	}

	@Test
	public void musicSentencePlaysTheSongNamedAfterItOrTheDefault() throws Exception {
		List<String> frames = new CopyOnWriteArrayList<String>();
		// each frame from its IMEI on (the request number before it counts up)
		gw.onFrame("MP3", (s, f) -> frames.add(String.join("*", Arrays.copyOfRange(f, 3, f.length)) + "#"));
		// Logs in over TCP without the login screen, so the main screen is built with no intent.
		TestHome.login(gw, "admin", "secret");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		new DBHelper().setParaValue("isVoiceControl", "true");
		Robolectric.buildActivity(SelrelioActivity.class).setup();
		String player = "42*MP3*1*"; // the seed's only player, "Music" in "Living room"

		// no area named: the player plays its default file when no song follows 音乐
		shake(sensors, accelerometer);
		assertTrue(RecognizerDialog.hear("播放音乐"));
		// Waiting on the list size means each shake's frame is checked alone and in order.
		waitFor(() -> frames.size() == 1);
		assertEquals(player + "PLAY*abc.mp3#", frames.get(0));

		// the area named: the song after 音乐 is played there
		shake(sensors, accelerometer);
		assertTrue(RecognizerDialog.hear("Living room播放音乐月亮"));
		waitFor(() -> frames.size() == 2);
		assertEquals(player + "PLAY*月亮#", frames.get(1));
	}
}
