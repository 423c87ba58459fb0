/*
 * Computes MD5 hex strings, which decode chains into a keystream: each 32-character block is the
 * MD5 hex of the previous block plus the key, starting from the key's own hash. Both methods
 * report failure by returning "".
 */
package com.pelsazo.zzb.util;

import java.security.MessageDigest;

/**
 * MD5 hex digests, and the keyed encoding the app sends in some requests.
 */
public class MD {

    /** Lower-case hex MD5 of the UTF-8 bytes of str. */
    public static String getMD5Str(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                // Masking with 0xff keeps negative bytes positive for %02x, so the 16 digest bytes
                // always give 32 hex characters.
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * operation "ENCODE" encodes text with key: a keystream built from chained MD5s of the key
     * is XORed over the text and the result is Base64 text in lines of 76 characters (callers
     * strip the "\n"). Any other operation decodes nothing and returns "".
     */
    public static String decode(String text, String key, String operation) {
        if (!"ENCODE".equals(operation)) {
            return "";
        }
        try {
            // XOR works on UTF-8 bytes, so a three-byte character consumes three keystream bytes.
            byte[] in = text.getBytes("UTF-8");
            byte[] out = new byte[in.length];
            String block = getMD5Str(key);
            int pos = 0;
            while (pos < in.length) {
                // A block's bytes are its 32 hex characters, so a 40-byte input uses the first
                // block for bytes 0-31 and the second for bytes 32-39.
                byte[] k = block.getBytes("UTF-8");
                for (int i = 0; i < k.length && pos < in.length; i++, pos++) {
                    out[pos] = (byte) (in[pos] ^ k[i]);
                }
                block = getMD5Str(block + key);
            }
            String b64 = Base64.encode(out);
            StringBuilder sb = new StringBuilder();
            // Every 76-character slice, the last one included, ends with "\n": 100 characters give
            // lines of 76 and 24.
            for (int i = 0; i < b64.length(); i += 76) {
                sb.append(b64, i, Math.min(b64.length(), i + 76)).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
