/*
 * Replaces each non-ASCII character with the lowercase initial of its reading. It encodes the
 * character as GB2312 and locates the two-byte code among the ascending boundaries in starts.
 * letters[i] covers codes from starts[i] up to starts[i+1]. ASCII characters and anything outside
 * the covered range pass through unchanged.
 */
package com.belnetia.teamin.util;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母 (按 GB2312 一级汉字的区位码范围查找)
 */
public class Code {

    /** 每个首字母在 GB2312 中的起始区位码 (一级汉字按拼音排序) */
    private static final int[] starts = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
            0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] letters = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
            's', 't', 'w', 'x', 'y', 'z'};

    private static final Charset gb2312 = Charset.forName("GB2312");

    /**
     * 每个汉字换成拼音首字母(小写), 其它字符原样保留; 如 "张三a" -> "zsa"
     */
    public static String getFirstPinYin(String str) {
        if (str == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(c < 0x80 ? c : firstLetter(c));
        }
        return sb.toString();
    }

    private static char firstLetter(char c) {
        byte[] b = String.valueOf(c).getBytes(gb2312);
        // A character that encodes to fewer than two bytes has no code to look up and is returned
        // as is.
        if (b.length < 2) return c;
        int code = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
        // 二级汉字及符号不在拼音顺序内, 原样保留
        if (code < starts[0] || code >= starts[starts.length - 1]) return c;
        // Scans from the highest boundary down, so the first starts[i] not above code wins. A code
        // equal to starts[2] yields letters[2], which is 'c'.
        for (int i = letters.length - 1; i >= 0; i--) {
            if (code >= starts[i]) return letters[i];
        }
        return c;
    }
}
