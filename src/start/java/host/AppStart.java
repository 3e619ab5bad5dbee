/*
 * Runs the app inside Robolectric for a set number of real seconds. start launches the first
 * activity and loops: it plays the next touch line when its time comes and calls step, which
 * advances the main looper and Robolectric's clock with real time, starts what the app asked to
 * start, removes finished activities, gives the front window focus, draws a frame every 16 ms and
 * prints changes. touch, finger, row and pause call step themselves, so the phone keeps running
 * during a gesture. stack holds the activity controllers with the top last, and callers links each
 * activity started for a result to its caller until dropFinished delivers that result.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.libra.sinvoice.SinVoicePlayer;
import com.libra.sinvoice.SinVoiceRecognition;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host of the app on this machine: Robolectric stands in for the phone. It starts the
 * Application and the launcher activity that the manifest names, runs the main looper on the real
 * clock, brings each started service and activity up as Android does, hands a finished activity's
 * result back to the one that asked for it, and prints each screen, dialog, popup window and toast
 * that comes to the front. It clicks nothing itself: a person's touches come as lines of a file
 * given with -Dstart.input, and act on the front window (the README lists them).
 * Run: mvn -B -q test -Dtest=AppStart [-Dstart.seconds=20] [-Dstart.input=touches.txt]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * Activity controllers in start order; the last is the one in front. bringUp pushes and
	 * dropFinished removes.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** For each activity started for a result: the activity that asked, and its request code. */
	private final Map<Activity, Object[]> callers = new HashMap<>();
	/**
	 * Keyed by service class name, so each service is created once however often it is started.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private Application app;
	private Sensor accelerometer;
	/**
	 * Path from the latest "album" line, or null when there is none or the line was "album none".
	 */
	private String album;
	/**
	 * The last screen line printed; print writes a line only when it differs.
	 */
	private String shown = "";
	/**
	 * Toasts already printed and sounds already printed, so print reports only new ones.
	 */
	private int toasts;
	private int sounds;
	/**
	 * The real time up to which Robolectric's clock has been advanced.
	 */
	private long clock;
	private View focused;
	/**
	 * Real time of the last drawn frame; frames are at least 16 ms apart.
	 */
	private long frame;
	/**
	 * A 1×1 target: drawing runs the views' draw code, but the pixels are not kept.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the person's finger started the app: the phone is in touch mode, and each window comes up in it
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		StartSettings.apply(app);
		accelerometer = StartSettings.accelerometer(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// -1 marks the launch activity as started by no one for a result.
		bringUp(launch, null, -1);
		String input = System.getProperty("start.input", "");
		// Without the property there are no touches, and the run only lasts until the deadline or
		// until the app closes.
		List<String> touches = input.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Files.readAllLines(Paths.get(input)));
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
		// The first touch comes three seconds after start.
		long touchAt = System.currentTimeMillis() + 3000;
		clock = System.currentTimeMillis();
		// Ends at the deadline, or once no activity and no touches are left. With the stack empty,
		// only a "launch" line acts; any other line is removed unplayed.
		while (System.currentTimeMillis() < end && !(stack.isEmpty() && touches.isEmpty())) {
			if (!touches.isEmpty() && System.currentTimeMillis() >= touchAt) {
				String line = touches.remove(0).trim();
				if (line.startsWith("launch") && stack.isEmpty()) {
					System.out.println("== touch: launch");
					bringUp(launch, null, -1);
				} else if (!line.isEmpty() && !stack.isEmpty()) {
					// Each touch returns the seconds before the next one, as "wait 5" does with 5.
					touchAt = System.currentTimeMillis() + 1000L * touch(line);
				}
			}
			step();
		}
		System.out.println("== end of the run");
		StartSettings.stop();
	}

	/**
	 * One step of the phone: the main looper catches up with the real clock, started services and
	 * then started activities come up, finished ones go, and what came to the front is printed.
	 */
	private void step() throws Exception {
		// Keeps the loop from spinning and lets real time move on.
		Thread.sleep(1);
		long now = System.currentTimeMillis();
		// each task due runs at the real time, one at a time, for a frame at most: a task that
		// posts itself again (a drag's scroller) sees time pass, as on a phone
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs due tasks one by one, moving the clock to the real time before each. With the last
		// frame at 100 ms and now at 105 ms, tasks run until the looper is idle or the real time
		// reaches 116 ms.
		do {
			ShadowSystemClock.advanceBy(Duration.ofMillis(now - clock));
			clock = now;
			if (looper.isIdle()) {
				break;
			}
			looper.runOneTask();
			now = System.currentTimeMillis();
		} while (now - frame < 16);
		Intent next;
		// Services come up before activities, in the order the app started them.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			startService(next);
		}
		Activity top = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
		List<IntentForResult> asked = new ArrayList<>();
		// Collects the top activity's startActivityForResult requests so each started intent can
		// be matched to its request code.
		for (IntentForResult r; top != null && (r = shadowOf(top).getNextStartedActivityForResult()) != null;) {
			asked.add(r);
		}
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			int request = -1;
			for (IntentForResult r : asked) {
				// Matched by filterEquals; when several requests match, the last one's code is
				// used.
				request = r.intent.filterEquals(next) ? r.requestCode : request;
			}
			// An explicit intent starts an activity of the app; an implicit one with a request
			// goes to pick; the rest are only printed.
			if (next.getComponent() != null) {
				bringUp(next, top, request);
			} else if (request >= 0) {
				pick(next, top, request);
			} else {
				System.out.println("== outside the app: " + next);
			}
		}
		dropFinished();
		View front = stack.isEmpty() ? null : front();
		focus(front);
		if (now - frame >= 16 && !stack.isEmpty()) {
			// the display's frame: windows draw, and what scrolls or settles in draw moves on
			frame = now;
			for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
				// Hidden, zero-sized and unattached windows are skipped.
				if (w.isShown() && w.getWidth() > 0 && w.getHeight() > 0 && w.getViewRootImpl() != null) {
					// a frame first measures and lays out what asked for it, then draws
					ReflectionHelpers.callInstanceMethod(w.getViewRootImpl(), "doTraversal");
					w.draw(canvas);
				}
			}
		}
		print(front);
	}

	/** The window in front takes the input focus from the one before it, as the window manager gives it. */
	private void focus(View front) {
		// Nothing changes when the front is the same window, cannot take focus or is not laid out
		// yet; an unlaid window is tried again on the next step.
		if (front == focused || front != null && ((((WindowManager.LayoutParams) front.getLayoutParams()).flags
				& WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0 || front.getWidth() == 0)) {
			return;
		}
		if (focused != null && focused.getViewRootImpl() != null) {
			((ShadowViewRootImpl) Shadow.extract(focused.getViewRootImpl())).callWindowFocusChanged(false);
		}
		focused = front;
		if (front != null && front.getViewRootImpl() != null) {
			((ShadowViewRootImpl) Shadow.extract(front.getViewRootImpl())).callWindowFocusChanged(true);
			if (!front.hasFocus()) {
				// an app of target SDK 22 gets a focused view in each new window
				front.restoreDefaultFocus();
			}
		}
	}

	/** One touch of the person on the front window; returns the seconds to wait before the next. */
	private int touch(String line) throws Exception {
		System.out.println("== touch: " + line);
		String[] t = line.split("\\s+");
		// Everything after the verb, used by verbs that take free text.
		String rest = line.substring(t[0].length()).trim();
		View front = front();
		switch (t[0]) {
		case "wait":
			return Integer.parseInt(t[1]);
		case "back":
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return 1;
		case "album":
			// "album none" clears the picture, so later picks are cancelled.
			album = rest.equals("none") ? null : rest;
			return 0;
		case "look":
			List<String> images = new ArrayList<>();
			look(front, images);
			System.out.println("== look: " + String.join(", ", images));
			return 0;
		case "shake":
			// Sends one accelerometer event to every listener registered with the sensor manager.
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 20f, 0f, 9.8f }).build());
			return 1;
		case "say":
			// "say !N" fails with code N; anything else is heard as the spoken text.
			heard(rest.startsWith("!") ? RecognizerDialog.fail(Integer.parseInt(rest.substring(1)), "error " + rest.substring(1))
					: RecognizerDialog.hear(rest));
			return 1;
		case "sound":
			heard(SinVoiceRecognition.hear(rest));
			return 1;
		case "push":
			// "push TITLE|TEXT" splits at the first bar; without one the text is empty.
			String[] push = rest.split("\\|", 2);
			JPushInterface.deliverNotification(app, push[0].trim(), push.length > 1 ? push[1].trim() : "");
			return 1;
		case "gateway":
			StartSettings.gateway(t);
			return 1;
		}
		// item, longitem and scroll act on a row of a list, whose number is the third word.
		boolean rows = t[0].endsWith("item") || t[0].equals("scroll");
		// click NAME [N], drag NAME [N] X,Y ... and hold NAME [N] SECONDS: a NAME of one word or more, and the N-th match
		boolean named = t[0].equals("click") || t[0].equals("drag") || t[0].equals("hold");
		int last = t.length;
		// Trailing X,Y points of a drag are set aside. For "drag seek bar 2 10,50 90,50" last
		// stops at 4, so the name is "seek bar", the match is number 2 and the points are 10,50
		// and 90,50.
		while (t[0].equals("drag") && last > 2 && t[last - 1].contains(",")) {
			last--;
		}
		// hold's final word is its seconds, so "hold OK 2" names OK, first match, for two seconds
		// rather than the third OK.
		last -= t[0].equals("hold") ? 1 : 0;
		boolean counted = named && last > 2 && t[last - 1].matches("\\d+");
		int n = counted ? Integer.parseInt(t[last - 1]) : 0;
		// Verbs other than click, drag and hold take a one-word name.
		String name = named ? String.join(" ", Arrays.copyOfRange(t, 1, counted ? last - 1 : last)) : t.length > 1 ? t[1] : "";
		List<View> found = new ArrayList<>();
		find(front, id(name), name, found);
		// Matches count from 0, so a count equal to the number found is missing.
		if (found.size() <= n) {
			System.out.println("== no view " + name + (n > 0 ? " " + n : "") + " in the front window");
			return 1;
		}
		View v = found.get(n);
		if (t[0].equals("type")) {
			((TextView) v).setText(rest.substring(t[1].length()).trim());
		} else if (t[0].equals("click")) {
			// A click is a 50 ms press at the view's centre.
			finger(v, 50, new float[] { 50, 50 });
		} else if (t[0].equals("swipe") && v instanceof ViewPager) {
			((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + 1, false);
		} else if (rows) {
			row((AdapterView<?>) v, Integer.parseInt(t[2]), t[0]);
		} else if (t[0].equals("drag")) {
			// Each point after the name becomes an X,Y pair in percent of the view.
			float[] points = new float[2 * (t.length - last)];
			for (int i = 0; i < points.length / 2; i++) {
				String[] xy = t[last + i].split(",");
				points[2 * i] = Float.parseFloat(xy[0]);
				points[2 * i + 1] = Float.parseFloat(xy[1]);
			}
			finger(v, 50, points);
		} else if (t[0].equals("hold")) {
			// hold presses the centre for the given seconds, which may be fractional.
			finger(v, (long) (1000 * Double.parseDouble(t[t.length - 1])), new float[] { 50, 50 });
		}
		return 1;
	}

	private void heard(boolean listening) {
		if (!listening) {
			System.out.println("== nothing in the app listens now");
		}
	}

	/** The front window: a dialog or popup window of the top activity over it, else the activity's own. */
	private View front() {
		Activity top = stack.get(stack.size() - 1).get();
		View decor = top.getWindow().getDecorView();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// Searched from the newest window down: reaching the activity's own window first means
		// nothing of its own lies above it.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View w = windows.get(i);
			if (w == decor) {
				return w;
			}
			if (w.isShown() && w.getLayoutParams() instanceof WindowManager.LayoutParams && ownedBy(w, top, windows)) {
				return w;
			}
		}
		return decor;
	}

	/** A dialog's window carries the activity's token; a popup window carries its anchor window's one. */
	private static boolean ownedBy(View w, Activity top, List<View> windows) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
		// Toasts and windows without a token are never the front.
		if (lp.type == WindowManager.LayoutParams.TYPE_TOAST || lp.token == null) {
			return false;
		}
		if (lp.token == top.getWindow().getAttributes().token || lp.token == top.getWindow().getDecorView().getWindowToken()) {
			return true;
		}
		// A window whose token belongs to another shown window is owned by whatever owns that one,
		// so a popup over a dialog belongs to the dialog's activity.
		for (View owner : windows) {
			if (owner != w && owner.getWindowToken() == lp.token && owner.isShown()) {
				return ownedBy(owner, top, windows);
			}
		}
		return false;
	}

	/** The id of NAME: the app's own, or Android's when written android:NAME; 0 when it is none. */
	private int id(String name) {
		int colon = name.indexOf(':');
		// "android:text1" looks in the android package, a plain identifier in the app's, and
		// anything else, such as words with spaces, gives 0 so find matches by text or class;
		// getIdentifier also gives 0 for an unknown name.
		return colon > 0 ? app.getResources().getIdentifier(name.substring(colon + 1), "id", name.substring(0, colon))
				: name.matches("[A-Za-z_][A-Za-z0-9_]*") ? app.getResources().getIdentifier(name, "id", app.getPackageName()) : 0;
	}

	/**
	 * The shown views with the id, or, when NAME is no id, the ones showing the text NAME or of the
	 * class NAME (a view made in code has no id), in the window's order.
	 */
	private static void find(View v, int id, String name, List<View> out) {
		if (!v.isShown()) {
			return;
		}
		// With an id, only the id counts; without one, a TextView showing exactly NAME or a view
		// whose class has that simple name matches. Children are searched depth first in order,
		// which sets the N-th match.
		if (id != 0 ? v.getId() == id : v instanceof TextView && name.equals(String.valueOf(((TextView) v).getText()))
				|| v.getClass().getSimpleName().equals(name)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				find(g.getChildAt(i), id, name, out);
			}
		}
	}

	/**
	 * A finger on the view: down at the first point, through the others a frame (16 ms) apart, up at
	 * the last after the given milliseconds there (points in percent of the view), the phone running
	 * meanwhile. A view off the screen is first scrolled into it; the finger touches the window there, so
	 * that what lies over the view or holds its touches gets them, as on a phone.
	 */
	private void finger(View v, long millis, float[] points) throws Exception {
		View root = v.getRootView();
		// Asks the parents to scroll the view fully into view at once, then lets the phone run 20
		// ms for it to lay out there.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		pause(20);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The window gets the touches only when the view lies wholly inside it; otherwise they go
		// straight to the view in its own coordinates.
		View target = v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight() ? root : v;
		if (target == v) {
			at[0] = at[1] = 0;
		}
		int count = points.length / 2;
		long down = SystemClock.uptimeMillis();
		long time = down;
		for (int i = 0; i <= count; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < count ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// The last point is reused for the release. A click with points {50,50} gives a down
			// at the centre held 50 ms, then an up there; a drag of two points gives down at the
			// first held 16 ms, a move to the second held 50 ms, then an up there.
			float x = at[0] + v.getWidth() * points[2 * Math.min(i, count - 1)] / 100f;
			float y = at[1] + v.getHeight() * points[2 * Math.min(i, count - 1) + 1] / 100f;
			// stamped at the finger's own time, however long the phone took over the pause before
			MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
			target.dispatchTouchEvent(e);
			e.recycle();
			// The last moving point is held for the given time, every earlier one for a frame, and
			// nothing after the release.
			long held = i == count - 1 ? millis : i < count ? 16 : 0;
			time += held;
			pause(held);
		}
	}

	private void pause(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The phone runs step after step until the real time has passed.
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/**
	 * Row N of a list, grid, expandable list or spinner, as a finger does: scrolled into view
	 * (scroll), tapped (item) or pressed long (longitem).
	 */
	private void row(AdapterView<?> list, int n, String how) throws Exception {
		if (n >= list.getCount()) {
			System.out.println("== no row " + n + " in the front window");
			return;
		}
		// Selecting the row scrolls it into view; the 50 ms pause lets the list lay it out.
		list.setSelection(n);
		pause(50);
		// Children exist only for visible rows, so the index is taken from the first visible
		// position; it can be null when the row is not laid out.
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		long id = list.getItemIdAtPosition(n);
		if (how.equals("longitem")) {
			// A long-click listener on the list is called directly; otherwise the row's own long
			// click runs.
			if (list.getOnItemLongClickListener() != null) {
				list.getOnItemLongClickListener().onItemLongClick(list, row, n, id);
			} else if (row != null) {
				row.performLongClick();
			}
		} else if (how.equals("item") && !(list instanceof android.widget.AbsSpinner)) {
			list.performItemClick(row, n, id);
		}
	}

	/**
	 * An intent with no component, asked for a result: a picture picked from the album is the file
	 * of the last `album` line; anything else, or no album, is cancelled.
	 */
	private void pick(Intent intent, Activity caller, int request) {
		// Only an intent of an image type gets the album's file, and only when an album is set.
		boolean picture = album != null && intent.getType() != null && intent.getType().startsWith("image/");
		System.out.println("== outside the app: " + intent + (picture ? " picks " + album : " cancelled"));
		shadowOf(caller).callOnActivityResult(request, picture ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				picture ? new Intent().setData(Uri.fromFile(new File(album))) : null);
	}

	/** Creates a service the app started, once, and hands it each start, as Android does. */
	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws ClassNotFoundException {
		if (intent.getComponent() == null) {
			return;
		}
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			// The service is built and created only on its first start; later starts reuse it.
			c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			services.put(name, c);
		}
		c.withIntent(intent).startCommand(0, services.size());
	}

	@SuppressWarnings("unchecked")
	private void bringUp(Intent intent, Activity caller, int request) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// as on a phone: the one in front pauses, the new one comes up, then the one behind stops
		ActivityController<? extends Activity> behind = stack.isEmpty() ? null : stack.get(stack.size() - 1).pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		if (request >= 0) {
			// Keyed by the new activity, so dropFinished can find who asked when it finishes.
			callers.put(c.get(), new Object[] { caller, request });
		}
		// setup runs create, start and resume in order, after which the one behind is stopped.
		stack.add(c.setup());
		if (behind != null) {
			behind.stop();
		}
	}

	private void dropFinished() {
		boolean top = true;
		// Walks from the top; only finished activities at the top pause and bring back the one
		// under them, while a finished one further down is simply removed and destroyed.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			Activity a = c.get();
			if (a.isFinishing()) {
				if (top) {
					c.pause();
				}
				stack.remove(i);
				if (stack.isEmpty()) {
					System.out.println("== the app has closed its last screen");
				}
				Object[] asked = callers.remove(a);
				if (top && !stack.isEmpty()) {
					ActivityController<? extends Activity> under = stack.get(stack.size() - 1).restart();
					// The result goes back only if the activity that asked is the one now in
					// front.
					if (asked != null && asked[0] == under.get()) {
						shadowOf(under.get()).callOnActivityResult((Integer) asked[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					}
					under.resume();
				}
				// the finished one stops once the one under it is in front again
				c.stop().destroy();
			}
			// the one under a finished top is top now: it may finish in its turn, on the result
			top = top && a.isFinishing();
		}
	}

	private void print(View front) {
		// Each played token is cut to a byte and the bytes are read as UTF-8 text.
		while (sounds < SinVoicePlayer.played().size()) {
			int[] tokens = SinVoicePlayer.played().get(sounds++);
			byte[] bytes = new byte[tokens.length];
			for (int i = 0; i < tokens.length; i++) {
				bytes[i] = (byte) tokens[i];
			}
			System.out.println("== sound: " + new String(bytes, StandardCharsets.UTF_8));
		}
		// Only the latest toast is printed, even when several came in one step.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			String text = ShadowToast.getTextOfLatestToast();
			// A toast with its own view has no plain text, so the texts of its views are joined.
			if (text == null && ShadowToast.getLatestToast().getView() != null) {
				List<String> texts = new ArrayList<>();
				collect(ShadowToast.getLatestToast().getView(), texts);
				text = String.join(" ", texts);
			}
			System.out.println("== toast: " + text);
		}
		if (front == null) {
			return;
		}
		Activity a = stack.get(stack.size() - 1).get();
		List<String> texts = new ArrayList<>();
		collect(front, texts);
		int type = ((WindowManager.LayoutParams) front.getLayoutParams()).type;
		// Windows of sub-window type or above print as popups, other windows over the activity as
		// dialogs.
		String screen = (front == a.getWindow().getDecorView() ? "screen: " + a.getClass().getSimpleName()
				: type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "popup:" : "dialog:") + " " + texts;
		if (!screen.equals(shown)) {
			shown = screen;
			System.out.println("== " + screen);
		}
	}

	/**
	 * Each image the shown views show now, by view (id, else class): an ImageView's image and a
	 * background of the app's own; for a selector, the image of its state now.
	 */
	private void look(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view with an id is named by its resource entry, one without by its class.
		String name = v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
		String image = v instanceof ImageView ? image(((ImageView) v).getDrawable()) : null;
		String background = image(v.getBackground());
		if (image != null) {
			out.add(name + "=" + image);
		}
		if (background != null) {
			out.add(name + "=" + background + " (background)");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				look(g.getChildAt(i), out);
			}
		}
	}

	/** The name of the app's drawable resource that a drawable shows now, or null. */
	private String image(Drawable d) {
		// getCurrent gives the image a selector shows in its state now; if that was not made from
		// a resource, the drawable itself is tried.
		int id = d == null ? 0 : shadowOf(d.getCurrent()).getCreatedFromResId();
		id = id > 0 || d == null ? id : shadowOf(d).getCreatedFromResId();
		// Only drawables from the app's own package are named; others give null and are left out.
		return id > 0 && app.getPackageName().equals(app.getResources().getResourcePackageName(id))
				? app.getResources().getResourceEntryName(id) : null;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof NumberPicker) {
			// a wheel draws the value it shows itself: its name, else its number as its own format gives it
			NumberPicker wheel = (NumberPicker) v;
			String[] names = wheel.getDisplayedValues();
			// Displayed names are indexed from the minimum, so with minimum 1 and value 3 the name
			// is names[2]; without names, the wheel's own formatNumber gives the text.
			out.add(names != null ? names[wheel.getValue() - wheel.getMinValue()] : (String) ReflectionHelpers.callInstanceMethod(wheel,
					"formatNumber", ReflectionHelpers.ClassParameter.from(int.class, wheel.getValue())));
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
