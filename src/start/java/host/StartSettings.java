package host;

import android.app.Application;

import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import java.io.File;

/**
 * The install step of the host: lays the app's fixed data folder and its seed database, as the
 * phone's installer and first start do, and points the app's own settings at the gateway stand-in
 * that the start runs on this machine.
 */
final class StartSettings {
	private StartSettings() {
	}

	static void apply(Application app) {
		File dir = new File(Consts.DBPATH);
		dir.mkdirs();
		new File(dir, "zjdata.db").delete();
		new SysUtil().copydbfile();
	}

	static void stop() {
	}
}
