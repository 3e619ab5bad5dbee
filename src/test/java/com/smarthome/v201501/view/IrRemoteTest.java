package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.IrCustomCommand;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.sqlite.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** IR remotes (TV, TV box, air conditioner), the code library, one-key matching and custom commands against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {
	private GatewayStandIn gw;
	private ServiceController<ReceiveMessageService> service;
	/**
	 * Every activity a test builds, kept so tearDown can take each one through pause, stop and
	 * destroy; a test that builds a controller itself must add it here too.
	 */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Reads the same database the screens write, so a test can check what an action stored.
	 */
	private final DBHelper db = new DBHelper();

	@Before
	public void setUp() throws Exception {
		TestHome.reset();
		gw = GatewayStandIn.start("imei=42", "admin:secret", "irdelay=100");
		service = TestHome.login(gw, "admin", "secret");
	}

	@After
	public void tearDown() {
		// Activities are destroyed first, while the service and gateway they talk to are still up.
		for (ActivityController<? extends Activity> c : controllers) {
			c.pause().stop().destroy();
		}
		// EventCenter is used through static calls, so the service stays registered as a source
		// across tests unless it is removed here.
		EventCenter.removeSource(service.get());
		gw.stop();
	}

	/** Opens a screen for a device as its device row does. */
	private <T extends Activity> T open(Class<T> screen, DeviceBean d) {
		// The device travels in the "extra_currentDevice" extra; setup() runs create, start and
		// resume, so the views exist on return.
		ActivityController<T> c = Robolectric.buildActivity(screen, new Intent().putExtra("extra_currentDevice", d)).setup();
		controllers.add(c);
		return c.get();
	}

	private String value(String key) {
		return gw.state.get(key, null);
	}

	private int deviceState(int id) {
		int[] d = gw.state.device(id);
		return d == null ? -1 : d[3];
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view under root showing this text. */
	private static View withText(View root, String text) {
		// Depth-first search in child order with an exact match on the whole text; returns null
		// when nothing matches, so a caller's performClick then throws.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private View popup(Activity a) {
		// Only the application's latest popup is read, so this must follow directly the click that
		// opened the wanted popup.
		return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String toast() {
		// Returns "" rather than null when no toast was shown yet, so equals and startsWith in
		// waitFor conditions never throw.
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void tvButtonsAndNumbersReachTheGatewayAsIrCommands() throws Exception {
		// Device 5 opens in IrControlActivity and device 11 in IRActivity; each button press
		// reaches the gateway asynchronously, hence the waitFor after every click.
		IrControlActivity tv = open(IrControlActivity.class, db.getDeviceBeanByDeviceID(5));
		assertEquals("Living room-TV", text(tv.getWindow().getDecorView(), R.id.tv_title));
		View root = tv.findViewById(R.id.ll_ir_root);
		withText(root, "Vol+").performClick();
		waitFor(() -> deviceState(5) == 2);
		tv.findViewById(R.id.ir_123).performClick();
		// The number keys live in a popup that the ir_123 button opens.
		withText(popup(tv), "7").performClick();
		waitFor(() -> deviceState(5) == 23);

		IRActivity box = open(IRActivity.class, db.getDeviceBeanByDeviceID(11));
		withText(box.findViewById(R.id.ll_ir_root), "Home").performClick();
		waitFor(() -> deviceState(11) == 24);
	}

	@Test
	public void airConditionerPageSendsItsWholeStateAndKeepsItOnOk() throws Exception {
		DeviceBean air = db.getDeviceBeanByDeviceID(12);
		// The type ID is changed on the bean before open, so the screen receives it inside the
		// intent extra.
		air.setDeviceTypeID(93);
		IRActivity a = open(IRActivity.class, air);
		assertEquals("25℃", text(a.getWindow().getDecorView(), R.id.ir_air_temp));
		a.findViewById(R.id.ir_air_mode).performClick();
		popup(a).findViewById(R.id.item_mode_cool).performClick();
		waitFor(() -> a.getString(R.string.ir_mode_cool).equals(text(a.getWindow().getDecorView(), R.id.tv_air_mode_txt)));
		assertEquals("2", value("ir.12.MODE"));
		assertEquals("25", value("ir.12.TEMP"));
		assertEquals("2", value("ir.12.KEY"));
		a.findViewById(R.id.ir_on_off).performClick();
		waitFor(() -> "0".equals(value("ir.12.POWER")));
		// The power button's selected state follows the gateway's answer, so it is awaited only
		// after POWER changed.
		waitFor(() -> !a.findViewById(R.id.ir_on_off).isSelected());

		// the page opens again with the state the gateway took
		IRActivity again = open(IRActivity.class, air);
		assertEquals(a.getString(R.string.ir_mode_cool), text(again.getWindow().getDecorView(), R.id.tv_air_mode_txt));
		assertFalse(again.findViewById(R.id.ir_on_off).isSelected());
	}

	@Test
	public void codeLibraryShowsTheSetsTriesOneAndChoosesIt() throws Exception {
		IRActivity box = open(IRActivity.class, db.getDeviceBeanByDeviceID(11));
		box.findViewById(R.id.iv_title_menu).performClick();
		withText(popup(box), "Code library").performClick();
		// The click only records the intent; Robolectric does not start it, so the test builds the
		// activity from that intent and registers it for teardown.
		Intent next = shadowOf(box).getNextStartedActivity();
		ActivityController<IrSelectCodeActivity> c = Robolectric.buildActivity(IrSelectCodeActivity.class, next).setup();
		controllers.add(c);
		IrSelectCodeActivity a = c.get();
		// The index shows the current set over the total, here 1 of 30 once the library has
		// loaded.
		waitFor(() -> "1/30".equals(text(a.getWindow().getDecorView(), R.id.tv_mode_index)));
		a.findViewById(R.id.ir_mode_next).performClick();
		// The next button's update is posted to the main looper, which must run before the label
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/30", text(a.getWindow().getDecorView(), R.id.tv_mode_index));
		a.findViewById(R.id.iv_test_02).performClick();
		// After moving to set 2, the test key press records a value that begins with that set
		// number.
		waitFor(() -> "2:19".equals(value("ir.11.test")));

		a.findViewById(R.id.item_update_code).performClick();
		// Choosing the set asks for confirmation in a dialog; the ensure button commits it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_ensure).performClick();
		waitFor(a::isFinishing);
		assertEquals("2", value("ir.11.set"));
		assertEquals(a.getString(R.string.ir_select_code_update_ok), toast());
		// The chosen set is stored both at the gateway and as the device's IrModule in the local
		// database.
		assertEquals(2, db.getDeviceBeanByDeviceID(11).getIrModule());
	}

	@Test
	public void oneKeyMatchShowsTheSetTheGatewayHeardAndChoosesIt() throws Exception {
		gw.state.put("ir.11.remote", "7");
		IrOneKeyCodeActivity a = open(IrOneKeyCodeActivity.class, db.getDeviceBeanByDeviceID(11));
		a.findViewById(R.id.btn_one_key).performClick();
		waitFor(() -> a.findViewById(R.id.ll_test).getVisibility() == View.VISIBLE);
		// the wait for the remote's key showed the IR loading dialog, closed once the gateway got the key
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertNotNull(loading.findViewById(R.id.tv_custom_dialog_cancel));
		assertFalse(loading.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.ll_one_key_code).getVisibility());
		a.findViewById(R.id.iv_test_01).performClick();
		// The test key sent during matching is recorded with the matched set 7 in front.
		waitFor(() -> "7:1".equals(value("ir.11.test")));
		a.findViewById(R.id.btn_mode_update_code).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_ensure).performClick();
		waitFor(a::isFinishing);
		assertEquals("7", value("ir.11.set"));
		assertEquals(7, db.getDeviceBeanByDeviceID(11).getIrModule());
	}

	/** Leaves the current list mode, then picks a menu item. */
	private void menu(Activity a, String item) {
		// While a list mode is active a cancel control is visible; leaving the mode first keeps
		// modes from mixing.
		if (a.findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE) {
			a.findViewById(R.id.tv_cancel).performClick();
		}
		a.findViewById(R.id.iv_menu).performClick();
		withText(popup(a), item).performClick();
		// Lets the posted mode change apply before the caller reads rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void enterName(String name) {
		// Takes the latest dialog, so the name dialog must be the one just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_add_cmd_name)).setText(name);
		d.findViewById(R.id.tv_custom_dialog_ensure).performClick();
	}

	private static View row(ListView lv, int i) {
		// Runs pending layout first; getChildAt counts visible children, which equal list
		// positions only while every row is on screen.
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(i);
	}

	/** Drags a row by its handle onto another row's place, as a finger on the screen does. */
	private static void drag(ListView lv, int from, int to) {
		View handle = row(lv, from).findViewById(R.id.drag_handle);
		int[] at = new int[2];
		handle.getLocationOnScreen(at);
		// Touches the centre of the handle.
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
		// Signed distance in row heights, e.g. from 2 to 0 gives -2 rows, taking all rows as the
		// same height as row 0.
		float dy = (to - from) * row(lv, 0).getHeight();
		View screen = lv.getRootView();
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 20 ms apart, with the looper run between them so the list's drag handling sees
		// a steady finger.
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		// The finger lifts on the target row 220 ms after going down.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
		// the drop animation re-posts itself until its time is over: move the clock past it first
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> names(int dev) {
		List<String> l = new ArrayList<String>();
		for (IrCustomCommand c : db.getIrCustomCmdList(dev)) {
			// Entries read as name@codeID in database order, e.g. "Netflix@1".
			l.add(c.getName() + "@" + c.getCodeID());
		}
		return l;
	}

	@Test
	public void customCommandsAreAddedLearnedRenamedMovedSentAndDeleted() throws Exception {
		IrControlActivity tv = open(IrControlActivity.class, db.getDeviceBeanByDeviceID(5));
		tv.findViewById(R.id.iv_title_menu).performClick();
		// The title menu on the TV screen starts the custom command screen; it is built from the
		// recorded intent like the code library above.
		ActivityController<IrControlCustomCommandActivity> c = Robolectric.buildActivity(
				IrControlCustomCommandActivity.class, shadowOf(tv).getNextStartedActivity()).setup();
		controllers.add(c);
		IrControlCustomCommandActivity a = c.get();
		DragSortListView lv = (DragSortListView) a.findViewById(R.id.drag_list);

		menu(a, "Add");
		enterName("Netflix");
		waitFor(() -> names(5).size() == 1);
		menu(a, "Add");
		enterName("Sleep");
		waitFor(() -> names(5).size() == 2);
		assertEquals("[Netflix@1, Sleep@2]", names(5).toString());
		// Code ids count from 1 in order of adding, and the gateway's list ends each id with a
		// comma.
		assertEquals("1,2,", value("ir.5.cmds"));
		assertEquals(2, lv.getAdapter().getCount());

		menu(a, "Learn");
		row(lv, 0).findViewById(R.id.tv_update).performClick();
		// The record for code 1 starts with device 5 and code 1; compare the unlearned record
		// checked after the rename below.
		waitFor(() -> value("ir.cmd.1").startsWith("5;1;1;"));
		waitFor(() -> toast().startsWith("'Netflix'"));

		menu(a, "Rename");
		row(lv, 1).findViewById(R.id.tv_update).performClick();
		enterName("Night");
		waitFor(() -> names(5).contains("Night@2"));
		assertEquals("5;2;0;Night", value("ir.cmd.2"));

		menu(a, "Reorder");
		drag(lv, 1, 0);
		a.findViewById(R.id.btn_confirm).performClick();
		// Confirming a reorder sends the new order to the gateway before the local list follows
		// it.
		waitFor(() -> "2,1,".equals(value("ir.5.cmds")));
		waitFor(() -> "[Night@2, Netflix@1]".equals(names(5).toString()));
		assertEquals("Night", text(row(lv, 0), R.id.tv_name));

		// Row 1 is now Netflix, code 1, so the click sends code 1.
		lv.performItemClick(row(lv, 1), 1, 1);
		waitFor(() -> "1".equals(value("ir.5.sent")));

		menu(a, "Delete");
		// Ticks row 1 (Netflix, code 1); its record at the gateway is removed along with the list
		// entry.
		row(lv, 1).findViewById(R.id.del_check).performClick();
		a.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "2,".equals(value("ir.5.cmds")));
		waitFor(() -> "[Night@2]".equals(names(5).toString()));
		assertEquals(1, lv.getAdapter().getCount());
		assertNull(value("ir.cmd.1"));

		// two more, so the last one moves to the top across the two others
		menu(a, "Add");
		enterName("News");
		waitFor(() -> names(5).size() == 2);
		menu(a, "Add");
		enterName("Film");
		waitFor(() -> names(5).size() == 3);
		menu(a, "Reorder");
		drag(lv, 2, 0);
		a.findViewById(R.id.btn_confirm).performClick();
		// New codes get ids 3 and 4, so id 1 is not reused after its deletion; dragging row 2 to
		// the top gives the order 4,2,3.
		waitFor(() -> "4,2,3,".equals(value("ir.5.cmds")));
		waitFor(() -> "[Film@4, Night@2, News@3]".equals(names(5).toString()));
		assertEquals("Film", text(row(lv, 0), R.id.tv_name));
	}

	@Test
	public void shortTextsAndFramesDoNotStopTheIrScreens() throws Exception {
		IrCustomCommandActivity custom = open(IrCustomCommandActivity.class, db.getDeviceBeanByDeviceID(11));
		DeviceBean air = db.getDeviceBeanByDeviceID(12);
		air.setDeviceTypeID(93);
		IRActivity a = open(IRActivity.class, air);
		// Events are pushed straight into EventCenter as if they came from the socket, all three
		// under the same event code.
		EventCenter.notifyEvent(IMessageEvent.class, 4097, "Socket Connected");
		// the first piece of a reply that reached the app in two reads
		EventCenter.notifyEvent(IMessageEvent.class, 4097, "*HA*1*42*IRDALIB*12*AIRCMD");
		// a command reply without its status field
		EventCenter.notifyEvent(IMessageEvent.class, 4097, "*HA*1*42*IRDAUSER*11*ADD*NULL#");
		// Runs whatever the events posted; the test then only checks that neither screen finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(custom.isFinishing());
		assertFalse(a.isFinishing());
	}
}
