package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host of the app on this machine: Robolectric stands in for the phone. It starts the
 * Application and the launcher activity that the manifest names, runs the main looper, brings
 * each started activity to the front as Android does, and prints each screen that comes to the
 * front (activity and visible texts). It clicks nothing itself: a person's touches come as lines
 * of a file given with -Dstart.input (type VIEW_ID TEXT, click VIEW_ID, swipe PAGER_ID, back, wait SECONDS).
 * Run: mvn -B -q test -Dtest=AppStart [-Dstart.seconds=20] [-Dstart.input=touches.txt]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private String shown = "";

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartSettings.apply(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		bringUp(launch);
		String input = System.getProperty("start.input", "");
		List<String> touches = input.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Files.readAllLines(Paths.get(input)));
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
		long touchAt = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end && !stack.isEmpty()) {
			if (!touches.isEmpty() && System.currentTimeMillis() >= touchAt) {
				touchAt = System.currentTimeMillis() + 1000L * touch(touches.remove(0));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null) {
					bringUp(next);
				}
			}
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				startService(next);
			}
			dropFinished();
			print();
		}
		System.out.println(stack.isEmpty() ? "== the app has closed its last screen" : "== end of the run");
		StartSettings.stop();
	}

	/** One touch of the person on the top screen; returns the seconds to wait before the next. */
	private int touch(String line) {
		String[] t = line.trim().split("\\s+", 3);
		Activity a = stack.get(stack.size() - 1).get();
		System.out.println("== touch: " + line.trim());
		if (t[0].equals("wait")) {
			return Integer.parseInt(t[1]);
		} else if (t[0].equals("back")) {
			a.onBackPressed();
		} else if (t.length > 1) {
			View v = a.findViewById(a.getResources().getIdentifier(t[1], "id", a.getPackageName()));
			if (v == null) {
				System.out.println("== no view " + t[1] + " on this screen");
			} else if (t[0].equals("type")) {
				((TextView) v).setText(t.length > 2 ? t[2] : "");
			} else if (t[0].equals("click")) {
				tap(v);
			} else if (t[0].equals("swipe") && v instanceof ViewPager) {
				((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + 1, false);
			}
		}
		return 1;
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
			c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			services.put(name, c);
		}
		c.withIntent(intent).startCommand(0, services.size());
	}

	/** A finger down and up at the middle of the view. */
	private static void tap(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	@SuppressWarnings("unchecked")
	private void bringUp(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	private void dropFinished() {
		boolean top = true;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				if (top) {
					c.pause();
				}
				c.stop().destroy();
				stack.remove(i);
				if (top && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
			top = false;
		}
	}

	private void print() {
		if (stack.isEmpty()) {
			return;
		}
		Activity a = stack.get(stack.size() - 1).get();
		List<String> texts = new ArrayList<>();
		collect(a.getWindow().getDecorView(), texts);
		String screen = a.getClass().getSimpleName() + " " + texts;
		if (!screen.equals(shown)) {
			shown = screen;
			System.out.println("== screen: " + screen);
		}
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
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
