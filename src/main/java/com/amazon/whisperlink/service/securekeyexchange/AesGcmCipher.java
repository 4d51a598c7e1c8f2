package com.amazon.whisperlink.service.securekeyexchange;

import com.amazon.whisperlink.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *      Basic AES-GCM cipher with base64 encoding of the transmitted data.
 *
 *      The AES Key Length is 32 bytes (256 bits)
 *      The AES Mode is GCM without padding
 *
 */

public class AesGcmCipher {
    private final static String TAG = "AesGcmCypher";
    private final static String CYPHER_ALGORITHM = "AES/GCM/NoPadding";
    private final static String KEY_SPEC_ALGORITHM = "AES";
    private final static int KEY_NUM_BYTES = 32;
    private final static String base64code =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private byte[] key;
    private long   nonce;
    public  static final Random randomGenerator = new SecureRandom();
    // An array to facilitate translation between base64 values and their
    // index in base64CodeArray
    private static int[] reverseBase64code = buildReverseBase64code();
    
    private static int[] buildReverseBase64code() {
        // The 123 slots run up to 'z', the highest alphabet character. A character above 'z'
        // overruns the array, and base64Decode catches that. Characters below 'z' that are not in
        // the alphabet, such as '=', map to 0.
        int[] array = new int[123];
        for (int i = 0; i < base64code.length(); i++) {
            array[base64code.charAt(i)] = i;
        }
        return array;
    }

    /**
     * Constructor for the AES Cipher.
     * @param keyBase64 - 256-bit AES key in byte array in base64 encoding
     */
    public AesGcmCipher(String keyBase64) throws CryptoException {
        // The key must decode to exactly 32 bytes. Example: 44 base64 characters ending in one '='
        // give 11 groups, 33 - 1 = 32 bytes.
        key = base64Decode(keyBase64);

        // If the decoded key is 32 bytes we're good to go
        if (key.length == KEY_NUM_BYTES) {
            // Initialize the nonce with a secure random long
            nonce = randomGenerator.nextLong();
        } else {
            throw new CryptoException("Key is not base64 encoded! " +
                    "Decoded key is not 32 bytes long.");
        }
    }

    private byte[] base64Decode (String in) throws CryptoException {
        // Null or fewer than 4 characters is rejected before any indexing.
        if(in == null || in.length() < 4) {
            throw new CryptoException("Encoded String too short");
        }
        
        byte[] out = null;
        // Number of bytes decoded from the final, padded group (0 if unpadded)
        int tailBytes = 0;
        int index = 0;
        int outindex = 0;
        // Integer division drops any trailing characters beyond a multiple of 4. Example: "QUJD"
        // gives 1 group and 3 bytes.
        int base64Len = in.length() / 4;
        int decodeLen = base64Len * 3;
        int charIndex;
        
        // One '=' means the last group holds 2 bytes. Two '=' mean it holds 1 byte.
        if(in.charAt(in.length() - 1) == '=') {
            decodeLen--;
            if(in.charAt(in.length() - 2) == '=') {
                tailBytes = 1;
                decodeLen--;
            } else {
                tailBytes = 2;
            }
        }
        out = new byte[decodeLen];
        try {

            /* First forme a 3 byte index out of the first 4 base64 characters*/
            do {
                // This guard skips the first pass when the only group is padded. Example: "QQ=="
                // gives decodeLen 1, tailBytes 1, so no full group is decoded.
                if (outindex < decodeLen - tailBytes) {
                    // Four 6-bit values pack into 24 bits, and the three bytes are then read back
                    // from bits 16, 8 and 0.
                    charIndex = reverseBase64code[in.charAt(index)] << 18;
                    charIndex = charIndex + 
                                (reverseBase64code[in.charAt(index + 1)] << 12);
                    charIndex = charIndex + 
                                (reverseBase64code[in.charAt(index + 2)] << 6);
                    charIndex = charIndex + reverseBase64code[in.charAt(index + 3)];

                    /*
                    Now extract the hex bytes from the 3 byte index from right to
                    left and load them into the out[] array.
                     */

                    out[outindex++] = (byte) ((charIndex >> 16) & 255);
                    out[outindex++] = (byte) ((charIndex >> 8) & 255);
                    out[outindex++] = (byte) ((charIndex) & 255);
                    index = index + 4;
                }
            } while (outindex < decodeLen - tailBytes);
            // A padded final group remains. Only its significant characters are looked up, so '='
            // never contributes bits.
            if (decodeLen != base64Len * 3) {
                /* Decode the final, padded group */
                charIndex = reverseBase64code[in.charAt(index)] << 18;
                charIndex = charIndex +
                            (reverseBase64code[in.charAt(index + 1)] << 12);
                if (tailBytes == 2) {
                    charIndex = charIndex + (reverseBase64code[in.charAt(index + 2)] << 6);
                }
                out[outindex++] = (byte) ((charIndex >> 16) & 255);
                // The second byte is written only when tailBytes is 2.
                if (outindex < decodeLen) {
                    out[outindex++] = (byte) ((charIndex >> 8) & 255);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            /*
            This could come about if any character in the string is over 'z'.
             */
             Log.error(TAG, "Illegal base64 character (something over "
                    + "'z') found while decoding");
             throw new CryptoException("Illegal encoding character in "
                    + "base64 string to decode");
        }


        return out;
    }


    private String base64Encode( byte[] rawData ) {
        String encodedData = "";
        // padChars is the number of bytes needed to reach a multiple of 3. Example: 5 bytes gives
        // 5 % 3 = 2, so 1 pad byte. 4 bytes gives 2 pad bytes.
        int padChars = rawData.length % 3;
        int    index = 0;
        int stringLength = 0;

        if (padChars != 0) {
            padChars = 3 - padChars;
        }

        // The zero-filled copy lets the last group read index + 2 without running past the input.
        byte[] lineByteData = new byte[rawData.length+padChars];
        System.arraycopy(rawData, 0, lineByteData, 0, rawData.length);
        stringLength = rawData.length + padChars;
        /* Now perform the translation 3 bytes at a time. 3 chars in... */

        while (index < stringLength) {

            /*  3 bytes at at time. This is done by multiplying each byte by
            256 to the increasing power and then adding them together. */

            int val = ((lineByteData[index] & 255) * 65536)
                    + ((lineByteData[index + 1] & 255) * 256)
                    + (lineByteData[index + 2] & 255);
            encodedData = encodedData +
                    base64code.charAt((val >> 18) & 63)
                            + base64code.charAt((val >> 12) & 63)
                            + base64code.charAt((val >>  6) & 63)
                            + base64code.charAt((val) & 63);
            index = index + 3;
        }
        // The zero pad bytes encode as trailing 'A' characters. These are cut off and replaced by
        // the same number of '='. Example: 4 bytes encode to 8 characters, the last 2 are dropped
        // and "==" is appended.
        return encodedData.substring(0, (encodedData.length() - padChars))
                + "==".substring( 0, padChars);
    }

    /**
     * Expects the layout encrypt produces: 8 nonce bytes, then the cipher output. Any failure,
     * including input under 8 bytes, surfaces as CryptoException.
     */
    public synchronized byte[] decrypt(String base64Data) throws CryptoException {
        try {
            byte[] decoded = base64Decode(base64Data);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(decoded);

            // Read the nonce used for encryption
            byte[] nonceToUse = new byte[8];
            if (nonceToUse.length != inputStream.read(nonceToUse)) {
                throw new CryptoException("Failed to read nonce bytes from data.");
            }

            // Load the encrypted stream in a byte array
            byte[] encryptedBytes = new byte[inputStream.available()];
            if (encryptedBytes.length != inputStream.read(encryptedBytes)) {
                throw new CryptoException("Failed to read encrypted bytes "
                        + "from data.");
            }

            // Decrypt the data
            SecretKeySpec skeySpec = new SecretKeySpec(key,
                    KEY_SPEC_ALGORITHM);
            GCMParameterSpec ivSpec = new GCMParameterSpec(128, nonceToUse);
            Cipher cipher = Cipher.getInstance(CYPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            return cipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Encrypt and Base-64 encodes the input byte array for transfer as a string.
     * Uses AES/GCM/NoPadding mode and transmits the output in the format of
     * nonce || cipherOutput, base64 encoded for transmission purposes.
     *
     * @param  data The byte array to encrypt
     * @return      The nonce || cipherOutput byte array encoded in a
     *              base64 string.
     */
    public synchronized String encrypt(byte[] data) throws CryptoException {
        try {
            // Increment the nonce
            nonce++;

            // Get the nonce as a byte array
            byte[] nonceInBytes = ByteBuffer.allocate(8).putLong(nonce).array();

            // Encrypt the provided data bytes
            SecretKeySpec skeySpec = new SecretKeySpec(key, KEY_SPEC_ALGORITHM);
            GCMParameterSpec ivSpec = new GCMParameterSpec(128, nonceInBytes);
            Cipher cipher = Cipher.getInstance(CYPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            byte[] cipherText = cipher.doFinal(data);

            // Build the OutputStream with the format
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(nonceInBytes);
            outputStream.write(cipherText);

            // The encoded string carries 8 nonce bytes plus the cipher output. decrypt reads them
            // back in that order.
            return base64Encode(outputStream.toByteArray());
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Every failure in this class is reported as this type, with the original cause kept where
     * there is one.
     */
    public static class CryptoException extends Exception {
        public CryptoException(String s) {
            super(s);
        }

        public CryptoException(String s, Exception e) {
            super(s, e);
        }

        public CryptoException(Exception e) {
            super(e);
        }
    }
}
