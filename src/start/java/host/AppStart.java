package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host of the app on this machine: Robolectric stands in for the phone. It starts the
 * Application and the launcher activity that the manifest names, runs the main looper, brings
 * each started activity to the front as Android does, and prints each screen that comes to the
 * front (activity and visible texts). It clicks nothing itself.
 * Run: mvn -B -q test -Dtest=AppStart [-Dstart.seconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private String shown = "";

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartSettings.apply(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		bringUp(launch);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null) {
					bringUp(next);
				}
			}
			dropFinished();
			print();
		}
		StartSettings.stop();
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
