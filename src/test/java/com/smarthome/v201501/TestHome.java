package com.smarthome.v201501;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: a fresh install, the app's settings pointed at the gateway stand-in, a login. */
public final class TestHome {
	private TestHome() {
	}

	/** Lays the app's fixed data folder and a fresh seed database, as an install does. */
	public static void reset() {
		// LAN discovery and the gateway's HTTP pages go to this machine only
		Consts.UDP_ADDS = "127.0.0.1";
		// Static Consts outlive a test, so each reset points these back at the loopback before
		// anything can use a value left by an earlier test.
		Consts.FTP = "127.0.0.1";
		Consts.GETIP_HOST = Consts.GETIP_SETTING_HOST = "127.0.0.1:9";
		File dir = new File(Consts.DBPATH);
		dir.mkdirs();
		// Removing the database first means the copy starts each test from the seed, not from rows
		// an earlier test wrote.
		new File(dir, "zjdata.db").delete();
		new SysUtil().copydbfile();
	}

	/** Points the login screen's stored gateway (IMEI, addresses, port) and the getip lookup at the stand-in. */
	public static void pointAt(GatewayStandIn gw) {
		Consts.GETIP_HOST = "127.0.0.1:" + gw.httpPort;
		DBHelper db = new DBHelper();
		db.setParaValue("IMEI", gw.imei);
		db.setParaValue("OuterNetIP", "127.0.0.1");
		db.setParaValue("IntranetIP", "127.0.0.1");
		db.setParaValue("IntranetPort", String.valueOf(gw.tcpPort));
	}

	/**
	 * Logs in over TCP as the login screen does once its fields are checked, with the message
	 * service the login screen starts (Robolectric does not create started services); returns it.
	 */
	public static ServiceController<ReceiveMessageService> login(GatewayStandIn gw, String user, String password)
			throws InterruptedException {
		// Clears the login flag so the wait below only ends on this login's success, and restores
		// the starting key.
		Consts.loginFlag = false;
		Consts.key = Consts.oldKey;
		Consts.LINK_STYLE = 1;
		// The service is created before the socket connects so it already exists when the
		// gateway's replies come in.
		ServiceController<ReceiveMessageService> service = Robolectric.buildService(ReceiveMessageService.class).create();
		SmartComm.getInstance().socketConnected(gw.imei, "127.0.0.1", "127.0.0.1", gw.tcpPort, user, password);
		// Fails after 15 s if the gateway never accepts the login.
		waitFor(() -> Consts.loginFlag);
		return service;
	}

	/** A finger's 50 ms tap at a place of the view (fractions of its size), routed by its window as on a phone. */
	public static void tap(View v, float across, float down) {
		// Window coordinates plus a fraction of the size. For example a view at (100, 200) sized
		// 80×40 tapped at 0.5, 0.5 gives (140, 220).
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() * across, y = at[1] + v.getHeight() * down;
		long now = SystemClock.uptimeMillis();
		// Dispatching at the root view lets the window route the touch and apply touch mode. Both
		// events share the down time, and the up comes 50 ms later.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Runs the main looper until done, for 15 s at most. Its clock keeps to the real one, which the
	 * app's own threads sleep by, and each reply is handled as it comes, as on a device
	 * (SmartComm times the reads).
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before the timeout on each pass, so a condition that is already
		// true wins even at the limit; fail then throws an AssertionError out of the loop.
		long last = System.currentTimeMillis();
		long end = last + 15000;
		while (!done.getAsBoolean()) {
			if (last > end) {
				fail("timed out");
			}
			// Each pass sleeps about 1 ms of real time and then advances the looper by exactly the
			// real time that passed, e.g. 3 ms, so looper delays and the app's sleeping threads
			// stay in step.
			Thread.sleep(1);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
	}
}
