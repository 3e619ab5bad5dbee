/*
 * Global static settings. SocketClient overwrites host and port after each successful connect.
 */
package com.selrelio.v4.protocol;

public class Settings {
    public static String token;
    public static final String aesKey = "AES_KEY_16_CHARS";
    public static int packetType;
    public static String host;
    public static int port;
}
