/*
 * Keeps one socket session through SocketClient. login stores the credentials and tries lanIP
 * first. Connection states arrive through systemEvent and are posted to a handler on its own
 * HandlerThread. That handler retries once on wanIP after the first failure, and on success it
 * sends an access packet built from imei, user and password. Received data and status strings are
 * forwarded through EventCenter to ReceiveMessageListener, which ReceiveMessageService
 * rebroadcasts. The flags isfirst and isConnected are written from the caller's thread, the
 * handler thread and the reconnect thread without locking.
 */
package com.selrelio.v4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.selrelio.v4.event.EventCenter;
import com.selrelio.v4.listener.MessageListener;
import com.selrelio.v4.listener.ReceiveMessageListener;
import com.selrelio.v4.net.SocketClient;
import com.selrelio.v4.protocol.PacketBuilder;
import com.selrelio.v4.protocol.Settings;

public class SmartComm {
    /**
     * These are the state codes that onSystemState posts as message.what and that SocketHandler
     * switches on.
     */
    public static final int SOCKET_CONNECTED = 1;
    public static final int SOCKET_EXCEPTION = 0;
    private static SmartComm instance = null;
    private String imei;
    private boolean isConnected = false;
    private boolean isReconnection = false;
    private boolean isfirst = true;
    protected MessageListener systemEvent = new MessageListener() {
        @Override
        public void onSystemState(int state) {
            // Posting to the handler moves state handling onto the single socket_handler thread,
            // so state changes are processed one at a time, in arrival order.
            SmartComm.this.handler.sendEmptyMessage(state);
        }

        @Override
        public void onMessage(String msg) {
            Log.d("zzz.Events", "System Message: " + msg);
            // Incoming socket text goes out with event code 4097, the same code used for status
            // strings, so listeners cannot tell the two apart by code.
            EventCenter.notifyEvent(ReceiveMessageListener.class, 4097, msg);
        }
    };
    private String lanIP = "";
    private SocketHandler handler;
    private int port;
    private String password = "";
    private String user = "";
    private String wanIP = "";

    /**
     * Retries Settings.host and Settings.port, not lanIP or wanIP, and stops as soon as
     * isConnected becomes true. At most five attempts are made, ten seconds apart, so it gives up
     * after about 50 seconds.
     */
    class ReSocketConnectThread extends Thread {
        ReSocketConnectThread() {
        }

        @Override
        public void run() {
            int count = 0;
            while (!SmartComm.this.isConnected) {
                if (count >= 5) {
                    return;
                }
                Log.d("SmartComm", "lastIP = " + Settings.host + "; lastPort = " + Settings.port + "; count = " + count);
                // Setting isfirst again means a failed retry also gets one fallback attempt on
                // wanIP in case 0.
                SmartComm.this.isfirst = true;
                SocketClient.getInstance().connect(Settings.host, Settings.port);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                count++;
            }
        }
    }

    @SuppressLint({"HandlerLeak"})
    class SocketHandler extends Handler {
        public SocketHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // First failure falls back from the LAN address to the WAN address
                    if (SmartComm.this.isfirst) {
                        SocketClient.getInstance().connect(SmartComm.this.wanIP, SmartComm.this.port);
                        EventCenter.notifyEvent(ReceiveMessageListener.class, 4097, SmartComm.this.wanIP);
                        SmartComm.this.isfirst = false;
                        return;
                    } else if (!SmartComm.this.isReconnection) {
                        EventCenter.notifyEvent(ReceiveMessageListener.class, 4097, "Socket Connect Failed");
                        return;
                    } else {
                        return;
                    }
                case 1:
                    SmartComm.this.isConnected = true;
                    EventCenter.notifyEvent(ReceiveMessageListener.class, 4097, "Socket Connected");
                    // Login happens right after connecting, so the access packet is always the
                    // first packet written on a new connection.
                    SocketClient.getInstance().write(PacketBuilder.buildAccessPacket(SmartComm.this.imei, SmartComm.this.user, SmartComm.this.password));
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The HandlerThread is started before getLooper, because getLooper returns a looper only for a
     * thread that has been started.
     */
    private SmartComm() {
        HandlerThread handlerThread = new HandlerThread("socket_handler");
        handlerThread.start();
        this.handler = new SocketHandler(handlerThread.getLooper());
        addEvents();
    }

    /**
     * There is no locking, so concurrent first calls could create two instances, each with its own
     * handler thread and registered listener.
     */
    public static SmartComm getInstance() {
        if (instance == null) {
            instance = new SmartComm();
        }
        return instance;
    }

    private void addEvents() {
        EventCenter.addListenerWithSource(SmartComm.class, this.systemEvent);
    }

    public void removeEvents(Context cxt) {
        EventCenter.removeSource(cxt);
    }

    public void login(String imei, String lanIP, String wanIP, int port, String user, String password) {
        this.imei = imei;
        this.lanIP = lanIP;
        this.wanIP = wanIP;
        this.port = port;
        this.user = user;
        this.password = password;
        // isfirst is reset so that the first failure from this login falls back to wanIP.
        SocketClient.getInstance().connect(lanIP, port);
        this.isfirst = true;
        Log.d("zzz", "SmartComm.Login");
    }

    public void closeSocketConncet() {
        SocketClient.getInstance().close();
    }

    public void sendMsg(String msg) {
        SocketClient.getInstance().write(PacketBuilder.buildDataPacket(msg));
        // packetType acts as a running counter. It is bumped after every data packet and read back
        // by getMsgUID.
        int i = Settings.packetType;
        Settings.packetType = i + 1;
    }

    public String getSocketAddress() {
        return Settings.host;
    }

    public int getMsgUID() {
        return Settings.packetType;
    }

    public void reConnected() {
        // Reconnects to Settings.host and Settings.port, the same address getSocketAddress
        // reports, rather than the lanIP stored by login.
        SocketClient.getInstance().connect(Settings.host, Settings.port);
    }
}
