/*
 * Hashes a string with MD5, turns the 16 digest bytes into 32 lowercase hex characters, and
 * returns the middle 16 of them.
 */
package com.selrelio.v4.crypto;

import java.security.MessageDigest;

public class Md5Util {
    private static final String hexDigits[] = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String hash(String s) {
        return md5(s);
    }

    private static String md5(String s) {
        if (s == null)
            return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(s.getBytes());
            // Keeps characters 8 to 23 of the hex string, which come from digest bytes 4 through
            // 11. Any failure returns null.
            s = toHex(bytes).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return s;
    }

    private static String toHex(byte[] bytes) {
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            temp.append(byteToHex(bytes[i]));
        }
        return temp.toString();
    }

    private static String byteToHex(byte b) {
        int ret = b;
        // Java bytes are signed, so -1 becomes 255 here, which splits into 15 and 15 and gives
        // "ff".
        if (ret < 0)
            ret += 256;
        int m = ret / 16;
        int n = ret % 16;
        return hexDigits[m] + hexDigits[n];
    }
}
