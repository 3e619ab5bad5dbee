/*
 * Encrypts a string with AES/ECB/PKCS5Padding, using a key made from the key string's bytes, and
 * returns the ciphertext as Base64.
 */
package com.selrelio.v4.crypto;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String encrypt(String s, String key) throws Exception {
        String ret = null;
        // A null key, or a key that is not 16 characters long, is logged and returns null instead
        // of throwing.
        if (key == null) {
            Log.e("AES_Encrypt_key", "key == null");
            return ret;
        }
        if (key.length() != 16) {
            Log.e("AES_Encrypt_key", "key.length() != 16");
            return ret;
        }
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//"算法/模式/补码方式"
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(s.getBytes());
        // NO_WRAP keeps the output on one line. For example, 16 input bytes pad to 32 bytes and
        // encode to 44 characters.
        ret = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        return ret;
    }

}
