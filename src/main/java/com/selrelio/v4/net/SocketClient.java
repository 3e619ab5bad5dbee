/*
 * Keeps one TCP connection in a singleton. connect saves the address and starts a thread that
 * closes the old socket, opens a new one with a 3-second timeout, then blocks reading text.
 * Connection status and received text go out through EventCenter to MessageListener. write, close
 * and setup share one lock, so the streams are never used half-built.
 */
package com.selrelio.v4.net;

import android.util.Log;

import com.selrelio.v4.event.EventCenter;
import com.selrelio.v4.event.EventID;
import com.selrelio.v4.listener.MessageListener;
import com.selrelio.v4.protocol.Settings;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketClient {
    private static final String TAG = "zzz";
    private String host;
    private int port;
    private Socket socket;
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int BUFFER_SIZE = 1024;
    private DataOutputStream output;
    private DataInputStream input;
    private final Object mutex = new Object();
    private static SocketClient instance=null;
    public static SocketClient getInstance(){
        if(instance==null)
            instance=new SocketClient();
        return instance;
    }
    private SocketClient(){}

    /**
     * Returns at once. Success or failure arrives later as a status event, not as a return value.
     */
    public void connect(String host, int port) {
        this.host = host;
        this.port = port;
        ConnectThread connectThread = new ConnectThread();
        connectThread.start();
    }

    private boolean connectSocket() {
        try {
            synchronized (mutex) {
                //新建Socket并连接
                SocketAddress sa = new InetSocketAddress(host, port);
                socket = new Socket();
                // Blocks for up to CONNECT_TIMEOUT milliseconds while holding the mutex, so write
                // and close wait meanwhile.
                socket.connect(sa, CONNECT_TIMEOUT);
                //新建输入输出流
                output = new DataOutputStream(socket.getOutputStream());
                input = new DataInputStream(socket.getInputStream());
                //通知：1 表示已连接
                EventCenter.notifyEvent(MessageListener.class, EventID.EVENT_SYSTEM_STATUS_ID, 1);
                Settings.host=host;
                Settings.port=port;
            }
            return true;
        } catch (Exception e) {
            //通知：0 表示连接失败
            EventCenter.notifyEvent(MessageListener.class, EventID.EVENT_SYSTEM_STATUS_ID, 0);
        }
        return true;
    }

    /*
     * 发送数据
     * */
    public void write(byte[] data) {
        try {
            synchronized (mutex) {
                // Before any connection, output is null. That exception, like any write error, is
                // only logged.
                output.write(data);
                output.flush();
            }
        } catch (Exception e) {
            Log.d(TAG, "e = " + e);
        }
    }

    /*
     * 关闭连接
     * */
    public boolean close() {
        try {
            synchronized (mutex) {
                if (socket != null) {
                    // Closing the socket also makes a readLoop blocked on it fail with an
                    // exception, which ends the old connection thread.
                    socket.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    public void readLoop() {
        BufferedReader br;
        try {
            char[] buf = new char[BUFFER_SIZE];
            // Reads from the socket directly rather than the input field, and decodes GBK text. It
            // holds no mutex, so it can block.
            br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
            for (; ; ) {
                int len = br.read(buf);
                if (-1 == len) {
                    return;
                } else if (0 < len) {
                    // Each read returns up to 1024 chars, so one notification may hold part of a
                    // message or several messages.
                    String readMsg = new String(buf, 0, len);
                    EventCenter.notifyEvent(MessageListener.class, EventID.EVENT_SYSTEM_MESSAGE_ID, readMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ConnectThread extends Thread {

        @Override
        public void run() {
            close();
            connectSocket();
            // Runs even when connecting failed. The exception it then hits is caught and printed,
            // which ends the thread.
            readLoop();
        }

    }
}
