/*
 * Encrypts text for the app's POST parameters and returns the ciphertext as one line of Base64,
 * which EncPostData then URL-encodes.
 */
package com.alsavex.lululun.utills;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a zero IV. A 32-character key gives AES-256.
 */
public class AES256Cipher {
    private static final byte[] ivBytes = new byte[16];

    public static String AES_Encode(String str, String key) throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] textBytes = str.getBytes("UTF-8");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        // The key's UTF-8 bytes pick the AES size: 16, 24 or 32 bytes, and any other length makes
        // init throw a GeneralSecurityException.
        SecretKeySpec newKey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);

        // Padding adds 1 to 16 bytes, so 5 bytes of text become 16 bytes and then 24 Base64
        // characters.
        return Base64.encodeToString(cipher.doFinal(textBytes), Base64.NO_WRAP);
    }
}
