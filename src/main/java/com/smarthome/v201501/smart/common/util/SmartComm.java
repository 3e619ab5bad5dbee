/*
 * Keeps one shared connection to the home host over one of three links, picked by
 * Consts.LINK_STYLE: 1 is a TCP socket through SmartClient, 2 is a P2P session through CommApis,
 * and 3 is a JLinkClient link. Outgoing commands go through sendMsg as text frames of the form
 * "*HA*uid*imei*...#". Link code reports back through systemEvent: state codes are queued to
 * SocketHandler on its own thread, and received text goes to onMessage. onMessage cancels the
 * reply clock, passes frames on to EventCenter listeners, starts the heartbeat and drives the
 * file-download handshakes. A missed reply, or a missed heartbeat, starts one of the reconnect
 * threads, and Consts.reconnectedFlag keeps a second one from starting while the first is still
 * waiting.
 */
package com.smarthome.v201501.smart.common.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.smarthome.v201501.R;
import com.smarthome.v201501.app.SelrelioApplication;
import com.smarthome.v201501.smart.common.IMessageEvent;
import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.connection.CommApis;
import com.smarthome.v201501.smart.common.connection.CommItem;
import com.smarthome.v201501.smart.common.connection.JLinkClient;
import com.smarthome.v201501.smart.common.connection.SmartClient;
import com.smarthome.v201501.smart.common.connection.SmartSocket;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.message.JLinkMessageIn;
import com.smarthome.v201501.smart.message.SmartMessageOut;
import com.selrelio.v4.crypto.Md5Util;
import com.smarthome.v201501.utils.Consts;
import com.smarthome.v201501.utils.MyLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartComm {
    /**
     * State codes arrive through systemEvent.onSystemState and are dispatched by
     * SocketHandler.handleMessage on msg.what: 0 to 3 and -1 belong to the P2P link, the tens to
     * the socket, and the twenties to JLink.
     */
    public static final int P2P_EXCEPTION = 0;
    public static final int P2P_CONNECTED = 1;
    public static final int P2P_DOWNLOAD_OVER = 2;
    public static final int P2P_DOWNLOAD_ERROR = 3;
    public static final int P2P_DISCONNCET = -1;

    public static final int SOCKET_EXCEPTION = 10;
    public static final int SOCKET_CONNECTED = 11;

    public static final int JLINK_EXCEPTION = 20;
    public static final int JLINK_CONNECTED = 21;
    public static final int JLINK_DOWNLOAD_OVER = 24;
    public static final int JLINK_DOWNLOAD_ERROR = 25;

    /**
     * Created lazily by getInstance. Each construction starts its own handler thread and registers
     * its own listener.
     */
    private static SmartComm instance;
    /**
     * Stays null until the first TCP login reply. It is assigned only in onMessage, so at most one
     * heartbeat thread runs per instance.
     */
    private HeartBeatThread heartBeatThread;
    /** ms between heartbeats (a field, so that a test need not wait 55 s) */
    static int heartBeatInterval = 55000;
    private String heartBeat;

    /**
     * Kept so that SocketHandler can send the login frame when a link reports connected, and so
     * that the reconnect threads can reuse the same target.
     */
    private String p2pUID = "";
    private String user = "";
    private String password = "";

    /**
     * Reused by ReSocketConnectThread and by the LAN-to-WAN fallback in SOCKET_EXCEPTION.
     */
    private String wanIP = "";
    private String lanIP = "";
    private int port;

    private final int SocketTimeout = 5*1000;
    private final int P2PTimeout = 10*1000;

    /**
     * How long postClock waits for a reply, in ms. socketConnected sets it to 5000 and
     * p2pConnected sets it to 10000. JLinkConnected leaves it as it is.
     */
    private int CommTimeout = 5*1000;

    /**
     * True when the last socket attempt used lanIP. SOCKET_EXCEPTION reads it to decide whether a
     * WAN attempt is still left.
     */
    private boolean isLan = true;

    private boolean isConnected = false;
    /**
     * isInterrupt is set by the download methods and suppresses heartbeats until a download ends.
     * isClock is true while clockRunnable is queued. isDownload is set once START is sent, and
     * while it is set a timeout does not trigger a reconnect.
     */
    private boolean isInterrupt = false;
    private boolean isClock = false;
    private boolean isDownload = false;

    /**
     * Registered with EventCenter under SmartComm.class by addEvents. This is the only path by
     * which link state and received text reach this class.
     */
    protected ISystemEvent systemEvent = new ISystemEvent() {

        @Override
        public void onSystemState(int state) {
            // Queues the state code to the socket_handler thread, so state changes are handled one
            // at a time and in order, apart from the caller's thread.
            handler.sendEmptyMessage(state);
        }

        @Override
        public void onMessage(String msg) {

            MyLog.d("ZZZSmartComm", "****readMsg = " + msg);
            // Any received frame counts as an answer and cancels the pending timeout. Storing the
            // frame in readJudge tells the heartbeat thread that something arrived during its 5 s
            // wait.
            removeClock();
            readJudge = msg;
            splitReadMessage(msg);

            // 登录成功（TCP）后开始心跳，只启动一次
            if (Consts.LINK_STYLE == 1 && Consts.loginFlag && heartBeatThread == null) {
                heartBeatThread = new HeartBeatThread();
                heartBeatThread.start();
            }

            // Sets Consts.versionNum and Consts.isExtension, which decide the music frame format
            // used below and in downloadMusicDir.
            if (msg.contains("*VERSION*")) {
                decodeVersion(msg);
            }

            if (Consts.LINK_STYLE == 3 && msg.contains("DOWNLOAD")) {
                // For example, "*HA*12*imei*DOWNLOAD*DATABASE*30#" splits into ["", "HA", "12",
                // "imei", "DOWNLOAD", "DATABASE", "30#"], because the leading '*' gives an empty
                // first element. Index 5 is the kind and index 6 is the count read by
                // requestJLinkDownload. FAILED and unknown kinds do nothing.
                String[] arrConten = msg.split("\\*");

                if (arrConten.length > 5) {
                    switch (arrConten[5]) {
                        case "DATABASE":
                            requestJLinkDownload(arrConten);
                            break;
                        case "INIT":
                            requestJLinkDownload(arrConten);
                            break;
                        case "MUSIC":
                            requestJLinkDownload(arrConten);
                            break;
                        case "FAILED":
                            break;

                    }
                }
            }else if (Consts.LINK_STYLE == 2) {

                // The OK reply carries the file size after "*OK*". For a positive size, the reader
                // is started before START is sent, so it is already running when data comes. A
                // size of zero or an unreadable size ends the exchange at once with DOWNLOAD*OVER,
                // and isDownload stays false.
                if (msg.contains("*P2P*DATABASE*OK")) {

                    if (getFileSize(msg) > 0) {
                        CommApis.getInstance().startReadDownload();
                        sendMsg("*HA*" + Consts.UID + "*" + Consts.IMEI + "*P2P*DATABASE*START#");
                        isDownload = true;
                    } else {
                        sendMsg("*HA*" + Consts.UID + "*" + Consts.IMEI + "*P2P*DOWNLOAD*OVER#");
                    }
                }

                if (msg.contains("*P2P*INIT*OK")) {

                    if (getFileSize(msg) > 0) {
                        CommApis.getInstance().startReadDownload();
                        sendMsg("*HA*" + Consts.UID + "*" + Consts.IMEI + "*P2P*INIT*START#");
                        isDownload = true;
                    } else {
                        sendMsg("*HA*"+ Consts.UID + "*" + Consts.IMEI + "*P2P*DOWNLOAD*OVER#");
                    }
                }

                if (msg.contains("*P2P*MUSIC*OK")) {

                    if (getFileSize(msg) > 0) {
                        CommApis.getInstance().startReadDownload();
                        // Hosts with isExtension set also expect the area and device IDs that
                        // downloadMusicDir stored.
                        if (Consts.isExtension) {
                            sendMsg("*HA*" + Consts.UID + "*" + Consts.IMEI + "*P2P*MUSIC*" + MusicAreaID + "*" + MusicDeviceID + "*START#");
                            isDownload = true;
                        } else {
                            sendMsg("*HA*" + Consts.UID + "*" + Consts.IMEI + "*P2P*MUSIC*START#");
                            isDownload = true;
                        }
                    } else {
                        sendMsg("*HA*"+ Consts.UID + "*" + Consts.IMEI + "*P2P*DOWNLOAD*OVER#");
                    }
                }
            }
        }
    };

    /**
     * Runs on the handler thread when no reply arrived within CommTimeout of a send. isClock is
     * cleared first so the next send can post the clock again. A reconnect starts only if none is
     * already waiting and no download is running. The reconnect threads clear reconnectedFlag
     * after their hold time.
     */
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            isClock = false;
            if (!Consts.reconnectedFlag && !isDownload) {
                Consts.reconnectedFlag = true;
                reConnecting();
                Log.e("ZZZLoop", "Runnable reConnecting");
            }
            Log.e("ZZZLoop", "ClockRunnable");
        }
    };

    /**
     * Stored by downloadMusicDir and reused in the extended MUSIC START frame.
     */
    private int MusicAreaID;
    private int MusicDeviceID;

    /**
     * Bound to the looper of the "socket_handler" thread. It carries both the state messages and
     * clockRunnable.
     */
    private SocketHandler handler;

    public boolean isLan() {
        return isLan;
    }

    public void setLan(boolean isLan) {
        this.isLan = isLan;
    }

    public static SmartComm getInstance() {
        if (instance == null) {
            instance = new SmartComm();
        }
        return instance;
    }

    /**
     * HandlerThread.getLooper waits until the thread's looper exists, so the handler is ready
     * before addEvents. Registering the listener last means an early onSystemState call never
     * finds handler null.
     */
    public SmartComm() {
        HandlerThread handlerThread = new HandlerThread("socket_handler");
        handlerThread.start();
        handler = new SocketHandler(handlerThread.getLooper());
        addEvents();
    }

    /**
     * Needs index 6, the packet count, with its '#' removed: "30#" becomes 30. The count is
     * narrowed to a short, so only values up to 32767 keep their value. A non-numeric count is
     * logged and nothing is opened or sent. Otherwise the file is opened before the request goes
     * out, so that incoming packets have somewhere to go.
     */
    private void requestJLinkDownload(String[] arrConten) {
        if (arrConten.length <= 6) {
            return;
        }
        short packet;
        try {
            packet = (short) Integer.parseInt(arrConten[6].replace("#", "").trim());
        } catch (NumberFormatException e) {
            Log.d("SmartComm", "e = " + e);
            return;
        }
        JLinkMessageIn.getInstance().openFile();
        JLinkClient.getInstance(SelrelioApplication.getInstance()).send(SmartMessageOut.getJLinkDownload(packet));
    }

    private int getFileSize(String msg) {
        // The greedy group runs from "*OK*" to the last '#': "*HA*5*imei*P2P*DATABASE*OK*2048#"
        // gives 2048. No match, or non-numeric text in the group, gives 0, which the callers treat
        // as an empty file.
        Pattern pattern = Pattern.compile("\\*OK\\*(.*)#");
        Matcher matcher = pattern.matcher(msg);
        int nFileSize = 0;
        while (matcher.find()) {
            try {
                nFileSize = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                nFileSize = 0;
            }
        }

        return nFileSize;
    }

    private void addEvents() {
        EventCenter.addListenerWithSource(SmartComm.class, systemEvent);
    }

    private void splitReadMessage(String msg) {
        // A read that ends in '#' loses its trailing empty element, so "*A#" has length 1 and
        // "*A#*B#" gives ["*A", "*B"]. Only a read holding two or more frames takes the split
        // branch.
        String []tmpStr = msg.split("#");

        // tmp takes the arrival time of the previous single frame. time is updated only in the
        // single-frame branch, and it starts at 0, so the first frame always counts as far apart.
        tmp = time;
        if (tmpStr.length > 1) {
            for (int i=0; i<tmpStr.length; i++) {
                Log.d("zzz-Split", "str[" + i + "] = " + tmpStr[i] + "#");
                final String str = tmpStr[i] + '#';
                // Each frame gets its '#' back and is delivered 5 ms later through a Handler on
                // the calling thread's looper, instead of inline.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventCenter.notifyEvent(IMessageEvent.class, 4097, str);
                    }
                }, 5);
            }
        } else {
            isSmartDoorQuery = msg.contains("SMARTDOOR") && msg.contains("QUERY");

            final String str = msg;
            time = System.currentTimeMillis();
            // Single frames at least 10 ms apart are delivered at once. For example, after a frame
            // at t=1000, one at t=1004 is 4 ms later and is delayed 8 ms. A close-following
            // SMARTDOOR QUERY frame is not delivered at all.
            if (time - tmp >= 10) {
                EventCenter.notifyEvent(IMessageEvent.class, 4097, str);
            }
            else {

                if (!isSmartDoorQuery) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventCenter.notifyEvent(IMessageEvent.class, 4097, str);
                        }
                    }, 8);
                } else if (isSmartDoorQuery) {
                    isSmartDoorQuery = false;
                }
            }
        }
    }

    /**
     * Uses the 10 s reply timeout. The session is restarted only when initIOTCRDT returns a value
     * of zero or more. The login frame is sent later, by P2P_CONNECTED in SocketHandler.
     */
    public void p2pConnected(String imei, String p2pUID, String user, String password){
        Consts.IMEI = imei;

        this.p2pUID = p2pUID;
        this.user = user;
        this.password = password;
        CommTimeout = P2PTimeout;
        if (CommApis.getInstance().initIOTCRDT() >= 0) {
            CommApis.getInstance().stopSess();
            CommApis.getInstance().startSess(p2pUID);
        }

    }

    public void closeP2PConnect() {
        CommApis.getInstance().stopSess();
    }

    public  void socketConnected(String imei, String wanIP, String lanIP, int port, String user, String password) {
        Consts.IMEI = imei;

        this.wanIP = wanIP;
        this.lanIP = lanIP;
        this.port = port;
        this.user = user;
        this.password = password;
        CommTimeout = SocketTimeout;

        // Uses LAN only when both Consts.WIFI_CONNECTED and Consts.LOCAL_HOST are set. The isLan
        // value recorded here picks the fallback in SOCKET_EXCEPTION and the target in
        // ReSocketConnectThread.
        if (Consts.WIFI_CONNECTED && Consts.LOCAL_HOST) {
            MyLog.e("zzz.SmartComm", "内网连接 IP = " + lanIP + " Port = " + port);
            SmartClient.getInstance(SelrelioApplication.getInstance()).connect(lanIP, port);
            isLan = true;
        } else {
            MyLog.e("zzz.SmartComm", "外网连接 IP = " + wanIP + " Port = " + port);
            SmartClient.getInstance(SelrelioApplication.getInstance()).connect(wanIP, port);
            isLan = false;
        }
    }

    public void closeSocketConnect() {
        SmartSocket.getInstance().closeSocket();
    }

    /**
     * Only stores the credentials and starts the connect. JLINK_CONNECTED sends the login with the
     * password as an MD5 hash.
     */
    public void JLinkConnected(String imei, String user, String password) {
        Consts.IMEI = imei;
        this.user = user;
        this.password = password;
        JLinkClient.getInstance(SelrelioApplication.getInstance()).connect();
    }

    /**
     * The reply comes back through onMessage, which passes any frame containing "*VERSION*" to
     * decodeVersion.
     */
    public void getVersionNum(){
        String strCmd = "*HA*" + Consts.UID + "*" + Consts.IMEI + "*VERSION*QUERY#";
        sendMsg(strCmd);
    }

    /**
     * Turns "*VERSION*V4.0.3#" into "4.0.3", then pads each part to two digits, giving "040003"
     * and 40003. Since 40003 > 40002, isExtension becomes true, while "V4.0.2" gives 40002 and
     * false. Parts of three or more digits are appended as they are. No match leaves an empty
     * string, parseInt fails, and the previous versionNum and isExtension are kept.
     */
    private void decodeVersion(String readMsg) {
        Pattern pattern = Pattern.compile("\\*VERSION\\*(.*)#");
        Matcher matcher = pattern.matcher(readMsg);
        String ss = "";

        while (matcher.find()) {
            ss = matcher.group(1);
        }

        Log.i("zzz", "decode Version = " + ss);

        String []array = ss.replace("V", "").split("\\.");

        String num = "";
        for (String str : array) {
            if (str.length() == 1) {
                str = "0" + str;
            }
            num = num + str;
        }

        try {
            Consts.versionNum = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            Log.d("SmartComm", "e = " + e);
            return;
        }

        if (Consts.versionNum > 40002) {
            Consts.isExtension = true;
        } else {
            Consts.isExtension = false;
        }

        Log.i("zzz", "decode VersionNum = " + Consts.versionNum);
        Log.i("zzz", "isExtension = " + Consts.isExtension);
    }

    /**
     * Frames go out only after login, except ACCESS*CHECK frames. Callers build a frame with the
     * current Consts.UID, which is then incremented once per frame sent. Socket sends post the
     * clock before sending, P2P sends post it after, and JLink sends post no clock. A refused
     * frame shows a login hint after 1 s, but only if the app is in front.
     */
    public void sendMsg(final String msg) {
        MyLog.d("ZZZSmartComm", "sendMsg = " + msg);
        if (Consts.loginFlag || msg.contains("ACCESS*CHECK")) {
            Consts.UID++;
            if (Consts.LINK_STYLE == 1) {
                // the clock goes first: sent from the heartbeat's thread, a frame's reply may be
                // handled before send returns, and must find the clock to stop
                postClock();
                SmartClient.getInstance(SelrelioApplication.getInstance()).send(
                        SmartMessageOut.getMessageBuf(msg));
            } else if (Consts.LINK_STYLE == 2) {
                CommApis.getInstance().sendMsg(SmartMessageOut.getMessageBuf(msg));
                postClock();
            } else if (Consts.LINK_STYLE == 3) {
                JLinkClient.getInstance(SelrelioApplication.getInstance()).send(SmartMessageOut.getJLinkMessage(msg));
            }
        } else {
            MyLog.e("info", "无法发送指令");

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SelrelioApplication.getInstance().isTopActivity()) {
                        MyLog.d("zzz", SelrelioApplication.currentActivity.getResources().getString(R.string.login_to_try_again));
                        SelrelioApplication.currentActivity.showToast(SelrelioApplication.currentActivity.getResources().getString(R.string.login_to_try_again));
                    }
                }
            }, 1000);
        }
    }

    /**
     * Each cycle sleeps heartBeatInterval, clears readJudge, sends a keepalive unless a download
     * is active, waits 5 s, then judges the link. That is 60 s a cycle by default. Any frame that
     * arrives in the wait counts, not only the keepalive reply. Every exception, including an
     * interrupt, is logged and the loop continues.
     */
    class HeartBeatThread extends Thread {

        @Override
        public void run() {
            while (true) {
                try {
                    // started by a login, which has just shown the link works: the first beat waits an interval
                    sleep(heartBeatInterval);
                    readJudge = "";
                    heartBeat = "*HA*" + Consts.UID + "*"
                            + Consts.IMEI + "*CONNECT*KEEP#";
                    // Recorded so that a beat skipped during a download is not judged as lost.
                    boolean sent = !isInterrupt;
                    if (sent) {
                        sendMsg(heartBeat);
                    }
                    sleep(5000);

                    // No reply within the wait: treat the link as broken and reconnect, unless the
                    // reply clock of the same frame has just begun a reconnect
                    if(sent && readJudge.equals("") && !Consts.reconnectedFlag) {
                        // Clearing loginFlag makes sendMsg refuse further frames until a new login
                        // succeeds.
                        isConnected = false;
                        Consts.loginFlag = false;
                        Consts.reconnectedFlag = true;
                        new Handler(Looper.getMainLooper()).post(new Runnable(){
                            @Override
                            public void run() {
                                if (SelrelioApplication.getInstance().isTopActivity()) {
                                    Toast.makeText(SelrelioApplication.currentActivity.getApplicationContext(), SelrelioApplication.currentActivity.getApplicationContext().getResources().getString(R.string.break_line_reconnection), Toast.LENGTH_SHORT).show();
                                    MyLog.i("SmartComm", "正在重连...");
                                }
                            }
                        });
                        reConnecting();
                    }
                } catch (Exception e) {
                    Log.d("SmartComm", "e = " + e);
                }
            }
        }
    }

    /**
     * isSmartDoorQuery marks the current single frame. time and tmp are the arrival times of the
     * current and previous single frames, in ms. readJudge holds the last received frame, or ""
     * after the heartbeat clears it.
     */
    private boolean isSmartDoorQuery = false;
    private long time;
    private long tmp;
    private String readJudge = "";

    /**
     * Starts a new thread on every call. Both callers set Consts.reconnectedFlag first, and each
     * thread clears it only after its hold time, which keeps another reconnect from starting in
     * between.
     */
    private void reConnecting(){
        if (Consts.LINK_STYLE == 1) {
            new ReSocketConnectThread().start();
        }else if (Consts.LINK_STYLE == 2) {
            new ReP2PConnectThread().start();
        }else if (Consts.LINK_STYLE == 3) {
            new ReJLinkConnectThread().start();
        }
    }

    public void downloadDatabase(String fileName){
        // Set before the request so heartbeats stop until a DOWNLOAD_OVER or DOWNLOAD_ERROR state
        // clears it again.
        isInterrupt = true;

        if (Consts.LINK_STYLE == 2) {
            CommApis.getInstance().settingFileName(fileName);
            // The target file name and directory are set before the request, because the reply may
            // start the transfer at once.
            CommItem.setDEFAULT_DIR("/data/data/com.smarthome.v201501/databases");
            sendMsg("*HA*"+Consts.UID + "*" + Consts.IMEI + "*P2P*DATABASE*DOWNLOAD#");
        } else if (Consts.LINK_STYLE == 3) {
            JLinkMessageIn.getInstance().setFileName(fileName);
            CommItem.setDEFAULT_DIR("/data/data/com.smarthome.v201501/databases");
            sendMsg("*HA*"+Consts.UID + "*" + Consts.IMEI + "*DOWNLOAD*DATABASE#");
        }
    }

    /**
     * Same handshake as downloadDatabase, but the file goes to the app's files directory under
     * "/initDir".
     */
    public void downloadInit(String fileName){
        isInterrupt = true;

        if (Consts.LINK_STYLE == 2) {
            CommApis.getInstance().settingFileName(fileName);
            CommItem.setDEFAULT_DIR(SelrelioApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/initDir");
            sendMsg("*HA*" + Consts.UID + "*" + Consts.IMEI + "*P2P*INIT*DOWNLOAD#");
        } else if (Consts.LINK_STYLE == 3) {
            JLinkMessageIn.getInstance().setFileName(fileName);
            CommItem.setDEFAULT_DIR(SelrelioApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + "/initDir");
            sendMsg("*HA*" + Consts.UID + "*" + Consts.IMEI + "*DOWNLOAD*INIT#");
        }
    }

    /**
     * The IDs are kept so the P2P MUSIC START frame in onMessage can repeat them for extended
     * hosts. The JLink request always carries them.
     */
    public void downloadMusicDir(String fileName, int areaID, int deviceID){
        isInterrupt = true;

        MusicAreaID = areaID;
        MusicDeviceID = deviceID;

        if (Consts.LINK_STYLE == 2) {
            CommApis.getInstance().settingFileName(fileName);
            CommItem.setDEFAULT_DIR(SelrelioApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath());

            String strMsg;
            if (Consts.isExtension) {
                strMsg = "*HA*"+Consts.UID + "*" + Consts.IMEI + "*P2P*MUSIC*" + areaID + "*" + deviceID + "*DOWNLOAD#";
            } else {
                strMsg = "*HA*"+Consts.UID + "*" + Consts.IMEI + "*P2P*MUSIC*DOWNLOAD#";
            }

            sendMsg(strMsg);
        } else if (Consts.LINK_STYLE == 3) {
            JLinkMessageIn.getInstance().setFileName(fileName);
            CommItem.setDEFAULT_DIR(SelrelioApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath());

            String strMsg = "*HA*"+Consts.UID + "*" + Consts.IMEI + "*DOWNLOAD*MUSIC*" + areaID + "*" + deviceID + "#";
            sendMsg(strMsg);
        }
    }

    /**
     * Reconnects, then keeps reconnectedFlag set for 5 s so that a timeout in the meantime starts
     * no second attempt.
     */
    class ReJLinkConnectThread extends Thread {

        @Override
        public void run() {
            JLinkClient.getInstance(SelrelioApplication.getInstance()).connect();
            try {
                sleep(5000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            Log.e("zzz", "Socket重连");
            Consts.reconnectedFlag = false;
        }
    }

    class ReSocketConnectThread extends Thread {

        @Override
        public void run() {
            int count = 0;
            Log.d("SmartComm", "lastIP = " + Consts.LAST_IP + "; lastPort = " + Consts.LAST_PORT + "; count = " + count);
            // Reconnects to whichever address socketConnected or the WAN fallback chose last.
            SmartClient.getInstance(SelrelioApplication.getInstance()).connect(isLan ? lanIP : wanIP, port);
            try {
                sleep(5000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            Log.e("zzz", "Socket重连");
            Consts.reconnectedFlag = false;
        }
    }

    /**
     * Stops the old session before starting a new one. It holds the flag for 20 s, which is longer
     * than the 10 s P2P reply timeout.
     */
    class ReP2PConnectThread extends Thread {

        @Override
        public void run() {
            CommApis.getInstance().stopSess();
            if (CommApis.getInstance().initIOTCRDT() >= 0) {
                CommApis.getInstance().startSess(p2pUID);
            }

            try {
                sleep(20*1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            Log.e("zzz", "P2P重连");
            Consts.reconnectedFlag = false;
        }
    }

    /**
     * At most one clock is pending, and a later send does not push it back. For example, with 5000
     * ms, sends at t=0 and t=3000 still fire the clock at t=5000 unless a reply cancels it first.
     */
    private void postClock() {
        if (!isClock) {
            isClock = true;
            Log.i("zzz", "timeout = " + CommTimeout);
            handler.postDelayed(clockRunnable, CommTimeout);
        }
    }

    private void removeClock() {
        if (isClock) {
            isClock = false;
            handler.removeCallbacks(clockRunnable);
        }
    }

    @SuppressLint("HandlerLeak")
    class SocketHandler extends Handler {

        public SocketHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SOCKET_CONNECTED :
                    isConnected = true;
                    // Setting LINK_STYLE here sends later frames over the socket. The login goes
                    // straight to SmartClient, because sendMsg would refuse it before loginFlag is
                    // set, and it posts no clock.
                    Consts.LINK_STYLE = 1;
                    EventCenter.notifyEvent(IMessageEvent.class, 4097, "Socket Connected");
                    SmartClient.getInstance(SelrelioApplication.getInstance()).send(SmartMessageOut.getLoginMsg(user, password));
                    break;

                case SOCKET_EXCEPTION :
                    // A failed LAN attempt is retried once over WAN. A failed WAN attempt is
                    // reported to listeners as "conn to host failed".
                    if (isLan) {
                        isLan = false;
                        MyLog.e("SmartComm", "外网连接 IP = " + wanIP + " Port = " + port);
                        SmartClient.getInstance(SelrelioApplication.getInstance()).connect(wanIP, port);
                    } else {
                        EventCenter.notifyEvent(IMessageEvent.class, 4097, "conn to host failed");
                    }
                    break;

                case P2P_DOWNLOAD_OVER:
                    // Both end states tell the host OVER and tell listeners. They then clear
                    // isInterrupt and isDownload, so heartbeats resume and a timeout can start a
                    // reconnect again.
                    sendMsg("*HA*"+Consts.UID + "*" + Consts.IMEI + "*P2P*DOWNLOAD*OVER#");
                    EventCenter.notifyEvent(IMessageEvent.class, 4097, "File over");
                    isInterrupt = false;
                    isDownload = false;
                    break;

                case P2P_DOWNLOAD_ERROR:
                    sendMsg("*HA*"+Consts.UID + "*" + Consts.IMEI + "*P2P*DOWNLOAD*OVER#");
                    EventCenter.notifyEvent(IMessageEvent.class, 4097, "Download error");
                    isInterrupt = false;
                    isDownload = false;
                    break;

                case P2P_CONNECTED :
                    Log.d("smart", "P2P connected!");
                    isConnected = true;
                    // The login is sent through CommApis directly, for the same reason as on the
                    // socket.
                    Consts.LINK_STYLE = 2;
                    CommApis.getInstance().sendMsg(SmartMessageOut.getLoginMsg(user, password));
                    break;

                case P2P_DISCONNCET :
                    EventCenter.notifyEvent(IMessageEvent.class, 4097, "break");
                    break;

                case P2P_EXCEPTION :
                    Log.d("smart", "P2P error");
                    break;

                case JLINK_CONNECTED:
                    Log.e("zzz.JLink", "JLINK_CONNECTED");
                    // LINK_STYLE and isConnected are left as they are here.
                    JLinkClient.getInstance(SelrelioApplication.getInstance()).send(SmartMessageOut.getJLinkLogin(user, Md5Util.hash(password)));
                    break;

                case JLINK_EXCEPTION:
                    break;

                case JLINK_DOWNLOAD_OVER:
                    // The JLink end states send an XLINK OVER frame and otherwise reset the same
                    // flags as the P2P ones.
                    sendMsg("*HA*"+Consts.UID + "*" + Consts.IMEI + "*XLINK*DOWNLOAD*OVER#");
                    EventCenter.notifyEvent(IMessageEvent.class, 4097, "File over");
                    isInterrupt = false;
                    isDownload = false;
                    break;

                case JLINK_DOWNLOAD_ERROR:
                    sendMsg("*HA*"+Consts.UID + "*" + Consts.IMEI + "*XLINK*DOWNLOAD*OVER#");
                    EventCenter.notifyEvent(IMessageEvent.class, 4097, "Download error");
                    isInterrupt = false;
                    isDownload = false;
                    break;
            }
        }
    }
}
