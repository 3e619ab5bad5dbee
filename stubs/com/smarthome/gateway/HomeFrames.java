/*
 * Part of the gateway stand-in (see GatewayStandIn): the home's devices and device-type groups
 * (read by STATE*2 and STATE*3), the window opener's state (COMMAND of type 117), the door lock's
 * password check (YUEMA) and the app-init package page (/cgi-bin/main.cgi?cmd=appinit: a zip with
 * init/init.cfg and init/title.png, built at start).
 */
package com.smarthome.gateway;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class HomeFrames implements GatewayStandIn.Plugin {

	/** The door lock's device type. */
	static final String LOCK_TYPE = "98";
	/** The window opener's type: its state is 0x1000 (switched off) or 0x1100 (on) plus its opening 0-255. */
	static final int WINDOW_TYPE = 117;

	/** A window opener's state after a COMMAND value: 0x1000/0x1100 switch it, 240 stops it, 0-255 move it. */
	static int window(int[] d, int value) {
		int old = d == null || d[3] < 0x1000 ? 0x1000 : d[3];
		int flag = old & 0x1100;
		int pos = old - flag;
		if (value == 0x1000 || value == 0x1100) {
			flag = value;
		} else if (value != 240) {
			pos = value;
		}
		return flag + pos;
	}

	@Override
	public void register(final GatewayStandIn gw) {
		// groups=grp:type,type;grp:type...  ->  values "group.<type>" = grp (the gateway's type config;
		// the default is the demo home's, as in the app's seed database)
		for (String g : gw.arg("groups", "1:10,13,15;2:31,32,117;3:21,22,63,72,73,75,76;4:59,60;5:56,58,71;"
				+ "6:41,42,43,90;7:74,98").split(";")) {
			String[] kv = g.split(":");
			for (String type : kv[1].split(",")) {
				gw.state.put("group." + type, kv[0]);
			}
		}
		// devices=id:area:type,...  ->  each device in the record with state 0 (the gateway drives
		// them from the start; the default is the demo home's, as in the app's seed database)
		for (String d : gw.arg("devices", "1:1:10,2:1:13,3:1:15,4:1:31,5:1:41,6:1:63,7:1:59,8:1:21,9:1:32,"
				+ "10:1:117,11:1:90,12:2:42,13:2:22,14:2:72,15:2:73,16:2:75,17:2:76,18:2:74,19:2:98,20:2:43,"
				+ "21:2:56,22:2:58,23:2:71,24:1:60").split(",")) {
			String[] v = d.split(":");
			gw.state.setDevice(Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[0]), 0);
		}

		// YUEMA*area*type*device*OPEN*password  ->  *HA*uid*imei*YUEMA*area*device*OK|PWDERR|FAILED#
		// (password: value "lock.<device>", default the argument lock=, 123456)
		gw.onFrame("YUEMA", (s, f) -> {
			String r;
			if (f.length < 10 || !LOCK_TYPE.equals(f[6]) || !"OPEN".equals(f[8])) {
				r = "FAILED";
			} else if (f[9].equals(gw.state.get("lock." + f[7], gw.arg("lock", "123456")))) {
				r = "OK";
			} else {
				r = "PWDERR";
			}
			s.reply(gw.head(f) + "YUEMA*" + f[5] + "*" + (f.length > 7 ? f[7] : "") + "*" + r + "#");
		});

		final byte[] init = initPackage(gw);
		gw.onHttp("/cgi-bin/main.cgi?cmd=appinit", q -> init);
	}

	/** init/init.cfg (the about-us lines) and init/title.png (the title band) in a zip. */
	private static byte[] initPackage(GatewayStandIn gw) {
		try {
			BufferedImage title = new BufferedImage(120, 22, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = title.createGraphics();
			g.setColor(new Color(0x1E88E5));
			g.fillRect(0, 0, 120, 22);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(title, "png", png);
			String cfg = "Home gateway " + gw.imei + "\nVersion " + gw.arg("version", "V4.0.2") + "\n";
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(zip)) {
				z.putNextEntry(new ZipEntry("init/init.cfg"));
				z.write(cfg.getBytes(StandardCharsets.UTF_8));
				z.putNextEntry(new ZipEntry("init/title.png"));
				z.write(png.toByteArray());
			}
			return zip.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
