/*
 * Wraps a push-library Client in a lazily created shared instance that opens, reconnects, closes
 * and sends over one connection to the configured host and port. The socket callbacks turn connect
 * outcomes into ISystemEvent id 1 notifications and pass each received frame body to
 * JLinkMessageIn for decoding. Outgoing bytes are wrapped in a Packet before sending.
 */
package com.smarthome.v201501.smart.common.connection;

import android.content.Context;

import com.boyaa.push.lib.service.Client;
import com.boyaa.push.lib.service.ISocketResponse;
import com.boyaa.push.lib.service.Packet;
import com.smarthome.v201501.smart.common.ISystemEvent;
import com.smarthome.v201501.smart.common.event.EventCenter;
import com.smarthome.v201501.smart.message.JLinkMessageIn;
import com.smarthome.v201501.utils.Consts;

public class JLinkClient {
    /**
     * Shared instance created by getInstance; the check is unsynchronized, and the first caller's
     * Context is the one kept.
     */
    public static JLinkClient mTcpClient;
    Context mContext;
    Client mClient;

    public static JLinkClient getInstance(Context context) {
        if (mTcpClient == null) {
            mTcpClient = new JLinkClient(context);
        }
        return mTcpClient;
    }


    public JLinkClient(Context context) {
        mContext = context;
        mClient = new Client(context, new ISocketResponse() {

            @Override
            public void onConnect(int i) {
                // Code 1 is reported as state 21 and code 0 as state 20 under id 1, which
                // ISystemEvent binds to onSystemState; other codes raise nothing.
                if (i == 1) {
                    EventCenter.notifyEvent(ISystemEvent.class, 1, 21);
                } else if (i == 0) {
                    EventCenter.notifyEvent(ISystemEvent.class, 1, 20);
                }
            }

            @Override
            public void onSocketResponse(byte[] readMessage) {
                int i;
                byte[] lengthBuffer = new byte[4];
                byte[] buffer = new byte[1024 * 8];
                if (readMessage == null || readMessage.length < 4) {
                    return;
                }
                // 读入长度
                System.arraycopy(readMessage, 0, lengthBuffer, 0, 4);
                int value = 0;
                // Decodes a 4-byte big-endian length: bytes 00 00 00 14 give 20.
                for (i = 0; i < 4; i++) {
                    int shift = (4 - 1 - i) * 8;
                    value += (lengthBuffer[i] & 0x000000FF) << shift;
                }

                // The length counts its own 4-byte prefix, must exceed 8 and fit in the received
                // bytes, and its body must fit the 8192-byte buffer; for 20, bytes 4 to 19 are
                // copied. decode receives the whole 8192-byte buffer with the body at its start.
                if (value > 8 && value <= readMessage.length && value - 4 <= buffer.length) {
                    System.arraycopy(readMessage, 4, buffer, 0, value - 4);
                    JLinkMessageIn.getInstance().decode(buffer);
                }

            }

            @Override
            public void onDisconect() {

                System.out.println("onDisconect");
            }

        });
    }

    public void connect() {
        mClient.open(Consts.JLINK_HOST, Consts.JLINK_PORT);
    }

    public void reconnect() {
        mClient.reconn();
    }

    public void disconnect() {
        mClient.close();
    }

    /**
     * Connected means the client reports no need to reconnect.
     */
    public boolean isConnected() {
        return !mClient.isNeedConn();
    }

    public boolean send(byte[] sendbuf) {
        // An empty array returns false without sending; otherwise true only when the client
        // reports a positive send result.
        if (sendbuf.length != 0) {
            Packet packet = new Packet();
            packet.pack(sendbuf);
            if(mClient.send(packet)>0){
                return true;
            }
            return false;
        }
        return false;
    }

}
