/*
 * Part of the gateway stand-in (see GatewayStandIn): login (ACCESS*CHECK), device commands and
 * their broadcast, the state and security-check queries, VERSION*QUERY, the heartbeat (CONNECT*KEEP)
 * and the getip lookup page.
 */
package com.smarthome.gateway;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class CoreFrames implements GatewayStandIn.Plugin {

	/** Sensor types: a COMMAND with state 1 reads the sensor's value (x100) instead of setting it. */
	static final Set<Integer> SENSOR_TYPES = new HashSet<Integer>(Arrays.asList(
			59, 60, 64, 65, 66, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 95, 96));

	@Override
	public void register(final GatewayStandIn gw) {
		final String version = gw.arg("version", "V4.0.2");

		// *HA*uid*imei*ACCESS*CHECK*user*md5(password)*NULL#
		gw.onFrame("ACCESS", (s, f) -> {
			String head = gw.head(f);
			if (f.length < 8 || !gw.imei.equals(f[3])) {
				s.reply("*SMARTHOME*ERROR#");
				return;
			}
			String[] u = gw.users.get(f[6]);
			if (u == null || !GatewayStandIn.passwordHash(u[0]).equals(f[7])) {
				s.reply(head + "ACCESS*CHECK*" + f[6] + "*PWDERR#");
				return;
			}
			String key = s.login(f[6]);
			int group = 1 + Arrays.asList(gw.users.keySet().toArray()).indexOf(f[6]);
			s.reply(head + "ACCESS*CHECK*OK*" + u[1] + "*" + group + "*" + key + "#");
		});

		// *HA*uid*imei*COMMAND*area*type*device*state#  ->  *HA*imei*BROADCAST*device:state;#
		gw.onFrame("COMMAND", (s, f) -> {
			int area = Integer.parseInt(f[5]), type = Integer.parseInt(f[6]);
			int id = Integer.parseInt(f[7]), value = Integer.parseInt(f[8]);
			int[] d = gw.state.device(id);
			if (SENSOR_TYPES.contains(type) && value == 1) {
				value = d == null ? 0 : d[3];
			} else if (type == HomeFrames.WINDOW_TYPE) {
				value = HomeFrames.window(d, value);
			}
			gw.deviceState(area, type, id, value);
		});

		// STATE*2*area, STATE*3*group (of the device's type: "group.<type>")  ->  *HA*uid*imei*STATE*n*id:state;#
		GatewayStandIn.FrameHandler states = (s, f) -> {
			StringBuilder sb = new StringBuilder();
			boolean byGroup = "3".equals(f[5]);
			for (int[] d : gw.state.devices(byGroup ? -1 : Integer.parseInt(f[6]), false)) {
				if (!byGroup || f[6].equals(gw.state.get("group." + d[1], ""))) {
					sb.append(d[2]).append(':').append(d[3]).append(';');
				}
			}
			s.reply(gw.head(f) + "STATE*" + f[5] + "*" + sb + "#");
		};
		gw.onFrame("STATE*2", states);
		gw.onFrame("STATE*3", states);

		// STATE*5*area  ->  *HA*uid*imei*STATE*5*area:scene;#  (value "scene.<area>", set by scenes)
		gw.onFrame("STATE*5", (s, f) -> s.reply(gw.head(f) + "STATE*5*" + f[6] + ":"
				+ gw.state.get("scene." + f[6], "0") + ";#"));

		// SECURITY*area*CHECK*0  ->  *HA*uid*imei*SECURITY*area*CHECK*1|2#  (1 armed, 2 disarmed)
		gw.onFrame("SECURITY", (s, f) -> {
			if (f.length > 6 && "CHECK".equals(f[6])) {
				s.reply(gw.head(f) + "SECURITY*" + f[5] + "*CHECK*"
						+ gw.state.get("security." + f[5], "2") + "#");
			} else {
				s.reply(gw.head(f) + "SECURITY*" + f[5] + "*UNKNOWN#");
			}
		});

		gw.onFrame("VERSION", (s, f) -> s.reply(gw.head(f) + "VERSION*" + version + "#"));

		// the app's heartbeat: *HA*uid*imei*CONNECT*KEEP#, answered in kind
		gw.onFrame("CONNECT", (s, f) -> s.reply(gw.head(f) + "CONNECT*KEEP#"));

		// /api/?action=getip&imei=X  ->  imei;OK;inner;outer;port  (imei;NOTFOUND for another)
		gw.onHttp("/api/", q -> {
			if (!"getip".equals(q.get("action"))) {
				return null;
			}
			String r = gw.imei.equals(q.get("imei"))
					? gw.imei + ";OK;" + gw.host + ";" + gw.host + ";" + gw.tcpPort
					: q.get("imei") + ";NOTFOUND";
			return r.getBytes(StandardCharsets.UTF_8);
		});
	}
}
