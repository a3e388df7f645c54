package com.valleren.zq.wallet;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * SHA-1 digests for values stored in the wallet settings, so a gesture is not kept in clear.
 */
public class Sha1Util {

    /**
     * The SHA-1 of the UTF-8 bytes of value, Base64 encoded without line breaks. Null gives "".
     */
    public static String sha1Base64(String value) {
        if (value == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(value.getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
