/*
 * Exercises the music player screen for device 6 after a full login against a GatewayStandIn
 * started per test with its own song list and HTTP arguments. The song list comes over HTTP, and
 * player commands go to the gateway. player() reads the gateway's state map to prove each button
 * reached it. Every test must call login() before open(), because open reads device 6 through
 * DBHelper after the home has been reset. tearDown removes the receive service from EventCenter so
 * the next login starts with a new source.
 */
package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The music player screen (device 6 of the seed home, area 1) against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
	private GatewayStandIn gw;
	private ServiceController<ReceiveMessageService> service;
	private ActivityController<MusicActivity> controller;
	private MusicActivity a;

	/** Logs in as the app does. */
	private void login(String... gatewayArgs) throws Exception {
		TestHome.reset();
		gw = GatewayStandIn.start(gatewayArgs);
		Consts.FTP = "127.0.0.1"; // login sets it to the gateway's address
		Consts.interfaceWidth = 320; // the main screen sets it from the display
		// The service controller is kept so tearDown can remove it from EventCenter.
		service = TestHome.login(gw, "admin", "secret");
	}

	/** Opens the screen as the device row opens it. */
	private void open() {
		// The device bean travels under extra_currentDevice, the key the screen reads its device
		// from.
		controller = Robolectric.buildActivity(MusicActivity.class,
				new Intent().putExtra("extra_currentDevice", new DBHelper().getDeviceBeanByDeviceID(6))).setup();
		a = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		EventCenter.removeSource(service.get());
		gw.stop();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up the area 1 player field; for example, player("volume") reads mp3.1.volume. It gives
	 * null when the gateway has no such field.
	 */
	private String player(String key) {
		return gw.state.get("mp3.1." + key, null);
	}

	private void showsSong(String song, String state) throws InterruptedException {
		// Both labels must match in the same poll, so a half-updated screen does not pass.
		waitFor(() -> song.equals(text(R.id.tv_music_current_play_name)) && state.equals(text(R.id.tv_music_play_state)));
	}

	@Test
	public void theDevicesSongListComesOverHttpWithTheGatewayPlayerState() throws Exception {
		login("imei=42", "http=8088", "songs=Alpha.mp3,Beta.mp3,Gamma.mp3", "admin:secret");
		// Player state set before the screen opens must appear on it: volume 30 on the seek bar,
		// and mode 2 as the single-cycle icon.
		gw.state.put("mp3.1.volume", "30");
		gw.state.put("mp3.1.mode", "2");
		open();
		ListView lv = (ListView) a.findViewById(R.id.lv_music_list);
		showsSong("Alpha.mp3", "Stop play");
		assertEquals(3, lv.getCount());
		// Idles the main looper for about one second in 20 ms steps so the list lays out its rows;
		// getChildAt(2) needs them.
		for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); }
		assertEquals("Gamma.mp3", ((TextView) lv.getChildAt(2).findViewById(R.id.tv_item_music_song)).getText().toString());
		assertEquals(30, ((SeekBar) a.findViewById(R.id.sb_music_vioce)).getProgress());
		assertEquals(R.drawable.music_single_cycle,
				shadowOf(a.findViewById(R.id.iv_play_mode).getBackground()).getCreatedFromResId());
	}

	@Test
	public void anOlderGatewaysListComesFromItsOlderPage() throws Exception {
		// musicget=0 is the only change from the first test, and the single song must still
		// arrive.
		login("imei=42", "http=8088", "musicget=0", "songs=Old.mp3", "admin:secret");
		open();
		showsSong("Old.mp3", "Stop play");
		assertEquals(1, ((ListView) a.findViewById(R.id.lv_music_list)).getCount());
	}

	@Test
	public void noHttpAnswerSaysThereIsNoMusicFile() throws Exception {
		login("imei=42", "http=0", "admin:secret"); // nothing answers on 8088
		List<String> heard = new CopyOnWriteArrayList<String>();
		// Records fields 6 and 7 of each MP3 frame the gateway gets, joined by "*", such as
		// NEXT*NULL when next is pressed with no songs.
		gw.onFrame("MP3", (s, f) -> heard.add(f[6] + "*" + f[7]));
		open();
		waitFor(() -> "No music file".equals(ShadowToast.getTextOfLatestToast()));
		// without songs next and previous still go to the gateway
		a.findViewById(R.id.rl_music_next).performClick();
		a.findViewById(R.id.rl_music_pre).performClick();
		waitFor(() -> heard.contains("NEXT*NULL") && heard.contains("PREV*NULL"));
		// The screen stays open despite the empty list.
		assertFalse(a.isFinishing());
	}

	@Test
	public void playPauseNextModeAndVolumeChangeTheGatewayPlayerAndTheScreenShowsIt() throws Exception {
		login("imei=42", "http=8088", "songs=Alpha.mp3,Beta.mp3,Gamma.mp3", "admin:secret");
		open();
		ListView lv = (ListView) a.findViewById(R.id.lv_music_list);
		showsSong("Alpha.mp3", "Stop play");
		// Waits for three laid-out rows so getChildAt(1) below is a real row.
		waitFor(() -> lv.getChildCount() == 3);

		// Clicking row 1 plays Beta: the gateway state becomes 1 and the label reads Playing.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		waitFor(() -> "Beta.mp3".equals(player("song")) && "1".equals(player("state")));
		showsSong("Beta.mp3", "Playing");

		// The same play button toggles, so gateway state 2 shows as Pause.
		a.findViewById(R.id.rl_music_play).performClick();
		waitFor(() -> "2".equals(player("state")));
		showsSong("Beta.mp3", "Pause");

		a.findViewById(R.id.rl_music_next).performClick();
		waitFor(() -> "Gamma.mp3".equals(player("song")));
		showsSong("Gamma.mp3", "Playing");
		a.findViewById(R.id.rl_music_pre).performClick();
		waitFor(() -> "Beta.mp3".equals(player("song")));

		// The mode is picked from a popup window, and choosing single sets the gateway mode to 1.
		a.findViewById(R.id.rl_play_mode).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_music_play_mode_single).performClick();
		waitFor(() -> "1".equals(player("mode")));

		SeekBar volume = (SeekBar) a.findViewById(R.id.sb_music_vioce);
		// The volume is sent from onStopTrackingTouch, which setProgress does not fire, so the
		// test calls the listener through the shadow.
		volume.setProgress(80);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		waitFor(() -> "80".equals(player("volume")));
	}
}
