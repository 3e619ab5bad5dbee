/*
 * Keeps a raw TCP connection in a lazily created shared instance. A background thread closes any
 * previous socket, opens a new one, then blocks reading length-prefixed frames until the stream
 * ends, fails or the socket closes. The open outcome is broadcast as ISystemEvent id 1 with 21 on
 * success or 20 on failure, and each frame body goes to JLinkMessageIn for decoding. send writes
 * on the caller's thread and needs a successful open first, since the output stream is only set
 * there; before that, the resulting exception is caught and logged.
 */
package com.smarthome.v201501.smart.common.connection;

import android.util.Log;

import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.message.JLinkMessageIn;
import com.smarthome.v201501.utils.MyLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Queue;

public class JLinkSocket {
    private final String TAG = "zzz.JLinkSocket";
    private final int MESSAGE_LENGTH = 1024;
    /**
     * Connect timeout in milliseconds, so five seconds.
     */
    private static final int SOCKET_CONNECT_TIMEOUT = 5000;

    private String ip;
    private int port;
    private static JLinkSocket instance;
    private Socket socket;
    private final Object mutex = new Object();

    private DataOutputStream socketOut;
    private DataInputStream socketIn;
    public Queue<String> messageOut;

    private JLinkSocket() {
    }

    public static JLinkSocket getInstance() {
        if (instance == null) {
            instance = new JLinkSocket();
        }
        return instance;
    }

    public void connect() {
        new JLinkConnectThread().start();
    }

    class JLinkConnectThread extends Thread {
        /**
         * Closing first lets a repeated connect replace the old socket; if the open fails the new
         * socket is unconnected, so readLoop returns at once.
         */
        public void run() {
            closeSocket();
            openSocket();
            readLoop();
        }
    }

    /**
     * Always returns true; success or failure shows only through the state event.
     */
    private boolean openSocket() {
        try {
            Log.i(TAG, "try open socket");
            SocketAddress sa = new InetSocketAddress("link.vendor.example", 6002);
            socket = new Socket();
            socket.connect(sa, SOCKET_CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
            // Sized to match the 4200-byte frame limit checked in readLoop.
            socket.setReceiveBufferSize(4200);
            socketOut = new DataOutputStream(socket.getOutputStream());
            socketIn = new DataInputStream(socket.getInputStream());
            EventCenter.notifyEvent(ISystemEvent.class, 1, 21);
            Log.i(TAG, "success open JLink");
        } catch (Exception e) {
            Log.i(TAG, "e = " + e);
            EventCenter.notifyEvent(ISystemEvent.class, 1, 20);
        }
        // Returned even after a failure, so callers cannot tell the outcome from it.
        return true;
    }

    public void send(byte[] sendbuf) {
        try {
            Log.i(TAG, "output");
            socketOut.write(sendbuf);
            socketOut.flush();
        } catch (Exception e) {
            Log.i(TAG, "e = " + e);
        }
    }

    /**
     * Fields are left set after closing; isSocketConnected then reports false through isClosed.
     */
    public boolean closeSocket() {
        try {
            if (socket != null) {
                MyLog.i("SmartSocket","关闭Socket");
                socket.close();
            }
            if (socketOut != null) {
                socketOut.close();
            }
            if (socketIn != null) {
                socketIn.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "e = " + e);
        }
        return true;
    }

    public boolean isSocketConnected() {
        // Requires a socket that exists, has connected and has not been closed.
        return (socket != null) && socket.isConnected() && !socket.isClosed();
    }

    public void readLoop() {
        // Ends at end of stream or when no socket is connected; an IOException is printed and
        // ends the loop.
        while (isSocketConnected()) {
            byte[] length = new byte[4];
            try {
                // stream closed by the peer
                try {
                    socketIn.readFully(length, 0, 4);
                } catch (EOFException eof) {
                    break;
                }
                // 4-byte big-endian length prefix, counting the prefix itself
                int value = 0;
                for (int i = 0; i < 4; i++) {
                    int shift = (4 - 1 - i) * 8;
                    value += (length[i] & 0x000000FF) << shift;
                }
                Log.i("zzz", "JSocket value = " + value);
                // Only lengths 9 to 4199 have their body read: 00 00 00 0C gives 12, so 8 body
                // bytes follow.
                if (value > 8 && value < 4200) {
                    byte[] buffer = new byte[value - 4];
                    socketIn.readFully(buffer, 0, value - 4);
                    // decode receives exactly the body, without the prefix.
                    JLinkMessageIn.getInstance().decode(buffer);
                }

            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

        }
    }
}
