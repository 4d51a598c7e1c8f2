/*
 * Hashes text to a fixed-length lowercase hex SHA-256 digest, encoding the text as UTF-8 first.
 */
package com.amazon.whisperlink.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EncryptionUtil {
    private EncryptionUtil() {
    }

    /** SHA-256 of the text, in hex; the same text always gives the same hash. */
    public static String oneWayHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x on a byte gives exactly two digits, negatives included: 0x0a becomes "0a"
                // and -1 becomes "ff", so 32 digest bytes always give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is missing", e);
        }
    }
}
