/*
 * Drives the camera screens: the cloud list, the live player, the P2P player and the Vstar screen,
 * and also tests MP4Thread's muxing on its own. No gateway runs here. Consts.loginFlag is set and
 * READ_PHONE_STATE is granted before a BaseActivity host is built. tapRow clicks a demo-home row's
 * arrow through DeviceLVAdapter, and the Intent the host's shadow recorded is used to build the
 * target screen. The class's own waitFor polls for up to 20 seconds, idling the main looper each
 * round. annexB builds MP4Thread input, and int32 and find read big-endian box fields from its
 * output.
 */
package com.smarthome.v201501.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.mp4.maker.MP4Thread;
import com.smarthome.v201501.R;
import com.smarthome.v201501.TestHome;
import com.smarthome.v201501.adapter.DeviceLVAdapter;
import com.smarthome.v201501.app.BaseActivity;
import com.smarthome.v201501.entity.DeviceBean;
import com.smarthome.v201501.entity.PlayNode;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.vstar.BridgeService;
import com.smarthome.v201501.vstar.SystemValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vstc2.nativecaller.NativeCaller;

/** The camera screens, opened from the demo home's camera rows as the device list does. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Used as the context and the starter for the rows. Its shadow collects the activities and
	 * services they start.
	 */
	private BaseActivity host;

	@Before
	public void setUp() {
		TestHome.reset();
		// Set before the host is built and cleared in tearDown, so it does not carry over to other
		// test classes.
		Consts.loginFlag = true;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE);
		host = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Consts.loginFlag = false;
	}

	@Test
	public void cloudListShowsAddedCameraAndDropsDeletedOne() throws Exception {
		// Device 23 of the demo home's database. Its row arrow starts UMActivity.
		tapRow(23);
		ActivityController<UMActivity> c = Robolectric.buildActivity(UMActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		UMActivity um = c.get();
		ListView list = um.findViewById(R.id.lvLive);
		// The adapter is only set once the list has loaded, so every later getAdapter() depends on
		// this wait.
		waitFor(() -> list.getAdapter() != null);
		um.findViewById(R.id.btnAdd).performClick();
		// Confirms the add dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(() -> list.getAdapter().getCount() == 1); // the cloud's push, then the refresh
		assertEquals("测试UM151", ((PlayNode) list.getAdapter().getItem(0)).getName());
		// Long-presses the first row through its listener, which opens the delete confirmation
		// that is accepted below.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		c.destroy();
	}

	@Test
	public void liveViewPlaysMovesTalksSnapsAndRecords() throws Exception {
		// The live view is built directly with its id and current_um extras rather than from a
		// row.
		ActivityController<UmPlayActivity> c = Robolectric.buildActivity(UmPlayActivity.class,
				new Intent(host, UmPlayActivity.class).putExtra("id", "CAM1")
						.putExtra("current_um", "Cam")).setup();
		UmPlayActivity play = c.get();
		// pc is private, so it is read by reflection to check what the player received.
		PlayerCore core = ReflectionHelpers.getField(play, "pc");
		TextView state = play.findViewById(R.id.txt_state);
		// getText returns a CharSequence, so contentEquals compares it without converting.
		waitFor(() -> play.getString(R.string.playing).contentEquals(state.getText()));
		// While the up arrow is held the tilt goes negative. ACTION_UP releases it before the
		// other controls are used.
		touch(play.findViewById(R.id.ll_up), MotionEvent.ACTION_DOWN);
		waitFor(() -> core.getTilt() < 0);
		touch(play.findViewById(R.id.ll_up), MotionEvent.ACTION_UP);
		play.findViewById(R.id.btnAudio).performClick();
		// Audio is switched on first, then push-to-talk, and both must be active together.
		play.findViewById(R.id.btnPPTAudio).performClick();
		assertTrue(core.isAudioOn() && core.isTalking());
		play.findViewById(R.id.btnSnap).performClick();
		play.findViewById(R.id.btnVideo).performClick();
		File root = Environment.getExternalStorageDirectory();
		File snaps = new File(root, "SmartHome/UMEye_Snapshot");
		File videos = new File(root, "SmartHome/UMEye_Video");
		// The snapshot folder does not exist until the first snap, so list() is checked for null
		// first. The wait ends with one snapshot and a non-empty first video file.
		waitFor(() -> snaps.list() != null && snaps.list().length == 1
				&& videos.listFiles()[0].length() > 0);
		// The second click stops recording, which clears GetIsSnapVideo.
		play.findViewById(R.id.btnVideo).performClick();
		assertTrue(!core.GetIsSnapVideo());
		c.destroy();
	}

	@Test
	public void p2pCameraPlaysWithItsVideoTableLogin() throws Exception {
		// Device 22's row starts HSActivity.
		tapRow(22);
		ActivityController<HSActivity> c = Robolectric.buildActivity(HSActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		HSActivity hs = c.get();
		PlayerCore core = ReflectionHelpers.getField(hs, "pc");
		TextView state = hs.findViewById(R.id.txt_state);
		waitFor(() -> hs.findViewById(R.id.progressLayout).getVisibility() == View.GONE
				&& hs.getString(R.string.playing).contentEquals(state.getText()));
		// The player's P2P login is the device id, user and password joined with "/".
		assertEquals("HSCAM0000001/admin/123456", core.getP2PLogin());
		c.destroy();
	}

	@Test
	public void vstarCameraOpensFromItsRowMovesAndRecordsMp4() throws Exception {
		// Device 21's row starts both BridgeService and VstarActivity.
		tapRow(21);
		// The service is created from its recorded Intent before the screen is built, so it
		// already exists when the screen starts.
		Robolectric.buildService(BridgeService.class, shadowOf(host).getNextStartedService())
				.create();
		ActivityController<VstarActivity> c = Robolectric.buildActivity(VstarActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		VstarActivity vstar = c.get();
		ImageView video = vstar.findViewById(R.id.vedioview);
		// The first decoded frame sets the drawable.
		waitFor(() -> video.getDrawable() != null);
		touch(vstar.findViewById(R.id.ll_control_camera_right), MotionEvent.ACTION_DOWN);
		// Holding the right arrow makes the pan value for SystemValue.deviceId positive.
		waitFor(() -> NativeCaller.getPanTilt(SystemValue.deviceId)[0] > 0);
		touch(vstar.findViewById(R.id.ll_control_camera_right), MotionEvent.ACTION_UP);
		vstar.findViewById(R.id.ptz_play2).performClick();
		// The first ptz_play2 click starts MP4 recording. The wait ends once more than 3 frames
		// have reached MP4Thread, so the file has samples.
		waitFor(() -> ((MP4Thread) ReflectionHelpers.getField(vstar, "mp4")).getMP4FrameSize() > 3);
		vstar.findViewById(R.id.ptz_play2).performClick();
		// The second click ends recording, which is signalled by the ptz_takevideo_end toast.
		waitFor(() -> vstar.getString(R.string.ptz_takevideo_end).equals(
				ShadowToast.getTextOfLatestToast()));
		File[] mp4 = Environment.getExternalStoragePublicDirectory("SmartHome/Vstar_Video")
				.listFiles();
		assertEquals(1, mp4.length);
		// Bytes 4 to 7 of an MP4 file are the first box's type, which must be ftyp.
		assertEquals("ftyp", new String(Files.readAllBytes(mp4[0].toPath()), 4, 4));
		c.destroy();
	}

	/** The boxes MP4Thread writes: each sample found by stco and stsz holds its NAL units. */
	@Test
	public void mp4ThreadWritesTheGivenFramesAsMp4Samples() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		byte[] sps = { 0x67, 66, (byte) 0xc0, 30, 5 }, pps = { 0x68, 6 }, idr = { 0x65, 9, 8 },
				p = { 0x41, 7 };
		MP4Thread mp4 = new MP4Thread();
		// Width 64 and height 48. Frames are buffered in t.tmp until WriteMP4.
		mp4.initMP4Writer(64, 48, 5, new File(dir, "t.tmp").getPath());
		// The first sample holds the sps, pps and idr units in one Annex B buffer; the second
		// holds only p.
		mp4.writeQueue(annexB(sps, pps, idr));
		mp4.writeQueue(annexB(p));
		File out = new File(dir, "t.mp4");
		assertTrue(mp4.WriteMP4(out.getPath()));
		byte[] f = Files.readAllBytes(out.toPath());
		// Every box starts with a 4-byte size and then a 4-byte type. ftyp's size therefore gives
		// mdat's offset, and mdat's size gives moov's offset.
		int ftyp = int32(f, 0), mdat = int32(f, ftyp);
		assertEquals("mdat", new String(f, ftyp + 4, 4));
		assertEquals("moov", new String(f, ftyp + mdat + 4, 4));
		// ftyp, mdat and moov together cover the whole file, with nothing after moov.
		assertEquals(ftyp + mdat + int32(f, ftyp + mdat), f.length);
		int stsz = find(f, "stsz"), stco = find(f, "stco");
		// stco is laid out as size, type, version and flags, then the entry count at +12. Two
		// chunk offsets, one per sample, follow at +16 and +20.
		assertEquals(2, int32(f, stco + 12));
		int key = int32(f, stco + 16), next = int32(f, stco + 20);
		// stsz has the sample size at +12 and the count at +16, with the first entry at +20. Each
		// start code becomes a 4-byte length, so 5 + 2 + 3 + 3 × 4 = 22.
		assertEquals(sps.length + pps.length + idr.length + 12, int32(f, stsz + 20));
		// The samples lie back to back, so the second one starts 22 bytes after the first.
		assertEquals(next, key + int32(f, stsz + 20));
		// Each NAL unit is stored as a 4-byte length followed by its bytes: 5, then the sps bytes.
		assertEquals(sps.length, int32(f, key));
		assertArrayEquals(sps, java.util.Arrays.copyOfRange(f, key + 4, key + 4 + sps.length));
		assertEquals(p.length, int32(f, next));
		// The p sample reads as length 2, then p[0] at next + 4 and p[1] at next + 5.
		assertEquals(p[1], f[next + 5]);
		// avcC's bytes after the size and type are the version, profile, compatibility and level.
		// That puts the level at +11 and makes it equal to sps[3].
		assertEquals(sps[3], f[find(f, "avcC") + 11]); // level, from the SPS
	}

	/** Stopped before the first key frame (the screen queues no frame before one): no file. */
	@Test
	public void mp4ThreadWithNoKeyFrameWritesNoFile() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		MP4Thread mp4 = new MP4Thread();
		mp4.initMP4Writer(64, 48, 5, new File(dir, "n.tmp").getPath());
		// With nothing queued, WriteMP4 returns false and leaves neither the output file nor the
		// t.tmp buffer behind.
		assertFalse(mp4.WriteMP4(new File(dir, "n.mp4").getPath()));
		assertFalse(new File(dir, "n.mp4").exists());
		assertFalse(new File(dir, "n.tmp").exists());
	}

	/** Taps the arrow of a device row of the demo home, as the device list does. */
	private void tapRow(int deviceId) {
		ArrayList<DeviceBean> beans = new ArrayList<DeviceBean>();
		// Reads the row's device from the demo home's database, so the row gets that device's
		// stored type and icon.
		beans.add(new DBHelper().getDeviceBeanByDeviceID(deviceId));
		// The FrameLayout is only a parent for inflation. The row is never attached.
		View row = new DeviceLVAdapter(host, beans, null).getView(0, null, new FrameLayout(host));
		row.findViewById(R.id.rl_item_device_2_arrows_right_bg).performClick();
	}

	private static void touch(View v, int action) {
		// Down time and event time are both 0, and (1, 1) lies inside any view that is laid out.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// A 20-second deadline. The assert fails with "timed out" only while the condition is
		// still false.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs UI updates posted from the screens' threads, then sleeps 50 ms so those threads
			// can make progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static byte[] annexB(byte[]... nals) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] nal : nals) {
			// Each NAL unit gets the Annex B start code 00 00 00 01 in front of it.
			out.write(new byte[] { 0, 0, 0, 1 }, 0, 4);
			out.write(nal, 0, nal.length);
		}
		return out.toByteArray();
	}

	private static int int32(byte[] f, int pos) {
		// Reads a big-endian 32-bit value. The masks stop bytes of 0x80 and above from
		// sign-extending.
		return (f[pos] & 0xff) << 24 | (f[pos + 1] & 0xff) << 16 | (f[pos + 2] & 0xff) << 8
				| f[pos + 3] & 0xff;
	}

	/** Start of the first box of that type. */
	private static int find(byte[] f, String type) {
		// ISO_8859_1 maps each byte to one char, so a string index equals a byte offset.
		// Subtracting 4 steps back over the size field, and a missing type gives -5.
		return new String(f, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf(type) - 4;
	}
}
