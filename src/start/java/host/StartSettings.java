package host;

import android.app.Application;

import com.smarthome.gateway.GatewayStandIn;
import com.smarthome.v201501.sqlite.DBHelper;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.SysUtil;

import java.io.File;

/**
 * The install step of the host: lays the app's fixed data folder and its seed database, as the
 * phone's installer and first start do, starts the gateway stand-in on this machine and points
 * the app's own settings (its Parameters rows) at it.
 */
final class StartSettings {
	private static GatewayStandIn gateway;

	private StartSettings() {
	}

	static void apply(Application app) throws Exception {
		File dir = new File(Consts.DBPATH);
		dir.mkdirs();
		new File(dir, "zjdata.db").delete();
		new SysUtil().copydbfile();
		String args = System.getProperty("gateway", "tcp=8000 http=8088 udp=8001 p2p=8002 relay=6002 songs=Morning.mp3,Evening.mp3 admin:123456");
		gateway = GatewayStandIn.start(args.trim().split("\\s+"));
		System.out.println("== gateway stand-in " + gateway.imei + " on " + gateway.host + ": tcp " + gateway.tcpPort
				+ ", http " + gateway.httpPort + ", udp " + gateway.udpPort + ", users " + gateway.users.keySet());
		DBHelper db = new DBHelper();
		db.setParaValue("IMEI", gateway.imei);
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

	static void stop() {
		if (gateway != null) {
			gateway.stop();
		}
	}
}
