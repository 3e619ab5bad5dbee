/*
 * Robolectric tests of the app's start path. They cover the welcome screen leading to the guide on
 * a first run and to login afterwards, paging through the guide, the experience button opening the
 * main screen and its Area tile, and one full scripted start through AppStart. Each test starts
 * from a fresh seed database laid by TestHome.reset. The scripted test watches focus in every
 * window the start creates and counts one command frame in the log.
 */
package com.smarthome.v201501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.view.AreaActivity;
import com.smarthome.v201501.view.GuideActivity;
import com.smarthome.v201501.view.LoginActivity;
import com.smarthome.v201501.view.SelrelioActivity;
import com.smarthome.v201501.view.WelcomeActivity;

import host.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() {
		// Resets the data before each test, so the first welcome screen in a test sees a first
		// run.
		TestHome.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Advances the main looper by 1100 ms of simulated time so that launches posted with a delay
	 * up to that long fire. Returns the next started intent, or null if nothing started.
	 */
	private Intent next() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void welcomeShowsVersionThenGuideOnFirstRunAndLoginAfter() {
		assertTrue(app instanceof SelrelioApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		// setup() drives the activity through create, start and resume, and the launch intent is
		// used exactly as the launcher would send it.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		assertEquals("1.0", ((TextView) welcome.findViewById(R.id.tv_welcome_app_version)).getText().toString());
		assertEquals(GuideActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// A second welcome screen in the same test and the same data finds the first run over, so
		// it goes to login rather than the guide.
		Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void guidePagesSwipeAndItsEndOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
		// Jumps to the last of the four pages without animation; idling the looper lets the pager
		// settle before the page is read and its button clicked.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		guide.findViewById(R.id.to_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void experienceOpensTheMainScreenWithoutAGateway() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login_experience).performClick();
		// The click starts the main screen straight away, so no looper time is needed before
		// reading the started intent.
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(SelrelioActivity.class.getName(), main.getComponent().getClassName());
		// Built from the captured intent so the main screen gets whatever extras the login screen
		// put in it.
		SelrelioActivity screen = Robolectric.buildActivity(SelrelioActivity.class, main).setup().get();
		assertTrue(screen.findViewById(R.id.ll_main_scene_manage).isShown());

		// a finger on the Area tile, routed by the window as on a phone, opens the areas
		TestHome.tap(screen.findViewById(R.id.ll_main_area_manage), 0.5f, 0.5f);
		// The tap at the tile's centre goes through the window's hit-testing, so the tile must be
		// laid out and reachable as on a device.
		assertEquals(AreaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theStartsFirstTapOnANewScreenClicksItsFirstControl() throws Exception {
		// each window the start brings up is in touch mode, as on a phone: a control that a finger
		// can't focus never holds the focus that a finger's touch would take away, and its press with it
		List<View> focusedWithoutTouch = new ArrayList<>();
		// Registered before AppStart runs so every activity it creates, and each of its windows,
		// is watched from onCreate on. The interface's other callbacks must be implemented but
		// have nothing to do.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle saved) {
				a.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> {
					// Records every view that gains focus while it cannot be focused in touch
					// mode.
					if (now != null && !now.isFocusableInTouchMode()) {
						focusedWithoutTouch.add(now);
					}
				});
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle out) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		File touches = File.createTempFile("touches", ".txt");
		touches.deleteOnExit();
		// A script of input lines: three swipes to the guide's last page, then clicks and list
		// items by view id name, some with an index.
		Files.write(touches.toPath(), Arrays.asList("swipe viewpager_guide", "swipe viewpager_guide", "swipe viewpager_guide",
				"click to_login", "click btn_login_experience", "click ll_main_area_manage", "item lv_area 1",
				"click rl_item_device_2_arrows_right_bg 2", "click iv_vrv_switch"));
		// Both properties are set before start() so they are in place when it runs; the file is
		// removed when the JVM exits.
		System.setProperty("start.input", touches.getPath());
		System.setProperty("start.seconds", "20");
		new AppStart().start();

		// Comparing with an empty list makes a failure print the offending views. Counting exactly
		// one matching log line catches both a missed tap and a sent-twice command.
		assertEquals(new ArrayList<View>(), focusedWithoutTouch);
		// the VRV's power switch, the first control of its screen, sent its command on the first tap
		assertEquals(1, ShadowLog.getLogsForTag("kkk").stream().filter(l -> l.msg.endsWith("*DAKIN*2*75*16*1#")).count());
	}
}
