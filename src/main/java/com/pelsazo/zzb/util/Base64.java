/*
 * Walks the input in groups of three bytes and turns each group into four alphabet characters. A
 * short last group is padded with zero bits and ends in one or two '='.
 */
package com.pelsazo.zzb.util;

/**
 * Base64 (RFC 4648, with padding, no line breaks) of a byte array as a String.
 */
public class Base64 {
    private static final char[] TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        // Exact output length: 4 bytes give (4+2)/3*4 = 8 characters, two groups with the second
        // one padded.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            sb.append(TABLE[b0 >> 2]);
            sb.append(TABLE[((b0 & 3) << 4) | (b1 >> 4)]);
            sb.append(i + 1 < data.length ? TABLE[((b1 & 15) << 2) | (b2 >> 6)] : '=');
            sb.append(i + 2 < data.length ? TABLE[b2 & 63] : '=');
        }
        return sb.toString();
    }
}
