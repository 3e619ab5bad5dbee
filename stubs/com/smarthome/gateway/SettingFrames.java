/*
 * Part of the gateway stand-in (see GatewayStandIn): the host settings of the app's settings
 * screens. CONFIG (the clock, the firmware update and its progress, automatic update, reboot),
 * USERID and DATABASE frames, and the database file over HTTP (/cgi-bin/getDatabase.cgi).
 * Arguments: userid= (default 10001), firmware= (the package offered as an update, default
 * V4.0.3), dbversion= (default 1), database= (the SQLite file served, default the app's seed
 * src/main/res/raw/zjdata). Values kept in gw.state: clock.offset (ms from this machine's clock),
 * userid, firmware.installed, firmware.available, update.progress, autoupdate (ON|OFF), reboots,
 * database.version, database.file.
 */
package com.smarthome.gateway;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

class SettingFrames implements GatewayStandIn.Plugin {

	/** The clock as the app reads and sets it: MM/DD/YYYY:HH/MM/SS */
	private static SimpleDateFormat clockFormat() {
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy:HH/mm/ss");
		f.setLenient(false);
		return f;
	}

	@Override
	public void register(final GatewayStandIn gw) {
		final GatewayStandIn.State st = gw.state;
		st.put("clock.offset", "0");
		st.put("userid", gw.arg("userid", "10001"));
		st.put("firmware.installed", gw.arg("version", "V4.0.2"));
		st.put("firmware.available", gw.arg("firmware", "V4.0.3"));
		st.put("update.progress", "");
		st.put("autoupdate", "OFF");
		st.put("reboots", "0");
		st.put("database.version", gw.arg("dbversion", "1"));
		st.put("database.file", gw.arg("database", "src/main/res/raw/zjdata"));

		// CONFIG*TIME*GET*  ->  CONFIG*TIME*<clock>;  CONFIG*TIME*SET*<clock>  ->  CONFIG*TIME*OK
		gw.onFrame("CONFIG*TIME", (s, f) -> {
			long offset = Long.parseLong(st.get("clock.offset", "0"));
			if ("SET".equals(f[6])) {
				long set = clockFormat().parse(f[7]).getTime();
				st.put("clock.offset", String.valueOf(set - System.currentTimeMillis()));
				s.reply(gw.head(f) + "CONFIG*TIME*OK#");
			} else {
				s.reply(gw.head(f) + "CONFIG*TIME*"
						+ clockFormat().format(new Date(System.currentTimeMillis() + offset)) + "#");
			}
		});

		gw.onFrame("USERID", (s, f) -> s.reply(gw.head(f) + "USERID*GET*" + st.get("userid", "") + "#"));

		// CONFIG*UPDATE*QUERY -> <version offered>|NODATA; DETAIL -> DETAIL*<text>|nodate;
		// START -> START, 50 (package loaded), 100 (unpacked), OK (installed), one step a second
		gw.onFrame("CONFIG*UPDATE", (s, f) -> {
			String installed = st.get("firmware.installed", "");
			String available = st.get("firmware.available", "");
			boolean offered = !available.isEmpty() && !available.equals(installed);
			String head = gw.head(f) + "CONFIG*UPDATE*";
			if ("DETAIL".equals(f[6])) {
				s.reply(head + "DETAIL*" + (offered ? installed + " to " + available : "nodate") + "#");
			} else if (!"START".equals(f[6]) || !offered) {
				s.reply(head + (offered ? available : "NODATA") + "#");
			} else if (!st.get("update.progress", "").isEmpty()) {
				s.reply(head + "FAILED#");
			} else {
				st.put("update.progress", "START");
				s.reply(head + "START#");
				Thread t = new Thread(() -> {
					try {
						for (String step : new String[] { "50", "100", "OK" }) {
							Thread.sleep(1000);
							if ("OK".equals(step)) {
								st.put("firmware.installed", available);
							}
							st.put("update.progress", "OK".equals(step) ? "" : step);
							s.reply(head + step + "#");
						}
					} catch (InterruptedException e) {
						st.put("update.progress", "");
					}
				}, "gateway-update");
				t.setDaemon(true);
				t.start();
			}
		});

		// CONFIG*AUTOUPDATE*GET, CONFIG*AUTOUPDATE*SET*ON|OFF  ->  CONFIG*AUTOUPDATE*ON|OFF
		gw.onFrame("CONFIG*AUTOUPDATE", (s, f) -> {
			if ("SET".equals(f[6])) {
				if (!"ON".equals(f[7]) && !"OFF".equals(f[7])) {
					s.reply(gw.head(f) + "CONFIG*AUTOUPDATE*FAILED#");
					return;
				}
				st.put("autoupdate", f[7]);
			}
			s.reply(gw.head(f) + "CONFIG*AUTOUPDATE*" + st.get("autoupdate", "OFF") + "#");
		});

		// CONFIG*REBOOT*user*hash (hashed as at login)  ->  OK | PWDERR | NOADMIN | FAILED (updating)
		gw.onFrame("CONFIG*REBOOT", (s, f) -> {
			String[] u = gw.users.get(f[6]);
			String r;
			if (u == null || !GatewayStandIn.passwordHash(u[0]).equals(f[7])) {
				r = "PWDERR";
			} else if (!"admin".equalsIgnoreCase(u[1])) {
				r = "NOADMIN";
			} else if (!st.get("update.progress", "").isEmpty()) {
				r = "FAILED";
			} else {
				r = "OK";
				st.put("reboots", String.valueOf(Integer.parseInt(st.get("reboots", "0")) + 1));
			}
			s.reply(gw.head(f) + "CONFIG*REBOOT*" + r + "#");
		});

		// DATABASE*QUERY  ->  DATABASE*<version>
		gw.onFrame("DATABASE", (s, f) -> s.reply(gw.head(f) + "DATABASE*" + st.get("database.version", "") + "#"));

		gw.onHttp("/cgi-bin/getDatabase.cgi", q -> {
			File db = new File(st.get("database.file", ""));
			return db.isFile() ? Files.readAllBytes(db.toPath()) : null;
		});
	}
}
