/*
 * Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), which no Maven registry
 * serves. There is no push service here: the lifecycle and notification calls do nothing, and
 * setAliasAndTags answers its callback later on the main thread with code 0, as the service does
 * once the alias or tags are set.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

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
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
