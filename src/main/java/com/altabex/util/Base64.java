/*
 * Base64 encoding and decoding (RFC 2045 alphabet, '=' padding), one group at a time: three bytes
 * encode to four characters, and four characters decode to up to three bytes.
 */
package com.altabex.util;

public class Base64 {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    private static final byte[] VALUES = new byte[128];

    static {
        java.util.Arrays.fill(VALUES, (byte) -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = (byte) i;
        }
    }

    /**
     * Returns true for the characters of the alphabet and for the padding character '='.
     */
    public static boolean isBase64Character(char c) {
        return c == '=' || (c < VALUES.length && VALUES[c] >= 0);
    }

    /**
     * Appends the four characters that encode len bytes (1 to 3) of data from off, padded with '='.
     */
    public static void encode(byte[] data, int off, int len, StringBuilder out) {
        int b0 = data[off] & 0xFF;
        int b1 = len > 1 ? data[off + 1] & 0xFF : 0;
        int b2 = len > 2 ? data[off + 2] & 0xFF : 0;
        out.append(ALPHABET[b0 >> 2]);
        out.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
        out.append(len > 1 ? ALPHABET[((b1 & 0x0F) << 2) | (b2 >> 6)] : '=');
        out.append(len > 2 ? ALPHABET[b2 & 0x3F] : '=');
    }

    /**
     * Decodes the four characters of group into out from off and returns the number of bytes
     * decoded: 3, fewer where the group ends in '=', and 0 for a group of padding only.
     */
    public static int decodeGroup(char[] group, byte[] out, int off) {
        int len = 0;
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            if (group[i] == '=') {
                break;
            }
            bits |= VALUES[group[i]] << (18 - 6 * i);
            len++;
        }
        int count = len == 0 ? 0 : len - 1;
        for (int i = 0; i < count; i++) {
            out[off + i] = (byte) (bits >> (16 - 8 * i));
        }
        return count;
    }
}
