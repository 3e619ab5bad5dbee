/*
 * Part of the gateway stand-in (see GatewayStandIn): the P2P service (the app's link style 2,
 * CommApis) and the JLink relay (link style 3, JLinkClient), two TCP servers that find a gateway
 * stand-in of this program by the IMEI the app gives and carry a session to it (gw.newSession).
 * Files asked for over them are the bytes of the gateway's own HTTP pages (the database, the
 * init package); other files are refused.
 * P2P:   app -> "P2P*<IMEI>\n", then frames as over TCP (magic(4) + length(4) + Base64 body);
 *        service -> type(1) + length(4, big-endian) + content; type 0 text, 1 file data,
 *        2 file end, 3 download failed, 4 session up, 5 no such gateway.
 *        P2P*<file>*DOWNLOAD -> P2P*<file>*OK*<size>#, P2P*<file>*START sends the file,
 *        P2P*DOWNLOAD*OVER -> P2P*DOWNLOAD*OVER#.
 * Relay: both ways length(4, big-endian, counting itself) + type(1) + content; app -> 1 login
 *        (its IMEI picks the gateway), 2 text, 3 download (2-byte packet count); relay -> 2 text,
 *        3 file packet (2-byte length + data, length 0 ends the file), 4 download failed.
 *        Content is padded with 0 to 4 bytes at least; one frame a write, 15 ms apart (the app
 *        decodes one frame a read). DOWNLOAD*<file> -> DOWNLOAD*<file>*<packets>#,
 *        XLINK*DOWNLOAD*OVER -> XLINK*DOWNLOAD*OVER#.
 * Arguments: p2p=, relay= (ports, default free ones); the ports in use: gw.state "p2p.port",
 * "relay.port".
 */
package com.smarthome.gateway;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class P2pRelayFrames implements GatewayStandIn.Plugin {
	private static final int PACKET = 4096;
	/** The files the app asks for: the gateway page that serves the same bytes. */
	private static final Map<String, String> FILES = new HashMap<String, String>();
	static {
		FILES.put("DATABASE", "/cgi-bin/getDatabase.cgi");
		FILES.put("INIT", "/cgi-bin/main.cgi?cmd=appinit");
	}
	/** The gateway stand-ins of this program by IMEI, and the link of each session carried. */
	private static final Map<String, GatewayStandIn> GATEWAYS = new ConcurrentHashMap<String, GatewayStandIn>();
	private static final Map<GatewayStandIn.Session, Link> LINKS = new ConcurrentHashMap<GatewayStandIn.Session, Link>();

	@Override
	public void register(final GatewayStandIn gw) {
		GATEWAYS.put(gw.imei, gw);
		gw.onStop(() -> GATEWAYS.remove(gw.imei, gw));
		serve(gw, "p2p", true);
		serve(gw, "relay", false);

		gw.onFrame("P2P", (s, f) -> {
			Link l = LINKS.get(s);
			String what = f[5], step = f[f.length - 1];
			if ("DOWNLOAD".equals(what)) {
				s.reply(gw.head(f) + "P2P*DOWNLOAD*" + step + "#");
			} else if (l == null || !l.p2p) {
				s.reply(gw.head(f) + "P2P*" + what + "*FAILED#");
			} else if ("DOWNLOAD".equals(step)) {
				l.file = file(gw, what);
				if (l.file == null) {
					l.write(3, new byte[0]);
				} else {
					s.reply(gw.head(f) + "P2P*" + what + "*OK*" + l.file.length + "#");
				}
			} else if ("START".equals(step)) {
				byte[] file = l.file;
				l.file = null;
				for (int i = 0; file != null && i < file.length; i += PACKET) {
					l.write(1, Arrays.copyOfRange(file, i, Math.min(file.length, i + PACKET)));
				}
				l.write(file == null ? 3 : 2, new byte[0]);
			}
		});

		gw.onFrame("DOWNLOAD", (s, f) -> {
			Link l = LINKS.get(s);
			byte[] file = l == null || l.p2p ? null : file(gw, f[5]);
			if (file == null) {
				s.reply(gw.head(f) + "DOWNLOAD*FAILED#");
				if (l != null && !l.p2p) {
					l.write(4, new byte[0]);
				}
				return;
			}
			l.file = file;
			s.reply(gw.head(f) + "DOWNLOAD*" + f[5] + "*" + packets(file) + "#");
		});

		gw.onFrame("XLINK", (s, f) -> s.reply(gw.head(f) + "XLINK*" + f[5] + "*" + f[6] + "#"));
	}

	private static int packets(byte[] file) {
		return (file.length + PACKET - 1) / PACKET;
	}

	/** The bytes of the gateway's page for a file, or null. */
	private static byte[] file(GatewayStandIn gw, String what) {
		String page = FILES.get(what);
		if (page == null) {
			return null;
		}
		try (InputStream in = new URL("http://" + gw.host + ":" + gw.httpPort + page).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			GatewayStandIn.log(page + ": " + e);
			return null;
		}
	}

	private static void serve(GatewayStandIn gw, String name, boolean p2p) {
		final ServerSocket server;
		try {
			server = new ServerSocket(gw.intArg(name, 0), 50, InetAddress.getByName(gw.host));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		gw.onStop(server);
		gw.state.put(name + ".port", String.valueOf(server.getLocalPort()));
		thread("gateway-" + name, () -> {
			while (!server.isClosed()) {
				try {
					Socket sock = server.accept();
					sock.setTcpNoDelay(true);
					Link l = new Link(sock, p2p);
					thread("gateway-" + name + "-in", l::carry);
				} catch (IOException e) {
					// stopped
				}
			}
		});
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** One connection of the app to the P2P service or the relay. */
	private static class Link implements GatewayStandIn.Transport {
		final Socket sock;
		final boolean p2p;
		final DataOutputStream out;
		GatewayStandIn.Session session;
		/** The file offered to the app, until it is sent. */
		volatile byte[] file;
		private long last;

		Link(Socket sock, boolean p2p) throws IOException {
			this.sock = sock;
			this.p2p = p2p;
			out = new DataOutputStream(sock.getOutputStream());
		}

		@Override
		public void send(String text) throws IOException {
			write(p2p ? 0 : 2, text.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void close() {
			GatewayStandIn.closeQuietly(sock);
		}

		synchronized void write(int type, byte[] content) throws IOException {
			long wait = last + 15 - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			if (p2p) {
				out.writeByte(type);
				out.writeInt(content.length);
				out.write(content);
			} else {
				byte[] frame = Arrays.copyOf(content, Math.max(content.length, 4));
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				new DataOutputStream(b).writeInt(frame.length + 5);
				b.write(type);
				b.write(frame);
				out.write(b.toByteArray());
			}
			out.flush();
			last = System.currentTimeMillis();
		}

		private void open(GatewayStandIn gw) {
			session = gw.newSession(this);
			LINKS.put(session, this);
		}

		/** Reads the app's frames until the link ends. */
		void carry() {
			try {
				DataInputStream in = new DataInputStream(sock.getInputStream());
				if (p2p) {
					StringBuilder sb = new StringBuilder();
					for (int c; (c = in.read()) != '\n';) {
						if (c < 0) {
							throw new IOException("no session request");
						}
						sb.append((char) c);
					}
					String req = sb.toString();
					GatewayStandIn gw = req.startsWith("P2P*") ? GATEWAYS.get(req.substring(4)) : null;
					if (gw == null) {
						write(5, new byte[0]);
						return;
					}
					open(gw);
					write(4, new byte[0]);
					byte[] magic = new byte[4];
					while (true) {
						in.readFully(magic);
						byte[] body = new byte[in.readInt()];
						in.readFully(body);
						session.frame(magic[0] == '#', body);
					}
				}
				while (true) {
					int len = in.readInt() - 4;
					if (len < 1 || len > 1 << 20) {
						return;
					}
					byte[] b = new byte[len];
					in.readFully(b);
					String text = new String(b, 1, len - 1, StandardCharsets.UTF_8);
					if (b[0] == 1 && session == null) {
						String[] f = text.split("\\*");
						GatewayStandIn gw = f.length > 3 ? GATEWAYS.get(f[3]) : null;
						if (gw == null) {
							send("*SMARTHOME*ERROR#");
							continue;
						}
						open(gw);
					}
					if (session == null) {
						continue;
					}
					if (b[0] == 3) {
						sendFile(len > 2 ? ((b[1] & 0xFF) << 8) | (b[2] & 0xFF) : -1);
					} else {
						session.text(text);
					}
				}
			} catch (IOException e) {
				// the app closed the link
			} finally {
				if (session != null) {
					LINKS.remove(session);
					session.close();
				} else {
					close();
				}
			}
		}

		/** The relay's answer to a download request: the offered file in the packets counted. */
		private void sendFile(int count) throws IOException {
			byte[] f = file;
			file = null;
			if (f == null || count != packets(f)) {
				write(4, new byte[0]);
				return;
			}
			for (int i = 0; i < f.length; i += PACKET) {
				int n = Math.min(PACKET, f.length - i);
				byte[] p = new byte[n + 2];
				p[0] = (byte) (n >> 8);
				p[1] = (byte) n;
				System.arraycopy(f, i, p, 2, n);
				write(3, p);
			}
			write(3, new byte[2]);
		}
	}
}
