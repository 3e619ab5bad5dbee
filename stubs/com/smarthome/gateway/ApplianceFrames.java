/*
 * Part of the gateway stand-in (see GatewayStandIn): the appliance groups DAKIN (VRV air
 * conditioner), BROAN (fresh-air unit), HUMIDIFIER, WATERFILTER and SMARTDOOR, and INTERCOM.
 * Each appliance keeps its values in gw.state under "<GROUP>.<device>.<KEY>" as the app sets
 * them, and its QUERY frames are answered from those values. Readings the app never sets (room
 * temperatures and humidity, TDS, flow, filter life, the door's sensors and alarm) answer the
 * defaults below until a value is put there (README lists the keys).
 */
package com.smarthome.gateway;

class ApplianceFrames implements GatewayStandIn.Plugin {

	private GatewayStandIn gw;

	private String get(String group, String dev, String key, String def) {
		return gw.state.get(group + "." + dev + "." + key, def);
	}

	private void put(String group, String dev, String key, Object value) {
		gw.state.put(group + "." + dev + "." + key, String.valueOf(value));
	}

	private boolean isQuery(String[] f) {
		return f.length > 7 && "QUERY".equals(f[6]);
	}

	/** Records the appliance's on/off in the device list's record. */
	private void power(String[] f, boolean on) {
		gw.state.setDevice(Integer.parseInt(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7]),
				on ? 255 : 0);
	}

	@Override
	public void register(final GatewayStandIn gw) {
		this.gw = gw;

		// DAKIN*dev*QUERY*STATE, or DAKIN*area*type*dev*v: 1 on, 2 off, 3-7 mode 1-5, 8-12 wind
		// 1-5, 16-32 set temperature; the value is broadcast back as the device's state
		gw.onFrame("DAKIN", (s, f) -> {
			if (isQuery(f)) {
				String d = f[5];
				s.reply(gw.head(f) + "DAKIN*" + d + "*QUERY*STATE*WORK:" + get("DAKIN", d, "WORK", "0")
						+ ";SETTEMP:" + get("DAKIN", d, "SETTEMP", "26") + ";ENVTEMP:"
						+ get("DAKIN", d, "ENVTEMP", "28") + ";WIND:" + get("DAKIN", d, "WIND", "1")
						+ ";MODE:" + get("DAKIN", d, "MODE", "2") + ";#");
				return;
			}
			String d = f[7];
			int v = Integer.parseInt(f[8]);
			if (v == 1 || v == 2) {
				put("DAKIN", d, "WORK", v == 1 ? 1 : 0);
				power(f, v == 1);
			} else if (v >= 3 && v <= 7) {
				put("DAKIN", d, "MODE", v - 2);
			} else if (v >= 8 && v <= 12) {
				put("DAKIN", d, "WIND", v - 7);
			} else if (v >= 16 && v <= 32) {
				put("DAKIN", d, "SETTEMP", v);
			} else {
				s.reply(gw.head(f) + "DAKIN*FAILED#");
				return;
			}
			gw.broadcast("*HA*" + gw.imei + "*BROADCAST*" + d + ":" + v + ";#");
		});

		// BROAN*dev*QUERY*STATE, or BROAN*area*type*dev*mode*level (mode 0 off, 1 exchange with
		// both fans at level, 2 exhaust only); the new state is broadcast
		gw.onFrame("BROAN", (s, f) -> {
			if (isQuery(f)) {
				String d = f[5];
				s.reply(gw.head(f) + "BROAN*" + d + "*QUERY*STATE*" + broanState(d)
						+ "ENVTEMP:" + get("BROAN", d, "ENVTEMP", "19") + ";ENVHUM:"
						+ get("BROAN", d, "ENVHUM", "45") + "#");
				return;
			}
			String d = f[7];
			int mode = Integer.parseInt(f[8]), level = Integer.parseInt(f[9]);
			put("BROAN", d, "MODE", mode);
			put("BROAN", d, "INWIND", mode == 1 ? level : 0);
			put("BROAN", d, "OUTWIND", mode == 0 ? 0 : level);
			power(f, mode != 0);
			gw.broadcast("*HA*" + gw.imei + "*BROAN*BROADCAST*" + broanState(d) + "#");
		});

		// HUMIDIFIER*dev*QUERY*STATE, or HUMIDIFIER*area*type*dev*v: 1 on, 2 off, 255 anion on,
		// 0 anion off, 100-200 target humidity 0-100 %; answered with the state report
		gw.onFrame("HUMIDIFIER", (s, f) -> {
			String d = isQuery(f) ? f[5] : f[7];
			if (!isQuery(f)) {
				int v = Integer.parseInt(f[8]);
				if (v == 1 || v == 2) {
					put("HUMIDIFIER", d, "MODE", v == 1 ? 1 : 0);
					power(f, v == 1);
				} else if (v == 255 || v == 0) {
					put("HUMIDIFIER", d, "DENGLIZI", v == 255 ? 1 : 0);
				} else if (v >= 100 && v <= 200) {
					put("HUMIDIFIER", d, "SETHUM", v - 100);
				}
			}
			s.reply(gw.head(f) + "HUMIDIFIER*" + d + "*QUERY*STATE*TEMP:"
					+ get("HUMIDIFIER", d, "TEMP", "24") + ";HUM:" + get("HUMIDIFIER", d, "HUM", "38")
					+ ";WATER:" + get("HUMIDIFIER", d, "WATER", "1") + ";MODE:"
					+ get("HUMIDIFIER", d, "MODE", "0") + ";DENGLIZI:"
					+ get("HUMIDIFIER", d, "DENGLIZI", "0") + ";SETHUM:"
					+ get("HUMIDIFIER", d, "SETHUM", "50") + ";#");
		});

		// WATERFILTER*dev*QUERY*KEY -> its value (NODATA for an unknown key); WATERFILTER*area*type*
		// dev*9 flushes the membrane (counted)
		gw.onFrame("WATERFILTER", (s, f) -> {
			if (isQuery(f)) {
				s.reply(gw.head(f) + "WATERFILTER*" + f[5] + "*QUERY*" + f[7] + "*"
						+ get("WATERFILTER", f[5], f[7], waterDefault(f[7])) + "#");
			} else if ("9".equals(f[8])) {
				put("WATERFILTER", f[7], "FLUSH",
						Integer.parseInt(get("WATERFILTER", f[7], "FLUSH", "0")) + 1);
				s.reply(gw.head(f) + "WATERFILTER*" + f[5] + "*" + f[6] + "*" + f[7] + "*OK#");
			} else {
				s.reply(gw.head(f) + "WATERFILTER*" + f[5] + "*" + f[6] + "*" + f[7] + "*FAILED#");
			}
		});

		// SMARTDOOR*dev*QUERY*DOOR|ALARM|TEMPERATURE|HUMIDITY|LIGHT, or SMARTDOOR*area*type*dev*v:
		// 255 unlock, 3 alarm off, 4/5/6 motor down/stop/up
		gw.onFrame("SMARTDOOR", (s, f) -> {
			if (isQuery(f)) {
				// the door's sensors take a moment to read (the app drops a door reply that comes
				// within 10 ms of the previous one)
				Thread.sleep(20);
				s.reply(gw.head(f) + "SMARTDOOR*" + f[5] + "*QUERY*" + f[7] + "*"
						+ get("SMARTDOOR", f[5], f[7], doorDefault(f[7])) + "#");
				return;
			}
			String d = f[7];
			int v = Integer.parseInt(f[8]);
			if (v == 255) {
				put("SMARTDOOR", d, "DOOR", 255);
				power(f, true);
			} else if (v == 3) {
				put("SMARTDOOR", d, "ALARM", 14);
			} else if (v >= 4 && v <= 6) {
				put("SMARTDOOR", d, "MOTOR", v);
			} else {
				s.reply(gw.head(f) + "SMARTDOOR*FAILED#");
				return;
			}
			s.reply(gw.head(f) + "SMARTDOOR*OK#");
			if (v == 255 || v == 3) {
				gw.broadcast("*HA*" + gw.imei + "*BROADCAST*" + d + ":" + (v == 3 ? 14 : 255) + ";#");
			}
		});

		// INTERCOM*CMD*1 (talk) | 2 (open the building door)
		gw.onFrame("INTERCOM", (s, f) -> {
			gw.state.put("intercom.cmd", f[6]);
			s.reply(gw.head(f) + "INTERCOM*CMD*" + f[6] + "*OK#");
		});
	}

	private String broanState(String d) {
		return "MODE:" + get("BROAN", d, "MODE", "0") + ";INWIND:" + get("BROAN", d, "INWIND", "0")
				+ ";OUTWIND:" + get("BROAN", d, "OUTWIND", "0") + ";";
	}

	/** Readings of a working unit: TDS before/after, litres, flow, state bits, filter life %. */
	private static String waterDefault(String key) {
		switch (key) {
		case "YUANTDS": return "180";
		case "JINGTDS": return "35";
		case "JINGSHUILIANG": return "1200";
		case "LIULIANG": return "160";
		case "STATE": return "16"; // bit 3 of 8: making water
		case "LVXIN1": return "80";
		case "LVXIN2": return "65";
		case "LVXIN3": return "50";
		case "LVXIN4": return "90";
		case "LVXIN5": return "30";
		default: return "NODATA";
		}
	}

	/** Locked door, alarm off, 25.5 °C and 45.0 % (integer in the high byte, tenths in the low). */
	private static String doorDefault(String key) {
		switch (key) {
		case "DOOR": return "0";
		case "ALARM": return "14";
		case "TEMPERATURE": return String.valueOf(25 << 8 | 5);
		case "HUMIDITY": return String.valueOf(45 << 8);
		case "LIGHT": return "300";
		default: return "NODATA";
		}
	}
}
