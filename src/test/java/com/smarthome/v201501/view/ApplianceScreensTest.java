/*
 * Opens each appliance activity the way its device row would, by handing it a DeviceBean in the
 * "extra_currentDevice" extra, against a GatewayStandIn that setUp starts and logs into through
 * TestHome.login. Each test may seed gw.state keys first, then clicks the screen's controls and
 * uses waitFor to poll until the screen or gw.state shows the round trip, because replies arrive
 * on other threads. setUp must reset, start the gateway and log in, in that order. tearDown walks
 * the screen built by open() back through its lifecycle, removes the login service from
 * EventCenter and stops the gateway, so every test gets a fresh gateway and receiver.
 */
package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.adapter.DeviceLVAdapter;
import com.smarthome.v201501.chart.LineChart03View;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.utils.Commdata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The appliance screens, opened as their device rows open them, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApplianceScreensTest {
	/**
	 * One gateway per test. Its state holds string values read by value(), and per-device arrays
	 * read through state.device(id).
	 */
	private GatewayStandIn gw;
	/**
	 * The logged-in service. Its instance is the EventCenter source that tearDown removes.
	 */
	private ServiceController<ReceiveMessageService> service;
	/**
	 * Only the activity built by open() is recorded here. Screens a test builds directly, as the
	 * outlet and intercom tests do, are not torn down by tearDown.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		TestHome.reset();
		// The gateway answers as imei 42 with the admin account that the login on the next line
		// uses.
		gw = GatewayStandIn.start("imei=42", "admin:secret");
		service = TestHome.login(gw, "admin", "secret");
	}

	@After
	public void tearDown() {
		// This is null when a test never called open(), as in the intercom test.
		if (controller != null) {
			// The calls undo setup() in reverse order, so the screen is destroyed while the
			// gateway it talks to is still running.
			controller.pause().stop().destroy();
		}
		// Detaches this test's service before the gateway stops, so the next test's service is the
		// one that receives events.
		EventCenter.removeSource(service.get());
		gw.stop();
	}

	/**
	 * Builds the screen with the DeviceBean its row would pass. Area, type and id decide which
	 * gateway keys the screen works with; for example, open(VRVActivity.class, 2, 75, 16) produces
	 * the DAKIN.16.* keys. setup() runs create through resume, so the screen's first queries are
	 * already sent when it returns.
	 */
	private <T extends Activity> T open(Class<T> screen, int area, int type, int id) {
		DeviceBean d = new DeviceBean();
		d.setAreaID(area);
		d.setDeviceTypeID(type);
		d.setDeviceID(id);
		d.setAreaName("Bedroom");
		d.setDeviceName("Unit");
		ActivityController<T> c = Robolectric.buildActivity(screen,
				new Intent().putExtra("extra_currentDevice", d)).setup();
		// Kept for tearDown. A second open() in the same test would replace it.
		controller = c;
		return c.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the gateway holds no value for the key. The lambdas compare with
	 * "1".equals(...), so an absent key keeps them false instead of throwing.
	 */
	private String value(String key) {
		return gw.state.get(key, null);
	}

	/**
	 * The resource id the ImageView's drawable was created from. The screens swap images rather
	 * than text, so tests compare this id with R.drawable ids.
	 */
	private static int imageRes(Activity a, int id) {
		return shadowOf(((android.widget.ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void vrvShowsItsStateAndSendsPowerWindAndMode() throws Exception {
		// Seeded before the screen opens, so the screen's first query already returns 18.
		gw.state.put("DAKIN.16.SETTEMP", "18");
		VRVActivity a = open(VRVActivity.class, 2, 75, 16);
		// The room temperature is not seeded; it is whatever the gateway reports. Waiting for it
		// means the query reply has been applied, so the assertions below see the seeded set
		// temperature.
		waitFor(() -> "28".equals(text(a, R.id.tv_vrv_room_temp)));
		assertEquals("18", text(a, R.id.tv_vrv_temp_num));
		// This is the label the screen derives from the set temperature of 18.
		assertEquals("偏冷", text(a, R.id.tv_vrv_temp_state));

		a.findViewById(R.id.iv_vrv_switch).performClick();
		// Waits for the switch image before reading WORK, so the command has gone out and come
		// back.
		waitFor(() -> imageRes(a, R.id.iv_vrv_switch) == R.drawable.vrv_switch_on_bg);
		assertEquals("1", value("DAKIN.16.WORK"));
		a.findViewById(R.id.iv_vrv_wind_add).performClick();
		// One step up on the wind control leaves the gateway's WIND value at 2.
		waitFor(() -> "2".equals(value("DAKIN.16.WIND")));
		a.findViewById(R.id.iv_vrv_mode_more).performClick();
		// The mode choices live in a popup window, which is reached through the application
		// shadow's latest popup rather than through the activity's views.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_mode_heater).performClick();
		// Choosing the heater entry sends MODE 3, and the mode label follows.
		waitFor(() -> "3".equals(value("DAKIN.16.MODE")));
		assertEquals("制热模式", text(a, R.id.tv_vrv_mode_txt));
	}

	@Test
	public void freshAirSwitchesOnAndShowsWhatTheUnitReports() throws Exception {
		PrimaryAirActivity a = open(PrimaryAirActivity.class, 2, 76, 17);
		// Humidity and temperature both come from the gateway unseeded. Waiting for the humidity
		// means the reply has been shown.
		waitFor(() -> "45".equals(text(a, R.id.tv_pri_air_hum_num)));
		assertEquals("25", text(a, R.id.tv_pri_air_temp_num)); // hex 19
		// The screen opens switched off before anything is clicked.
		assertEquals(R.drawable.vrv_switch_off_bg, imageRes(a, R.id.iv_primary_air_switch));
		a.findViewById(R.id.iv_primary_air_switch).performClick();
		waitFor(() -> imageRes(a, R.id.iv_primary_air_switch) == R.drawable.vrv_switch_on_bg);
		// Switching on with no seeded mode sends MODE 1, and the label shows that mode.
		assertEquals("1", value("BROAN.17.MODE"));
		assertEquals("换气", text(a, R.id.tv_primary_air_mode_txt));
		// One level step up sends OUTWIND 2.
		a.findViewById(R.id.iv_primary_air_level_add).performClick();
		waitFor(() -> "2".equals(value("BROAN.17.OUTWIND")));
	}

	@Test
	public void freshAirSwitchedOffInExhaustComesBackInExhaustAtItsLevel() throws Exception {
		// Mode 2 and level 3 are seeded, so the screen opens in that mode, as the label wait below
		// confirms.
		gw.state.put("BROAN.17.MODE", "2");
		gw.state.put("BROAN.17.OUTWIND", "3");
		PrimaryAirActivity a = open(PrimaryAirActivity.class, 2, 76, 17);
		waitFor(() -> "排风".equals(text(a, R.id.tv_primary_air_mode_txt)));
		a.findViewById(R.id.iv_primary_air_switch).performClick();
		waitFor(() -> imageRes(a, R.id.iv_primary_air_switch) == R.drawable.vrv_switch_off_bg);
		// After switching off, the gateway reports on device 5, so the last message the app
		// received is no longer about this unit.
		gw.deviceState(5, 0); // another device's report after the off one
		// Commdata.netbackstr holds the app's latest received message. String.valueOf keeps the
		// poll from throwing while it is still null.
		waitFor(() -> String.valueOf(Commdata.netbackstr).contains("BROADCAST*5:0"));
		// Switching back on must still send mode 2 and level 3 from what the screen kept, not from
		// the latest message.
		a.findViewById(R.id.iv_primary_air_switch).performClick();
		waitFor(() -> imageRes(a, R.id.iv_primary_air_switch) == R.drawable.vrv_switch_on_bg);
		assertEquals("2", value("BROAN.17.MODE"));
		assertEquals("3", value("BROAN.17.OUTWIND"));
	}

	@Test
	public void humidifierPowerAnionAndTargetEachReachTheUnit() throws Exception {
		// The seeded target humidity of 55 is what the screen is expected to show.
		gw.state.put("HUMIDIFIER.15.HUM", "55");
		HumidifierActivity a = open(HumidifierActivity.class, 2, 73, 15);
		waitFor(() -> "55".equals(text(a, R.id.tv_humidifier_hum)));
		a.findViewById(R.id.iv_humidifier_switch).performClick();
		// The humidifier's on state uses selector_hum_on_bg, unlike the switch_on backgrounds of
		// the other screens.
		waitFor(() -> imageRes(a, R.id.iv_humidifier_switch) == R.drawable.selector_hum_on_bg);
		assertEquals("1", value("HUMIDIFIER.15.MODE"));
		View anion = a.findViewById(R.id.btn_humidifier_anion_switch);
		anion.performClick();
		// The anion switch shows its state through its background, not through an image.
		waitFor(() -> shadowOf(anion.getBackground()).getCreatedFromResId() == R.drawable.switch_on);
		assertEquals("1", value("HUMIDIFIER.15.DENGLIZI"));
		// A second click toggles it back, and DENGLIZI returns to 0.
		anion.performClick();
		waitFor(() -> "0".equals(value("HUMIDIFIER.15.DENGLIZI")));
		a.findViewById(R.id.iv_humidifier_switch).performClick();
		waitFor(() -> "0".equals(value("HUMIDIFIER.15.MODE")));
		// Slot 3 of the device array, which the other tests read as the device's state, is 0 once
		// the unit is switched off.
		assertEquals(0, gw.state.device(15)[3]);
	}

	@Test
	public void waterFilterChainsItsQueriesAndFlushes() throws Exception {
		WaterFilterActivity a = open(WaterFilterActivity.class, 2, 72, 14);
		// This progress view is shown while the screen waits on its chained queries.
		View wait = a.findViewById(R.id.pb_water_filter);
		// hidden only once the five filter rings have been animated from their worker threads
		waitFor(() -> wait.getVisibility() == View.INVISIBLE);
		// The before-filter reading, the quality string and the ">150" flow text all come from the
		// gateway's unseeded answers.
		assertEquals("180", text(a, R.id.tv_water_filter_before_filter));
		assertEquals(a.getString(R.string.hight_quality), text(a, R.id.tv_water_filter_quality));
		assertEquals(">150", text(a, R.id.tv_water_filter_flow));
		a.findViewById(R.id.rl_water_filter_flushing).performClick();
		// Flushing sends FLUSH 1. The bar is shown again while the queries repeat, so the test
		// also waits for it to hide.
		waitFor(() -> "1".equals(value("WATERFILTER.14.FLUSH")) && wait.getVisibility() == View.INVISIBLE);
		a.t.cancel();
	}

	@Test
	public void smartDoorReadsItsSensorsAndUnlocks() throws Exception {
		SmartDoorActivity a = open(SmartDoorActivity.class, 2, 74, 18);
		// The light reading is awaited first; by then the temperature and humidity readings on the
		// next lines are set.
		waitFor(() -> "300".equals(text(a, R.id.tv_sd_light_txt)));
		assertEquals("25.5", text(a, R.id.tv_sd_temp_num));
		assertEquals("45.0", text(a, R.id.tv_sd_hum_txt));
		// The pdLogin dialog is no longer showing once the readings have arrived.
		assertFalse(a.pdLogin.isShowing());
		a.findViewById(R.id.btn_sd_lock_on).performClick();
		// The toast confirms the unlock. The gateway then holds DOOR 255, and the door image shows
		// open.
		waitFor(() -> "开锁成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("255", value("SMARTDOOR.18.DOOR"));
		assertEquals(R.drawable.smart_door_on, imageRes(a, R.id.iv_door_state));
	}

	@Test
	public void smartDoorShowsItsRingingAlarmAndSwitchesItOff() throws Exception {
		// Seeding ALARM with 16 makes the screen open with its alertor image in the on state.
		gw.state.put("SMARTDOOR.18.ALARM", "16");
		SmartDoorActivity a = open(SmartDoorActivity.class, 2, 74, 18);
		waitFor(() -> "300".equals(text(a, R.id.tv_sd_light_txt)));
		assertEquals(R.drawable.sd_alertor_on, imageRes(a, R.id.iv_sd_alert_state));
		View off = a.findViewById(R.id.btn_sd_alert_off);
		off.performClick();
		// The off button disables itself once the command has been handled, so that is the signal
		// to check ALARM 14 and the off image.
		waitFor(() -> !off.isEnabled());
		assertEquals("14", value("SMARTDOOR.18.ALARM"));
		assertEquals(R.drawable.sd_alertor_off, imageRes(a, R.id.iv_sd_alert_state));
	}

	@Test
	public void outletRowSwitchesItAndItsScreenDrawsTheChosenMonth() throws Exception {
		// The host activity only serves as the context and the starter for the adapter's row.
		BuidingChatActivity host = Robolectric.buildActivity(BuidingChatActivity.class).setup().get();
		DeviceBean outlet = new DeviceBean();
		outlet.setAreaID(2);
		outlet.setDeviceTypeID(22);
		outlet.setDeviceID(13);
		// With this icon and type 22, the adapter builds the row that holds the bt_item_device_3
		// on, off and remote buttons.
		outlet.setImgIco("socket2.png");
		ListView list = new ListView(host);
		// A null convertView makes the adapter inflate and bind a fresh row.
		View row = new DeviceLVAdapter(host, new ArrayList<DeviceBean>(Arrays.asList(outlet)), null)
				.getView(0, null, list);
		row.findViewById(R.id.bt_item_device_3_switch_on).performClick();
		// device(13) stays null until the first command for 13 reaches the gateway, so the null
		// check guards the early polls.
		waitFor(() -> gw.state.device(13) != null && gw.state.device(13)[3] == 255);
		row.findViewById(R.id.bt_item_device_3_switch_off).performClick();
		waitFor(() -> gw.state.device(13)[3] == 0);
		// The remote-control button starts DoubleSideOutletActivity from the host. The shadow
		// records the Intent without launching it, and the screen is built from it below.
		row.findViewById(R.id.bt_item_device_3_switch_remote_control).performClick();
		Intent screen = shadowOf(host).getNextStartedActivity();
		assertEquals(DoubleSideOutletActivity.class.getName(), screen.getComponent().getClassName());

		DoubleSideOutletActivity a = Robolectric.buildActivity(DoubleSideOutletActivity.class, screen).setup().get();
		Button date = (Button) a.findViewById(R.id.bt_hlnscroll_date);
		// The picker reads its start date from the button text. "2024" plus the year string, "2"
		// and the month string gives year 2024 and month 2.
		date.setText("2024" + a.getString(R.string.year) + "2" + a.getString(R.string.month));
		date.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		assertEquals(2024, picker.getYear());
		// Calendar months count from 0, so month 2 in the text is Calendar.FEBRUARY, which is 1.
		assertEquals(Calendar.FEBRUARY, picker.getMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the redraw work that confirming the dialog posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		LineChart03View chart = (LineChart03View) a.findViewById(R.id.lineChartView_right);
		// February 2024 has 29 days, because 2024 is a leap year, so the chart has 29 labels and
		// 29 data points.
		assertEquals(29, chart.getLabels().size());
		assertEquals(29, chart.getChartData().get(0).getDataSet().size());
		// laid out in its HorizontalScrollView at the width of its layout
		assertTrue(chart.getWidth() > 0);
		// Confirming the same date leaves the button text unchanged.
		assertEquals("2024" + a.getString(R.string.year) + "2" + a.getString(R.string.month),
				date.getText().toString());
	}

	@Test
	public void intercomSendsTalkAndOpenDoor() throws Exception {
		Activity a = Robolectric.buildActivity(BuidingChatActivity.class).setup().get();
		a.findViewById(R.id.bt_buiding_chat_switch_chat).performClick();
		// The chat button sends intercom.cmd 1 and the unlock button sends 2. Each wait ends only
		// once the gateway has received that command.
		waitFor(() -> "1".equals(gw.state.get("intercom.cmd", null)));
		a.findViewById(R.id.bt_buiding_chat_switch_unlock).performClick();
		waitFor(() -> "2".equals(gw.state.get("intercom.cmd", null)));
	}

	@Test
	public void colourPickerSendsBlueHighByteAndReturnsTheDevice() throws Exception {
		// Colour screen for device 3 in area 1, type 15.
		ColorPickerActivity a = open(ColorPickerActivity.class, 1, 15, 3);
		a.findViewById(R.id.btn_color_default_2).performClick(); // blue
		// In the 0xBBRRGG order the screens use, blue sets the high byte, so the gateway stores
		// 0xFF0000.
		waitFor(() -> gw.state.device(3) != null && gw.state.device(3)[3] == 0xFF0000);
		// The int is concatenated in decimal, so the message carries 3:65535. That is 0x00FFFF:
		// red and green full, blue empty, which is yellow.
		gw.broadcast("*HA*42*BROADCAST*3:" + 0x00FFFF + ";#"); // the gateway reports yellow
		View shown = a.findViewById(R.id.viewColorShow);
		// The screen paints its preview as a ColorDrawable, so the reported value must appear as
		// Color.YELLOW.
		waitFor(() -> ((ColorDrawable) shown.getBackground()).getColor() == Color.YELLOW);
		// finishThis sets the result that a back press would give to the device list.
		a.finishThis();
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The returned device carries the reported 0x00FFFF rather than the 0xFF0000 that was
		// clicked.
		assertEquals(0x00FFFF, ((DeviceBean) result.getSerializableExtra("extra_currentDevice")).getState());
		assertTrue(a.isFinishing());
	}
}
