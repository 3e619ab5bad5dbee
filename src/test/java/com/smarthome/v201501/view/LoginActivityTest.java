/*
 * Logs in over TCP against a local gateway started by GatewayStandIn, then checks the main screen,
 * stored parameters, toasts and the broadcasts that carry gateway replies. setUp starts the
 * gateway, clears static login state and points the app at it. open builds the login screen,
 * confirms it asked for ReceiveMessageService, creates that service by hand and records each
 * broadcast's cmdBackStr; signIn fills the three fields and presses sign in. Network work runs on
 * other threads, so tests poll with waitFor and advance the main looper with idle or idleFor.
 * tearDown closes the screen, then the service, then the gateway.
 */
package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.entity.DBUser;
import com.smarthome.v201501.service.NetService;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.sqlite.LoginDBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** TCP login (link style 1) through the app's connection layer against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private GatewayStandIn gw;
	private ActivityController<LoginActivity> controller;
	private ServiceController<ReceiveMessageService> messageService;
	/**
	 * Reply strings from each broadcast sent to NetService.tag_activity, in arrival order; tests
	 * check them for content and for duplicates.
	 */
	private final List<String> broadcasts = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestHome.reset();
		gw = GatewayStandIn.start("imei=42", "admin:secret");
		Consts.loginFlag = false;
		Consts.reconnectedFlag = false;
		// Each login starts from oldKey, since Consts.key is static and would otherwise carry a
		// key left by an earlier test.
		Consts.key = Consts.oldKey;
		Consts.LINK_STYLE = 1;
		TestHome.pointAt(gw);
	}

	@After
	public void tearDown() {
		// Either may be null when a test failed early, or, as in the reconnect test, when the
		// screen was already destroyed.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (messageService != null) {
			messageService.destroy();
		}
		gw.stop();
	}

	private LoginActivity open() {
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		Intent service = shadowOf(controller.get()).getNextStartedService();
		assertEquals(ReceiveMessageService.class.getName(), service.getComponent().getClassName());
		// Robolectric records the start request but does not run the service, so it is created
		// here.
		messageService = Robolectric.buildService(ReceiveMessageService.class).create();
		controller.get().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getStringExtra("cmdBackStr"));
			}
		}, new IntentFilter(NetService.tag_activity), Context.RECEIVER_EXPORTED);
		return controller.get();
	}

	private void signIn(LoginActivity a, String imei, String user, String pwd) {
		((EditText) a.findViewById(R.id.edit_login_imei)).setText(imei);
		((EditText) a.findViewById(R.id.edit_login_user)).setText(user);
		((EditText) a.findViewById(R.id.edit_login_pwd)).setText(pwd);
		a.findViewById(R.id.btn_login_sign_in).performClick();
	}

	/**
	 * Binds an ephemeral port and closes it on return, giving a port that usually has no listener,
	 * so connecting to it is refused.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void loginAsAdmin(LoginActivity a) throws InterruptedException {
		signIn(a, "42", "admin", "secret");
		// Login success shows up as the next activity start; waitFor polls because the reply
		// arrives on another thread.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	@Test
	public void loginOpensMainScreenAndCommandsComeBackAsState() throws Exception {
		// the stored port is stale: the getip lookup through the stand-in gives the right one
		new DBHelper().setParaValue("IntranetPort", "1");
		// a message service that was stopped before passes nothing on
		Robolectric.buildService(ReceiveMessageService.class).create().destroy();
		LoginActivity a = open();
		loginAsAdmin(a);
		assertEquals(SelrelioActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Consts.loginFlag);
		DBHelper db = new DBHelper();
		assertEquals("admin", db.getParaValue("LastUserName"));
		assertEquals(String.valueOf(gw.tcpPort), db.getParaValue("IntranetPort"));
		assertEquals("admin", Consts.user_level);

		// Command for device 7 with value 255; the gateway answers with a BROADCAST line that must
		// reach the receiver and set the device's state.
		SysUtil.sendBCHex(11, "*HA*" + Consts.UID + "*42*COMMAND*1*3*7*255#");
		waitFor(() -> broadcasts.contains("*HA*42*BROADCAST*7:255;#"));
		// Runs any remaining main-looper posts, so a duplicate broadcast would be counted by the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Collections.frequency(broadcasts, "*HA*42*BROADCAST*7:255;#"));
		assertEquals(255, gw.state.device(7)[3]);
	}

	@Test
	public void withNoStoredAddressLoginWaitsForALateGetipReply() throws Exception {
		// With the addresses empty, getip is the only source; the HTTP handler blocks on late for
		// up to 15 s, so its reply comes after the login timer.
		DBHelper db = new DBHelper();
		db.setParaValue("OuterNetIP", "");
		db.setParaValue("IntranetIP", "");
		db.setParaValue("IntranetPort", "");
		CountDownLatch late = new CountDownLatch(1);
		gw.onHttp("/api/", q -> {
			late.await(15, TimeUnit.SECONDS);
			return (gw.imei + ";OK;127.0.0.1;127.0.0.1;" + gw.tcpPort).getBytes(StandardCharsets.UTF_8);
		});
		LoginActivity a = open();
		// choosing the gateway on record from the list turns the getip lookup on
		a.findViewById(R.id.iv_dropdown_imei).performClick();
		((ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		signIn(a, "42", "admin", "secret");
		// the 3 s login timer runs out before the reply
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Releases the reply now; login must still succeed and store the port it carries.
		late.countDown();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(SelrelioActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(String.valueOf(gw.tcpPort), db.getParaValue("IntranetPort"));
	}

	@Test
	public void wrongPasswordShowsItsMessage() throws Exception {
		LoginActivity a = open();
		signIn(a, "42", "admin", "wrong");
		waitFor(() -> a.getString(R.string.username_or_pwd_err).equals(toast()));
		assertFalse(Consts.loginFlag);
		assertEquals(null, shadowOf(a).peekNextStartedActivity());
	}

	@Test
	public void noGatewayShowsConnectFailed() throws Exception {
		// Both getip and the stored port point at a closed port, so each connection attempt is
		// refused.
		int closed = closedPort();
		Consts.GETIP_HOST = "127.0.0.1:" + closed;
		new DBHelper().setParaValue("IntranetPort", String.valueOf(closed));
		LoginActivity a = open();
		signIn(a, "42", "admin", "secret");
		waitFor(() -> a.getString(R.string.connect_host_failed).equals(toast()));
	}

	@Test
	public void silentGatewayShowsLoginTimeout() throws Exception {
		// silent takes connections into its backlog but never reads or replies, so login stays
		// unanswered until the 21 s of looper time run past its timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			Consts.GETIP_HOST = "127.0.0.1:" + closedPort();
			new DBHelper().setParaValue("IntranetPort", String.valueOf(silent.getLocalPort()));
			LoginActivity a = open();
			signIn(a, "42", "admin", "secret");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
			waitFor(() -> a.getString(R.string.login_timeout).equals(toast()));
		}
	}

	@Test
	public void reconnectsAndLogsInAgainWithTheNewKey() throws Exception {
		// getip unreachable: the stored address is the fallback
		Consts.GETIP_HOST = "127.0.0.1:" + closedPort();
		LoginActivity a = open();
		loginAsAdmin(a);
		// the app has one reply clock, which any reply stops: the VERSION*QUERY the login sent is
		// answered first, else its late reply would stop the clock of the command sent below
		waitFor(() -> broadcasts.stream().anyMatch(b -> b.contains("*VERSION*")));
		// the login screen finishes; Android then destroys it
		assertTrue(a.isFinishing());
		controller.pause().stop().destroy();
		controller = null;
		// Key before the drop; after reconnection Consts.key must differ, which shows a fresh
		// login took place.
		String firstKey = Consts.key;
		// Closes the gateway's sessions and waits until it has none left before sending the next
		// command.
		gw.dropConnections();
		waitFor(() -> gw.sessions().isEmpty());

		// This command finds the link down; idleFor 6 s runs the app's reconnect timers on the
		// main looper.
		SysUtil.sendBCHex(11, "*HA*" + Consts.UID + "*42*COMMAND*1*3*8*255#");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> !gw.sessions().isEmpty() && gw.sessions().get(0).key != null
				&& !firstKey.equals(Consts.key));
		// The command after reconnection must reach the gateway under the new key, seen as device
		// 9 becoming 128.
		SysUtil.sendBCHex(11, "*HA*" + Consts.UID + "*42*COMMAND*1*3*9*128#");
		waitFor(() -> gw.state.device(9)[3] == 128);
	}

	@Test
	public void dropDownsFillTheFieldsAndDeleteEntries() throws Exception {
		LoginDBHelper loginDB = new LoginDBHelper(RuntimeEnvironment.getApplication());
		// Users are stored under the Consts.IMEI in force at insert time, so anna goes under A1
		// and bob under B2.
		Consts.IMEI = "A1";
		loginDB.insertOrUpdateUser(new DBUser("anna", "pa", true));
		Consts.IMEI = "B2";
		loginDB.insertOrUpdateUser(new DBUser("bob", "pb", true));
		LoginActivity a = open();

		a.findViewById(R.id.iv_dropdown_imei).performClick();
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView();
		// List positions come from queryAllImei, which the test relies on to follow the popup's
		// order.
		int b2 = loginDB.queryAllImei().indexOf("B2");
		list.performItemClick(null, b2, b2);
		assertEquals("B2", ((EditText) a.findViewById(R.id.edit_login_imei)).getText().toString());
		assertEquals("bob", ((EditText) a.findViewById(R.id.edit_login_user)).getText().toString());
		assertEquals("pb", ((EditText) a.findViewById(R.id.edit_login_pwd)).getText().toString());

		a.findViewById(R.id.iv_dropdown_user).performClick();
		list = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		int bob = loginDB.queryAllUserName("B2").indexOf("bob");
		// Builds the row's view from the adapter and clicks its delete button, which removes bob
		// from B2's users.
		list.getAdapter().getView(bob, null, list).findViewById(R.id.ib_item_login_delete_username)
				.performClick();
		assertFalse(loginDB.queryAllUserName("B2").contains("bob"));

		a.findViewById(R.id.iv_dropdown_imei).performClick();
		list = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		int a1 = loginDB.queryAllImei().indexOf("A1");
		// The same button in the gateway list removes A1 altogether.
		list.getAdapter().getView(a1, null, list).findViewById(R.id.ib_item_login_delete_username)
				.performClick();
		assertFalse(loginDB.queryAllImei().contains("A1"));
	}
}
