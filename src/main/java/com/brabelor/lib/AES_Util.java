/*
 * Encrypts text with AES in ECB mode with PKCS5 padding and returns the ciphertext as Base64 text.
 * Callers choose between the two static key strings, and a null input returns an empty string
 * instead of ciphertext.
 */
package com.brabelor.lib;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES_Util {

    public static String defaultKey = "REPLACE_WITH_32_BYTE_AES_KEY_001";
    public static String secondaryKey = "REPLACE_WITH_32_BYTE_AES_KEY_002";

    public static String encrypt(String szStr) throws Exception {
        return encryptWithKey(szStr, false);
    }

    public static String encryptWithKey(String szStr, boolean isSecondary) throws Exception {
        Cipher cipher = null;
        byte[] encrypted = null;
        String encString = null;
        if (szStr == null) {
            encString = "";
        } else {
            // The key is the string's bytes in the platform charset, so cipher init fails unless
            // that comes to 16, 24 or 32 bytes.
            SecretKeySpec spKS = new SecretKeySpec((isSecondary ? secondaryKey : defaultKey).getBytes(), "AES");
            cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, spKS);
            encrypted = cipher.doFinal(szStr.getBytes());
            encString = new String(Base64Coder.encode(encrypted));
        }

        return encString;
    }
}
