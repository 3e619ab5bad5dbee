/*
 * Builds framed packets. The text is AES-encrypted to Base64 with Settings.aesKey, then preceded
 * by four identical marker bytes and the Base64 length as 4 big-endian bytes. The two builders
 * differ in the marker byte and in the access packet's fixed text layout.
 */
package com.selrelio.v4.protocol;

import com.selrelio.v4.crypto.AesCipher;
import com.selrelio.v4.crypto.Md5Util;

public class PacketBuilder {
    public static byte[] buildAccessPacket(String deviceId, String iccId, String gateId) {
        String temp = "*HA*1*"+deviceId+"*ACCESS*CHECK*"+ iccId                                     //iccID
                +"*"+ Md5Util.hash(gateId)              //gateId的MD5摘要
                +"*NULL#";
        byte[] sendData = null;
        Settings.packetType = 2;
        try {
            temp = AesCipher.encrypt(temp, Settings.aesKey);
            // A rejected key makes temp null, so this line throws, and the catch then returns null
            // instead of a packet.
            int len = temp.length();
            sendData = new byte[len + 8];
            sendData[0] = 35;
            sendData[1] = 35;
            sendData[2] = 35;
            sendData[3] = 35;
            // Big-endian length: for example, 44 characters gives the bytes 0, 0, 0, 44.
            sendData[4] = (byte) (len >> 24 & 0xFF);
            sendData[5] = (byte) (len >> 16 & 0xFF);
            sendData[6] = (byte) (len >> 8 & 0xFF);
            sendData[7] = (byte) (len & 0xFF);
            for (int i = 0; i < temp.length(); i++) {
                // Base64 output is ASCII, so each char fits in one byte unchanged.
                int tempc = temp.charAt(i);
                sendData[i + 8] = (byte) tempc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendData;
    }

    public static byte[] buildDataPacket(String data) {
        byte[] sendData = null;
        try {
            // A null data string or a rejected key also ends in null being returned.
            data = AesCipher.encrypt(data, Settings.aesKey);
            int len = data.length();
            sendData = new byte[len + 8];
            sendData[0] = 42;
            sendData[1] = 42;
            sendData[2] = 42;
            sendData[3] = 42;
            sendData[4] = (byte) (len >> 24 & 0xFF);
            sendData[5] = (byte) (len >> 16 & 0xFF);
            sendData[6] = (byte) (len >> 8 & 0xFF);
            sendData[7] = (byte) (len & 0xFF);
            for (int i = 0; i < data.length(); i++) {
                int dataByte = data.charAt(i);
                sendData[i + 8] = (byte) dataByte;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendData;
    }
}
