/*
 * Part of the gateway stand-in (see GatewayStandIn): scenes, timed tasks and security zones.
 * SCENE*EXEC*<scene>*1|2 makes the scene the current one of its area (value "scene.<area>", which
 * STATE*5 reads; a scene of area 0 in every area); TASK*<id>*ON|OFF sets "task.<id>" (255 on, 0 off),
 * which STATE*6 lists; SECURITY*<area|0>*ON|OFF*DELAY arms (1) or disarms (2) "security.<area>"
 * (0: every area), which STATE*7 lists and SECURITY*<area>*CHECK reads (this plug-in's SECURITY
 * group stands in place of CoreFrames' one and answers CHECK the same way).
 * The home's layout, as in the database the gateway serves, comes from arguments: areas= (default
 * 1,2), scenes= and tasks= (id:area pairs, default 1:1,2:2 and 1:1: the seed database's rows).
 */
package com.smarthome.gateway;

import java.util.LinkedHashMap;
import java.util.Map;

class SceneFrames implements GatewayStandIn.Plugin {

	/** "1:1,2:2" -> {1=1, 2=2} */
	private static Map<String, String> pairs(String arg) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String p : arg.split(",")) {
			String[] kv = p.split(":");
			if (kv.length == 2) {
				m.put(kv[0], kv[1]);
			}
		}
		return m;
	}

	@Override
	public void register(final GatewayStandIn gw) {
		final String[] areas = gw.arg("areas", "1,2").split(",");
		final Map<String, String> scenes = pairs(gw.arg("scenes", "1:1,2:2"));
		final Map<String, String> tasks = pairs(gw.arg("tasks", "1:1"));
		final GatewayStandIn.State st = gw.state;

		// SCENE*EXEC*scene*1|2  ->  SCENE*EXEC*OK  (FAILED for a scene the home doesn't have)
		gw.onFrame("SCENE", (s, f) -> {
			String area = scenes.get(f[6]);
			if (area != null) {
				for (String a : "0".equals(area) ? areas : new String[] { area }) {
					st.put("scene." + a, f[6]);
				}
			}
			s.reply(gw.head(f) + "SCENE*EXEC*" + (area == null ? "FAILED#" : "OK#"));
		});

		// TASK*id*ON|OFF  ->  TASK*id*ON|OFF*OK  (FAILED for a task the home doesn't have)
		gw.onFrame("TASK", (s, f) -> {
			boolean known = tasks.containsKey(f[5]);
			if (known) {
				st.put("task." + f[5], "ON".equals(f[6]) ? "255" : "0");
			}
			s.reply(gw.head(f) + "TASK*" + f[5] + "*" + f[6] + (known ? "*OK#" : "*FAILED#"));
		});

		// STATE*6*area  ->  STATE*6*id:255|0;...  (the area's tasks; area 0: all)
		gw.onFrame("STATE*6", (s, f) -> {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> t : tasks.entrySet()) {
				if ("0".equals(f[6]) || t.getValue().equals(f[6])) {
					sb.append(t.getKey()).append(':').append(st.get("task." + t.getKey(), "0")).append(';');
				}
			}
			s.reply(gw.head(f) + "STATE*6*" + sb + "#");
		});

		// SECURITY*area*ON|OFF*DELAY  ->  SECURITY*area*ON|OFF*OK;  SECURITY*area*CHECK*0  ->  SECURITY*area*CHECK*1|2
		gw.onFrame("SECURITY", (s, f) -> {
			String r;
			if ("CHECK".equals(f[6])) {
				r = "CHECK*" + st.get("security." + f[5], "2");
			} else if ("ON".equals(f[6]) || "OFF".equals(f[6])) {
				for (String a : "0".equals(f[5]) ? areas : new String[] { f[5] }) {
					st.put("security." + a, "ON".equals(f[6]) ? "1" : "2");
				}
				r = f[6] + "*OK";
			} else {
				r = "UNKNOWN";
			}
			s.reply(gw.head(f) + "SECURITY*" + f[5] + "*" + r + "#");
		});

		// STATE*7*area  ->  STATE*7*area:1|2;...  (1 armed, 2 disarmed; area 0: all)
		gw.onFrame("STATE*7", (s, f) -> {
			StringBuilder sb = new StringBuilder();
			for (String a : areas) {
				if ("0".equals(f[6]) || a.equals(f[6])) {
					sb.append(a).append(':').append(st.get("security." + a, "2")).append(';');
				}
			}
			s.reply(gw.head(f) + "STATE*7*" + sb + "#");
		});
	}
}
