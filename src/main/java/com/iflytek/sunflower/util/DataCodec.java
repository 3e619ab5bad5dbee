/*
 * Offers an MD5 hex digest, a 16-character slice of that digest, and a matched pair of byte
 * codecs. compress gzips bytes and then masks them, and decompress removes the mask and then
 * inflates. The output of compress is not plain gzip, so it can only be read back through
 * decompress. Failures are swallowed after a stack trace is printed: md5 returns "", and the
 * codecs return null.
 */
package com.iflytek.sunflower.util;

import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DataCodec {

    /**
     * A null argument throws inside the try block, so the result is "" rather than an exception.
     */
    public static synchronized String md5(String string) {
        String strMd5;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Each char is cast to a byte, which keeps only its low 8 bits. For example, 'A'
            // (0x41) hashes as 0x41, but '€' (U+20AC) hashes as 0xAC. Text outside Latin-1
            // therefore does not hash like its UTF-8 bytes.
            char[] charArray = string.toCharArray();
            byte[] byteArray = new byte[charArray.length];
            for (int i = 0; i < charArray.length; i++) {
                byteArray[i] = (byte) charArray[i];
            }
            byte[] hash = md.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking turns the signed byte into 0..255, so a byte of -1 becomes 255 and
                // prints as "ff" rather than a negative value.
                int val = hash[i] & 255;
                // A value of 10 would print as "a" alone, so it is padded to "0a". This keeps
                // every digest at exactly 32 hex characters.
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            strMd5 = hexValue.toString();
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
            strMd5 = "";
        }
        return strMd5;
    }

    public static byte[] compress(byte[] str) {
        byte[] byArr = null;
        if (str != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = null;
            try {
                gzip = new GZIPOutputStream(out);
                gzip.write(str);
                // finish writes the gzip trailer into out. Without it, toByteArray would return a
                // truncated stream that decompress cannot read back.
                gzip.finish();
                if (Build.VERSION.SDK_INT < 19) {
                    gzip.flush();
                }
                byArr = out.toByteArray();
                // The gzip output is masked by XOR-ing every byte with 5
                for (int i = 0; i < byArr.length; i++) {
                    byArr[i] = (byte) (byArr[i] ^ 5);
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    if (gzip != null) {
                        gzip.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
            }
        }
        return byArr;
    }

    /**
     * Takes hex characters 8 through 23 of the MD5 digest. If md5 returns "" after a failure,
     * substring throws StringIndexOutOfBoundsException.
     */
    public static String shortHash(String str) {
        return md5(str).substring(8, 24);
    }

    /**
     * The input array is modified in place. After the call, the caller's array holds the unmasked
     * gzip bytes. Input that is not gzip after unmasking makes GZIPInputStream throw IOException,
     * and the method returns null.
     */
    public static byte[] decompress(byte[] byteEnd) {
        byte[] byteStart = null;
        if (byteEnd != null) {
            // Undo the XOR mask in place before inflating
            int i = 0;
            while (i < byteEnd.length) {
                byteEnd[i] = (byte) (byteEnd[i] ^ 5);
                i++;
            }
            ByteArrayInputStream in = new ByteArrayInputStream(byteEnd);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPInputStream gzip = null;
            try {
                gzip = new GZIPInputStream(in);
                byte[] buffer = new byte[1024];
                // Reads in chunks of up to 1024 bytes until read returns -1 at end of stream. This
                // collects output of any length.
                while (true) {
                    int n = gzip.read(buffer, 0, buffer.length);
                    if (n == -1) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
                byteStart = out.toByteArray();
                out.flush();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    if (gzip != null) {
                        gzip.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e2) {
                    ThrowableExtension.printStackTrace(e2);
                }
            }
            return byteStart;
        }
        return byteEnd;
    }
}
