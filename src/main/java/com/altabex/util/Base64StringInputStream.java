/*
 * Streams the bytes encoded in a base64 character sequence, decoding lazily four characters at a
 * time into a three-byte buffer that read() drains before decoding the next group.
 */
package com.altabex.util;

import java.io.InputStream;

public class Base64StringInputStream extends InputStream {

    private final CharSequence str;

    private int strPos;

    private int strLen;

    private final char[] charBuf = new char[4];

    private final byte[] byteBuf = new byte[3];

    private int bufPos;

    private int bufLen;

    public Base64StringInputStream(CharSequence str) {
        super();
        this.str = str;
        strPos = 0;
        strLen = str.length();
        bufPos = 0;
        bufLen = 0;
    }

    @Override
    public int read() {
        if (bufPos < bufLen) {
            // Masking with 0xFF maps signed bytes into the 0 to 255 range InputStream requires;
            // byte -1 becomes 255, so it is not taken as end of stream.
            return byteBuf[bufPos++] & 0xFF;
        } else if (strPos < strLen) {
            
            // grab one group of up to 4 bytes
            charBuf[0] = getNextChar();
            charBuf[1] = getNextChar();
            charBuf[2] = getNextChar();
            charBuf[3] = getNextChar();
            
            // decode the group
            bufLen = Base64.decodeGroup(charBuf, byteBuf, 0);
            bufPos = 0;
            
            // a group of padding only, such as one made of trailing white space, ends the stream
            if (bufLen == 0) {
                return -1;
            }
            
            // return the first byte
            return byteBuf[bufPos++] & 0xFF;
            
        } else {
            return -1; 
        }
    }

    /**
     * Skips characters Base64.isBase64Character rejects and returns '=' once the sequence is
     * exhausted, so the last group is always padded to four characters.
     */
    private char getNextChar() {
        char c;
        do {
            if (strPos >= strLen) {
                return '=';
            }
            c = str.charAt(strPos++);
        } while (!Base64.isBase64Character(c));
        return c;
    }

}
