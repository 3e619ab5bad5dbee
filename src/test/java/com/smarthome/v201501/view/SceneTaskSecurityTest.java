/*
 * Checks the scene, timed-task and security-zone screens, and the device screen's side drawer,
 * against a logged-in GatewayStandIn. The gateway's state map records each scene run, task switch
 * and zone state. setUp fixes the static IMEI, user group and overall safe state before login, and
 * scenes=1:1 leaves the gateway without scene 2. open() records the one screen a test opens in
 * controller for tearDown. Some tests send raw frames to the gateway with SysUtil.sendBCHex so
 * that its replies reach the open screen.
 */
package com.smarthome.v201501.view;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.entity.AreaBean;
import com.smarthome.v201501.service.ReceiveMessageService;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.utils.Commdata;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Scenes, timed tasks and security zones against the gateway stand-in (its home lacks scene 2). */
@RunWith(RobolectricTestRunner.class)
public class SceneTaskSecurityTest {
	private GatewayStandIn gw;
	private ServiceController<ReceiveMessageService> service;
	/**
	 * The single screen each test opens; tearDown runs it through pause, stop and destroy.
	 */
	private ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		TestHome.reset();
		gw = GatewayStandIn.start("imei=42", "scenes=1:1", "admin:secret");
		Consts.IMEI = "42";
		Consts.userGroupId = 1;
		// The overall safe state starts at 0, and the zone tests expect it to be 2 after a disarm.
		Consts.globalSafeState = 0;
		service = TestHome.login(gw, "admin", "secret");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		EventCenter.removeSource(service.get());
		gw.stop();
	}

	/**
	 * Builds the screen, records it for tearDown and returns its list view by id.
	 */
	private <T extends Activity> ListView open(Class<T> screen, int list) {
		ActivityController<T> c = Robolectric.buildActivity(screen).setup();
		controller = c;
		return (ListView) c.get().findViewById(list);
	}

	/**
	 * getChildAt only reaches laid-out rows, so position is a child index, not an adapter index.
	 */
	private static View row(ListView lv, int position, int id) {
		return lv.getChildAt(position).findViewById(id);
	}

	/**
	 * Returns the resource id the background drawable was built from, such as
	 * R.drawable.switch_on. This is how the tests read on and off, or armed and disarmed.
	 */
	private static int background(ListView lv, int position, int id) {
		return shadowOf(row(lv, position, id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void runningAScenePutsItAtTheGatewayAndShowsItsOkOrTheTimeout() throws Exception {
		ListView lv = open(SceneActivity.class, R.id.lv_scene);
		// Two scene rows are listed even though the gateway only knows scene 1.
		assertEquals(2, lv.getChildCount());
		assertEquals("Living room", ((TextView) row(lv, 0, R.id.tv_item_scene_area_name)).getText().toString());
		// Scene 1 runs at the gateway, which records scene.1 as 1, and the success toast shows.
		row(lv, 0, R.id.bt_item_scene_do).performClick();
		waitFor(() -> "HomeScene exe success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", gw.state.get("scene.1", null));

		row(lv, 1, R.id.bt_item_scene_do_rightnow).performClick(); // the gateway has no scene 2
		waitFor(() -> "场景执行失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, gw.state.get("scene.2", null));
	}

	@Test
	public void aTaskShowsTheGatewayStateAndFollowsItsAnswer() throws Exception {
		gw.state.put("task.1", "255"); // the seed database says off
		ListView lv = open(TaskActivity.class, R.id.lv_task);
		// The switch follows the gateway's 255 rather than the database, so the screen asked the
		// gateway on opening.
		waitFor(() -> background(lv, 0, R.id.bt_item_task_switch) == R.drawable.switch_on);
		// One click turns the switch off, and the gateway's task.1 becomes 0.
		row(lv, 0, R.id.bt_item_task_switch).performClick();
		waitFor(() -> background(lv, 0, R.id.bt_item_task_switch) == R.drawable.switch_off);
		assertEquals("0", gw.state.get("task.1", null));
	}

	@Test
	public void theDeviceDrawerRunsASceneAndSwitchesATask() throws Exception {
		// The device screen is opened for area 1 through an AreaBean passed as
		// extra_currentAreaBean.
		AreaBean living = new AreaBean();
		living.setAreaID(1);
		living.setAreaName("Living room");
		controller = Robolectric.buildActivity(DeviceActivity.class, new Intent().putExtra("extra_currentAreaBean", living)).setup();
		Activity a = controller.get();
		ListView scenes = (ListView) a.findViewById(R.id.lv_device_left_menu_scene);
		TextView mode = (TextView) a.findViewById(R.id.tv_device_menu_scene_current_mode);
		// Choosing the first scene runs scene 1, and the drawer's current-mode label shows Home.
		scenes.performItemClick(scenes.getChildAt(0), 0, 1);
		waitFor(() -> "Home".equals(mode.getText().toString()));
		assertEquals("1", gw.state.get("scene.1", null));

		// This button shows the task list; switching its first task on leaves task.1 at 255 at the
		// gateway.
		a.findViewById(R.id.ll_device_left_switch_task).performClick();
		ListView tasks = (ListView) a.findViewById(R.id.lv_device_menu_task);
		row(tasks, 0, R.id.bt_item_device_menu_task_switch).performClick();
		waitFor(() -> background(tasks, 0, R.id.bt_item_device_menu_task_switch) == R.drawable.switch_on);
		assertEquals("255", gw.state.get("task.1", null));
	}

	@Test
	public void zonesShowTheGatewayStateAndArmOneOrAll() throws Exception {
		// Zone 2 starts at 1 at the gateway and zone 1 is unset, so row 1 shows set, row 0 shows
		// cancelled and the header reads Arming.
		gw.state.put("security.2", "1");
		ListView lv = open(SecurityActivity.class, R.id.lv_security);
		Activity a = controller.get();
		TextView overall = (TextView) a.findViewById(R.id.tv_security_state);
		waitFor(() -> background(lv, 1, R.id.iv_item_security_image) == R.drawable.security_defence_set);
		assertEquals(R.drawable.security_defence_cancle, background(lv, 0, R.id.iv_item_security_image));
		assertEquals("Arming", overall.getText().toString());

		// Cancelling zone 2 writes 2 to security.2 and sets globalSafeState to 2.
		row(lv, 1, R.id.bt_item_security_cancle).performClick();
		waitFor(() -> background(lv, 1, R.id.iv_item_security_image) == R.drawable.security_defence_cancle);
		assertEquals("2", gw.state.get("security.2", null));
		assertEquals(2, Consts.globalSafeState);

		// Switch-on arms every zone: both rows show set, security.1 becomes 1 and the header stays
		// Arming.
		a.findViewById(R.id.bt_security_menu_switch_on).performClick();
		waitFor(() -> background(lv, 0, R.id.iv_item_security_image) == R.drawable.security_defence_set);
		assertEquals(R.drawable.security_defence_set, background(lv, 1, R.id.iv_item_security_image));
		assertEquals("1", gw.state.get("security.1", null));
		assertEquals("Arming", overall.getText().toString());

		// every zone disarmed at the gateway: the next status reply clears the header
		gw.state.put("security.1", "2");
		gw.state.put("security.2", "2");
		// The gateway's answer to this status frame, with both zones at 2, turns the header to
		// Disarming with the protection_release icon and leaves globalSafeState at 2.
		SysUtil.sendBCHex(11, "*HA*" + Consts.UID + "*42*STATE*7*0#");
		waitFor(() -> "Disarming".equals(overall.getText().toString()));
		assertEquals(R.drawable.protection_release,
				shadowOf(a.findViewById(R.id.iv_security_menu_state).getBackground()).getCreatedFromResId());
		assertEquals(2, Consts.globalSafeState);
	}

	@Test
	public void taskLockAndCheckRepliesLeaveTheZonesAlone() throws Exception {
		// Zone 1 is at 1 at the gateway before the screen opens.
		gw.state.put("security.1", "1");
		ListView lv = open(SecurityActivity.class, R.id.lv_security);
		waitFor(() -> background(lv, 0, R.id.iv_item_security_image) == R.drawable.security_defence_set);
		String head = "*HA*" + Consts.UID + "*42*";
		// Four requests whose replies are not zone status: a task, a STATE for 6 rather than 7, a
		// YUEMA command and a security check.
		SysUtil.sendBCHex(11, head + "TASK*1*OFF#");
		SysUtil.sendBCHex(11, head + "STATE*6*0#");
		SysUtil.sendBCHex(11, head + "YUEMA*1*98*1*OPEN*0#");
		SysUtil.sendBCHex(11, head + "SECURITY*1*CHECK*0#");
		// The check was sent last. Once Commdata.netbackstr holds its reply, 50 ms more of
		// main-looper idling lets pending UI work run before the zones are checked as unchanged.
		waitFor(() -> String.valueOf(Commdata.netbackstr).contains("CHECK*1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(R.drawable.security_defence_set, background(lv, 0, R.id.iv_item_security_image));
		assertEquals(R.drawable.security_defence_cancle, background(lv, 1, R.id.iv_item_security_image));
	}
}
