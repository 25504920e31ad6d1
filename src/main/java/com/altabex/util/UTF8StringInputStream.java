/*
 * Streams the UTF-8 bytes of a character sequence one at a time, encoding each char into a small
 * buffer only after the previous char's bytes have all been read.
 */
package com.altabex.util;

import java.io.InputStream;

public class UTF8StringInputStream extends InputStream
{
    private final CharSequence str;
    private int strPos;
    private int strLen;

    private final byte[] buf = new byte[3];
    private int bufPos;
    private int bufLen;
    
    public UTF8StringInputStream(CharSequence str)
    {
        assert(str != null);
        this.str = str;
        strPos = 0;
        strLen = str.length();
        bufPos = 0;
        bufLen = 0;
    }
    
    @Override
    public int read()
    {
        if (bufPos < bufLen)
        {
            return buf[bufPos++] & 0xff;
        }
        if (strPos < strLen)
        {
            char c = str.charAt(strPos++);
            // Three bytes hold the largest sequence encode writes for one char, so bufLen is the
            // real count, 1 to 3.
            bufLen = UTF8.encode(c, buf);
            bufPos = 0;
            return buf[bufPos++] & 0xff;
        }
        return -1;
    }
}
