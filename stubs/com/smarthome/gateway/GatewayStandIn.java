/*
 * Stand-in for the home gateway ("host") that the app logs into: a plain Java program (no Android
 * classes) run on 127.0.0.1. It serves the app's TCP frames (8-byte header, Base64, AES/ECB with the
 * app's initial key for the login frame and the session key it hands out for the rest; replies are
 * plain "*...#" text), answers the UDP discovery query and serves HTTP pages. Every answer is
 * computed from the request and the stand-in's own state (users, device states, values).
 * Frame groups and HTTP pages come from the plug-ins listed in plugins(); see CoreFrames.
 *
 * Run: java -cp target/classes com.smarthome.gateway.GatewayStandIn [tcp=8000] [http=8088]
 *      [udp=8001] [imei=...] [host=127.0.0.1] [version=V4.0.2] user:password[:level] ...
 * In-process: GatewayStandIn gw = GatewayStandIn.start("imei=1", "admin:123456"); (free ports)
 *      gw.tcpPort, gw.httpPort, gw.udpPort; gw.deviceState(id, state); gw.dropConnections(); gw.stop();
 */
package com.smarthome.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GatewayStandIn {

	/** A set of frame groups and pages, registered at start. */
	public interface Plugin {
		void register(GatewayStandIn gw);
	}

	/** Handles one decrypted frame; f = the frame without its '#', split on '*' (f[4] = group). */
	public interface FrameHandler {
		void handle(Session s, String[] f) throws Exception;
	}

	/** Answers one HTTP request (GET or POST); null gives 404. */
	public interface HttpPage {
		byte[] get(Map<String, String> query) throws Exception;
	}

	/** Carries a session's text replies to the app (TCP here; P2P or relay framing elsewhere). */
	public interface Transport {
		void send(String text) throws IOException;

		void close();
	}

	/** The list of plug-ins; add yours here. */
	static Plugin[] plugins() {
		return new Plugin[] {
				new CoreFrames(),
				new MusicFrames(),
				new HomeFrames(),
				new IrFrames(),
				new ApplianceFrames(),
				new SettingFrames(),
				new SceneFrames(),
				new P2pRelayFrames(),
		};
	}

	public final String imei;
	public final String host;
	public final String initialKey;
	public final State state = new State();
	/** user -> {password, level} */
	public final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	public int tcpPort, httpPort, udpPort;

	private final Map<String, String> args = new HashMap<String, String>();
	private final Map<String, FrameHandler> frames = new HashMap<String, FrameHandler>();
	private final Map<String, HttpPage> pages = new HashMap<String, HttpPage>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private final List<Closeable> closeables = new CopyOnWriteArrayList<Closeable>();
	private ServerSocket tcpServer;
	private DatagramSocket udpSocket;
	private HttpServer httpServer;
	private volatile boolean running = true;

	private GatewayStandIn(String[] argv) {
		for (String a : argv) {
			int eq = a.indexOf('=');
			if (eq > 0) {
				args.put(a.substring(0, eq), a.substring(eq + 1));
			} else if (a.indexOf(':') > 0) {
				String[] u = a.split(":", 3);
				users.put(u[0], new String[] { u[1], u.length > 2 ? u[2] : "admin" });
			}
		}
		imei = arg("imei", "100000000001");
		host = arg("host", "127.0.0.1");
		initialKey = arg("key", "KEY_PLACEHOLDER_");
	}

	public static void main(String[] argv) throws Exception {
		List<String> all = new ArrayList<String>();
		all.add("tcp=8000");
		all.add("http=8088");
		all.add("udp=8001");
		for (String a : argv) {
			all.add(a);
		}
		GatewayStandIn gw = start(all.toArray(new String[0]));
		log("gateway " + gw.imei + " on " + gw.host + ": tcp " + gw.tcpPort + ", http "
				+ gw.httpPort + ", udp " + gw.udpPort + ", users " + gw.users.keySet());
	}

	/** Starts the servers; a port not given (or 0) is a free one. */
	public static GatewayStandIn start(String... argv) throws IOException {
		GatewayStandIn gw = new GatewayStandIn(argv);
		InetAddress bind = InetAddress.getByName(gw.host);
		gw.tcpServer = new ServerSocket(gw.intArg("tcp", 0), 50, bind);
		gw.tcpPort = gw.tcpServer.getLocalPort();
		gw.udpSocket = new DatagramSocket(new InetSocketAddress(bind, gw.intArg("udp", 0)));
		gw.udpPort = gw.udpSocket.getLocalPort();
		gw.httpServer = HttpServer.create(new InetSocketAddress(bind, gw.intArg("http", 0)), 0);
		gw.httpPort = gw.httpServer.getAddress().getPort();
		for (Plugin p : plugins()) {
			p.register(gw);
		}
		gw.httpServer.createContext("/", gw::serveHttp);
		gw.httpServer.start();
		gw.thread("gateway-tcp", gw::acceptLoop);
		gw.thread("gateway-udp", gw::udpLoop);
		return gw;
	}

	public void stop() {
		running = false;
		closeQuietly(tcpServer);
		udpSocket.close();
		httpServer.stop(0);
		dropConnections();
		for (Closeable c : closeables) {
			closeQuietly(c);
		}
	}

	/** Closes every app connection (the app sees a lost link). */
	public void dropConnections() {
		for (Session s : sessions) {
			s.close();
		}
	}

	/** A device changes at the gateway: its state in the record (area and type kept, 0 for a device not in its home) and reported. */
	public void deviceState(int id, int value) {
		int[] d = state.device(id);
		deviceState(d == null ? 0 : d[0], d == null ? 0 : d[1], id, value);
	}

	/** Records a device's state and reports it to every logged-in session: *HA*imei*BROADCAST*id:state;# */
	public void deviceState(int area, int type, int id, int value) {
		state.setDevice(area, type, id, value);
		broadcast("*HA*" + imei + "*BROADCAST*" + id + ":" + value + ";#");
	}

	// ---- for plug-ins ----

	public String arg(String name, String def) {
		String v = args.get(name);
		return v == null ? def : v;
	}

	public int intArg(String name, int def) {
		return Integer.parseInt(arg(name, String.valueOf(def)));
	}

	/** Registers a frame group: "COMMAND", or group and first field: "STATE*2". */
	public void onFrame(String group, FrameHandler h) {
		frames.put(group, h);
	}

	/** Registers a page: a path, or a path with its cmd: "/cgi-bin/main.cgi?cmd=appinit". */
	public void onHttp(String path, HttpPage p) {
		pages.put(path, p);
	}

	/** Closed at stop (servers that a plug-in opens). */
	public void onStop(Closeable c) {
		closeables.add(c);
	}

	/** "*HA*<uid of the request>*<imei>*", the start of most replies. */
	public String head(String[] f) {
		return "*HA*" + (f.length > 2 ? f[2] : "1") + "*" + imei + "*";
	}

	/** Sends a text to every logged-in session. */
	public void broadcast(String text) {
		for (Session s : sessions) {
			if (s.user != null) {
				s.reply(text);
			}
		}
	}

	public List<Session> sessions() {
		return sessions;
	}

	/** Opens a session over a transport (TCP here; P2P/relay plug-ins use it too). */
	public Session newSession(Transport t) {
		Session s = new Session(t);
		sessions.add(s);
		return s;
	}

	/** The 16 hex digits the app sends for a password (middle of the MD5 hex). */
	public static String passwordHash(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.substring(8, 24);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void log(String s) {
		System.out.println("[gateway] " + s);
	}

	/** One connection of the app: its login, its key and its ordered replies. */
	public class Session {
		private final Transport transport;
		private final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<String>();
		public volatile String user;
		public volatile String key;
		private volatile boolean open = true;

		Session(Transport t) {
			transport = t;
			thread("gateway-out", this::writeLoop);
		}

		public GatewayStandIn gw() {
			return GatewayStandIn.this;
		}

		/** Marks the session logged in with a fresh session key and returns the key. */
		public String login(String user) {
			byte[] r = new byte[16];
			new SecureRandom().nextBytes(r);
			StringBuilder sb = new StringBuilder();
			for (byte b : r) {
				sb.append("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789".charAt((b & 0xFF) % 56));
			}
			key = sb.toString();
			this.user = user;
			return key;
		}

		/** Queues a reply; replies go out one write each, in order, 15 ms apart. */
		public void reply(String text) {
			if (open) {
				out.add(text);
			}
		}

		/** An encrypted frame body: login ("####") with the initial key, else the session key. */
		public void frame(boolean isLogin, byte[] base64) {
			String k = isLogin ? initialKey : key;
			if (k == null) {
				log("dropped a frame before login");
				return;
			}
			try {
				Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES"));
				text(new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8));
			} catch (Exception e) {
				log("undecodable frame: " + e);
			}
		}

		/** A plain frame "*HA*uid*imei*GROUP*...#". */
		public void text(String plain) {
			log("<- " + plain);
			String body = plain.endsWith("#") ? plain.substring(0, plain.length() - 1) : plain;
			String[] f = body.split("\\*", -1);
			if (f.length < 5) {
				return;
			}
			boolean access = "ACCESS".equals(f[4]);
			if (!access && user == null) {
				log("dropped: not logged in");
				return;
			}
			FrameHandler h = f.length > 5 ? frames.get(f[4] + "*" + f[5]) : null;
			if (h == null) {
				h = frames.get(f[4]);
			}
			try {
				if (h != null) {
					h.handle(this, f);
				} else {
					reply(head(f) + f[4] + "*UNKNOWN#");
				}
			} catch (Exception e) {
				log("handler failed: " + e);
				reply(head(f) + f[4] + "*FAILED#");
			}
		}

		public void close() {
			open = false;
			sessions.remove(this);
			out.add("");
			transport.close();
		}

		private void writeLoop() {
			try {
				while (open) {
					String t = out.take();
					if (t.isEmpty()) {
						break;
					}
					log("-> " + t);
					transport.send(t);
					Thread.sleep(15);
				}
			} catch (Exception e) {
				close();
			}
		}
	}

	// ---- servers ----

	private void acceptLoop() {
		while (running) {
			try {
				final Socket sock = tcpServer.accept();
				sock.setTcpNoDelay(true);
				final OutputStream os = sock.getOutputStream();
				final Session s = newSession(new Transport() {
					public void send(String text) throws IOException {
						os.write(text.getBytes(StandardCharsets.UTF_8));
						os.flush();
					}

					public void close() {
						closeQuietly(sock);
					}
				});
				thread("gateway-in", () -> readFrames(sock, s));
			} catch (IOException e) {
				if (running) {
					log("accept: " + e);
				}
			}
		}
	}

	/** magic(4: "####" login, "****" other) + length(4, big-endian) + Base64 body */
	private void readFrames(Socket sock, Session s) {
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			byte[] magic = new byte[4];
			while (true) {
				in.readFully(magic);
				int len = in.readInt();
				if ((magic[0] != '#' && magic[0] != '*') || len < 0 || len > 1 << 20) {
					log("bad header, closing");
					break;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				s.frame(magic[0] == '#', body);
			}
		} catch (IOException e) {
			// the app closed the connection
		}
		s.close();
	}

	private void udpLoop() {
		byte[] buf = new byte[1024];
		while (running) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udpSocket.receive(p);
				String q = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				if (q.startsWith("*HA*V1*ASK*ALL*")) {
					byte[] r = ("*HA*V1*REPLY*MASTER*" + imei + "*" + host + "*-*-*-*" + tcpPort + "#")
							.getBytes(StandardCharsets.UTF_8);
					udpSocket.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				}
			} catch (IOException e) {
				if (running) {
					log("udp: " + e);
				}
			}
		}
	}

	private void serveHttp(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
		InputStream body = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = body.read(b)) > 0;) {
			bo.write(b, 0, n);
		}
		q.put("", bo.toString("UTF-8"));
		String path = ex.getRequestURI().getPath();
		HttpPage p = pages.get(path + "?cmd=" + q.get("cmd"));
		if (p == null) {
			p = pages.get(path);
		}
		byte[] res = null;
		try {
			res = p == null ? null : p.get(q);
		} catch (Exception e) {
			log("http " + path + ": " + e);
		}
		log("http " + ex.getRequestURI() + (res == null ? " -> 404" : " -> " + res.length + " bytes"));
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(res == null ? 404 : 200, res == null ? -1 : res.length);
		if (res != null) {
			ex.getResponseBody().write(res);
		}
		ex.close();
	}

	private void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** The gateway's record: each device's area, type and state, and named values for plug-ins. */
	public static class State {
		private final Map<Integer, int[]> devices = new LinkedHashMap<Integer, int[]>();
		private final Map<String, String> values = new HashMap<String, String>();

		public synchronized void setDevice(int area, int type, int id, int state) {
			devices.put(id, new int[] { area, type, id, state });
		}

		/** {area, type, id, state}, or null for a device never set. */
		public synchronized int[] device(int id) {
			int[] d = devices.get(id);
			return d == null ? null : d.clone();
		}

		/** Devices in an area (area < 0: all), or of a type (byType). */
		public synchronized List<int[]> devices(int area, boolean byType) {
			List<int[]> l = new ArrayList<int[]>();
			for (int[] d : devices.values()) {
				if (area < 0 || d[byType ? 1 : 0] == area) {
					l.add(d.clone());
				}
			}
			return l;
		}

		public synchronized String get(String key, String def) {
			String v = values.get(key);
			return v == null ? def : v;
		}

		public synchronized void put(String key, String value) {
			values.put(key, value);
		}
	}
}
