/*
 * Checks that AesGcmCipher decrypts what it encrypted, whether the same or a new instance holds
 * the key, and that it refuses a ciphertext with one bit flipped by throwing CryptoException.
 */
package com.amazon.whisperlink.service.securekeyexchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class AesGcmCipherTest {
    /**
     * One fixed 32-byte key, Base64 encoded, is shared by every cipher here, so a second instance
     * can read what the first wrote.
     */
    private static final String KEY = Base64.getEncoder().encodeToString(new byte[32]);

    @Test
    public void decryptsWhatItEncrypted() throws Exception {
        byte[] data = "secret message".getBytes(StandardCharsets.UTF_8);
        AesGcmCipher cipher = new AesGcmCipher(KEY);
        String first = cipher.encrypt(data);
        String second = cipher.encrypt(data);
        // Two encryptions of the same bytes must differ, so each call has to vary its output.
        assertNotEquals(first, second);
        assertArrayEquals(data, new AesGcmCipher(KEY).decrypt(first));
        assertArrayEquals(data, cipher.decrypt(second));
    }

    @Test
    public void refusesATamperedMessage() throws Exception {
        AesGcmCipher cipher = new AesGcmCipher(KEY);
        byte[] sealed = Base64.getDecoder().decode(cipher.encrypt("secret message".getBytes(StandardCharsets.UTF_8)));
        sealed[10] ^= 1;
        try {
            cipher.decrypt(Base64.getEncoder().encodeToString(sealed));
            fail();
        } catch (AesGcmCipher.CryptoException expected) {
        }
    }
}
