/*
 * Runs login, one light command and the database download over link style 2 and link style 3,
 * against a GatewayStandIn that also serves P2P and relay ports. setUp gives the gateway a copy of
 * the seed database with area 1 renamed to Gateway hall. A finished download therefore shows as
 * that name replacing Living room in the app's own database. Each opened activity goes into
 * screens so tearDown can destroy those still alive, and it closes the P2P and relay connections
 * before the gateway stops. A receiver on NetService.tag_activity collects each broadcast's
 * cmdBackStr, which is how a device reply is observed.
 */
package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.service.NetService;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.connection.JLinkClient;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.sqlite.DBHelper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Login, control and the database download through the P2P service (link style 2) and the relay (3). */
@RunWith(RobolectricTestRunner.class)
public class P2pRelayTest {
	private GatewayStandIn gw;
	private ServiceController<ReceiveMessageService> service;
	/**
	 * Every activity built, in order; tearDown destroys the ones not yet destroyed.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/**
	 * The cmdBackStr of each broadcast on NetService.tag_activity, appended by the receiver
	 * registered in setUp.
	 */
	private final List<String> broadcasts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestHome.reset();
		// the gateway's home: the seed database with its first area renamed
		File home = File.createTempFile("gateway", ".db");
		home.deleteOnExit();
		// The copy leaves the app's own zjdata.db in Consts.DBPATH untouched, and that file is the
		// one areaOne reads.
		Files.copy(new File(Consts.DBPATH, "zjdata.db").toPath(), home.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(home.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE Area SET AreaName=? WHERE AreaID=1", new Object[] { "Gateway hall" });
		db.close();
		// dbversion=7 is the value DataVersion must hold after a download.
		gw = GatewayStandIn.start("imei=42", "admin:secret", "database=" + home, "dbversion=7");
		Consts.P2P_HOST = Consts.JLINK_HOST = "127.0.0.1";
		// The gateway reports the ports it bound through its state map, and the P2P and JLINK
		// clients are pointed at them on loopback.
		Consts.P2P_PORT = Integer.parseInt(gw.state.get("p2p.port", ""));
		Consts.JLINK_PORT = Integer.parseInt(gw.state.get("relay.port", ""));
		SelrelioApplication.listActivity.clear();
		Consts.loginFlag = false;
		Consts.reconnectedFlag = false;
		Consts.key = Consts.oldKey;
		// IMEI 42 is stored in advance, and the download test checks it is still 42 afterwards.
		new DBHelper().setParaValue("IMEI", "42");
		// Only create() is run on the service; tearDown later removes it from EventCenter.
		service = Robolectric.buildService(ReceiveMessageService.class).create();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getStringExtra("cmdBackStr"));
			}
		}, new IntentFilter(NetService.tag_activity), Context.RECEIVER_EXPORTED);
		// Clears toasts left by setup, so later toast checks only see this test's toasts.
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : screens) {
			// Screens already destroyed during the test are skipped, so each controller is
			// destroyed once.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		EventCenter.removeSource(service.get());
		SmartComm.getInstance().closeP2PConnect();
		JLinkClient.getInstance(RuntimeEnvironment.getApplication()).disconnect();
		gw.stop();
	}

	private <T extends Activity> T open(Class<T> screen) {
		ActivityController<T> c = Robolectric.buildActivity(screen).setup();
		screens.add(c);
		return c.get();
	}

	/** Chooses the link style as the login settings store it, and signs in on the login screen. */
	private LoginActivity signIn(int linkStyle, String imei) {
		// commit() writes at once, so the login screen built next reads this link style.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
				.putInt("link_style", linkStyle).commit();
		LoginActivity a = open(LoginActivity.class);
		((EditText) a.findViewById(R.id.edit_login_imei)).setText(imei);
		((EditText) a.findViewById(R.id.edit_login_user)).setText("admin");
		((EditText) a.findViewById(R.id.edit_login_pwd)).setText("secret");
		a.findViewById(R.id.btn_login_sign_in).performClick();
		return a;
	}

	/**
	 * Signs in and expects the main screen and the chosen LINK_STYLE. It then sends a command for
	 * device 7 with 255, waits for the gateway's BROADCAST reply naming 7:255, and checks index 3
	 * of the gateway's device 7 record.
	 */
	private void loginAndSwitchALight(int linkStyle) throws Exception {
		LoginActivity a = signIn(linkStyle, "42");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(SelrelioActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(linkStyle, Consts.LINK_STYLE);
		SysUtil.sendBCHex(11, "*HA*" + Consts.UID + "*42*COMMAND*1*3*7*255#");
		waitFor(() -> broadcasts.contains("*HA*42*BROADCAST*7:255;#"));
		assertEquals(255, gw.state.device(7)[3]);
	}

	/**
	 * Opens the app's database file afresh on each call, so a file replaced by a download is read
	 * anew.
	 */
	private static String areaOne() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Consts.DBPATH + "zjdata.db", null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT AreaName FROM Area WHERE AreaID=1", null)) {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			db.close();
		}
	}

	private void loginAndDownloadTheDatabase(int linkStyle) throws Exception {
		LoginActivity a = signIn(linkStyle, "42");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// Before the download the app still has the seed name.
		assertEquals("Living room", areaOne());
		SettingActivity s = open(SettingActivity.class);
		ListView list = (ListView) s.findViewById(R.id.lv_setting_1);
		ShadowAlertDialog.reset(); // the login's wait dialog
		// Row 2 of the settings list starts the download, which asks for confirmation in an alert
		// dialog.
		list.performItemClick(list.getChildAt(2), 2, 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success toast, then the renamed area, DataVersion 7 and the unchanged IMEI show the
		// gateway's database replaced the app's.
		waitFor(() -> s.getString(R.string.down_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Gateway hall", areaOne());
		DBHelper db = new DBHelper();
		assertEquals("7", db.getParaValue("DataVersion"));
		assertEquals("42", db.getParaValue("IMEI"));
	}

	@Test
	public void p2pLoginOpensTheMainScreenAndADeviceCommandComesBack() throws Exception {
		loginAndSwitchALight(2);
	}

	@Test
	public void relayLoginOpensTheMainScreenAndADeviceCommandComesBack() throws Exception {
		loginAndSwitchALight(3);
	}

	@Test
	public void databaseDownloadOverP2pReplacesTheAppsDatabase() throws Exception {
		loginAndDownloadTheDatabase(2);
	}

	@Test
	public void databaseDownloadOverTheRelayReplacesTheAppsDatabase() throws Exception {
		loginAndDownloadTheDatabase(3);
	}

	@Test
	public void p2pToAnUnknownGatewayShowsConnectFailed() throws Exception {
		// 43 is not the gateway's 42, so the P2P connect fails and the toast is "P2P " followed by
		// connect_host_failed.
		LoginActivity a = signIn(2, "43");
		waitFor(() -> ("P2P " + a.getString(R.string.connect_host_failed)).equals(ShadowToast.getTextOfLatestToast()));
	}
}
