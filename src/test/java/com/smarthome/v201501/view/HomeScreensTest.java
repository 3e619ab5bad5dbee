/*
 * Tests the main screen, the area and type lists, the device list and the device screens against a
 * GatewayStandIn. setUp creates ReceiveMessageService without logging in and copies the display's
 * size and density into Consts. Tests that need a gateway call connect(), which logs in through
 * SmartComm and waits for Consts.loginFlag. Rows are bound fresh with row(), and device states are
 * read from the adapter's beans with state(), so assertions see what broadcasts and returned
 * results changed. openFromRow() and returnTo() go from a row's arrow to a device screen and back,
 * delivering the screen's result to DeviceActivity.
 */
package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.DevicetypeGroupBean;
import com.smarthome.v201501.selfview.CircleSeekBar;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.common.util.SmartComm;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.widget.CustomDrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Main screen, areas, device lists and the everyday device screens against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
	/**
	 * Stays null in tests that never start a gateway, which is why tearDown checks it.
	 */
	private GatewayStandIn gw;
	private ServiceController<ReceiveMessageService> service;

	@Before
	public void setUp() {
		TestHome.reset();
		// Cleared so that connect() can wait for the login to set it.
		Consts.loginFlag = false;
		Consts.key = Consts.oldKey;
		Consts.LINK_STYLE = 1;
		// the measures the main screen takes (SelrelioActivity.getData), by which the device screens size their views
		DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Consts.interfaceWidth = m.widthPixels;
		Consts.interfaceHeight = m.heightPixels;
		Consts.windowDensity = m.density;
		// A bare service with no login. connect() logs in separately when a test needs the
		// gateway.
		service = Robolectric.buildService(ReceiveMessageService.class).create();
	}

	@After
	public void tearDown() {
		EventCenter.removeSource(service.get());
		if (gw != null) {
			gw.stop();
		}
	}

	private void connect() throws Exception {
		gw = GatewayStandIn.start("imei=42", "admin:secret");
		// Logs in over loopback to the gateway's port and waits for loginFlag.
		SmartComm.getInstance().socketConnected("42", "127.0.0.1", "127.0.0.1", gw.tcpPort, "admin", "secret");
		waitFor(() -> Consts.loginFlag);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Uses the current uptime so the touch events carry fresh times. Point (1, 1) lies inside
		// the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private static AreaBean area(int id, String name) {
		AreaBean a = new AreaBean();
		a.setAreaID(id);
		a.setAreaName(name);
		return a;
	}

	private static DeviceActivity devices(AreaBean area) {
		return Robolectric.buildActivity(DeviceActivity.class,
				new Intent().putExtra("extra_currentAreaBean", area)).setup().get();
	}

	/** The list row (bound now) of a device. */
	private static View row(ListView list, int deviceId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((DeviceBean) list.getAdapter().getItem(i)).getDeviceID() == deviceId) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no row for device " + deviceId);
	}

	/**
	 * Reads the bean in the adapter, which broadcasts and returned results update.
	 */
	private static int state(ListView list, int deviceId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			DeviceBean d = (DeviceBean) list.getAdapter().getItem(i);
			if (d.getDeviceID() == deviceId) {
				return d.getState();
			}
		}
		throw new AssertionError("no device " + deviceId);
	}

	@Test
	public void mainScreenUnpacksTheGatewaysInitPackageAndItsTilesOpenTheirScreens() throws Exception {
		gw = GatewayStandIn.start("imei=42", "http=8088", "admin:secret");
		// Points the app at this gateway, whose http=8088 option the login below goes through.
		TestHome.pointAt(gw);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_imei)).setText("42");
		((EditText) login.findViewById(R.id.edit_login_user)).setText("admin");
		((EditText) login.findViewById(R.id.edit_login_pwd)).setText("secret");
		login.findViewById(R.id.btn_login_sign_in).performClick();
		// peek leaves the Intent in place, so getNextStartedActivity can still take it below.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		SelrelioActivity main = Robolectric.buildActivity(SelrelioActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		ImageView title = (ImageView) main.findViewById(R.id.iv_title);
		// The title image appears once the init package has been unpacked, so init.cfg can be
		// checked after this wait.
		waitFor(() -> title.getDrawable() != null);
		assertTrue(new File(main.getFilesDir(), "initDir/init/init.cfg").exists());

		// Tiles and screens are paired by index. Each tile gets DOWN then UP touches, and the
		// tile's screen must be the next one started.
		int[] tiles = { R.id.ll_main_area_manage, R.id.ll_main_type_manage, R.id.ll_main_scene_manage,
				R.id.ll_main_task_manage, R.id.ll_security_manage, R.id.ll_main_buiding_speak, R.id.ll_more };
		Class<?>[] screens = { AreaActivity.class, TypeActivity.class, SceneActivity.class, TaskActivity.class,
				SecurityActivity.class, BuidingChatActivity.class, SettingActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			View tile = main.findViewById(tiles[i]);
			touch(tile, MotionEvent.ACTION_DOWN);
			touch(tile, MotionEvent.ACTION_UP);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void areasExpandToTheirChildAreasAndOpenAnAreasDevices() throws Exception {
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(Consts.DBPATH + Consts.DBNAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		// Floor 3 is added at the top level with children 4 and 5, whose ParentAreaID is 3. Each
		// new area also gets a GrpAuth row.
		sql.execSQL("INSERT INTO Area(AreaID,ParentAreaID,[Index],AreaName,ImgIco) VALUES(3,0,3,'Upstairs',"
				+ "'area_living.png'),(4,3,1,'Study','area_bedroom.png'),(5,3,2,'Hall','area_living.png')");
		sql.execSQL("INSERT INTO GrpAuth(ID,AreaID,GRP) VALUES(3,3,1),(4,4,1),(5,5,1)");
		sql.close();
		AreaActivity a = Robolectric.buildActivity(AreaActivity.class).setup().get();
		ExpandableListView floors = (ExpandableListView) a.findViewById(R.id.elv_area);
		ListView rooms = (ListView) a.findViewById(R.id.lv_area);
		// Floor 3 appears in the floors list rather than here, which leaves two rooms.
		assertEquals(2, rooms.getAdapter().getCount());
		// One row is an item plus a divider. The folded height rounds one row; for example, 50.4
		// pixels gives 50.
		float row = a.getResources().getDimension(R.dimen.height_item_device)
				+ a.getResources().getDimension(R.dimen.height_item_divider);
		int folded = floors.getLayoutParams().height;
		assertEquals((int) (row + 0.5f), folded);

		// Clicks group position 0 with id 3. Expanding floor 3 adds two child rows to the height.
		floors.performItemClick(null, 0, 3);
		assertTrue(floors.isGroupExpanded(0));
		assertEquals(folded + (int) (2 * row + 0.5f), floors.getLayoutParams().height);
		// Flat position 2 is the second child, Hall, after the group and Study. Clicking it opens
		// Hall's devices.
		floors.performItemClick(null, 2, 5);
		AreaBean hall = (AreaBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("extra_currentAreaBean");
		assertEquals("Hall", hall.getAreaName());
		// Clicking the group again folds it back to one row.
		floors.performItemClick(null, 0, 3);
		assertEquals(folded, floors.getLayoutParams().height);

		// Room position 1, with id 2, opens area 2's devices.
		rooms.performItemClick(null, 1, 2);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(DeviceActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, ((AreaBean) open.getSerializableExtra("extra_currentAreaBean")).getAreaID());
	}

	@Test
	public void deviceListShowsTheGatewaysStatesSensorsSceneAndDrawer() throws Exception {
		connect();
		gw.state.put("security.1", "1");
		gw.state.put("scene.1", "1");
		// A state of 128 shows as 50%, because 128 / 255 is about 50.2%.
		gw.state.setDevice(1, 13, 2, 128);
		// Sensor values are given in hundredths: 2530 is shown as "25.3", and 4550 on the next
		// line as "45.5%RH".
		gw.state.setDevice(1, 59, 7, 2530);
		gw.state.setDevice(1, 60, 24, 4550);
		DeviceActivity a = devices(area(1, "Living room"));
		ListView list = (ListView) a.findViewById(R.id.lv_device);
		TextView scene = (TextView) a.findViewById(R.id.tv_device_menu_scene_current_mode);
		// The scene name arrives from the gateway, so it marks the seeded states as applied.
		waitFor(() -> "Home".equals(scene.getText().toString()));
		assertEquals("50%", text(row(list, 2), R.id.tv_item_device_2_light_percent));
		assertEquals("45.5%RH", text(row(list, 24), R.id.tv_sensor_1));
		assertEquals(R.drawable.defence_on, shadowOf(a.findViewById(R.id.iv_device_safe).getBackground()).getCreatedFromResId());

		// the sensor carousel: last, first, second, first again
		ViewPager pager = (ViewPager) a.findViewById(R.id.sensor_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// The carousel starts on item 1, the first real page, with copies of the last and first
		// pages at the ends.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("25.3", text((View) pager.getAdapter().instantiateItem(pager, 3), R.id.tv_sensor_1));
		assertEquals("45.5%RH", text((View) pager.getAdapter().instantiateItem(pager, 0), R.id.tv_sensor_1));

		a.findViewById(R.id.ll_more).performClick();
		Canvas screen = new Canvas(Bitmap.createBitmap(Consts.interfaceWidth, Consts.interfaceHeight, Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms, about a second, each drawn so the drawer's slide animation advances
		// until the drawer is open.
		for (int i = 0; i < 60; i++) { // frames of the drawer's slide
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			a.getWindow().getDecorView().draw(screen);
		}
		assertTrue(((CustomDrawerLayout) a.findViewById(R.id.main_drawer_layout)).isDrawerOpen(GravityCompat.START));
		ListView scenes = (ListView) a.findViewById(R.id.lv_device_left_menu_scene);
		assertEquals("Home", text(scenes.getAdapter().getView(0, null, scenes), R.id.tv_item_device_menu_scene_name));
		// The task switch swaps the drawer's scene list for the task list.
		a.findViewById(R.id.ll_device_left_switch_task).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_device_menu_task).getVisibility());
		ListView tasks = (ListView) a.findViewById(R.id.lv_device_menu_task);
		assertEquals("Night lights", text(tasks.getAdapter().getView(0, null, tasks), R.id.tv_item_device_menu_task_name));
	}

	@Test
	public void typesListTheirDevicesWithTheGatewaysStates() throws Exception {
		connect();
		gw.state.setDevice(1, 13, 2, 255);
		gw.state.setDevice(1, 31, 4, 128);
		TypeActivity types = Robolectric.buildActivity(TypeActivity.class).setup().get();
		ListView groups = (ListView) types.findViewById(R.id.lv_type_devicetype);
		// Group position 0 with id 1 is the Lights group.
		groups.performItemClick(null, 0, 1);
		Intent open = shadowOf(types).getNextStartedActivity();
		assertEquals("Lights", ((DevicetypeGroupBean) open.getSerializableExtra("extra_currentDeviceTypeBean"))
				.getTypeGroupName());
		TypeDeviceActivity a = Robolectric.buildActivity(TypeDeviceActivity.class, open).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_type_device);
		assertEquals(3, list.getAdapter().getCount());
		// Waits for the gateway's state for device 2 to reach the bean before the row is bound.
		waitFor(() -> state(list, 2) == 255);
		assertEquals("100%", text(row(list, 2), R.id.tv_item_device_2_light_percent));
	}

	@Test
	public void rowSwitchesCommandTheGatewayAndTheRowFollowsItsBroadcast() throws Exception {
		connect();
		DeviceActivity a = devices(area(1, "Living room"));
		ListView list = (ListView) a.findViewById(R.id.lv_device);
		row(list, 1).findViewById(R.id.bt_item_device_1_switch_on).performClick();
		// The row's state changes only through the gateway's broadcast, so the wait proves the
		// round trip.
		waitFor(() -> state(list, 1) == 1);
		assertEquals(1, gw.state.device(1)[3]);
		row(list, 1).findViewById(R.id.bt_item_device_1_switch_off).performClick();
		waitFor(() -> state(list, 1) == 0);
		row(list, 9).findViewById(R.id.bt_item_device_4_switch_open).performClick();
		waitFor(() -> state(list, 9) == 255);
		row(list, 9).findViewById(R.id.bt_item_device_4_switch_stop).performClick();
		// Stop leaves the blind at 240, which the gateway also holds.
		waitFor(() -> state(list, 9) == 240);
		assertEquals(240, gw.state.device(9)[3]);
	}

	@Test
	public void blindRowWithTwoCommandsShowsNoCommand() throws Exception {
		// the awning's type (32) loses its stop command: open and close are left
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(Consts.DBPATH + Consts.DBNAME, null,
				SQLiteDatabase.OPEN_READWRITE);
		// With STOP removed, the awning's type has only two commands, and the row then labels both
		// of its buttons no_cmd.
		sql.delete("CommandCfg", "DeviceTypeID=? AND CommandTypeName=?", new String[] { "32", "STOP" });
		sql.close();
		DeviceActivity a = devices(area(1, "Living room"));
		View awning = row((ListView) a.findViewById(R.id.lv_device), 9);
		String none = a.getString(R.string.no_cmd);
		assertEquals(none, text(awning, R.id.bt_item_device_4_switch_open));
		assertEquals(none, text(awning, R.id.bt_item_device_4_switch_stop));
	}

	@Test
	public void doorLockDialogSendsThePasswordAndShowsTheAnswer() throws Exception {
		connect();
		DeviceActivity a = devices(area(2, "Bedroom"));
		ListView list = (ListView) a.findViewById(R.id.lv_device);
		// The first password is refused and the second accepted. Each loop reopens the dialog from
		// the row and waits for the matching toast.
		String[] tries = { "000000", "123456" };
		String[] answers = { "密码错误", "开锁成功" };
		for (int i = 0; i < tries.length; i++) {
			row(list, 19).findViewById(R.id.bt_item_device_5_switch_on).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			((EditText) dialog.findViewById(R.id.edit_unlock_password)).setText(tries[i]);
			dialog.findViewById(R.id.tv_dialog_ensure).performClick();
			String answer = answers[i];
			waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void deviceScreensSendTheirCommandsAndReturnTheDeviceToTheList() throws Exception {
		connect();
		DeviceActivity a = devices(area(1, "Living room"));
		ListView list = (ListView) a.findViewById(R.id.lv_device);

		// dimmer: a touch at the top of the half ring is 50%
		LightDimmerActivity dimmer = (LightDimmerActivity) openFromRow(a, list, 2, LightDimmerActivity.class);
		ViewGroup ring = (ViewGroup) dimmer.findViewById(R.id.rl_light_dimmer_bottom);
		// The CircleSeekBar is the ring's last child.
		CircleSeekBar bar = (CircleSeekBar) ring.getChildAt(ring.getChildCount() - 1);
		// The centre x and the centre y minus the padding is the top of the ring. A touch there
		// sends 128, which is 50% of 255.
		int x = bar.mCpoint.x, y = bar.mCpoint.y - bar.mPadding;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> gw.state.device(2) != null && gw.state.device(2)[3] == 128);
		assertEquals("50%", text(dimmer.getWindow().getDecorView(), R.id.tv_light_dimmer_inner_light_percent));
		returnTo(a, dimmer);
		assertEquals("50%", text(row(list, 2), R.id.tv_item_device_2_light_percent));

		ColorPickerActivity colour = (ColorPickerActivity) openFromRow(a, list, 3, ColorPickerActivity.class);
		colour.findViewById(R.id.btn_color_default_0).performClick(); // red: 0xBBRRGG
		// Red in the 0xBBRRGG order is 0x00FF00.
		waitFor(() -> gw.state.device(3) != null && gw.state.device(3)[3] == 0x00FF00);
		returnTo(a, colour);
		// After the screen returns, the row shows Color.RED.
		assertEquals(Color.RED, ((ColorDrawable) row(list, 3).findViewById(R.id.v_item_device_2_light_percent)
				.getBackground()).getColor());

		BlindActivity blind = (BlindActivity) openFromRow(a, list, 4, BlindActivity.class);
		// Holding the open control drives the progress to 100%.
		touch(blind.findViewById(R.id.rl_blind_switch_open), MotionEvent.ACTION_DOWN);
		TextView percent = (TextView) blind.findViewById(R.id.tv_blind_progress_percent);
		waitFor(() -> "100%".equals(percent.getText().toString()));
		returnTo(a, blind);
		assertEquals("100%", text(row(list, 4), R.id.tv_item_device_2_light_percent));

		PushWindowActivity window = (PushWindowActivity) openFromRow(a, list, 10, PushWindowActivity.class);
		window.findViewById(R.id.btn_window_switch).performClick();
		// The window switch sends 0x1100.
		waitFor(() -> gw.state.device(10) != null && gw.state.device(10)[3] == 0x1100);
		touch(window.findViewById(R.id.rl_blind_switch_open), MotionEvent.ACTION_DOWN);
		TextView opened = (TextView) window.findViewById(R.id.tv_blind_progress_percent);
		waitFor(() -> "100%".equals(opened.getText().toString()));
		assertTrue(window.findViewById(R.id.btn_window_switch).isSelected());
		returnTo(a, window);
		// After opening to 100%, the state keeps the high byte from the switch, 0x11, and has a
		// low byte of 0xFF, which the row shows as 100%.
		assertEquals(0x11FF, state(list, 10));
		assertEquals("100%", text(row(list, 10), R.id.tv_item_device_2_light_percent));
	}

	/**
	 * Clicks the row's arrow, checks that the expected screen was started, and builds that screen
	 * from the same Intent.
	 */
	private Activity openFromRow(DeviceActivity a, ListView list, int deviceId, Class<? extends Activity> screen) {
		row(list, deviceId).findViewById(R.id.rl_item_device_2_arrows_right_bg).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	private static void returnTo(DeviceActivity a, Activity screen) {
		// BACK finishes the screen with its result, which must not be null.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertNotNull(result);
		// Delivers the result to the device list, which updates the row's bean from it.
		shadowOf(a).receiveResult(new Intent(a, screen.getClass()), shadowOf(screen).getResultCode(), result);
	}
}
