/*
 * Stand-in for the boyaa push library's socket Client (com.boyaa.push.lib.service), written from
 * the calls of SmartClient and JLinkClient: a plain TCP client with a connect thread, a reader
 * thread and a writer thread, reporting through ISocketResponse.
 */
package com.boyaa.push.lib.service;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class Client {
	private static final int CONNECT_TIMEOUT = 5000;

	private final ISocketResponse respListener;
	private String host;
	private int port;
	private Socket socket;
	private LinkedBlockingQueue<byte[]> outQueue;
	private volatile boolean connected;

	public Client(Context context, ISocketResponse respListener) {
		this.respListener = respListener;
	}

	/** Connects to host:port, closing any earlier connection first. */
	public void open(String host, int port) {
		this.host = host;
		this.port = port;
		reconn();
	}

	/** Connects again to the last address given to open. */
	public synchronized void reconn() {
		close();
		final Socket s = new Socket();
		final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		socket = s;
		outQueue = queue;
		final String h = host;
		final int p = port;
		new Thread("Client-conn") {
			public void run() {
				try {
					s.connect(new InetSocketAddress(h, p), CONNECT_TIMEOUT);
					s.setTcpNoDelay(true);
				} catch (Exception e) {
					if (isCurrent(s)) {
						respListener.onConnect(0);
					}
					return;
				}
				synchronized (Client.this) {
					if (socket != s) {
						closeSocket(s);
						return;
					}
					connected = true;
				}
				startWriter(s, queue);
				respListener.onConnect(1);
				read(s);
			}
		}.start();
	}

	private synchronized boolean isCurrent(Socket s) {
		return socket == s;
	}

	private void startWriter(final Socket s, final LinkedBlockingQueue<byte[]> queue) {
		new Thread("Client-write") {
			public void run() {
				try {
					OutputStream out = s.getOutputStream();
					while (isCurrent(s)) {
						byte[] buf = queue.take();
						if (buf.length == 0) {
							break;
						}
						out.write(buf);
						out.flush();
					}
				} catch (Exception e) {
					closeSocket(s);
				}
			}
		}.start();
	}

	private void read(Socket s) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = s.getInputStream();
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (n > 0) {
					respListener.onSocketResponse(Arrays.copyOf(buffer, n));
				}
			}
		} catch (IOException e) {
			// the connection is lost or closed
		}
		synchronized (this) {
			if (socket != s) {
				return;
			}
			socket = null;
			connected = false;
			outQueue.offer(new byte[0]);
		}
		closeSocket(s);
		respListener.onDisconect();
	}

	private static void closeSocket(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Closes the connection; no callback follows. */
	public synchronized void close() {
		if (socket != null) {
			closeSocket(socket);
			outQueue.offer(new byte[0]);
			socket = null;
		}
		connected = false;
	}

	/** True while no connection is up. */
	public boolean isNeedConn() {
		return !connected;
	}

	/** Queues the packet's bytes for writing; returns their count, or -1 when not connected. */
	public synchronized int send(Packet packet) {
		byte[] buf = packet.getPacket();
		if (!connected || socket == null || buf.length == 0) {
			return -1;
		}
		outQueue.offer(buf);
		return buf.length;
	}
}
