package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

/**
 * The install step of the host: lays the app's fixed data folder and its seed database when the
 * app has none, as the phone's installer and first start do, keeps the app's databases,
 * preferences and files there from one start to the next, starts the gateway stand-in on this machine and
 * points the app's own settings (its Parameters rows) at it.
 */
final class StartSettings {
	/**
	 * Set only by apply; gateway(...) reads it without a null check.
	 */
	private static GatewayStandIn gateway;

	private StartSettings() {
	}

	/**
	 * Order matters: the links come first so every later write lands in the kept folders, and the
	 * database rows are written only after the seed is laid.
	 */
	static void apply(Application app) throws Exception {
		File dir = new File(Consts.DBPATH);
		// Robolectric's data folder of this run gives way to the app's folder on this machine
		for (String name : new String[] { "databases", "shared_prefs", "files" }) {
			// The kept folders sit beside the DBPATH folder, under its parent, so they outlast the
			// run's temporary data folder.
			File kept = new File(dir.getParentFile(), name);
			kept.mkdirs();
			File run = new File(app.getDataDir(), name);
			// Empties the run's folder one level deep and then removes it, because
			// createSymbolicLink throws if anything still sits at that path.
			for (File f : run.exists() ? run.listFiles() : new File[0]) {
				f.delete();
			}
			run.delete();
			Files.createSymbolicLink(run.toPath(), kept.toPath());
		}
		new SysUtil().copydbfile();
		// The "gateway" system property replaces the whole default line; the line is trimmed and
		// split on runs of whitespace, so extra spaces give no empty arguments.
		String args = System.getProperty("gateway", "tcp=8000 http=8088 udp=8001 p2p=8002 relay=6002 songs=Morning.mp3,Evening.mp3 admin:123456");
		gateway = GatewayStandIn.start(args.trim().split("\\s+"));
		System.out.println("== gateway stand-in " + gateway.imei + " on " + gateway.host + ": tcp " + gateway.tcpPort
				+ ", http " + gateway.httpPort + ", udp " + gateway.udpPort + ", users " + gateway.users.keySet());
		DBHelper db = new DBHelper();
		db.setParaValue("IntranetIP", gateway.host);
		db.setParaValue("OuterNetIP", gateway.host);
		db.setParaValue("IntranetPort", String.valueOf(gateway.tcpPort));
		db.setParaValue("FTP", gateway.host);
		Consts.GETIP_HOST = gateway.host + ":" + gateway.httpPort;
		Consts.GETIP_SETTING_HOST = Consts.GETIP_HOST;
		Consts.FTP = gateway.host;
		Consts.UDP_ADDS = gateway.host;
		Consts.UDP_PORT = gateway.udpPort;
		Consts.P2P_HOST = gateway.host;
		Consts.P2P_PORT = Integer.parseInt(gateway.state.get("p2p.port", "8002"));
		Consts.JLINK_HOST = gateway.host;
		Consts.JLINK_PORT = Integer.parseInt(gateway.state.get("relay.port", "6002"));
	}

	/** The phone's accelerometer, which Robolectric's sensor manager lacks. */
	static Sensor accelerometer(Application app) {
		// Registered with the shadow sensor manager so the app's sensor lookups find it; the
		// caller keeps it to address shake events.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		return accelerometer;
	}

	/** A line `gateway KEY VALUE`, `gateway device ID STATE` or `gateway drop`: the world at the gateway changes. */
	static void gateway(String[] t) {
		// t[0] is the word "gateway". For example "gateway device 3 1" calls deviceState(3, 1),
		// and "gateway light.on yes" stores light.on=yes; only t[2] is taken as the value.
		if (t[1].equals("drop")) {
			gateway.dropConnections();
		} else if (t[1].equals("device")) {
			gateway.deviceState(Integer.parseInt(t[2]), Integer.parseInt(t[3]));
		} else {
			gateway.state.put(t[1], t[2]);
		}
	}

	static void stop() {
		// The null check lets stop run even when apply never started a gateway.
		if (gateway != null) {
			gateway.stop();
		}
	}
}
