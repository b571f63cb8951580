package com.lordetor.vpn.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding with secretKey (set by VpnApplication from the native key library); the
 * cipher text travels as Base64 without line breaks. Both methods give null when they fail.
 */
public class DES {
    /**
     * Must be set before the first call; a null key makes both methods return null. Only its first
     * 8 UTF-8 bytes are used, and a shorter key also gives null.
     */
    public static String secretKey;

    public static String encrypt(String text) {
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
            // NO_WRAP gives one line of Base64 with no line breaks.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String text) {
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
            // Text that is not Base64, or that fails the padding check, gives null.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher getCipher(int mode) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(secretKey.getBytes("UTF-8"));
        // A new Cipher is built on each call because Cipher objects are not thread-safe and calls
        // may overlap.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher;
    }
}
