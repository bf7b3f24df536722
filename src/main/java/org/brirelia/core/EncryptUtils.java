/*
 * Static helpers that hash a string's UTF-8 bytes with MD5; MD5 and md5 only delegate to
 * md5Custom.
 */
package org.brirelia.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as the server expects them: 32 lower-case hex digits.
 */
public class EncryptUtils {

    public static String md5Custom(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masking to 0..255 keeps negative bytes from printing as ffffff.., and %02x pads
                // each byte to two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String MD5(String text) {
        return md5Custom(text);
    }

    public static String md5(String text) {
        return md5Custom(text);
    }
}
