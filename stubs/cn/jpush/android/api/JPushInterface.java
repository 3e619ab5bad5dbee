/*
 * Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), which no Maven registry
 * serves. There is no push service here: the lifecycle and notification calls do nothing, and
 * setAliasAndTags answers its callback later on the main thread with code 0, as the service does
 * once the alias or tags are set. deliverNotification hands the app a notification (the start's
 * "push" line, a test) as the service does: its notification-received broadcast to the app.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static int notificationId;

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void clearAllNotifications(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias,
			final Set<String> tags, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always code 0 here, whereas the public SDK reports nonzero codes when setting
				// the alias or tags fails, so the app's failure path never runs against this stub.
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/** Sends the notification-received broadcast, to the app's own package, as the service does. */
	public static void deliverNotification(Context context, String title, String content) {
		Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_ID, ++notificationId);
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, content);
		context.sendBroadcast(intent, context.getPackageName() + ".permission.JPUSH_MESSAGE");
	}
}
