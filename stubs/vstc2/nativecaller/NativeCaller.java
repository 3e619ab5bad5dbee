/*
 * Stand-in for vstc2.nativecaller.NativeCaller, the native P2P library of the second camera family
 * (no registry serves it). It is a plain stand-in for the library and the camera behind it: it
 * reaches no device or server. A connected camera streams five frames a second of a picture it
 * makes (a plain field in a colour of the camera's id, with a white square where the camera
 * points, which PTZ commands move), as real H.264 Baseline: an IDR frame of I_PCM macroblocks
 * (with SPS and PPS ahead of it) whenever the picture changes and every tenth frame, otherwise a
 * P frame that skips every macroblock. Each frame goes to the registered Callback with the
 * decoded picture.
 */
package vstc2.nativecaller;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class NativeCaller {
	/** Connection states passed to Callback.onStatus. */
	public static final int PPPP_STATUS_CONNECTING = 0, PPPP_STATUS_ON_LINE = 2,
			PPPP_STATUS_CONNECT_FAILED = 3, PPPP_STATUS_DISCONNECT = 4;
	/** PTZ commands: each moves one way until PTZ_STOP. */
	public static final int PTZ_STOP = 0, PTZ_UP = 1, PTZ_DOWN = 2, PTZ_LEFT = 3, PTZ_RIGHT = 4;

	/** What the library calls back; the app registers one with SetCallback. */
	public interface Callback {
		void onStatus(String did, int status);

		/** type 0 key frame (IDR), 1 other; picture is the decoded frame, ARGB, width x height. */
		void onVideo(String did, byte[] h264, int type, int width, int height, int[] picture);
	}

	private static final int W = 128, H = 96, MBS = (W / 16) * (H / 16);
	private static volatile Callback callback;
	private static final Map<String, Camera> CAMERAS = new HashMap<String, Camera>();

	private static class Camera {
		volatile Thread stream;
		int ptz, pan, tilt;
	}

	/** Initialisation and network detection: nothing to set up here. */
	public static int PPPPInitialOther(String server) {
		return 0;
	}

	public static int PPPPNetworkDetect() {
		return 0;
	}

	public static void SetCallback(Callback cb) {
		callback = cb;
	}

	public static synchronized int StartPPPP(final String did, String user, String password) {
		final boolean ok = did != null && did.length() > 0;
		if (ok) {
			CAMERAS.put(did, new Camera());
		}
		new Thread("PPPP " + did) {
			public void run() {
				status(did, PPPP_STATUS_CONNECTING);
				status(did, ok ? PPPP_STATUS_ON_LINE : PPPP_STATUS_CONNECT_FAILED);
			}
		}.start();
		return ok ? 0 : -1;
	}

	public static synchronized int StopPPPP(String did) {
		StopPPPPLivestream(did);
		if (CAMERAS.remove(did) != null) {
			status(did, PPPP_STATUS_DISCONNECT);
		}
		return 0;
	}

	public static synchronized int StartPPPPLivestream(final String did, int streamId) {
		final Camera c = CAMERAS.get(did);
		if (c == null || c.stream != null) {
			return -1;
		}
		c.stream = new Thread("Livestream " + did) {
			public void run() {
				int frame = 0, idrs = 0, lastPan = 0, lastTilt = 0;
				while (c.stream == this) {
					int pan, tilt;
					synchronized (c) {
						pan = c.pan += c.ptz == PTZ_LEFT ? -1 : c.ptz == PTZ_RIGHT ? 1 : 0;
						tilt = c.tilt += c.ptz == PTZ_UP ? -1 : c.ptz == PTZ_DOWN ? 1 : 0;
					}
					int[] picture = picture(did, pan, tilt);
					boolean key = frame % 10 == 0 || pan != lastPan || tilt != lastTilt;
					frame = key ? 0 : frame;
					byte[] h264 = key ? idr(picture, idrs++ % 2) : pFrame(frame);
					Callback cb = callback;
					if (cb != null) {
						cb.onVideo(did, h264, key ? 0 : 1, W, H, picture);
					}
					frame++;
					lastPan = pan;
					lastTilt = tilt;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		c.stream.start();
		return 0;
	}

	public static synchronized int StopPPPPLivestream(String did) {
		Camera c = CAMERAS.get(did);
		if (c != null) {
			c.stream = null;
		}
		return 0;
	}

	public static synchronized int PPPPPTZControl(String did, int command) {
		Camera c = CAMERAS.get(did);
		if (c == null) {
			return -1;
		}
		synchronized (c) {
			c.ptz = command;
		}
		return 0;
	}

	/** Where the camera points, for a test's own checks. */
	public static synchronized int[] getPanTilt(String did) {
		Camera c = CAMERAS.get(did);
		synchronized (c) {
			return new int[] { c.pan, c.tilt };
		}
	}

	private static void status(String did, int status) {
		Callback cb = callback;
		if (cb != null) {
			cb.onStatus(did, status);
		}
	}

	private static int[] picture(String did, int pan, int tilt) {
		int rgb = 0xff000000 | (did.hashCode() & 0x7f7f7f);
		int x0 = Math.floorMod(W / 2 + pan * 4, W - 16), y0 = Math.floorMod(H / 2 + tilt * 4, H - 16);
		int[] p = new int[W * H];
		for (int i = 0; i < p.length; i++) {
			int x = i % W, y = i / W;
			p[i] = x >= x0 && x < x0 + 16 && y >= y0 && y < y0 + 16 ? 0xffffffff : rgb;
		}
		return p;
	}

	// H.264 ------------------------------------------------------------------------------------

	private static byte[] idr(int[] picture, int idrPicId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bits sps = new Bits();
		sps.u(8, 66).u(8, 0xc0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(W / 16 - 1)
				.ue(H / 16 - 1).u(4, 0xc).trailing();
		nal(out, 0x67, sps);
		Bits pps = new Bits();
		pps.ue(0).ue(0).u(2, 0).ue(0).ue(0).ue(0).u(3, 0).se(0).se(0).se(0).u(3, 0x4).trailing();
		nal(out, 0x68, pps);
		Bits slice = new Bits();
		slice.ue(0).ue(7).ue(0).u(4, 0).ue(idrPicId).u(2, 0).se(0).ue(1);
		for (int mb = 0; mb < MBS; mb++) {
			slice.ue(25).align();
			int mx = mb % (W / 16) * 16, my = mb / (W / 16) * 16;
			for (int c = 0; c < 3; c++) {
				int n = c == 0 ? 16 : 8;
				for (int y = 0; y < n; y++) {
					for (int x = 0; x < n; x++) {
						int s = c == 0 ? 1 : 2;
						slice.u(8, sample(picture[(my + y * s) * W + mx + x * s], c));
					}
				}
			}
		}
		nal(out, 0x65, slice.trailing());
		return out.toByteArray();
	}

	private static byte[] pFrame(int frameNum) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bits slice = new Bits();
		slice.ue(0).ue(5).ue(0).u(4, frameNum % 16).u(1, 0).u(1, 0).u(1, 0).se(0).ue(1).ue(MBS);
		nal(out, 0x41, slice.trailing());
		return out.toByteArray();
	}

	/** BT.601 studio range Y, Cb or Cr of an ARGB pixel; never 0, so no start code can occur. */
	private static int sample(int argb, int c) {
		int r = argb >> 16 & 0xff, g = argb >> 8 & 0xff, b = argb & 0xff;
		double v = c == 0 ? 16 + 0.257 * r + 0.504 * g + 0.098 * b
				: c == 1 ? 128 - 0.148 * r - 0.291 * g + 0.439 * b
						: 128 + 0.439 * r - 0.368 * g - 0.071 * b;
		return Math.max(16, Math.min(240, (int) Math.round(v)));
	}

	/** Writes a start code, the NAL header and the payload with emulation prevention. */
	private static void nal(ByteArrayOutputStream out, int header, Bits payload) {
		out.write(0);
		out.write(0);
		out.write(0);
		out.write(1);
		out.write(header);
		int zeros = 0;
		for (byte b : payload.out.toByteArray()) {
			if (zeros == 2 && (b & 0xff) <= 3) {
				out.write(3);
				zeros = 0;
			}
			out.write(b);
			zeros = b == 0 ? zeros + 1 : 0;
		}
	}

	private static class Bits {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int cur, n;

		Bits u(int bits, int v) {
			for (int i = bits - 1; i >= 0; i--) {
				cur = cur << 1 | (v >> i & 1);
				if (++n == 8) {
					out.write(cur);
					cur = n = 0;
				}
			}
			return this;
		}

		Bits ue(int v) {
			int len = 32 - Integer.numberOfLeadingZeros(v + 1);
			return u(len - 1, 0).u(len, v + 1);
		}

		Bits se(int v) {
			return ue(v <= 0 ? -2 * v : 2 * v - 1);
		}

		Bits align() {
			while (n != 0) {
				u(1, 0);
			}
			return this;
		}

		Bits trailing() {
			return u(1, 1).align();
		}
	}
}
