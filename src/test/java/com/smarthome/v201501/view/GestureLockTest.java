/*
 * Drives the pattern lock screens under Robolectric by synthesizing finger paths on the 3x3
 * pattern view, then checking the title texts, the stored hash and the static flags that result.
 * Each test opens the management screen and clicks a control. follow then takes the pattern-screen
 * intent it started and builds that screen, draw feeds touches into it and advances the main
 * looper, and backTo hands the finished screen's result back to the management screen. follow must
 * run before backTo because it records the intent the result is matched to. The stored pattern is
 * compared as Md5Util.hash of the cell digits in drawing order, so cells 0,1,2,5 give
 * hash("0125").
 */
package com.smarthome.v201501.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrelio.v4.crypto.Md5Util;
import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.utils.ConfigManager;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.widget.PatternPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The pattern lock: setting, confirming, changing and switching it off, and the guard it puts on commands. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
	/**
	 * Intent the management screen last started; follow sets it and backTo reuses it so the
	 * delivered result matches that request.
	 */
	private Intent asked;

	@Before
	public void setUp() {
		// Consts fields and the shared ConfigManager outlive a test, so each test starts from a
		// known state: logged in on gateway 42 with the login password set here, lock off and no
		// pattern stored.
		TestHome.reset();
		Consts.IMEI = "42";
		Consts.loginFlag = true;
		Consts.userpwd = "secret";
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).setGestureState(false);
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).setPatternPassword("");
	}

	/**
	 * Advances the main looper's clock by ms, running each delayed post that falls due in that
	 * time, such as the timer that clears an error title.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Draws through the cells (0-8, row by row) of a 3x3 pattern view with one finger. */
	private static void draw(View v, int... cells) {
		// Cells sit on the largest centred square, and a cell's centre is at column c % 3 and row
		// c / 3 plus half a cell, so cell 5 lands at (left + 2.5 cell, top + 1.5 cell).
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float left = (v.getWidth() - cell * 3) / 2, top = (v.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		// The loop runs one step past the last cell: DOWN on the first cell, MOVE on each
		// following one, and UP repeating the last, so {0,1,2,5} sends DOWN 0, MOVE 1, 2, 5, UP 5;
		// cells needs at least one entry.
		for (int i = 0; i <= cells.length; i++) {
			int c = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, left + (c % 3 + .5f) * cell,
					top + (c / 3 + .5f) * cell, 0));
		}
		// Lets the view's posted updates run before the caller reads the title.
		idle(10);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the pattern screen the management screen asks for, as Android would. */
	private GestureVerificationActivity follow(Activity from) {
		// Consumes the start request, so a later follow sees only a newer one.
		asked = shadowOf(from).getNextStartedActivity();
		GestureVerificationActivity v = Robolectric.buildActivity(GestureVerificationActivity.class, asked)
				.setup().get();
		idle(10);
		return v;
	}

	private void backTo(GestureManagementActivity m, Activity from) {
		// The pattern screen must already be finishing; its result code and intent are then
		// delivered to the management screen as the answer to the asked request.
		assertTrue(from.isFinishing());
		shadowOf(m).receiveResult(asked, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	@Test
	public void settingNeedsTwoMatchingDrawingsAndSwitchingOffNeedsThePattern() {
		GestureManagementActivity m = Robolectric.buildActivity(GestureManagementActivity.class).setup().get();
		m.findViewById(R.id.bt_gesture_setting_switch).performClick();
		GestureVerificationActivity v = follow(m);
		// Two cells are too few for a new pattern and give the setting error title.
		draw(v.findViewById(R.id.locus_pwd_view), 0, 1);
		assertEquals(v.getString(R.string.setting_pattern_error), text(v, R.id.tv_fragment_title));
		// Waits past the error's display so the next drawing starts a fresh attempt.
		idle(1100);
		draw(v.findViewById(R.id.locus_pwd_view), 0, 1, 2, 5);
		assertEquals(v.getString(R.string.enter_again_for_confirmation), text(v, R.id.tv_fragment_title));
		// A second drawing that differs from 0,1,2,5 is rejected, and once the error clears the
		// screen is back at the first step, so the two matching drawings that follow set the
		// pattern.
		draw(v.findViewById(R.id.locus_pwd_view), 0, 4, 8, 7);
		assertEquals(v.getString(R.string.pattern_password_no_match), text(v, R.id.tv_fragment_title));
		idle(1100); // back to the first drawing
		assertEquals(v.getString(R.string.setting_pattern_password), text(v, R.id.tv_fragment_title));
		draw(v.findViewById(R.id.locus_pwd_view), 0, 1, 2, 5);
		draw(v.findViewById(R.id.locus_pwd_view), 0, 1, 2, 5);
		backTo(m, v);
		assertTrue(Consts.isGesture);
		assertTrue(ConfigManager.getInstance(m).getGestureState());
		assertEquals(Md5Util.hash("0125"), ConfigManager.getInstance(m).getPatternPassword());

		// With the lock on, the same switch asks for the current pattern before turning it off; a
		// wrong drawing shows an error and keeps the screen open.
		m.findViewById(R.id.bt_gesture_setting_switch).performClick();
		v = follow(m);
		draw(v.findViewById(R.id.locus_pwd_view), 0, 1, 2);
		assertEquals(v.getString(R.string.error_pattern_password), text(v, R.id.tv_fragment_title));
		assertFalse(v.isFinishing());
		idle(1100);
		draw(v.findViewById(R.id.locus_pwd_view), 0, 1, 2, 5);
		backTo(m, v);
		// Switching off clears both the static flag and the stored state, and empties the stored
		// hash.
		assertFalse(Consts.isGesture);
		assertFalse(ConfigManager.getInstance(m).getGestureState());
		assertEquals("", ConfigManager.getInstance(m).getPatternPassword());
	}

	@Test
	public void changingAfterTheOldPatternOrTheLoginPassword() {
		// The pattern is seeded through Consts and the lock marked on, so changing first asks for
		// the old pattern and then takes the new one twice.
		Consts.PATTERN_PASSWORD = Md5Util.hash("0125");
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).setGestureState(true);
		GestureManagementActivity m = Robolectric.buildActivity(GestureManagementActivity.class).setup().get();
		m.findViewById(R.id.tv_change_pattern).performClick();
		GestureVerificationActivity v = follow(m);
		draw(v.findViewById(R.id.locus_pwd_view), 0, 1, 2, 5);
		draw(v.findViewById(R.id.locus_pwd_view), 6, 7, 8, 5);
		draw(v.findViewById(R.id.locus_pwd_view), 6, 7, 8, 5);
		backTo(m, v);
		assertEquals(Md5Util.hash("6785"), ConfigManager.getInstance(m).getPatternPassword());

		// forgotten: the login password stands in for the old pattern
		m.findViewById(R.id.tv_change_pattern).performClick();
		v = follow(m);
		draw(v.findViewById(R.id.locus_pwd_view), 0, 1, 2); // wrong, then forgotten within the error's 1 s
		// The message line is clicked while the wrong drawing's error is still showing, which
		// opens the forgotten-password path; the login password typed next replaces the
		// old-pattern check.
		v.findViewById(R.id.tv_fragment_msg).performClick();
		idle(1100);
		((EditText) v.findViewById(R.id.edit_password)).setText("secret");
		v.findViewById(R.id.btn_confirm_of_forget_fragment).performClick();
		idle(10);
		// The new pattern 2,4,6,7 is then drawn twice to confirm it.
		draw(v.findViewById(R.id.locus_pwd_view), 2, 4, 6, 7);
		draw(v.findViewById(R.id.locus_pwd_view), 2, 4, 6, 7);
		backTo(m, v);
		assertEquals(Md5Util.hash("2467"), ConfigManager.getInstance(m).getPatternPassword());
	}

	@Test
	public void guardedCommandGoesOutOnlyAfterTheRightPattern() throws Exception {
		// Gateway for IMEI 42 with an admin account; logging in runs the message service, so the
		// popup's command can reach the gateway.
		GatewayStandIn gw = GatewayStandIn.start("imei=42", "admin:secret");
		ServiceController<ReceiveMessageService> service = TestHome.login(gw, "admin", "secret");
		try {
			Consts.PATTERN_PASSWORD = Md5Util.hash("0125");
			BuidingChatActivity host = Robolectric.buildActivity(BuidingChatActivity.class).setup().get();
			PatternPopupWindow popup = new PatternPopupWindow(host, new android.os.Handler(), 320, 480);
			// Command whose effect the final assertion reads back as device 30 holding 255.
			popup.setCmdMsg("*HA*" + Consts.UID + "*42*COMMAND*1*69*30*255#");
			popup.show(host.findViewById(R.id.tv_title));
			idle(10);
			View pattern = shadowOf(host.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.popup_locus_pwd_view);
			// A wrong pattern keeps the popup open and shows its error text; the right one closes
			// it and lets the command go out.
			draw(pattern, 0, 3, 6, 7);
			assertTrue(popup.isShowing());
			assertEquals("密码错误，请重新输入", ((TextView) shadowOf(host.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.tv_popup_pattern_reminder)).getText().toString());
			draw(pattern, 0, 1, 2, 5);
			assertFalse(popup.isShowing());
			// The command travels on other threads, so the gateway state is polled for up to 1500
			// × 10 ms = 15 s.
			for (int i = 0; i < 1500 && gw.state.device(30) == null; i++) {
				Thread.sleep(10);
			}
			assertEquals(255, gw.state.device(30)[3]);
		} finally {
			// Runs even when an assertion fails, so the service is always detached from
			// EventCenter and the gateway stopped.
			EventCenter.removeSource(service.get());
			gw.stop();
		}
	}

	@Test
	public void patternStateFollowsTheGatewayLoggedInTo() {
		// The test expects SelrelioActivity, when set up, to take Consts.isGesture from the stored
		// state only for the gateway in Consts.IMEI: false for 43, true for 42.
		ConfigManager.getInstance(RuntimeEnvironment.getApplication()).setGestureState(true);
		Consts.IMEI = "43"; // another gateway: no pattern of its own
		Robolectric.buildActivity(SelrelioActivity.class).setup();
		assertFalse(Consts.isGesture);
		Consts.IMEI = "42";
		Robolectric.buildActivity(SelrelioActivity.class).setup();
		assertTrue(Consts.isGesture);
	}
}
