/*
 * Drives the login screen's settings flow under Robolectric against a GatewayStandIn gateway that
 * each test starts with IMEI 42 and the admin/secret account. Each test opens LoginSettingActivity
 * from the login screen's settings icon and works one sub-screen: socket address, P2P IMEI, LAN
 * host search or QR capture. It then hands the results back by hand with receiveResult, because
 * Robolectric does not route activity results between screens on its own. Static Consts fields
 * carry the link style and addresses from one screen to the next, so setUp resets them and
 * tearDown restores the P2P port and closes the UDP socket.
 */
package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.smart.common.connection.UdpSocket;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

/** The login screen's settings: link style, socket address and getip, P2P IMEI, LAN search, QR scan. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {
	/**
	 * Gateway for this test. Its httpPort, tcpPort and udpPort are read to point the app at it,
	 * and tearDown stops it.
	 */
	private GatewayStandIn gw;
	private ActivityController<LoginActivity> controller;
	private LoginActivity login;
	/**
	 * The intent the login screen fired to open settings. It is kept so later results can be
	 * delivered to login as answers to that same request.
	 */
	private Intent settingIntent;
	/**
	 * Captured when JUnit creates the instance for each test, before any test overwrites
	 * Consts.P2P_PORT, so tearDown can put the value back.
	 */
	private final int p2pPort = Consts.P2P_PORT;

	@Before
	public void setUp() throws Exception {
		TestHome.reset();
		gw = GatewayStandIn.start("imei=42", "admin:secret");
		// The login flag and key are static and live across tests in one JVM, so a session from an
		// earlier test must not leak into this one.
		Consts.loginFlag = false;
		Consts.key = Consts.oldKey;
		Consts.UDP_ADDS = "127.0.0.1";
		Consts.UDP_PORT = closedPort(); // no discovery answer unless a test asks the stand-in
		// Points getip lookups at the gateway's HTTP port, which is where the socket screen's auto
		// button fetches addresses from.
		Consts.GETIP_SETTING_HOST = "127.0.0.1:" + gw.httpPort;
		// setup() runs the activity through create, start and resume and makes it visible, so the
		// login views can be clicked right away.
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		login = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		// The UDP socket is reached through a shared getInstance, so it is closed here rather than
		// left open for the next test.
		UdpSocket.getInstance().closeUdp();
		Consts.P2P_PORT = p2pPort;
		gw.stop();
	}

	/**
	 * Types the IMEI on login and taps the settings icon. It then builds LoginSettingActivity from
	 * the exact intent login fired, which it also keeps in settingIntent for later receiveResult
	 * calls.
	 */
	private LoginSettingActivity openSettings(String imei) {
		((EditText) login.findViewById(R.id.edit_login_imei)).setText(imei);
		login.findViewById(R.id.iv_login_setting).performClick();
		settingIntent = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(LoginSettingActivity.class, settingIntent).setup().get();
	}

	/**
	 * Checks the intent's target class first, so a wrong navigation fails here with both class
	 * names instead of later with a missing view.
	 */
	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Leaves the settings screen by its back button and hands its result to the login screen. */
	private void backToLogin(LoginSettingActivity settings) {
		settings.findViewById(R.id.iv_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Passes null data, so whatever login shows afterwards must come from state the settings
		// screen left behind, not from the result intent.
		shadowOf(login).receiveResult(settingIntent, Activity.RESULT_OK, null);
	}

	/**
	 * Uses the account the gateway was started with. The outcome arrives asynchronously, as a
	 * toast or as a started activity.
	 */
	private void signIn() {
		((EditText) login.findViewById(R.id.edit_login_user)).setText("admin");
		((EditText) login.findViewById(R.id.edit_login_pwd)).setText("secret");
		login.findViewById(R.id.btn_login_sign_in).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Shapes a reply like a scan result, with the text in the "result" extra, the same key the QR
	 * test reads back from CaptureActivity.
	 */
	private static Intent result(String text) {
		return new Intent().putExtra("result", text);
	}

	/**
	 * Binds an ephemeral port and closes it at once, giving a port number with nothing listening.
	 * UDP discovery or a P2P connect to it therefore gets no answer.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void linkStyleIsShownAndUsedAndAScannedImeiReachesTheLogin() throws Exception {
		LoginSettingActivity settings = openSettings("");
		// Socket is the selected link style on a fresh start.
		assertTrue(settings.findViewById(R.id.iv_checked_socket).isSelected());
		settings.findViewById(R.id.iv_checked_p2p).performClick();
		assertTrue(settings.findViewById(R.id.iv_checked_p2p).isSelected());
		assertFalse(settings.findViewById(R.id.iv_checked_socket).isSelected());
		// A second settings screen built from the same intent also shows P2P selected, so the
		// choice outlives the first screen's views.
		assertTrue(open(settingIntent, LoginSettingActivity.class).findViewById(R.id.iv_checked_p2p).isSelected());

		settings.findViewById(R.id.rl_item_scan).performClick();
		Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A scan result makes settings finish itself at once, and the scanned 42 reaches the IMEI
		// field once login gets the settings result.
		shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, result("42"));
		assertTrue(settings.isFinishing());
		shadowOf(login).receiveResult(settingIntent, Activity.RESULT_OK, null);
		assertEquals("42", text(login, R.id.edit_login_imei));

		// the next login goes the P2P way: no P2P service here
		Consts.P2P_PORT = closedPort();
		signIn();
		// The toast starting with "P2P " proves sign-in used the stored link style and failed on
		// the closed port.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("P2P "));
	}

	@Test
	public void socketAddressesComeFromGetipAndAreUsedAndAnEmptyPortIsRefused() throws Exception {
		LoginSettingActivity settings = openSettings("42");
		settings.findViewById(R.id.rl_item_socket).performClick();
		// Tapping the socket row sets the static LINK_STYLE to 1; the P2P row sets 2 in a later
		// test.
		assertEquals(1, Consts.LINK_STYLE);
		Intent socketIntent = shadowOf(settings).getNextStartedActivity();
		LoginSettingSocketActivity socket = open(socketIntent, LoginSettingSocketActivity.class);
		// The auto button asks getip on the gateway. The port field filling in with gw.tcpPort
		// shows the answer arrived, and both IPs then read loopback.
		socket.findViewById(R.id.btn_login_setting_auto).performClick();
		String port = String.valueOf(gw.tcpPort);
		waitFor(() -> port.equals(text(socket, R.id.edit_login_setting_port)));
		assertEquals("127.0.0.1", text(socket, R.id.edit_login_setting_inner_ip));
		assertEquals("127.0.0.1", text(socket, R.id.edit_login_setting_outer_ip));

		((EditText) socket.findViewById(R.id.edit_login_setting_port)).setText("");
		// Confirm accepts the empty port and closes the screen. The refusal only comes at sign-in,
		// as the illegal_char toast.
		socket.findViewById(R.id.btn_login_setting_confirm).performClick();
		assertTrue(socket.isFinishing());
		backToLogin(settings);
		signIn();
		assertEquals(login.getString(R.string.illegal_char), ShadowToast.getTextOfLatestToast());

		// Reopening from the same intent and saving the real port lets sign-in succeed. Login
		// starts SelrelioActivity, and the port is stored as IntranetPort in the database.
		LoginSettingSocketActivity again = open(socketIntent, LoginSettingSocketActivity.class);
		((EditText) again.findViewById(R.id.edit_login_setting_port)).setText(port);
		again.findViewById(R.id.btn_login_setting_confirm).performClick();
		signIn();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(SelrelioActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(port, new DBHelper().getParaValue("IntranetPort"));
	}

	@Test
	public void p2pTakesATypedOrScannedImei() {
		LoginSettingActivity settings = openSettings("42");
		settings.findViewById(R.id.rl_item_p2p).performClick();
		assertEquals(2, Consts.LINK_STYLE);
		LoginSettingP2PActivity p2p = open(shadowOf(settings).getNextStartedActivity(), LoginSettingP2PActivity.class);
		// The P2P screen starts with the IMEI typed on login.
		assertEquals("42", text(p2p, R.id.edit_login_setting_p2p_uid));

		p2p.findViewById(R.id.ll_login_setting_p2p_scan).performClick();
		Intent scan = shadowOf(p2p).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// A scanned value replaces the field.
		shadowOf(p2p).receiveResult(scan, Activity.RESULT_OK, result("77"));
		assertEquals("77", text(p2p, R.id.edit_login_setting_p2p_uid));

		((EditText) p2p.findViewById(R.id.edit_login_setting_p2p_uid)).setText("88");
		// The typed 88 overrides the scanned 77, and confirming carries it back to the login IMEI.
		p2p.findViewById(R.id.btn_login_setting_p2p_confirm).performClick();
		assertTrue(p2p.isFinishing());
		backToLogin(settings);
		assertEquals("88", text(login, R.id.edit_login_imei));
	}

	@Test
	public void lanSearchListsTheGatewayAndPickingItFillsTheImeiAndAddress() throws Exception {
		// Only this test lets discovery reach the gateway, by using its UDP port instead of the
		// closed one.
		Consts.UDP_PORT = gw.udpPort;
		LoginSettingActivity settings = openSettings("");
		settings.findViewById(R.id.rl_item_search).performClick();
		Intent search = shadowOf(settings).getNextStartedActivityForResult().intent;
		HostSearchActivity hosts = open(search, HostSearchActivity.class);
		ListView list = (ListView) hosts.findViewById(R.id.lv_host);
		// Waits for exactly one reply row. getView then builds that row off-screen so its imei, ip
		// and port can be read.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("42", ((TextView) row.findViewById(R.id.tv_host_imei)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.tv_host_ip)).getText().toString());
		assertEquals(String.valueOf(gw.tcpPort), ((TextView) row.findViewById(R.id.tv_host_port)).getText().toString());

		// Picking the row finishes the search with RESULT_OK and already writes innerIP and port
		// into Consts, before settings gets any result.
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(hosts).getResultCode());
		assertEquals("127.0.0.1", Consts.innerIP);
		assertEquals(String.valueOf(gw.tcpPort), Consts.port);
		// The hosts result goes to settings, then the settings result goes to login, following the
		// real chain of two screens.
		shadowOf(settings).receiveResult(search, Activity.RESULT_OK, shadowOf(hosts).getResultIntent());
		shadowOf(login).receiveResult(settingIntent, Activity.RESULT_OK, null);
		assertEquals("42", text(login, R.id.edit_login_imei));
	}

	@Test
	public void qrCodeFromAnAlbumPictureOrAPreviewFrameGivesItsTextAndCancelGivesNothing() throws Exception {
		LoginSettingActivity settings = openSettings("");
		settings.findViewById(R.id.rl_item_scan).performClick();
		Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
		CaptureActivity capture = open(scan, CaptureActivity.class);
		capture.findViewById(R.id.btn_cancel_open_album).performClick();
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		// The album button starts a GET_CONTENT pick, which is answered below with a generated PNG
		// file.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		// Renders a 240x240 QR code of a 12-digit number, black where a module is set and white
		// elsewhere, so capture decodes it like an album picture.
		BitMatrix m = new QRCodeWriter().encode("100000000001", BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File png = File.createTempFile("qrcode", ".png");
		png.deleteOnExit();
		ImageIO.write(img, "png", png);
		// The file Uri stands for the picked image. Capture decodes it and finishes with RESULT_OK
		// and the text.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		shadowOf(login).receiveResult(settingIntent, Activity.RESULT_OK, null);
		assertEquals("100000000001", text(login, R.id.edit_login_imei));

		// a camera preview frame (NV21: the luminance plane first)
		CaptureActivity preview = open(scan, CaptureActivity.class);
		// Called with a null holder so the screen sets its private camera field, which is read by
		// reflection to drive the shadow preview callback.
		preview.surfaceCreated(null);
		Camera camera = ReflectionHelpers.getField(preview, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix frame = new QRCodeWriter().encode("100000000002", BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds width*height luminance bytes plus half that again for chroma. For example, a
		// 640x480 preview gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// Only the luminance plane is filled, row by row: x is i % width and y is i / width, 0 for
		// a set module and 255 otherwise. The chroma stays 0 because ZXing decodes from luminance.
		for (int i = 0; i < size.width * size.height; i++) {
			nv21[i] = (byte) (frame.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(nv21);
		// The result comes asynchronously, so the test polls until the screen finishes.
		waitFor(preview::isFinishing);
		assertEquals("100000000002", shadowOf(preview).getResultIntent().getStringExtra("result"));

		CaptureActivity cancelled = open(scan, CaptureActivity.class);
		// Cancel finishes with RESULT_CANCELED and no result intent, so no text reaches settings.
		cancelled.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertNull(shadowOf(cancelled).getResultIntent());
	}
}
