package com.smarthome.v201501.smart.common.util;

import static com.smarthome.v201501.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.service.NetService;
import com.smarthome.v201501.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The heartbeat a TCP login starts (once a process, so this class runs alone in its JVM). */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {

	@Test
	public void answeredBeatKeepsTheLinkAndUnansweredBeatLogsInAgain() throws Exception {
		TestHome.reset();
		GatewayStandIn gw = GatewayStandIn.start("imei=42", "admin:secret");
		// Set before login so the heartbeat it starts beats every 500 ms.
		SmartComm.heartBeatInterval = 500;
		List<String> replies = new ArrayList<String>();
		// Collects each reply string the app broadcasts to its activities under
		// NetService.tag_activity.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				replies.add(intent.getStringExtra("cmdBackStr"));
			}
		}, new IntentFilter(NetService.tag_activity), Context.RECEIVER_EXPORTED);
		TestHome.login(gw, "admin", "secret");
		// The key from this login; a reconnect is detected by a different key.
		String key = Consts.key;

		// the first beat is answered; from then on the gateway leaves beats unanswered
		waitFor(() -> replies.stream().anyMatch(r -> r.endsWith("*42*CONNECT*KEEP#")));
		AtomicInteger unanswered = new AtomicInteger();
		gw.onFrame("CONNECT", (s, f) -> unanswered.incrementAndGet());
		// the next beat comes after the first one's wait: the link and its key are the same
		waitFor(() -> unanswered.get() > 0);
		assertEquals(key, Consts.key);
		assertTrue(Consts.loginFlag);
		// no reply within its wait: the app connects and logs in again, with a new key
		waitFor(() -> !key.equals(Consts.key) && Consts.loginFlag);
		// Stopped only after the reconnect succeeds; a timed-out wait throws first and leaves it
		// running.
		gw.stop();
	}
}
