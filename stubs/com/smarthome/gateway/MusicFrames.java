/*
 * Part of the gateway stand-in (see GatewayStandIn): the music player (device type 63) and its
 * song lists. One player per area, kept in the values "mp3.<area>.state|song|mode|volume"
 * (state 0 stopped, 1 playing, 2 paused; mode 1 single, 2 single cycle, 3 list, 4 list cycle).
 * MP3*area*PLAY*name|PAUSE*name|STOP*|PREV*NULL|NEXT*NULL|MODE*n|VOLUME*n change it and are
 * answered with its state as MP3*area*QUERY*state:s;name:song;author:;mode:m;volume:v;progress:0
 * (PAUSE first gets MP3*area*PAUSE*OK); MP3*area*QUERY* reads it.
 * The song list: songs=a.mp3,b.mp3 and/or music=<folder> (its files), served by
 * /cgi-bin/main.cgi?cmd=musicget&devid=N and by the older page /cgi-bin/getMusic.cgi as
 * {"music":[{"name":...},...]}, or "empty"; musicget=0 plays an older gateway, whose main.cgi
 * answers musicget with "error".
 */
package com.smarthome.gateway;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MusicFrames implements GatewayStandIn.Plugin {

	/** The list of songs= (comma separated) and music= (the files of a folder). */
	private static List<String> songs(GatewayStandIn gw) {
		List<String> l = new ArrayList<String>();
		String names = gw.arg("songs", null);
		if (names != null) {
			l.addAll(Arrays.asList(names.split(",")));
		}
		File[] files = new File(gw.arg("music", "-")).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile()) {
					l.add(f.getName());
				}
			}
		}
		return l;
	}

	private static byte[] page(List<String> l) {
		StringBuilder sb = new StringBuilder("{\"music\":[");
		for (String n : l) {
			sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"name\":\"")
					.append(n.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
		}
		return (l.isEmpty() ? "empty" : sb + "]}").getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void register(final GatewayStandIn gw) {
		final List<String> all = songs(gw);
		final GatewayStandIn.State st = gw.state;
		final boolean musicget = gw.intArg("musicget", 1) != 0;

		gw.onHttp("/cgi-bin/main.cgi?cmd=musicget", q -> {
			Integer.parseInt(q.get("devid")); // a page without a device id fails (404)
			return musicget ? page(all) : "error".getBytes(StandardCharsets.UTF_8);
		});
		gw.onHttp("/cgi-bin/getMusic.cgi", q -> page(all));

		gw.onFrame("MP3", (s, f) -> {
			String p = "mp3." + f[5] + ".";
			String cmd = f[6], arg = f.length > 7 ? f[7] : "";
			int state = Integer.parseInt(st.get(p + "state", "0"));
			int mode = Integer.parseInt(st.get(p + "mode", "3"));
			String song = st.get(p + "song", all.isEmpty() ? "" : all.get(0));
			int i = all.indexOf(song);
			if ("PLAY".equals(cmd)) {
				// a song whose name holds the given one; else the first song, from its start
				song = all.isEmpty() ? "" : all.get(0);
				for (String n : all) {
					if (!arg.isEmpty() && n.contains(arg)) {
						song = n;
						break;
					}
				}
				state = 1;
			} else if ("PAUSE".equals(cmd)) {
				state = state == 1 ? 2 : 1;
				s.reply(gw.head(f) + "MP3*" + f[5] + "*PAUSE*OK#");
			} else if ("STOP".equals(cmd)) {
				state = 0;
			} else if (("PREV".equals(cmd) || "NEXT".equals(cmd)) && !all.isEmpty()) {
				i += "NEXT".equals(cmd) ? 1 : -1;
				// list cycle wraps around, the other modes stop at the ends
				i = mode == 4 ? (i + all.size()) % all.size() : Math.max(0, Math.min(all.size() - 1, i));
				song = all.get(i);
				state = 1;
			} else if ("MODE".equals(cmd)) {
				int m = Integer.parseInt(arg);
				if (m < 1 || m > 4) {
					throw new IllegalArgumentException("mode " + arg);
				}
				st.put(p + "mode", arg);
				mode = m;
			} else if ("VOLUME".equals(cmd)) {
				int v = Integer.parseInt(arg);
				if (v < 0 || v > 100) {
					throw new IllegalArgumentException("volume " + arg);
				}
				st.put(p + "volume", arg);
			} else if (!"QUERY".equals(cmd)) {
				s.reply(gw.head(f) + "MP3*" + f[5] + "*UNKNOWN#");
				return;
			}
			st.put(p + "state", String.valueOf(state));
			st.put(p + "song", song);
			s.reply(gw.head(f) + "MP3*" + f[5] + "*QUERY*state:" + state + ";name:" + song
					+ ";author:;mode:" + mode + ";volume:" + st.get(p + "volume", "50") + ";progress:0#");
		});
	}
}
