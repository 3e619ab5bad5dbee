/*
 * Part of the gateway stand-in (see GatewayStandIn): the IR groups IRDALIB (the code library:
 * TOTAL, GET, TEST, SET, MATCH, AIRCMD) and IRDAUSER (the user's learned commands: CMD, ADD, EDIT,
 * SORT, DEL, STUDY). Each IR device keeps its record in gw.state:
 *   ir.<dev>.set     the chosen code set (1 until one is set)
 *   ir.<dev>.remote  the code set of the remote held up to the gateway for MATCH (default: the chosen one)
 *   ir.<dev>.test    the last tried "set:key", ir.<dev>.sent the last user command sent, ir.<dev>.<KEY> the
 *                    air conditioner's last AIRCMD values (TEMP, LEVEL, MANDIR, AUTODIR, POWER, KEY, MODE)
 *   ir.<dev>.cmds    the device's user command code ids in order, "3,5,"
 *   ir.cmd.<code>    one user command: "dev;index;learned 0|1;name"; ir.code the last code id given
 *   ir.lib.<type>    the number of code sets the library holds for a device type (defaults below)
 * Replies: *HA*uid*imei*IRDALIB|IRDAUSER*dev*OP*...#. Learning and matching answer START at once and
 * their result after "irdelay" ms (300), as the gateway does once it has heard the remote.
 */
package com.smarthome.gateway;

import java.util.ArrayList;
import java.util.List;

class IrFrames implements GatewayStandIn.Plugin {

	private GatewayStandIn gw;
	private int delay, max;

	/** The library's code sets per type: TV, air conditioner, DVD, projector, fan, TV box, IPTV. */
	private int libSize(int type) {
		int def;
		switch (type) {
		case 41: case 92: def = 60; break;
		case 42: case 93: def = 40; break;
		case 43: case 91: def = 25; break;
		case 44: case 88: def = 20; break;
		case 89: def = 15; break;
		case 90: case 94: def = 30; break;
		default: def = 0;
		}
		return Integer.parseInt(gw.state.get("ir.lib." + type, String.valueOf(def)));
	}

	private String get(String key) {
		return gw.state.get(key, null);
	}

	/** The device's command code ids, in order. */
	private List<String> cmds(String dev) {
		List<String> l = new ArrayList<String>();
		for (String c : gw.state.get("ir." + dev + ".cmds", "").split(",")) {
			if (!c.isEmpty()) {
				l.add(c);
			}
		}
		return l;
	}

	private void setCmds(String dev, List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String c : l) {
			sb.append(c).append(',');
		}
		gw.state.put("ir." + dev + ".cmds", sb.toString());
	}

	/** {dev, index, learned, name} of a command of this device, or null. */
	private String[] cmd(String dev, String code) {
		String v = get("ir.cmd." + code);
		String[] c = v == null ? null : v.split(";", 4);
		return c != null && c[0].equals(dev) ? c : null;
	}

	private void putCmd(String code, String[] c) {
		gw.state.put("ir.cmd." + code, c[0] + ";" + c[1] + ";" + c[2] + ";" + c[3]);
	}

	private void later(Runnable r) {
		Thread t = new Thread(() -> {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
			r.run();
		}, "gateway-ir");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void register(final GatewayStandIn gw) {
		this.gw = gw;
		delay = gw.intArg("irdelay", 300);
		max = gw.intArg("irmax", 30);

		// IRDALIB*area*type*dev*OP[*args]
		gw.onFrame("IRDALIB", (s, f) -> {
			String dev = f[7], op = f[8], head = gw.head(f) + "IRDALIB*" + dev + "*" + op + "*";
			int total = libSize(Integer.parseInt(f[6]));
			String set = gw.state.get("ir." + dev + ".set", "1");
			switch (op) {
			case "TOTAL":
				s.reply(head + (total > 0 ? String.valueOf(total) : "NODATA") + "#");
				break;
			case "GET":
				s.reply(head + (total > 0 ? set : "NODATA") + "#");
				break;
			case "TEST": {
				int m = Integer.parseInt(f[9]), key = Integer.parseInt(f[10]);
				boolean ok = m >= 1 && m <= total && key >= 1;
				if (ok) {
					gw.state.put("ir." + dev + ".test", m + ":" + key);
				}
				s.reply(head + (ok ? "OK" : "FAILED") + "#");
				break;
			}
			case "SET": {
				int m = Integer.parseInt(f[9]);
				boolean ok = m >= 1 && m <= total;
				if (ok) {
					gw.state.put("ir." + dev + ".set", String.valueOf(m));
				}
				s.reply(head + (ok ? "OK" : "FAILED") + "#");
				break;
			}
			case "MATCH": {
				if (total <= 0) {
					s.reply(head + "NODATA#");
					break;
				}
				s.reply(head + "START#");
				final int heard = Integer.parseInt(gw.state.get("ir." + dev + ".remote", set));
				later(() -> {
					s.reply(head + "GOT#");
					s.reply(head + (heard >= 1 && heard <= total ? String.valueOf(heard) : "NOMATCH") + "#");
				});
				break;
			}
			case "AIRCMD": {
				String[] kv = f[9].split(";");
				boolean ok = true;
				for (String p : kv) {
					String[] a = p.split(":");
					ok &= a.length == 2 && (!"TEMP".equals(a[0]) || Integer.parseInt(a[1]) >= 16
							&& Integer.parseInt(a[1]) <= 30);
				}
				if (ok) {
					for (String p : kv) {
						String[] a = p.split(":");
						gw.state.put("ir." + dev + "." + a[0], a[1]);
					}
				}
				s.reply(head + (ok ? "OK" : "FAILED") + "#");
				break;
			}
			default:
				s.reply(head + "UNKNOWN#");
			}
		});

		// IRDAUSER*area*type*dev*OP*args
		gw.onFrame("IRDAUSER", (s, f) -> {
			String dev = f[7], op = f[8], head = gw.head(f) + "IRDAUSER*" + dev + "*" + op + "*";
			List<String> list = cmds(dev);
			switch (op) {
			case "CMD": {
				String[] c = cmd(dev, f[9]);
				if (c != null && "1".equals(c[2])) {
					gw.state.put("ir." + dev + ".sent", f[9]);
				}
				s.reply(head + (c == null ? "NULL*FAILED" : f[9] + ("1".equals(c[2]) ? "*OK" : "*NODATA")) + "#");
				break;
			}
			case "ADD": { // ADD*name*index*dispType: a new command gets the next code id
				if (list.size() >= max) {
					s.reply(head + "NULL*FULL#");
					break;
				}
				String code = String.valueOf(Integer.parseInt(gw.state.get("ir.code", "0")) + 1);
				gw.state.put("ir.code", code);
				putCmd(code, new String[] { dev, f[10], "0", f[9] });
				list.add(code);
				setCmds(dev, list);
				s.reply(head + code + "*OK#");
				break;
			}
			case "EDIT": { // EDIT*code*name*dispType
				String[] c = cmd(dev, f[9]);
				if (c == null) {
					s.reply(head + "NULL*FAILED#");
					break;
				}
				c[3] = f[10];
				putCmd(f[9], c);
				s.reply(head + f[9] + "*OK#");
				break;
			}
			case "SORT": { // SORT*code:index;code:index;
				String[] pairs = f[9].split(";");
				for (String p : pairs) {
					String[] a = p.split(":");
					if (a.length != 2 || cmd(dev, a[0]) == null) {
						s.reply(head + "NULL#");
						return;
					}
				}
				for (String p : pairs) {
					String[] a = p.split(":"), c = cmd(dev, a[0]);
					c[1] = a[1];
					putCmd(a[0], c);
				}
				list.sort((a, b) -> Integer.parseInt(cmd(dev, a)[1]) - Integer.parseInt(cmd(dev, b)[1]));
				setCmds(dev, list);
				s.reply(head + "OK#");
				break;
			}
			case "DEL": { // DEL*code;code;
				String[] codes = f[9].split(";");
				for (String c : codes) {
					if (cmd(dev, c) == null) {
						s.reply(head + "NULL#");
						return;
					}
				}
				for (String c : codes) {
					gw.state.put("ir.cmd." + c, null);
					list.remove(c);
				}
				setCmds(dev, list);
				s.reply(head + "OK#");
				break;
			}
			case "STUDY": { // STUDY*code: learns the remote's key for the command
				final String code = f[9];
				if (cmd(dev, code) == null) {
					s.reply(head + "NULL*NULL#");
					break;
				}
				s.reply(head + code + "*START#");
				later(() -> {
					String[] c = cmd(dev, code);
					if (c != null) {
						c[2] = "1";
						putCmd(code, c);
					}
					s.reply(head + code + (c != null ? "*OK#" : "*NODATA#"));
				});
				break;
			}
			default:
				s.reply(head + "UNKNOWN#");
			}
		});
	}
}
