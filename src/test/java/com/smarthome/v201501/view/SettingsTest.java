/*
 * Drives the app's settings screens in Robolectric against a GatewayStandIn started for each test,
 * and checks what the screens show as well as what lands in the gateway's state map, the DBHelper
 * parameters and the shared preferences. Most tests call startGateway, then login, which types the
 * credentials on the login screen and waits for the main screen to be started, and then open the
 * screen under test. open records each controller so that tearDown can destroy whatever is still
 * alive before it stops the gateway. Gateway answers arrive asynchronously, so the checks poll
 * through waitFor on toasts, dialogs, view text or Commdata.netbackstr. The helpers reset
 * Robolectric's latest toast and dialog so that each wait only matches what came after it.
 */
package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.entity.JPushNotifactionBean;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.sqlite.LoginDBHelper;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.widget.UpdateLoading;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The settings screens against the gateway stand-in, after a login through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Null until startGateway succeeds; tearDown stops it only when set, so the exit test, which
	 * starts no gateway, tears down without one.
	 */
	private GatewayStandIn gw;
	private ServiceController<ReceiveMessageService> service;
	/**
	 * Every controller made by open, in order; tearDown walks this list to end each screen the
	 * test left alive.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Before
	public void setUp() {
		// TestHome and these static Consts fields keep their values from one test to the next, so
		// each one is put back before anything is opened; key is restored from oldKey.
		TestHome.reset();
		SelrelioApplication.listActivity.clear();
		Consts.loginFlag = false;
		Consts.reconnectedFlag = false;
		Consts.key = Consts.oldKey;
		Consts.isVoiceControl = false;
		Consts.user_level = "user";
		// Only onCreate has run on this service; tearDown removes this same instance from
		// EventCenter's sources.
		service = Robolectric.buildService(ReceiveMessageService.class).create();
		ShadowToast.reset();
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> c : screens) {
			// Screens already destroyed are skipped; the others go through pause, stop and destroy
			// in that order, as Android would end them.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		EventCenter.removeSource(service.get());
		if (gw != null) {
			gw.stop();
		}
	}

	/** Starts the stand-in (with the app's fixed HTTP port 8088 when asked) and points the app at it. */
	private void startGateway(boolean http, String... more) throws Exception {
		// imei=42 is what login types into the IMEI field; admin:Secret is the account most tests
		// log in with, and guest:pw:user is the one the non-administrator tests use.
		List<String> args = new ArrayList<>(Arrays.asList("imei=42", "admin:Secret", "guest:pw:user"));
		// Only the tests whose HTTP calls must reach the gateway ask for 8088; all the others pass
		// http=0.
		args.add(http ? "http=8088" : "http=0");
		args.addAll(Arrays.asList(more));
		// Loops until gw is set. Each BindException waits 200 ms, and the 102nd failure in a row
		// (tries 101 > 100) is rethrown, after about 20 seconds of waiting.
		for (int tries = 0; gw == null; tries++) {
			try {
				gw = GatewayStandIn.start(args.toArray(new String[0]));
			} catch (BindException e) { // another build's test holds 8088 for a moment
				if (tries > 100) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		// Runs only once start has returned, so TestHome is pointed at a running gateway.
		TestHome.pointAt(gw);
	}

	private <T extends Activity> T open(Class<T> screen) {
		// setup() takes the screen through create, start and resume, so its views exist and its
		// start-up code has run before the test touches it.
		ActivityController<T> c = Robolectric.buildActivity(screen).setup();
		screens.add(c);
		return c.get();
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Reset after the match so that a later wait for the same text, as in the date step
		// followed by the time step, needs a new toast rather than this one.
		ShadowToast.reset();
	}

	/** Logs in on the login screen, as a user does, and waits for the main screen to be started. */
	private void login(String user, String pwd) throws Exception {
		// The IMEI typed below has to match imei=42 in startGateway.
		LoginActivity a = open(LoginActivity.class);
		((EditText) a.findViewById(R.id.edit_login_imei)).setText("42");
		((EditText) a.findViewById(R.id.edit_login_user)).setText(user);
		((EditText) a.findViewById(R.id.edit_login_pwd)).setText(pwd);
		a.findViewById(R.id.btn_login_sign_in).performClick();
		// peek leaves the intent in place; getNextStartedActivity then takes it, so a later check
		// on this screen sees only newer starts.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(SelrelioActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(View v) {
		// The resource id the background drawable was inflated from, which lets the switch checks
		// compare it with R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static View row(ListView list, int position) {
		// Passes null as the view to recycle, so each call builds a fresh row from the adapter
		// rather than returning one the ListView laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickRow(ListView list, int position) {
		// The position doubles as the row id that the list's item click listener receives.
		list.performItemClick(row(list, position), position, position);
	}

	/** The text of the latest wait dialog (LoadingDialog), or "". */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Gives the empty string when there is no dialog or it has no TextView with id message, so
		// the waits can call startsWith without null checks.
		View msg = d == null ? null : d.findViewById(R.id.message);
		return msg instanceof TextView ? ((TextView) msg).getText().toString() : "";
	}

	private static void yes() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idled so that the work the button posts to the main looper runs before the test checks
		// its effect; the reset makes getLatestAlertDialog return null until a new dialog shows.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
	}

	@Test
	public void rememberPasswordAndVoiceControlAreStoredAndReadBackOnTheNextStart() throws Exception {
		startGateway(false);
		login("admin", "Secret");
		SettingActivity s = open(SettingActivity.class);
		ListView list = (ListView) s.findViewById(R.id.lv_setting_1);
		// Eight rows in the first list: row 0's switch is hidden, row 5 is remember-password (on
		// by default), row 6 is auto-login and row 7 is voice control.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.bt_item_setting_switch).getVisibility());
		View savePwd = row(list, 5).findViewById(R.id.bt_item_setting_switch);
		assertEquals(R.drawable.setting_switch_on, background(savePwd));
		savePwd.performClick();
		assertEquals(R.drawable.setting_switch_off, background(savePwd));
		row(list, 7).findViewById(R.id.bt_item_setting_switch).performClick();
		assertTrue(Consts.isVoiceControl);

		// Clearing the static flag plays the part of a fresh app start, so the true read back
		// below must come from storage and not from memory.
		Consts.isVoiceControl = false; // the next start of the app
		LoginActivity next = open(LoginActivity.class);
		assertEquals("admin", text(next, R.id.edit_login_user));
		// With remember-password off, the login screen fills in the user name but leaves the
		// password empty.
		assertEquals("", text(next, R.id.edit_login_pwd));
		assertTrue(Consts.isVoiceControl);
		assertFalse(new LoginDBHelper(next).queryUserByName("admin").getIsSavePwd());
	}

	@Test
	public void autoLoginLogsInFromTheLoginScreenWithTheSavedUser() throws Exception {
		startGateway(false);
		login("admin", "Secret");
		SettingActivity s = open(SettingActivity.class);
		ListView list = (ListView) s.findViewById(R.id.lv_setting_1);
		View auto = row(list, 6).findViewById(R.id.bt_item_setting_switch);
		assertEquals(R.drawable.setting_switch_off, background(auto));
		auto.performClick();
		// The switch is stored as the string true under the IsAutoLogin parameter.
		assertEquals("true", new DBHelper().getParaValue("IsAutoLogin"));

		// With the flag cleared and the gateway's connections dropped, the new login screen has to
		// log in afresh by itself, with no fields typed, before it starts the main screen.
		Consts.loginFlag = false;
		gw.dropConnections();
		LoginActivity next = open(LoginActivity.class);
		waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
		assertEquals(SelrelioActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Consts.loginFlag);
	}

	/** A finger's tap on the popup's wheel (android:id/NAME) at DOWN of its height, the popup drawing until it has turned. */
	private static void tapWheel(View popup, String wheel, float down, BooleanSupplier turned) throws InterruptedException {
		// Idled first so the popup is laid out and the wheel has a size to tap.
		shadowOf(Looper.getMainLooper()).idle();
		// The wheel is looked up by its id name in the android package, since the pickers build it
		// from system layouts; TestHome.tap puts the finger at half the width and at DOWN of the
		// height.
		TestHome.tap(popup.findViewById(Resources.getSystem().getIdentifier(wheel, "id", "android")), 0.5f, down);
		// A bitmap the size of the window; drawing into it on each poll lets the wheel's scroll
		// move on, as it would on a screen, until turned reports the new value.
		Canvas screen = new Canvas(Bitmap.createBitmap(popup.getRootView().getWidth(), popup.getRootView().getHeight(),
				Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			popup.getRootView().draw(screen);
			return turned.getAsBoolean();
		});
	}

	@Test
	public void hostParametersShowTheGatewaysValuesAndSetItsTimeAndAutoUpdate() throws Exception {
		startGateway(false, "userid=777");
		login("admin", "Secret");
		// Cleared so that the wait below matches the AUTOUPDATE answer to this screen's queries,
		// and not an answer left over from the login.
		Commdata.netbackstr = "";
		SettingHostParamActivity a = open(SettingHostParamActivity.class);
		waitFor(() -> Commdata.netbackstr.contains("*AUTOUPDATE*")); // the last answer of the opening queries
		assertTrue(text(a, R.id.version).startsWith("V4.0.3"));
		// userid=777, given to startGateway, comes back in the user id field.
		assertEquals("777", text(a, R.id.et_setting_hostparam_userid));
		assertFalse(text(a, R.id.et_setting_hostparam_data).isEmpty());

		View autoUpdate = a.findViewById(R.id.update_switch);
		autoUpdate.performClick();
		// The switch turns on only after the gateway answers, hence the wait; the gateway then
		// holds ON under autoupdate.
		waitFor(() -> background(autoUpdate) == R.drawable.switch_on);
		assertEquals("ON", gw.state.get("autoupdate", null));

		// A bare ACTION_UP touch on the field opens the date popup, so the latest popup window is
		// the date one.
		a.findViewById(R.id.et_setting_hostparam_data)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		View date = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		DatePicker picker = (DatePicker) date.findViewById(R.id.tp_popupwindow_date);
		// The month is zero-based, so this is 20 May 2031; the year-wheel tap moves it to 2032,
		// which is read back later as 05/20/2032.
		picker.updateDate(2031, 4, 20);
		// a finger's tap below the middle of the year wheel turns it on a year
		tapWheel(date, "year", 5 / 6f, () -> picker.getYear() == 2032);
		date.findViewById(R.id.bt_popupwindow_commit_date).performClick();
		waitForToast(a.getString(R.string.update_time_success));

		// a finger's tap above the middle of the hour wheel turns it back an hour, as the window draws
		int hour = (Integer.parseInt(text(a, R.id.et_setting_hostparam_time).split(":")[0]) + 23) % 24;
		a.findViewById(R.id.et_setting_hostparam_time)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		View time = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		TimePicker hours = (TimePicker) time.findViewById(R.id.tp_popupwindow_time);
		tapWheel(time, "hour", 1 / 6f, () -> hours.getCurrentHour() == hour);
		time.findViewById(R.id.bt_popupwindow_commit_time).performClick();
		waitForToast(a.getString(R.string.update_time_success));

		// A new screen reads the date and time back from the gateway, which shows that both
		// commits reached it.
		SettingHostParamActivity again = open(SettingHostParamActivity.class);
		waitFor(() -> text(again, R.id.et_setting_hostparam_data).equals("05/20/2032"));
		assertTrue(text(again, R.id.et_setting_hostparam_time).startsWith(String.format("%02d:", hour)));
	}

	@Test
	public void firmwareUpdateShowsItsDetailsThenRunsWithUpdateLoading() throws Exception {
		startGateway(false);
		login("admin", "Secret");
		Commdata.netbackstr = "";
		SettingHostParamActivity a = open(SettingHostParamActivity.class);
		waitFor(() -> Commdata.netbackstr.contains("*AUTOUPDATE*")); // the last answer of the opening queries
		assertTrue(text(a, R.id.version).startsWith("V4.0.3"));
		a.findViewById(R.id.et_setting_hostparam_testUpdate).performClick();
		// The wait asks for a dialog that has the ensure button, so a wait dialog shown in the
		// meantime does not satisfy it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_ensure) != null);
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("V4.0.2 to V4.0.3", ((TextView) details.findViewById(R.id.tv_custom_dialog_msg)).getText().toString());
		details.findViewById(R.id.tv_custom_dialog_ensure).performClick();

		// UpdateLoading shows while the update runs and closes when it is done; only after that
		// does the gateway hold V4.0.3 as installed.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateLoading);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		assertEquals("V4.0.3", gw.state.get("firmware.installed", null));
		waitFor(() -> dialogText().startsWith("升级准备完毕"));
	}

	@Test
	public void restartNeedsTheAdministratorsPasswordAsTyped() throws Exception {
		startGateway(false);
		login("admin", "Secret");
		RestartActivity r = open(RestartActivity.class);
		// Each row holds the user, the password and the toast expected: a password that differs
		// only in case is refused, and the guest account is refused for not being an
		// administrator.
		String[][] tries = { { "admin", "secret", "密码错误" }, { "guest", "pw", "不是管理员" } };
		for (String[] t : tries) {
			((EditText) r.findViewById(R.id.user_id)).setText(t[0]);
			((EditText) r.findViewById(R.id.user_password)).setText(t[1]);
			r.findViewById(R.id.btn).performClick();
			waitForToast(t[2]);
		}
		((EditText) r.findViewById(R.id.user_id)).setText("admin");
		((EditText) r.findViewById(R.id.user_password)).setText("Secret");
		// While update.progress is non-empty the restart is refused with its own toast; emptying
		// it lets the same credentials through, and the gateway counts one reboot.
		gw.state.put("update.progress", "50"); // the gateway is busy updating
		r.findViewById(R.id.btn).performClick();
		waitForToast("不支持该操作");
		gw.state.put("update.progress", "");
		r.findViewById(R.id.btn).performClick();
		waitFor(() -> dialogText().startsWith("验证通过"));
		assertEquals("1", gw.state.get("reboots", null));
	}

	@Test
	public void aNonAdministratorCannotChangeHostParameters() throws Exception {
		startGateway(false);
		login("guest", "pw");
		SettingHostParamActivity a = open(SettingHostParamActivity.class);
		// Waits until the gateway's values are shown, so the disabled state is checked on a filled
		// screen.
		waitFor(() -> !text(a, R.id.et_setting_hostparam_data).isEmpty());
		for (int id : new int[] { R.id.et_setting_hostparam_data, R.id.et_setting_hostparam_time,
				R.id.et_setting_hostparam_testUpdate, R.id.et_setting_hostparam_restart, R.id.update_switch }) {
			assertFalse(a.findViewById(id).isEnabled());
		}
		a.findViewById(R.id.et_setting_hostparam_data)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The same touch that opens the date popup for the administrator opens nothing here.
		assertNull(shadowOf(a.getApplication()).getLatestPopupWindow());
	}

	/** The gateway's home: the seed database with its first area renamed. */
	private static String gatewayHome() throws Exception {
		// A temp copy of the app's seed zjdata.db, deleted when the JVM exits. Renaming area 1 to
		// Gateway hall lets the sync test tell the gateway's database from the app's own, whose
		// first area is Living room.
		File f = File.createTempFile("gateway", ".db");
		f.deleteOnExit();
		Files.copy(new File(Consts.DBPATH, "zjdata.db").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE Area SET AreaName=? WHERE AreaID=1", new Object[] { "Gateway hall" });
		db.close();
		return f.getPath();
	}

	/** The latest question dialog (progress dialogs are AlertDialogs too), or null. */
	private static AlertDialog question() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so without this check the sync's progress dialog
		// would pass for the question.
		return d instanceof ProgressDialog ? null : d;
	}

	private void syncDatabase(SettingActivity s) throws Exception {
		// Reset first so that the wait below needs the question raised by this click; row 2 of the
		// first list is the database sync.
		ShadowAlertDialog.reset();
		clickRow((ListView) s.findViewById(R.id.lv_setting_1), 2);
		waitFor(() -> question() != null);
		yes();
	}

	private void setServerAddress(String address) {
		SettingHostIpActivity a = open(SettingHostIpActivity.class);
		((EditText) a.findViewById(R.id.et_setting_hostip_ip)).setText(address);
		a.findViewById(R.id.bt_setting_hostip_confirm).performClick();
		// The screen finishes itself only when it accepts the address.
		assertTrue(a.isFinishing());
	}

	@Test
	public void theServerAddressIsSavedAndTheHttpCallsUseIt() throws Exception {
		// Port 8088 is needed because the app's HTTP calls go to that fixed port on the saved
		// address; dbversion=7 makes the sync offer a download.
		startGateway(true, "database=" + gatewayHome(), "dbversion=7");
		login("admin", "Secret");
		SettingHostIpActivity shown = open(SettingHostIpActivity.class);
		// The field shows the address the app is currently pointed at.
		assertEquals("127.0.0.1", text(shown, R.id.et_setting_hostip_ip));
		SettingActivity s = open(SettingActivity.class);

		// The address is stored even though nothing answers there, so the sync's download fails
		// and shows down_fail.
		setServerAddress("[::1]"); // loopback, where no gateway answers
		assertEquals("[::1]", new DBHelper().getParaValue("FTP"));
		syncDatabase(s);
		waitForToast(s.getString(R.string.down_fail));

		setServerAddress("127.0.0.1");
		syncDatabase(s);
		waitForToast(s.getString(R.string.down_success));
		assertEquals("127.0.0.1", new DBHelper().getParaValue("FTP"));
	}

	@Test
	public void databaseSyncReplacesTheHomeWhenTheGatewaysVersionDiffers() throws Exception {
		startGateway(true, "database=" + gatewayHome(), "dbversion=7");
		login("admin", "Secret");
		// Before the sync the app's own home is in place, with Living room as its first area.
		assertEquals("Living room", new DBHelper().getAllAreaBean().get(0).getAreaName());
		SettingActivity s = open(SettingActivity.class);
		syncDatabase(s);
		waitForToast(s.getString(R.string.down_success));

		DBHelper db = new DBHelper();
		List<String> areas = new ArrayList<>();
		for (AreaBean area : db.getAllAreaBean()) {
			areas.add(area.getAreaName());
		}
		assertTrue(areas.contains("Gateway hall"));
		assertFalse(areas.contains("Living room"));
		// The new home takes the gateway's version 7, while the last user name and the gateway's
		// intranet port carry over into it.
		assertEquals("7", db.getParaValue("DataVersion"));
		assertEquals("admin", db.getParaValue("LastUserName"));
		assertEquals(String.valueOf(gw.tcpPort), db.getParaValue("IntranetPort"));

		// the same version again: nothing to offer
		ShadowAlertDialog.reset();
		// With the versions equal, the gateway's *DATABASE*7# answer arrives and no question
		// dialog follows it.
		Commdata.netbackstr = "";
		clickRow((ListView) s.findViewById(R.id.lv_setting_1), 2);
		waitFor(() -> Commdata.netbackstr.endsWith("*DATABASE*7#"));
		assertNull(question());
	}

	@Test
	public void pushBindingTogglesAndTheRecordListShowsAndClears() throws Exception {
		startGateway(false);
		login("admin", "Secret");
		// the push service hands two notifications to the app's receiver
		JPushInterface.deliverNotification(RuntimeEnvironment.getApplication(), "Alarm", "Door opened");
		JPushInterface.deliverNotification(RuntimeEnvironment.getApplication(), "Alarm", "Smoke detected");
		// Idling delivers both broadcasts to the app's receiver before the bind screen reads the
		// records.
		shadowOf(Looper.getMainLooper()).idle();

		SettingBindActivity b = open(SettingBindActivity.class);
		// The device id shown is the IMEI the login used; the point is visible because there are
		// unread records.
		assertEquals("ID:42", text(b, R.id.tv_setting_bind_device_id));
		assertEquals(View.VISIBLE, b.findViewById(R.id.iv_push_point).getVisibility());
		View bind = b.findViewById(R.id.bt_setting_bind_switch);
		bind.performClick();
		waitFor(() -> background(bind) == R.drawable.switch_on);
		// Each check passes the opposite of the expected value as its default, so a key that was
		// never written fails it.
		assertTrue(b.getSharedPreferences("push_set", 0).getBoolean("isBind", false));
		bind.performClick();
		waitFor(() -> background(bind) == R.drawable.switch_off);
		assertFalse(b.getSharedPreferences("push_set", 0).getBoolean("isBind", true));

		b.findViewById(R.id.bt_push_record).performClick();
		// The click only requests the record screen; the test checks the intent and then builds
		// the screen itself.
		Intent record = shadowOf(b).getNextStartedActivity();
		assertEquals(PushRecordActivity.class.getName(), record.getComponent().getClassName());
		PushRecordActivity p = open(PushRecordActivity.class);
		ListView list = (ListView) p.findViewById(R.id.lv_setting_push_record);
		// row 0 is the pull-to-refresh header; the newest record comes first
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Smoke detected", ((JPushNotifactionBean) list.getAdapter().getItem(1)).getJPushContent());
		assertEquals("Alarm", ((JPushNotifactionBean) list.getAdapter().getItem(1)).getJPushTitle());
		// Clearing asks first. After yes, only the header entry remains and hasNewPushRecord is
		// written as false; its default of true means it has to be written.
		p.findViewById(R.id.iv_delete).performClick();
		yes();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(p.getSharedPreferences("push_set", 0).getBoolean("hasNewPushRecord", true));
	}

	@Test
	public void aboutShowsTheAppAndGatewayVersionsAndTheAppInitDetails() throws Exception {
		startGateway(false);
		login("admin", "Secret");
		// The app reads its init details from initDir/init/init.cfg under its files directory, one
		// list row per line: these two lines give two rows, and item 1 is the second line.
		File cfg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "initDir/init/init.cfg");
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), "Demo Homes Ltd\nTel 0123\n".getBytes("UTF-8"));

		AboutUsActivity a = open(AboutUsActivity.class);
		assertEquals(a.getString(R.string.app_version) + "1.0", text(a, R.id.tv_about_app_version));
		// The gateway's version arrives later and is also stored as the AppVersion parameter.
		waitFor(() -> text(a, R.id.tv_about_us_version).endsWith("V4.0.2"));
		assertEquals("V4.0.2", new DBHelper().getParaValue("AppVersion"));
		ListView list = (ListView) a.findViewById(R.id.lv_about_us_company_info);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Tel 0123", list.getAdapter().getItem(1));
	}

	@Test
	public void exitAsksThenFinishesEveryScreenAndStopsTheServices() {
		// No gateway is started. The confirm finishes every open screen, stops
		// ReceiveMessageService and kills the process, which Robolectric only records.
		SettingHostIpActivity other = open(SettingHostIpActivity.class);
		SettingActivity s = open(SettingActivity.class);
		clickRow((ListView) s.findViewById(R.id.lv_setting_2), 1);
		// At first, row 1 of the second list only asks; nothing finishes until yes.
		assertFalse(s.isFinishing());
		yes();
		assertTrue(s.isFinishing());
		assertTrue(other.isFinishing());
		assertEquals(ReceiveMessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
